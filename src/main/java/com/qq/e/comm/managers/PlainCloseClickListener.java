package com.qq.e.comm.managers;

import android.view.View;

/**
 * 关闭点击回调
 */
public class PlainCloseClickListener implements View.OnClickListener {

    public PlainCloseClickListener(DraggableAdView plainView) {
    }

    /**
     * Every click is forwarded to AdController.onCloseClicked. The view is not kept.
     */
    @Override
    public void onClick(View view) {
        AdController.onCloseClicked();
    }
}
