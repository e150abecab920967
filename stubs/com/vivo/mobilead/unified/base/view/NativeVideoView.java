package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the vivo mobilead SDK's native video view: an empty FrameLayout that only records that it was
 * started (no real video).
 */
public class NativeVideoView extends FrameLayout {
    public boolean started;

    public NativeVideoView(Context context) {
        super(context);
    }

    public void start() {
        started = true;
    }
}
