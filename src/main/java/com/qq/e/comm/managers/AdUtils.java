/*
 * Static helpers for the ad views: dp and pixel conversion, the real screen height, a scale pulse
 * animation and an int read from the ad_cache preferences.
 */
package com.qq.e.comm.managers;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class AdUtils {

    public static int dp2px(Context context, float dp) {
        return ArrowView.dpToPx(context, dp);
    }

    public static int px2dp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp. For example, 45 px at density 2 gives 22.5 plus 0.5, truncated
        // to 23.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Height of the real screen, system bars included.
     */
    public static int getScreenHeight(Context context) {
        // It goes through the application context, so an activity or any other Context gives the
        // same display.
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * Grows the view by a tenth and back, once a second.
     */
    public static ObjectAnimator createPulseAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 1f));
        // With the default repeat count of 0, one start() plays a single 1000 ms pulse; looping
        // needs setRepeatCount from the caller.
        animator.setDuration(1000);
        return animator;
    }

    public static int getCachedInt(Context context, String key, int defValue) {
        // Reads its own ad_cache file, not PrefsHelper's, and returns defValue when the key is
        // absent.
        return context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
