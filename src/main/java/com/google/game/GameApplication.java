package com.google.game;

import android.app.Application;

import com.zenletia.common.sdk.ZenletiaSdk;

/**
 * The game's application: boots the SDK from its encrypted config.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity, so the config is loaded first.
        ZenletiaSdk.getInstance().loadConfig(this);
    }
}
