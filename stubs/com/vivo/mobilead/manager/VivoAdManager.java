package com.vivo.mobilead.manager;

import android.app.Application;

/**
 * Stand-in for the vivo mobilead SDK's VivoAdManager (not served by a registry). It only records the
 * media id it is started with; no real ads.
 */
public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();

    public String mediaId;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String mediaId) {
        this.mediaId = mediaId;
    }
}
