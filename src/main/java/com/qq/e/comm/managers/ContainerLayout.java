/*
 * FrameLayout with a dp-to-pixel helper that uses this view's display metrics.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }

    public int dpToPx(float dp) {
        // The result is truncated, not rounded: 1.5 dp at density 1.5 gives 2.25 and returns 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
