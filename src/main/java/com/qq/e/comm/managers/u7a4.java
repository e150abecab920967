package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application lifecycle tracker: foreground flag (Ϳ), the resumed activity and the u52c hook (ԫ).
 */
public class u7a4 implements Application.ActivityLifecycleCallbacks {
    public boolean Ϳ = false;
    public int startedCount = 0;
    public Activity currentActivity;
    public u52c ԫ;

    public static class u37f {
        public static final u7a4 Ϳ = new u7a4();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (!Ϳ) {
            Ϳ = true;
            if (ԫ != null) {
                ԫ.onForeground(activity);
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
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0 && Ϳ) {
            Ϳ = false;
            if (ԫ != null) {
                ԫ.onBackground(activity);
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
