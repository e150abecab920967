/*
 * Tracks a network status for the current push vendor. On the first initialize it keeps the
 * application context and dispatches on the vendor type current at that moment. For the first
 * declared vendor it sends an asynchronous GET to the Play Store details page for the app's
 * package. It sets ONLINE on success, or OFFLINE on an error with a non-200 code, but only while
 * the type is still GOOGLE. Type changes after initialization dispatch again, and status changes
 * are logged, with an OFFLINE change also reported to Analytics.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;

import com.zenletia.sdk.base.Analytics;
import com.zenletia.sdk.base.ChannelManager;
import com.zenletia.sdk.base.ChannelManager.NetworkStatus;
import com.zenletia.sdk.base.ChannelManager.PushVendor;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.Logger;

/**
 * 检查包状态
 */
public class PackageChecker extends ChannelManager
{
    public Context appContext;
    public Logger logger = new Logger("PackageChecker");

    public PackageChecker()
    {
    }

    private void checkPlayStore()
    {
        String url = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();

        HttpManager.getInstance()
                .createRequest()
                .setUrl(url)
                .get()
                .setCheckStatus(false)
                .setUseCache(false)
                .setPersistParams(false)
                .setSignParams(false)
                .setReadTimeout(5000L)
                .setConnectTimeout(5000L)
                .setCallback(new HttpCallback()
                {
                    @Override
                    public void onError(HttpRequest req, ResponseError err)
                    {
                        // Ignored when the error has no code or a 200 code, or when the vendor
                        // changed away from GOOGLE while the request was running.
                        if (getType() == PushVendor.GOOGLE && err.code != null && err.code != 200)
                        {
                            setStatus(NetworkStatus.OFFLINE);
                        }
                    }

                    @Override
                    public void onSuccess(HttpRequest req, ApiResult result)
                    {
                        // Any success response counts as online, since status checking is turned
                        // off for this request; only if the vendor is still GOOGLE.
                        if (getType() == PushVendor.GOOGLE)
                        {
                            setStatus(NetworkStatus.ONLINE);
                        }
                    }
                })
                .executeAsync();
    }

    private void handleOther()
    {
    }

    @Override
    public void initialize(Context context)
    {
        if (appContext == null)
        {
            this.appContext = context.getApplicationContext();
            // The null check above turns repeat calls into no-ops, so dispatch from initialize
            // happens once per instance.
            dispatchType(getType());
        }
    }

    private void dispatchType(PushVendor type)
    {
        // Resets status on every dispatch; any vendor but the first declared constant stays
        // UNKNOWN, since ordinal 1 only reaches the empty handleOther and other ordinals match no
        // case.
        this.setStatus(NetworkStatus.UNKNOWN);
        switch (type.ordinal())
        {
            case 0:
                checkPlayStore();
                break;
            case 1:
                handleOther();
                break;
        }
    }

    @Override
    public void onTypeChanged(PushVendor oldType, PushVendor newType)
    {
        // Before initialize the context is null, so type changes are not dispatched then;
        // initialize later dispatches whatever type is current.
        if (appContext != null)
        {
            dispatchType(newType);
        }
    }

    @Override
    public void onStatusChanged(NetworkStatus oldStatus, NetworkStatus newStatus)
    {
        if (newStatus == NetworkStatus.ONLINE)
        {
            logger.info("onStateChanged: online");
        }
        else if (newStatus == NetworkStatus.OFFLINE)
        {
            logger.warn("onStateChanged: offline");
            // Only OFFLINE reports an analytics event; a change to UNKNOWN is neither logged nor
            // reported.
            Analytics.getInstance().submit("package_offline", null, "sdk", null);
        }
    }
}
