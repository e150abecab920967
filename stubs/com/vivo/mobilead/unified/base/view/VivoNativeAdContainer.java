package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the vivo mobilead SDK's native ad container: a plain FrameLayout.
 */
public class VivoNativeAdContainer extends FrameLayout {
    public VivoNativeAdContainer(Context context) {
        super(context);
    }
}
