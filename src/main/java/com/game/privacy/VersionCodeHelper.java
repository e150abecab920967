package com.game.privacy;

import android.content.Context;

public class VersionCodeHelper {
    /**
     * The app's versionCode from its package info, or 0 when it cannot be read.
     */
    public static long getVersionCode(Context context) {
        try {
            // Reads the int versionCode field, so the long returned never exceeds the int range.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
