package com.zenletia.lib.splashsdk;

/**
 * Fragment 监听器
 */
public interface SplashCallback {
    /**
     * Fragment 完成时调用
     */
    void onSplashFinished(SplashFragment fragment);
}
