package com.qq.e.comm.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad-type lists of the remote ad config, in the order the chains try them. A list config is
 * "name:type,type;name:type"; the defaults hold the handled type once.
 */
public class u52a {
    public static final String Ϳ = "u52a";

    public static String Ԯ = "banner:" + StringDecoder.decode("Vw==");
    public static String ԭ = "popup:" + StringDecoder.decode("Vw==");
    public static String ֏ = "interstitial:" + StringDecoder.decode("Vw==");
    public static String ԯ = "floating:" + StringDecoder.decode("Vw==");

    /**
     * Banner, odd refreshes.
     */
    public final List<String> ހ = new ArrayList<>();
    /**
     * Banner, even refreshes: first and second choice.
     */
    public final List<String> ށ = new ArrayList<>();
    public final List<String> ނ = new ArrayList<>();
    public final List<String> ؠ = new ArrayList<>();
    public final List<String> ރ = new ArrayList<>();
    public final List<String> ބ = new ArrayList<>();

    public static class u37f {
        public static final u52a Ϳ = new u52a();
    }

    public void Ϳ(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        for (String entry : config.split(";")) {
            int colon = entry.indexOf(':');
            List<String> list = colon < 0 ? null : list(entry.substring(0, colon).trim());
            if (list == null) {
                continue;
            }
            list.clear();
            for (String type : entry.substring(colon + 1).split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    list.add(type.trim());
                }
            }
        }
    }

    private List<String> list(String name) {
        switch (name) {
            case "banner":
                return ހ;
            case "banner2":
                return ށ;
            case "banner3":
                return ނ;
            case "popup":
                return ؠ;
            case "floating":
                return ރ;
            case "interstitial":
                return ބ;
            default:
                return null;
        }
    }
}
