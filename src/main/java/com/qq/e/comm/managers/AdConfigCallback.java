/*
 * Handles the ad-config answer. onSuccess copies each field of the JSON data into the shared
 * AdConfigManager, the type lists and AdController's mode flag. It then marks the config loaded
 * and only after that calls the listener's startLogin and onResult. onError does nothing.
 */
package com.qq.e.comm.managers;

import android.app.Activity;

import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.JsonWrapper;

/**
 * Answer of the ad-config fetch: fills the config, the type lists and the engine's mode, then starts
 * the vivo login and reports the privacy values. A failed fetch reports nothing, so the refresh loop
 * fetches again.
 */
public class AdConfigCallback implements HttpCallback {
    public final AdConfigManager config;
    public final RemoteInitListener callback;
    public final Activity activity;

    public AdConfigCallback(AdConfigManager config, RemoteInitListener callback, Activity activity) {
        this.config = config;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpRequest request, ApiResult result) {
        // A missing data object becomes an empty wrapper, so each getChild below yields its
        // default instead of failing.
        JsonWrapper data = result.data == null ? JsonWrapper.getEmpty() : result.data;
        // The interval keeps its current value when the answer has none.
        config.refreshInterval = data.getChild("interval").optInt(config.refreshInterval);
        config.finalInterstitial = data.getChild("final_interstitial").optBoolean(false);
        AdConfigManager.altAddress = data.getChild("alt_address").getString();
        config.heightCalculator.parseConfig(data.getChild("sizes").getString());
        config.altSwitches.parseConfig(data.getChild("switches").getString());
        config.isBlocked = data.getChild("blocked").optBoolean(false);
        config.isEnabled = data.getChild("close_enabled").optBoolean(false);
        // The slots are rebuilt from scratch. For example, "1, 3,,9" gives [1, 3, 9]. A
        // non-numeric entry throws NumberFormatException, which ends this method before loaded is
        // set and before the listener is called.
        config.allowedSlots.clear();
        String slots = data.getChild("slots").getString();
        for (String slot : slots == null ? new String[0] : slots.split(",")) {
            if (!slot.trim().isEmpty()) {
                config.allowedSlots.add(Integer.parseInt(slot.trim()));
            }
        }
        // Only the lists named in this string are replaced; the others keep their earlier entries.
        AdTypeLists.InstanceHolder.INSTANCE.parseConfig(data.getChild("lists").getString());
        AdController.enabled = data.getChild("mode").optBoolean(false);
        // loaded is set before the listener calls, so AdConfigTimeout skips the default lists once
        // this answer has been processed.
        config.loaded = true;
        callback.startLogin();
        // privacy_show defaults to true when it is absent, and the four strings are passed on as
        // getString returns them.
        callback.onResult(data.getChild("privacy_show").optBoolean(true), data.getChild("privacy_url").getString(),
                data.getChild("agreement_url").getString(), data.getChild("privacy_html").getString(),
                data.getChild("message").getString());
    }

    @Override
    public void onError(HttpRequest request, ResponseError error) {
    }
}
