package com.qq.e.comm.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote ad config, filled by AdConfigCallback from the ad-config answer.
 */
public class AdConfigManager {
    /**
     * Position of the alternative floating ad source.
     */
    public static String altAddress = "";

    /**
     * Period of the banner refresh loop in ms.
     */
    public int refreshInterval = 0;
    /**
     * Main-looper handler, so posted work may touch views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Whether a popup list ends with one floating interstitial.
     */
    public boolean finalInterstitial = false;
    public PercentageSwitches altSwitches = new PercentageSwitches();
    public AdSizeConfig heightCalculator = new AdSizeConfig();
    public boolean isBlocked = false;
    public boolean isEnabled = false;
    /**
     * Close-control slots the config allows (1 banner, 3 card, 9 floating).
     */
    public final List<Integer> allowedSlots = new ArrayList<>();
    /**
     * True only once an answer has been fully parsed; AdConfigTimeout reads it.
     */
    public boolean loaded = false;

    /**
     * The holder creates the instance on the first getInstance, with class-init thread safety.
     */
    public static class ConfigHolder {
        public static final AdConfigManager instance = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return ConfigHolder.instance;
    }

    /**
     * context is unused; only the slot number decides.
     */
    public boolean isAllowed(Context context, int slot) {
        return allowedSlots.contains(slot);
    }

    /**
     * Shows a floating ad from the alternative source; the result goes to callback.
     */
    public void loadAlternative(Activity activity, String address, AlternativeAdEvent callback) {
        // address becomes the tag of the native ad load.
        AdController.showFloatingAd(activity, callback, address);
    }
}
