package com.zenletia.sdk.base.logging;

import android.content.Context;

import com.zenletia.internal.sdk.base.SdkCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Common request parameters, signature and url/form encoding. A value the caller set is never
 * replaced.
 */
public class RequestParams {

    /**
     * The app's identification (package, time in ms, sdk version, app version) when persistParams
     * is on.
     */
    public static void addCommonParams(Context ctx, boolean persistParams, Map<String, String> params) {
        // With persistParams off, the map is left exactly as given.
        if (!persistParams) {
            return;
        }
        putIfAbsent(params, "package", ctx.getPackageName());
        putIfAbsent(params, "time", String.valueOf(System.currentTimeMillis()));
        putIfAbsent(params, "version", SdkCore.getInstance().getSdkVersion());
        putIfAbsent(params, "g_version", SdkCore.getInstance().getVersionName());
    }

    /**
     * sign = md5(package + time + sdkKey), as the config request builds it.
     */
    public static void sign(Map<String, String> params) {
        // Missing parts count as empty strings; with no time, for example, this is md5(package +
        // sdkKey).
        String text = nonNull(params.get("package")) + nonNull(params.get("time")) + nonNull(SdkCore.getInstance().getSdkKey());
        // Built from what params holds now, so call this after addCommonParams.
        putIfAbsent(params, "sign", CodecUtils.md5(text));
    }

    /**
     * Appends the params to the url, after an existing query if there is one.
     */
    public static String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Separator: ? when there is no query yet, nothing when the url already ends in ? or &,
        // otherwise &. For example, a?x=1 with y=2 gives a?x=1&y=2.
        return url + (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + encodeParams(params);
    }

    public static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Order follows the map's iteration; pass an ordered map for a stable query string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are form-encoded as UTF-8; a null value becomes key= with nothing
            // after it.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(nonNull(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, nonNull(value));
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
