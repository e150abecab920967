/*
 * Activity that binds to the SDK in onCreate and forwards its back presses and activity results to
 * the bridge that the binding returns.
 */
package com.google.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenletia.common.sdk.ActivityBridge;
import com.zenletia.common.sdk.ZenletiaSdk;

/**
 * The game's main activity, reached from the splash; binds itself to the SDK.
 */
public class VivoActivity extends Activity {

    private ActivityBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = ZenletiaSdk.getInstance().bindActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The bridge handles back first, and the default behaviour, which closes the activity,
        // runs only when the bridge returns false.
        if (!bridge.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the bridge after the framework's own handling has run.
        bridge.onActivityResult(requestCode, resultCode, data);
    }
}
