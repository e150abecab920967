package com.qq.e.comm.managers;

import android.view.View;

/**
 * 关闭点击回调
 */
public class CompactStyledCloseClickListener implements View.OnClickListener {

    public CompactStyledCloseClickListener(NativeAdCardView styledView) {
    }

    /**
     * Every click is forwarded to AdController.onStyledCloseClicked.
     */
    @Override
    public void onClick(View view) {
        AdController.onStyledCloseClicked();
    }
}
