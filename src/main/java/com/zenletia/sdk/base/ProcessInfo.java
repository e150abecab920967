/*
 * Singleton that answers questions about the current process and device. The enabled flag gates
 * only getChannelName; the process-name lookup ignores it.
 */
package com.zenletia.sdk.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.zenletia.sdk.base.logging.AppUtils;

import java.util.List;

/**
 * Answers process and device questions for the SDK; while disabled no device id is handed out.
 */
public class ProcessInfo {

    private static ProcessInfo instance;

    private boolean enabled = true;

    public static synchronized ProcessInfo getInstance() {
        if (instance == null) {
            instance = new ProcessInfo();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the device's Android ID from AppUtils while enabled, and an empty string while
     * disabled.
     */
    public String getChannelName(Context context) {
        return enabled ? AppUtils.getAndroidId(context) : "";
    }

    /**
     * On API 28 and up, Application.getProcessName gives the name directly. Older versions search
     * the running processes for this pid. The result is null when the service or the list is
     * missing, or when no entry matches.
     */
    public String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
