package com.zenletia.common.sdk;

import android.content.Context;

/**
 * Optional host hooks around ZenletiaSdk.initialize, loaded from com.zenletia.ext.AppExtImpl when
 * present.
 */
public interface AppExt {
    /**
     * An implementation must provide all three hooks; empty bodies are allowed.
     */
    void onBeforeInit(Context context, SdkConfig config);

    void onAfterInit(Context context, SdkConfig config);

    void onProcessInit(Context context, SdkConfig config);
}
