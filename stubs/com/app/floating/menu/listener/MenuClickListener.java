package com.app.floating.menu.listener;

/**
 * Stand-in for the floating-menu library's click listener.
 */
public interface MenuClickListener {
    void onItemClick(int position, String title);

    void onDismiss();
}
