package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/**
 * Floating ad container with no fixed size. Moves past the touch slop are reported to a
 * DragListener instead of reaching the children as clicks.
 */
public class DraggableAdView extends VivoNativeAdContainer {
    /**
     * The system scaled touch slop. Both axes are compared against this threshold.
     */
    public float touchSlop;

    public NativeResponse response;
    public View.OnClickListener clickListener;

    public void bindAd(
            final NativeResponse response,
            View.OnClickListener clickListener
            ) {
        this.response = response;
        this.clickListener = clickListener;

        Context context = getContext();
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(container, params);

        // A fixed 65dip base height sets the icon and video sizes.
        int containerHeight = dpToPx(getDefaultHeightDip());
        final ImageView iconView = new ImageView(context);
        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(
                containerHeight,
                containerHeight);
        iconViewLayoutParams.gravity = Gravity.CENTER;
        iconView.setLayoutParams(iconViewLayoutParams);
        // 隐藏白底
        iconView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(iconView);

        NativeVideoView videoView = new NativeVideoView(context);
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(videoLayoutParams);
        container.addView(videoView);


        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.topMargin = AdUtils.dp2px(context, 2);
        logoLayoutParams.leftMargin = AdUtils.dp2px(context, 2);
        logoLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Position the ad logo 2dp from the top-left corner.
        response.bindLogoView(logoLayoutParams);

        response.registerView(this, this);

        // 素材类型 4、5 用视频视图展示，其余展示图片
        int materialMode = response.getMaterialMode();
        if (materialMode == 4 || materialMode == 5) {
            iconView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // The video is 16:9 at the card height.
            videoLayoutParams.width = (int) (16 * containerHeight / 9f);
            videoLayoutParams.height = containerHeight;
            response.registerView(this, this, videoView);
            videoView.start();
        } else {
            iconView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            // 优先展示第一张素材图，没有时退回图标
            if (response.getImgUrl() != null && response.getImgUrl().size() > 0) {
                String imgUrl = response.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(iconView, imgUrl);
                // A material image is shown at 3:2 of the base height.
                iconViewLayoutParams.width = (int) (1.5f * containerHeight);
                iconViewLayoutParams.height = containerHeight;
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                if (response.getIconUrl() != null) {
                    ImageLoaderHelper.getInstance(context).displayImage(iconView, response.getIconUrl());
                }
            }
        }

        TextView adText = new TextView(context);
        adText.setTextSize(8);
        adText.setTextColor(Color.WHITE);
        adText.setSingleLine(true);
        adText.setText(StringDecoder.decode("g+vIk42Rw7qAg93Ykbug"));
        adText.setBackgroundColor(Color.argb(80, 0, 0, 0));
        FrameLayout.LayoutParams adTextLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adTextLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adTextLayoutParams.rightMargin = dpToPx(3);
        adTextLayoutParams.bottomMargin = dpToPx(3);
        adText.setLayoutParams(adTextLayoutParams);
        // The label is added to this view, not the inner container, so it overlays the
        // bottom-right corner.
        addView(adText);

        boolean showSkipButton = !AdController.isAdEnabled()
                || AdConfigManager.getInstance().isBlocked;
        if (showSkipButton) {
            int backWidth = dpToPx(16);
            int crossPadding = dpToPx(4);
            View cross = new CloseIconView(getContext());
            cross.setPadding(crossPadding, crossPadding, crossPadding, crossPadding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(backWidth, backWidth);
            layoutParams.topMargin = layoutParams.rightMargin = dpToPx(2);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            if (this.clickListener == null) {
                this.clickListener = new PlainCloseClickListener(this);
            }
            cross.setOnClickListener(this.clickListener);
            addView(cross, layoutParams);
        } else {
            boolean showAdSkipButton =
                    AdController.isAdEnabled()
                            && AdConfigManager.getInstance().isEnabled
                            && AdConfigManager.getInstance().isAllowed(getContext(), 9);
            if (showAdSkipButton) {
                int adSkipWidth = dpToPx(16);
                CloseButtonContainer adSkip = new CloseButtonContainer(getContext());
                FrameLayout.LayoutParams adSkipParams = new FrameLayout.LayoutParams(adSkipWidth, adSkipWidth);
                adSkipParams.topMargin = adSkipParams.rightMargin = dpToPx(6);
                adSkipParams.gravity = Gravity.TOP | Gravity.RIGHT;
                if (this.clickListener == null) {
                    this.clickListener = new VideoCloseClickListener(this);
                }
                adSkip.setOnClickListener(this.clickListener);
                addView(adSkip, adSkipParams);
            } else {
                int minWidth = dpToPx(11);
                int padding = dpToPx(2);
                View minImageView = new CloseIconView(getContext());
                minImageView.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams minParams = new FrameLayout.LayoutParams(minWidth, minWidth);
                minParams.topMargin = minParams.rightMargin = dpToPx(2);
                minParams.gravity = Gravity.TOP | Gravity.RIGHT;
                // This branch is used when ads are enabled but the config does not allow slot 9.
                if (this.clickListener == null) {
                    this.clickListener = new CompactCloseClickListener(this);
                }
                minImageView.setOnClickListener(this.clickListener);
                addView(minImageView, minParams);
            }
        }

        // Wrap-content sizing, centred, so the view sizes to its content.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        setLayoutParams(rootParams);
    }

    public DraggableAdView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    private int getDefaultHeightDip() {
        return 65;
    }

    private GradientDrawable getDownloadViewGradientDrawable() {
        int strokeWidth = dpToPx(1);
        int roundRadius = dpToPx(5);
        int strokeColor = Color.parseColor(StringDecoder.decode("RQIBERgSFgAY"));
        int fillColor = Color.parseColor(StringDecoder.decode("RQIBERgSFgAY"));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(roundRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx, dy;
        // ACTION_DOWN resets the drag state. A move beyond the slop reports the delta, then moves
        // the reference point, so later deltas are incremental.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // The raw screen coordinates are read so that deltas stay correct while the view
                // itself moves.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                dx = event.getRawX() - downX;
                dy = event.getRawY() - downY;
                if (Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) {
                    dragging = true;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (dragListener != null) {
                        dragListener.onDrag(dx, dy);
                    }
                }
                break;
        }
        // Once dragging, every event is consumed so that lifting the finger does not also count as
        // a click.
        return dragging ? true : super.onTouchEvent(event);
    }

    public float downX;
    public float downY;
    public boolean dragging = false;

    /**
     * Takes over from the children as soon as a move passes the slop. ACTION_DOWN records the
     * start point for that check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downX) >= touchSlop || Math.abs(event.getRawY() - downY) >= touchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Receives incremental drag deltas in pixels. Moving the view is left to the implementer.
     */
    public interface DragListener {

        // 拖动时回调本次位移
        void onDrag(float dx, float dy);

    }

    public DragListener dragListener;

    /**
     * Converts dp to pixels and truncates toward zero.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
