package com.app.floating.menu;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the floating-menu library's entry: one row of the menu.
 */
public class MenuEntry {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String badge;
    public View.OnClickListener clickListener;

    public MenuEntry(String title, int titleColor, int bgColor, Bitmap icon, String badge, View.OnClickListener clickListener) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.badge = badge;
        this.clickListener = clickListener;
    }
}
