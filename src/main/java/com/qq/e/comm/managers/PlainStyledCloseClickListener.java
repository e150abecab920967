package com.qq.e.comm.managers;

import android.view.View;

/**
 * 关闭点击回调
 */
public class PlainStyledCloseClickListener implements View.OnClickListener {

    public PlainStyledCloseClickListener(NativeAdCardView styledView) {
    }

    /**
     * Every click is forwarded to AdController.onStyledCloseClicked.
     */
    @Override
    public void onClick(View view) {
        AdController.onStyledCloseClicked();
    }
}
