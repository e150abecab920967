package com.vivo.mobilead.unified.exitFloat;

import android.app.Activity;

import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Stand-in for the vivo mobilead SDK's exit-float ad helper. No real ads: it has an ad only when told so
 * ({@code ready}), and showing one reports it shown and closed; without one it reports a failure.
 */
public class UnifiedVivoExitFloadAdHelper {
    public static boolean ready;

    public static boolean hasAd() {
        return ready;
    }

    public static void showAd(Activity activity, UnifiedVivoExitFloatExtraAdListener listener) {
        if (!ready) {
            listener.onAdFailed(new VivoAdError(-1, "no ad"));
            return;
        }
        listener.onAdShow();
        listener.onAdClose();
    }
}
