package com.qq.e.comm.managers;

import android.app.Activity;

/**
 * Foreground hooks of the lifecycle tracker.
 */
public class ForegroundHook {
    /**
     * LifecycleTracker calls this once per switch to foreground; empty by default.
     */
    public void onForeground(Activity activity) {
    }

    public void onBackground(Activity activity) {
    }
}
