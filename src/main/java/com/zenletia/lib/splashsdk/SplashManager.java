/*
 * Process-wide holder for the SplashListener that SplashActivity reads in onCreate; set it before
 * that activity is created.
 */
package com.zenletia.lib.splashsdk;

/**
 * 单例 SplashManager
 */
public class SplashManager {
    private static volatile SplashManager sInstance;
    private SplashListener listener;

    public static SplashManager getInstance() {
        // Double-checked locking; volatile keeps other threads from seeing a partly built
        // instance.
        if (sInstance == null) {
            synchronized (SplashManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }

    private SplashManager() {
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public SplashListener getListener() {
        return listener;
    }
}
