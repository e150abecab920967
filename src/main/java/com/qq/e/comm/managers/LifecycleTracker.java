/*
 * Tracks whether any activity of the app is started and which activity was last resumed, and
 * reports the changes between foreground and background to an optional ForegroundHook.
 * startedCount goes up in onActivityStarted and down in onActivityStopped. The hook fires only
 * when the foreground flag actually flips, so three activities starting in a row produce a single
 * onForeground call.
 */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application lifecycle tracker: foreground flag, the resumed activity and the ForegroundHook.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public boolean foreground = false;
    public int startedCount = 0;
    public Activity currentActivity;
    public ForegroundHook hook;

    public static class InstanceHolder {
        public static final LifecycleTracker INSTANCE = new LifecycleTracker();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (!foreground) {
            foreground = true;
            if (hook != null) {
                hook.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count never goes below zero, so a stop with no counted start cannot push it negative
        // and block a later background change.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0 && foreground) {
            foreground = false;
            if (hook != null) {
                hook.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
