/*
 * Builds an HttpRequest from the given context, executor and cache, and exposes the inherited
 * requestInfo field through a public getter.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;

import com.zenletia.sdk.base.http.AssetCache;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.RequestInfo;
import com.zenletia.sdk.base.http.TaskExecutor;

public class SdkRequest extends HttpRequest
{

    public SdkRequest(Context appContext, TaskExecutor executor, AssetCache cache)
    {
        super(appContext, executor, cache);
    }

    public RequestInfo getRequestInfo()
    {
        return this.requestInfo;
    }
}
