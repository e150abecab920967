package com.zenletia.internal.sdk.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Server addresses of the SDK. They come from the system property "zenletia.server" (default
 * http://127.0.0.1:18080/). The config and upload urls are kept encoded as CodecUtils.decode
 * reads them; with empty A/B keys that is plain Base64.
 */
public class SdkConstants {

    /**
     * Read once, when the class loads; changing the property later has no effect.
     */
    private static final String SERVER = server();

    /**
     * Must stay below SERVER: static fields initialize in order, and above it this would begin
     * with "null".
     */
    public static final String TIT_API_URL = SERVER + "tit";

    private static String server() {
        String server = System.getProperty("zenletia.server", "http://127.0.0.1:18080/");
        // Always ends in a slash, so a server given without one still joins cleanly with tit or
        // log/error.
        return server.endsWith("/") ? server : server + "/";
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getBaseUrl() {
        return encode(SERVER);
    }

    public static String getUploadLogUrl() {
        return encode(SERVER + "log/error");
    }

    public static String getUploadUrgentUrl() {
        return encode(SERVER + "log/urgent");
    }

    public static String getAKey() {
        return "";
    }

    public static String getBKey() {
        return "";
    }
}
