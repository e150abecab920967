package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;

import java.util.Map;
import java.util.Random;

public class AdSizeConfig {
    private static final String SEPERATOR1 = StringDecoder.decode("");
    private static final String SEPERATOR2 = StringDecoder.decode("");
    public final String key = StringDecoder.decode("");
    public final Map<String, Integer[]> ratioMap;
    public String configText;

    public AdSizeConfig() {
        //返回值未使用
        StringDecoder.decode("");
        ratioMap = new ArrayMap<String, Integer[]>();
    }

    public int resolveSize(Context context, int sizeDip) {
        int ratio = sizeDip;
        if (AdController.isEnabled()) {
            if (ratio >= 0) {
                if (ratioMap.containsKey(key)) {
                    Integer[] integers = ratioMap.get(key);
                    if (integers != null && integers.length >= 2) {
                        ratio = integers[0];
                        int sampleRate = integers[1];
                        Random random = new Random();
                        int r = random.nextInt(100);
                        boolean shouldSample = sampleRate >= 0 && r < sampleRate;
                        if (!shouldSample) {
                            ratio = RateConfig.getRate();
                        }
                    } else {
                        ratio = RateConfig.getRate();
                    }
                } else {
                    ratio = RateConfig.getRate();
                }
            }
        } else {
            ratio = RateConfig.getRate();
        }
        int sizeInPx = ratio;
        if (sizeInPx > 0) {
            sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInPx, context.getResources().getDisplayMetrics());
        }
        if (sizeInPx == 0) {
            sizeInPx = RateConfig.getRate();
        }

        return sizeInPx;
    }

    public void parseConfig(String configText) {
        this.configText = configText;
        synchronized (ratioMap) {
            ratioMap.clear();
            try {
                if (!TextUtils.isEmpty(this.configText)) {
                    String[] configArr = this.configText.split(SEPERATOR1);
                    if (configArr != null && configArr.length > 0) {
                        for (String element : configArr) {
                            if (TextUtils.isEmpty(element) || !element.contains(SEPERATOR2)) {
                                continue;
                            }
                            String[] keyValuePair = element.split(SEPERATOR2);
                            String key = keyValuePair[0];
                            Integer ratio;
                            Integer sampleRate;
                            if (keyValuePair != null && keyValuePair.length >= 3) {
                                ratio = Integer.valueOf(keyValuePair[1]);
                                sampleRate = Integer.valueOf(keyValuePair[2]);
                            } else {
                                ratio = Integer.valueOf(keyValuePair[1]);
                                sampleRate = 100;
                            }
                            ratioMap.put(key, new Integer[]{ratio, sampleRate});
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
