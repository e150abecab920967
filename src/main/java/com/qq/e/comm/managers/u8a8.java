package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Runs 3 s after the ad-config fetch: when no answer has come, the type lists fall back to their
 * defaults so the chains have entries to try.
 */
public class u8a8 implements Runnable {
    public final AdConfigManager config;
    public final Context context;

    public u8a8(AdConfigManager config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        if (config.loaded) {
            return;
        }
        u52a lists = u52a.u37f.Ϳ;
        lists.Ϳ(u52a.Ԯ);
        lists.Ϳ(u52a.ԭ);
        lists.Ϳ(u52a.֏);
        lists.Ϳ(u52a.ԯ);
    }
}
