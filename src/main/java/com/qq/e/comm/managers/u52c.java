package com.qq.e.comm.managers;

import android.app.Activity;

/**
 * Foreground hooks of the lifecycle tracker u7a4.
 */
public class u52c {
    public void onForeground(Activity activity) {
    }

    public void onBackground(Activity activity) {
    }
}
