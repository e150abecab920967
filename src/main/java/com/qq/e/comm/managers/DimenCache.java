package com.qq.e.comm.managers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DimenCache {

    public Map<String, Integer> cache = new HashMap<>();

    public static class SingletonHolder {
        public static final DimenCache instance = new DimenCache();
    }

    public static final String keyPrefix = StringDecoder.decode("");

    public int getCachedValue(Context context, int id) {
        synchronized (cache) {
            String key = keyPrefix + id;
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
            int value = AdUtils.getCachedInt(context, key, 0);
            cache.put(key, value);
            return value;
        }
    }
}
