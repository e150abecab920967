/*
 * Wraps the chain's AdEvent and forwards each result code to it unchanged. The config, tag,
 * address and activity are kept as public fields, but result never reads them.
 */
package com.qq.e.comm.managers;

import android.app.Activity;

import com.android.ad.event.AdEvent;

/**
 * Relays the result of the alternative floating ad source to the chain's AdEvent.
 */
public class AlternativeAdEvent extends AdEvent {
    public final AdConfigManager config;
    public final AdEvent event;
    public final String tag;
    public final String address;
    public final Activity activity;

    public AlternativeAdEvent(AdConfigManager config, AdEvent event, String tag, String address, Activity activity) {
        this.config = config;
        this.event = event;
        this.tag = tag;
        this.address = address;
        this.activity = activity;
    }

    @Override
    public void result(int code) {
        // Every code, including 1, 3 and 6, passes straight through.
        event.result(code);
    }
}
