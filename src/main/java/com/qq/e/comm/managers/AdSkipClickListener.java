/*
 * Click listener whose click closes the current banner or floating ad through onCloseClicked; the
 * constructor's card is not kept.
 */
package com.qq.e.comm.managers;

import android.view.View;

/**
 * 关闭点击回调
 */
public class AdSkipClickListener implements View.OnClickListener {

    public AdSkipClickListener(NativeCardAdView cardView) {
    }

    @Override
    public void onClick(View view) {
        AdController.onCloseClicked();
    }
}
