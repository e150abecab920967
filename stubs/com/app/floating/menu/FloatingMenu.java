package com.app.floating.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.floating.menu.listener.MenuClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the floating-menu library (no registry serves it): a draggable icon on the
 * activity's window; a tap opens the entries beside it, a tap on an entry reports its position.
 */
public class FloatingMenu {
    private final Builder builder;
    private final MenuClickListener listener;
    private final LinearLayout bar;
    private final LinearLayout menuView;
    private List<MenuEntry> items = new ArrayList<>();

    private FloatingMenu(Builder builder, MenuClickListener listener) {
        this.builder = builder;
        this.listener = listener;
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;

        final ImageView iconView = new ImageView(activity);
        iconView.setImageBitmap(builder.icon);
        iconView.setContentDescription("menu");
        int size = (int) (48 * density);

        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setVisibility(View.GONE);
        if (builder.menuBackground) {
            if (builder.backgroundDrawable != null) {
                menuView.setBackground(builder.backgroundDrawable);
            } else {
                menuView.setBackgroundColor(builder.backgroundColor);
            }
        }

        // Position 0 keeps the icon on the left edge with the entries opening to its right;
        // any other value uses the right edge.
        boolean left = builder.defaultPosition == 0;
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(left ? iconView : menuView);
        bar.addView(left ? menuView : iconView);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));

        FrameLayout layer = new FrameLayout(activity);
        layer.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    dismiss();
                } else {
                    menuView.setVisibility(View.VISIBLE);
                }
            }
        });
        final int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        iconView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY, startX, startY;
            boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = bar.getTranslationX();
                        startY = bar.getTranslationY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (!dragged && Math.hypot(dx, dy) > slop) {
                            dragged = true;
                        }
                        if (dragged) {
                            bar.setTranslationX(startX + dx);
                            bar.setTranslationY(startY + dy);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            v.performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void dismiss() {
        menuView.setVisibility(View.GONE);
        listener.onDismiss();
    }

    public void updateItems(List<MenuEntry> entries) {
        items = new ArrayList<>(entries);
        menuView.removeAllViews();
        Activity activity = builder.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final MenuEntry entry = items.get(i);
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(activity);
            icon.setImageBitmap(entry.icon);
            row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
            TextView title = new TextView(activity);
            title.setText(entry.title);
            title.setTextColor(entry.titleColor);
            title.setPadding(pad, 0, pad, 0);
            row.addView(title);
            if (builder.badgeVisible && entry.badge != null) {
                TextView badge = new TextView(activity);
                badge.setText(entry.badge);
                badge.setBackgroundColor(entry.bgColor);
                row.addView(badge);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onItemClick(position, entry.title);
                }
            });
            menuView.addView(row);
        }
    }

    public static class Builder {
        private Activity activity;
        private Bitmap icon;
        private boolean menuBackground;
        private int backgroundColor;
        private Drawable backgroundDrawable;
        private List<MenuEntry> items = new ArrayList<>();
        private int defaultPosition;
        private boolean badgeVisible;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder withMenuBackground(boolean menuBackground) {
            this.menuBackground = menuBackground;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder withItems(List<MenuEntry> items) {
            this.items = items;
            return this;
        }

        public Builder withDefaultPosition(int defaultPosition) {
            this.defaultPosition = defaultPosition;
            return this;
        }

        public Builder withBadgeVisible(boolean badgeVisible) {
            this.badgeVisible = badgeVisible;
            return this;
        }

        public FloatingMenu show(MenuClickListener listener) {
            FloatingMenu menu = new FloatingMenu(this, listener);
            menu.updateItems(items);
            return menu;
        }
    }
}
