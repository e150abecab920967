package com.qq.e.comm.managers;

import android.content.Context;

import com.android.ad.sdk.AdSdk;

/**
 * The ad views' component of the ad core: readies their image loader once a context is given.
 */
public class AdViewComponent implements AdSdk.Component {
    @Override
    public void onContext(Context context) {
        // Called for its side effect; the returned instance is not kept here.
        ImageLoaderHelper.getInstance(context);
    }
}
