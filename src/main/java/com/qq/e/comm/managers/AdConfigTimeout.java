package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Runs 3 s after the ad-config fetch: when no answer has come, the type lists fall back to their
 * defaults so the chains have entries to try.
 */
public class AdConfigTimeout implements Runnable {
    public final AdConfigManager config;
    public final Context context;

    public AdConfigTimeout(AdConfigManager config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        // A parsed answer already set its own lists, and the defaults must not overwrite them.
        if (config.loaded) {
            return;
        }
        AdTypeLists lists = AdTypeLists.InstanceHolder.INSTANCE;
        // Each default names one list, so each call resets only that list; banner2 and banner3 are
        // left as they are.
        lists.parseConfig(AdTypeLists.DEFAULT_BANNER);
        lists.parseConfig(AdTypeLists.DEFAULT_POPUP);
        lists.parseConfig(AdTypeLists.DEFAULT_INTERSTITIAL);
        lists.parseConfig(AdTypeLists.DEFAULT_FLOATING);
    }
}
