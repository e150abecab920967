/*
 * Static Android helpers that keep no state of their own. They schedule a relaunch of the app's
 * launch activity through AlarmManager, convert dp to pixels, read a device identifier and
 * manifest meta-data, and finish the activities listed in ActivityStack before killing the
 * process. Each method works only from its arguments and system services, so they can be called in
 * any order.
 */
package com.zenletia.sdk.base.logging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zenletia.dispatch.ActivityStack;

public class AppUtils {
    public static void scheduleRestart(Context context) {
        // The application context is used for the alarm service, the package manager and the
        // PendingIntent alike, so no Activity passed in is held by the scheduled alarm.
        Context applicationCtx = context.getApplicationContext();
        AlarmManager mgr = (AlarmManager) applicationCtx.getSystemService(Context.ALARM_SERVICE);

        // Without an alarm service nothing is scheduled and the method returns quietly.
        if (mgr == null) {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras rather than creating a second one.
        PendingIntent restartIntent = PendingIntent.getActivity(applicationCtx,
                0,
                applicationCtx.getPackageManager().getLaunchIntentForPackage(applicationCtx.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The alarm fires one second from now; on M and later it may fire during Doze, on KitKat
        // and later it is exact, and below KitKat plain set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        } else {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        }
    }

    /**
     * Scales by the display density, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    public static String getAndroidId(Context context) {
        String androidId;
        try {
            // "%16x" prints the long as lowercase hex, left-padded with spaces to a width of 16.
            androidId = String.format("%16x", Settings.Secure.getLong(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            // 解决androidId获取出错
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Falls back to "NONE" when the second lookup also yields null or an empty string.
            if (TextUtils.isEmpty(androidId)) {
                androidId = "NONE";
            }
        }
        return androidId;
    }

    public static String getMetaData(Context context, String metadataKey) {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application.
            if (applicationInfo.metaData != null) {
                Object value = applicationInfo.metaData.get(metadataKey);
                if (value != null) {
                    // Values of any type come back as their String.valueOf text, e.g. an integer
                    // 123 becomes "123".
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            String format = String.format("meta-data [%s] exception",metadataKey);
            LogManager.getInstance().logAsyncWithThrowable(550, 500, "sdk_exception", format, e);
            return null;
        }
        return null;
    }

    /**
     * The activity count is read once before the loop; after each activity is finished, the
     * current process is killed, so code after this call does not run.
     */
    public static void exitApp() {
        int count = ActivityStack.getInstance().size();
        for (int i = 0; i < count; i++) {
            ActivityStack.getInstance().get(i).getActivity().finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
