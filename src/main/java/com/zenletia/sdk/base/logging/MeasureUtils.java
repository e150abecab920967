/*
 * Static helpers for custom Android layout measurement. They turn a desired size and a parent
 * MeasureSpec into a final size, add margins to measured sizes, reduce a spec by space already
 * used, and build a child's spec from the parent spec, the child's layout dimension and padding.
 */
package com.zenletia.sdk.base.logging;

import android.view.View;
import android.view.ViewGroup;

public class MeasureUtils {
    private MeasureUtils() {
    }

    /**
     * AT_MOST caps the wanted size, EXACTLY forces the spec size and any other mode keeps the
     * wanted size; e.g. size 300 under AT_MOST 200 gives 200.
     */
    public static int resolveSize(int size, int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.AT_MOST) {
            return Math.min(specSize, size);
        } else if (specMode == View.MeasureSpec.EXACTLY) {
            return specSize;
        }
        return size;
    }

    /**
     * Adds the top and bottom margins only when the params carry margins; call it after the view
     * has been measured.
     */
    public static int getHeightWithMargins(View view) {
        int height = view.getMeasuredHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            height += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
        }
        return height;
    }

    /**
     * Same as getHeightWithMargins, using the measured width plus the left and right margins.
     */
    public static int getWidthWithMargins(View view) {
        int width = view.getMeasuredWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            width += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }
        return width;
    }

    /**
     * Keeps the mode and floors the size at zero; e.g. AT_MOST 100 shrunk by 120 gives AT_MOST 0.
     */
    public static int shrinkMeasureSpec(int spec, int space) {
        int mode = View.MeasureSpec.getMode(spec);
        int newSize = Math.max(0, View.MeasureSpec.getSize(spec) - space);
        return View.MeasureSpec.makeMeasureSpec(newSize, mode);
    }

    /**
     * The free size is the parent size less padding, floored at 0. MATCH_PARENT gets EXACTLY that
     * size. WRAP_CONTENT gets AT_MOST under a bounded parent, or UNSPECIFIED otherwise. A fixed
     * dimension gets EXACTLY its own value, even when that is larger than the parent.
     */
    public static int getChildMeasureSpec(int spec, int childDimension, int padding) {
        int size = Math.max(View.MeasureSpec.getSize(spec) - padding, 0);
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (childDimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int specMode = View.MeasureSpec.getMode(spec);
            if (specMode != View.MeasureSpec.EXACTLY && specMode != View.MeasureSpec.AT_MOST) {
                return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.UNSPECIFIED);
            }
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
    }
}
