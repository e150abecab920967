package com.qq.e.comm.managers;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Map;
import java.util.Random;

public class PercentageSwitches {
    public String configString;

    public final String firstKey = StringDecoder.decode("");
    public final String secondKey = StringDecoder.decode("");
    public final String thirdKey = StringDecoder.decode("");
    public final String fourthKey = StringDecoder.decode("");
    public final String fifthKey;

    public final Map<String, Integer> weights;

    public PercentageSwitches() {
        // Only fifthKey keeps its decoded value.
        StringDecoder.decode("");
        fifthKey = StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        weights = new ArrayMap<String, Integer>();
    }

    public void parseConfig(String config) {
        configString = config;

        synchronized (weights) {
            weights.clear();

            try {
                if (!TextUtils.isEmpty(configString)) {
                    String[] entries = configString.split(StringDecoder.decode(""));
                    if (entries == null || entries.length <= 0) return;

                    for (String entry : entries) {
                        if (TextUtils.isEmpty(entry)) continue;

                        if (entry.contains(StringDecoder.decode(""))) {
                            String[] parts = entry.split(StringDecoder.decode(""));
                            weights.put(parts[0], Integer.valueOf(parts[1]));
                        } else {
                            weights.put(entry, 100);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public boolean isFirstEnabled() {
        if (TextUtils.isEmpty(configString)) return false;

        if (weights.containsKey(secondKey)) {
            int value = weights.get(secondKey);
            return value == 100 || rollPercent(value);
        }
        return false;
    }

    public final boolean rollPercent(int percentage) {
        int n = new Random().nextInt(100);
        return percentage >= 0 && n < percentage;
    }

    public boolean isSecondEnabled() {
        if (TextUtils.isEmpty(configString)) return false;

        if (weights.containsKey(thirdKey)) {
            int value = weights.get(thirdKey);
            return value == 100 || rollPercent(value);
        }
        return false;
    }

    public boolean isThirdEnabled() {
        if (TextUtils.isEmpty(configString)) return false;

        if (weights.containsKey(fourthKey)) {
            int value = weights.get(fourthKey);
            return value == 100 || rollPercent(value);
        }
        return false;
    }
}
