/*
 * Returns the screen width and height in pixels from the display metrics of the context's
 * resources; the privacy dialogs combine both to find the shorter side.
 */
package com.game.privacy;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics
{
    public static int getScreenWidth(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
