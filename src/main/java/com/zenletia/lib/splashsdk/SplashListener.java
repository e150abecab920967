package com.zenletia.lib.splashsdk;

/**
 * SplashActivity 生命周期监听器
 */
public interface SplashListener {
    
    /**
     * SplashActivity.onCreate 时调用
     * 开发者可在此初始化 Fragment 列表（getFragments）
     */
    void onSplashCreate(SplashActivity splashActivity);
}
