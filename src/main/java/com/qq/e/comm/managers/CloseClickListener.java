package com.qq.e.comm.managers;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {


    public final NativeAdView adView;

    public CloseClickListener(NativeAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        NativeAdView.dismiss(adView);
    }
}
