/*
 * getInstance lazily creates one ZenletiaApiClient and returns it as the shared Analytics. Because
 * the method is synchronized, concurrent first calls create only one instance. submit takes an
 * event name, a value, a type and an HttpCallback.
 */
package com.zenletia.sdk.base;

import com.zenletia.internal.sdk.base.ZenletiaApiClient;
import com.zenletia.sdk.base.http.HttpCallback;

public abstract class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new ZenletiaApiClient();
        }
        return instance;
    }

    public abstract void submit(String eventName, String eventValue, String eventType, HttpCallback callback);
}
