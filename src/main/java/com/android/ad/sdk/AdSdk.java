package com.android.ad.sdk;

import android.app.Application;
import android.content.Context;

import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.logging.CodecUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad core: app init, the registered components and the remote ad config fetch.
 */
public class AdSdk {

    /**
     * Part of the ad core that needs a context once privacy consent is given.
     */
    public interface Component {
        void onContext(Context context);
    }

    /**
     * Set by initApp and null until it runs.
     */
    public static Application application;
    /**
     * Components run in registration order, and one registered twice runs twice.
     */
    public static final List<Component> components = new ArrayList<>();

    public static void initApp(Application app) {
        application = app;
        // The host SDK may not have started the http client yet.
        if (HttpManager.getInstance().context == null) {
            HttpManager.getInstance().init(app);
        }
    }

    public static void registerComponent(Component component) {
        components.add(component);
    }

    /**
     * Each call hands the context to every component again; nothing records an earlier run.
     */
    public static void initContext(Context context) {
        for (Component component : components) {
            component.onContext(context);
        }
    }

    /**
     * Fetches the ad config for key from the "ads" endpoint of the game server; the answer goes to
     * callback on the main thread.
     */
    public static void fetchWithCallback(Context context, String key, String extraJson, HttpCallback callback) {
        // The path is appended without a separator, so the decoded base URL has to end in one.
        String url = CodecUtils.decode(SdkConstants.getBaseUrl()) + "ads";
        // context is read for its package name here, so it must not be null.
        HttpManager.getInstance().createRequest()
                .setUrl(url)
                .get()
                .putParam("key", key)
                .putParam("extra", extraJson)
                .putParam("package", context.getPackageName())
                .setCallback(callback)
                .executeAsync();
    }
}
