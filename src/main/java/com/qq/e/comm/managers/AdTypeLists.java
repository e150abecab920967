/*
 * Holds six named lists of ad-type strings, filled by parseConfig from one shared instance. Each
 * entry replaces only the list it names, so the four default strings can be applied one after
 * another without erasing each other.
 */
package com.qq.e.comm.managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad-type lists of the remote ad config, in the order the chains try them. A list config is
 * "name:type,type;name:type"; the defaults hold the handled type once.
 */
public class AdTypeLists {
    /**
     * Each default names exactly one list; its type string is decoded once, when the class loads.
     */
    public static String DEFAULT_BANNER = "banner:" + StringDecoder.decode("Vw==");
    public static String DEFAULT_POPUP = "popup:" + StringDecoder.decode("Vw==");
    public static String DEFAULT_INTERSTITIAL = "interstitial:" + StringDecoder.decode("Vw==");
    public static String DEFAULT_FLOATING = "floating:" + StringDecoder.decode("Vw==");

    /**
     * Banner, odd refreshes.
     */
    public final List<String> banner = new ArrayList<>();
    /**
     * Banner, even refreshes: first and second choice.
     */
    public final List<String> banner2 = new ArrayList<>();
    public final List<String> banner3 = new ArrayList<>();
    public final List<String> popup = new ArrayList<>();
    public final List<String> floating = new ArrayList<>();
    public final List<String> interstitial = new ArrayList<>();

    public static class InstanceHolder {
        public static final AdTypeLists INSTANCE = new AdTypeLists();
    }

    public void parseConfig(String config) {
        // An empty or null config is ignored, and all lists stay as they were.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        for (String entry : config.split(";")) {
            int colon = entry.indexOf(':');
            // Entries with no colon or with an unknown name, such as "banner" or "video:a", are
            // skipped.
            List<String> list = colon < 0 ? null : list(entry.substring(0, colon).trim());
            if (list == null) {
                continue;
            }
            // The named list is cleared first, so "popup:a,b" followed by "popup:c" leaves [c],
            // and "popup:" empties it.
            list.clear();
            for (String type : entry.substring(colon + 1).split(",")) {
                // Types are trimmed and blanks dropped, so " a, ,b" yields [a, b].
                if (!TextUtils.isEmpty(type.trim())) {
                    list.add(type.trim());
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Banner" returns null.
     */
    private List<String> list(String name) {
        switch (name) {
            case "banner":
                return banner;
            case "banner2":
                return banner2;
            case "banner3":
                return banner3;
            case "popup":
                return popup;
            case "floating":
                return floating;
            case "interstitial":
                return interstitial;
            default:
                return null;
        }
    }
}
