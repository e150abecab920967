package com.vivo.ad.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vivo mobilead SDK's native ad loader (VivoNativeAd with its NativeAdListener).
 * No real ads: loadAd answers on the main looper with one plain NativeResponse titled with the
 * position id, or with onNoAD when {@code fill} is false. {@code loads} counts the requests.
 */
public class VivoNativeAd {
    public static boolean fill = true;
    public static int loads;

    public interface NativeAdListener {
        void onADLoaded(List<NativeResponse> responses);

        void onNoAD(VivoAdError error);
    }

    private final String posId;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        loads++;
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    listener.onADLoaded(Collections.singletonList(
                            new NativeResponse(new ArrayList<String>(), "", 1, posId, "", 1, 0)));
                } else {
                    listener.onNoAD(new VivoAdError(40218, "no ad"));
                }
            }
        });
    }
}
