/*
 * Lazily created process-wide holder that builds requests sharing one TaskExecutor and one
 * AssetCache. init must run before createRequest; otherwise each request gets null collaborators.
 */
package com.zenletia.sdk.base.http;

import android.content.Context;

import com.zenletia.internal.sdk.base.SdkRequest;

public class HttpManager {

    public static HttpManager instance;

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }

        return instance;
    }

    public TaskExecutor taskRunner;
    public AssetCache assetCache;
    public Context context;

    public HttpRequest createRequest() {
        return new SdkRequest(context, taskRunner, assetCache);
    }

    /**
     * Keeps the application context so requests do not hold on to an Activity. The AssetCache
     * still reads assets through the context that was passed in.
     */
    public void init(Context context) {
        taskRunner = new TaskExecutor();
        assetCache = new AssetCache(context);
        this.context = context.getApplicationContext();
    }

}
