/*
 * getInstance lazily creates one SdkInitializer and returns it as the shared SdkBase, which
 * implements prepare, initialize and setPolicyPages. Because the method is synchronized,
 * concurrent first calls create only one instance. Subclasses read the callback and timeout
 * fields.
 */
package com.zenletia.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.zenletia.internal.sdk.base.SdkCallback;
import com.zenletia.internal.sdk.base.SdkInitializer;

public abstract class SdkBase {

    private static SdkBase instance;

    protected SdkCallback callback;
    /**
     * Milliseconds the config request may take before the cached or bundled config is used.
     */
    protected long timeout = 8000L;

    public static synchronized SdkBase getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public abstract boolean prepare(Activity activity);

    public abstract void initialize(Context context, ResultListener listener);

    public abstract void setPolicyPages(String[] policyPages);
}
