/*
 * Sends game events to a fixed API endpoint. loadAssets must run first, as BaseSdkLib.onStart
 * does, because it fetches the user pid and type converters that reportEvent dereferences. submit
 * records the time immediately and, if SdkCore has no gaid yet, waits for it before posting the
 * event. LoggingCallback logs each outcome before forwarding it to the caller's callback.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.zenletia.sdk.base.Analytics;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpManager;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.AppUtils;
import com.zenletia.sdk.base.logging.Logger;

import java.util.Locale;

public class ZenletiaApiClient extends Analytics {
    String gameRewards;
    String gameRewardsVersion;
    SdkCore.Converter userPid;
    SdkCore.Converter userType;
    Logger logger = new Logger("ZenletiaApi");

    public ZenletiaApiClient() {
    }

    public void loadAssets(Context context) {
        // 初始化配置
         gameRewards = AppUtils.getMetaData(context, "com.zenletia.sdk.api_asset.game_rewards");
         gameRewardsVersion = AppUtils.getMetaData(context, "zenletia.sdk.sdk.api.game_rewards.version");
         userPid = SdkCore.getInstance().getConverter("user.pid");
         userType = SdkCore.getInstance().getConverter("user.type");
    }

    @Override
    public void submit(final String eventName,final String eventValue,final String eventType, final HttpCallback callback) {
        final String gaid = SdkCore.getInstance().getGaid();
        // The time is captured at submit, so an event delayed while waiting for the gaid still
        // reports when it was submitted.
        final long timestamp = System.currentTimeMillis();
        if (TextUtils.isEmpty(gaid)) {
            SdkCore.getInstance().whenGaidReady(new SdkCore.Callback() {
                @Override
                public void onResult(String gaid) {
                    reportEvent(gaid, timestamp, eventName,eventValue,eventType, callback);
                }
            });
        } else {
            reportEvent(gaid, timestamp, eventName,eventValue,eventType, callback);
        }
    }

    private void reportEvent(String gaid,long timestamp,String eventName,String eventValue,String eventType,HttpCallback callback){

        String country = Locale.getDefault().getCountry();
        // The event is posted with the default locale's country and the time in seconds, so
        // 12345678 ms becomes 12345. The pid and plat_type parameters come from the converters
        // loaded in loadAssets, with "0" and 1 passed as the fallbacks.
        HttpManager.getInstance().createRequest()
                .setUrl(SdkConstants.TIT_API_URL)
                .post()
                .putParam("event_name",eventName)
                .putParam("event_value",eventValue)
                .putParam("event_type",eventType)
                .putParam("func","GameEvent")
                .putParam("pid",userPid.convertString("0"))
                .putParam("plat_type",userType.convertInt(1))
                .putParam("geo",country)
                .putParam("gaid",gaid)
                .putLongParam("time",(timestamp / 1000L))
                .setCallback(new LoggingCallback("uploadEvent",callback)).executeAsync();
    }

    /**
     * Wraps an optional caller callback. Its eventName is only a label for log lines,
     * "uploadEvent" here, not the reported event's name.
     */
    public class LoggingCallback implements HttpCallback {
        HttpCallback callback;
        String eventName;


        public LoggingCallback(String eventName,HttpCallback cb) {
            this.eventName = eventName;
            this.callback = cb;
        }

        @Override
        public void onSuccess(HttpRequest req, ApiResult resp) {
            // Success logs the response text and failure logs the raw body with the cause. The
            // wrapped callback is invoked only when it is non-null.
            logger.info(String.format("%s.onSuccess: %s", eventName, resp.text));
            if (callback != null) {
                callback.onSuccess(req, resp);
            }

        }

        @Override
        public void onError(HttpRequest req, ResponseError error) {
            logger.error(String.format("%s.onFailed: %s", eventName, error.rawBody), error.cause);
            if (callback != null) {
                callback.onError(req, error);
            }
        }
    }
}
