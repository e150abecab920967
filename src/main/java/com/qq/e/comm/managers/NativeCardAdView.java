package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/**
 * Bottom ad card that lays out a native ad inside the ad container. It shows either a video or an
 * image, then the title and description, an arrow, an ad label and one of three close controls.
 */
public class NativeCardAdView extends VivoNativeAdContainer {
    public NativeResponse response;
    public View.OnClickListener clickListener;

    public void bindAd(
            final NativeResponse response,
            int heightDip,
            View.OnClickListener clickListener
    ) {
        // Keep the caller's listener. It may be null, in which case a close listener is chosen
        // further down.
        this.response = response;
        this.clickListener = clickListener;

        this.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        Context context = getContext();
        // The base height in pixels comes from RateConfig. It sets the card height, the icon and
        // video sizes, and the arrow size.
        int containerHeight = dpToPx(getDefaultHeightDip());

        container = new RelativeLayout(context);
        // The container spans the full width and sits bottom-centre. setParams later overwrites
        // its width and height.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(container, containerLayoutParams);

        bottomBar = new FrameLayout(context);
        bottomBar.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                containerHeight);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(bottomBar, containerParams);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams hImageTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int imageTextMargin = dpToPx(3);
        hImageTextLayoutParams.setMargins(
                imageTextMargin,
                imageTextMargin,
                imageTextMargin,
                imageTextMargin);
        // The 3dp margin on every side insets the row from the white bar.
        bottomBar.addView(horizontalLayout, hImageTextLayoutParams);

        final ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconViewLayoutParams = new LinearLayout.LayoutParams(
                containerHeight,
                containerHeight);
        // The icon starts as a square of containerHeight. The image branch below widens it in
        // place through the same params object.
        iconView.setLayoutParams(iconViewLayoutParams);
        // 隐藏白底
        iconView.setBackgroundColor(Color.TRANSPARENT);
        horizontalLayout.addView(iconView);

        NativeVideoView videoView = new NativeVideoView(context);
        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(videoLayoutParams);
        horizontalLayout.addView(videoView);

        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.topMargin = AdUtils.dp2px(context, 2);
        logoLayoutParams.leftMargin = AdUtils.dp2px(context, 2);
        logoLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Position the ad logo 2dp from the top-left corner.
        response.bindLogoView(logoLayoutParams);

        // Register the whole container for clicks first. The video branch registers again with the
        // video view attached.
        response.registerView(this, this);

        // 素材类型 4、5 用视频视图展示，其余展示图片
        int materialMode = response.getMaterialMode();
        if (materialMode == 4 || materialMode == 5) {
            iconView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // The video is 16:9 at the card height. For example, a height of 90px gives a width of
            // 160px.
            videoLayoutParams.width = (int) (16 * containerHeight / 9f);
            videoLayoutParams.height = containerHeight;
            // Video ads must also be registered with the video view before start is called.
            response.registerView(this, this, videoView);
            videoView.start();
        } else {
            iconView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            // 优先展示第一张素材图，没有时退回图标
            if (response.getImgUrl() != null && response.getImgUrl().size() > 0) {
                String imgUrl = response.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(iconView, imgUrl);
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A material image is shown at 3:2 and stretched with FIT_XY. For example, a
                // height of 90px gives a width of 135px.
                iconViewLayoutParams.width = (int) (1.5f * containerHeight);
                iconViewLayoutParams.height = containerHeight;
            } else {
                // With no image and no icon URL, the icon view stays visible but empty.
                if (response.getIconUrl() != null) {
                    ImageLoaderHelper.getInstance(context).displayImage(iconView, response.getIconUrl());
                }
            }
        }

        LinearLayout panelParent = new LinearLayout(context);
        panelParent.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.addView(panelParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int cardMargin = dpToPx(5);
        int verticalMargin = dpToPx(6);
        vLayoutParams.setMargins(verticalMargin, 0, cardMargin, 0);
        // Weight 1 lets the text column take the width the arrow does not use.
        vLayoutParams.weight = 1;
        panelParent.addView(verticalLayout, vLayoutParams);

        TextView titleText = new TextView(context);
        titleText.setTextSize(14);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(response.getTitle());
        titleText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        verticalLayout.addView(titleText);

        TextView subTitleText = new TextView(context);
        subTitleText.setTextSize(10);
        subTitleText.setTextColor(Color.GRAY);
        subTitleText.setText(response.getDesc());
        LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        subTitleLayoutParams.topMargin = dpToPx(2);
        subTitleText.setLayoutParams(subTitleLayoutParams);
        verticalLayout.addView(subTitleText);

        ArrowView arrow = new ArrowView(context);
        // The arrow is half the base height, capped at 80dip. For example, 100 is treated as 80,
        // so the arrow is 40dp square.
        int arrowLen = dpToPx((getDefaultHeightDip() <= 80 ? getDefaultHeightDip() : 80) / 2);
        LinearLayout.LayoutParams downloadLayoutParams = new LinearLayout.LayoutParams(arrowLen, arrowLen);
        downloadLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        downloadLayoutParams.rightMargin = dpToPx(10);
        panelParent.addView(arrow, downloadLayoutParams);

        TextView adText = new TextView(context);
        adText.setTextSize(8);
        adText.setTextColor(Color.GRAY);
        adText.setSingleLine(true);
        adText.setText(StringDecoder.decode("g93Ykbug"));
        FrameLayout.LayoutParams adTextLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adTextLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adTextLayoutParams.rightMargin = dpToPx(9);
        adTextLayoutParams.bottomMargin = dpToPx(3);
        adText.setLayoutParams(adTextLayoutParams);
        bottomBar.addView(adText);

        // The three branches are exclusive. The first applies when ads are disabled or blocked;
        // the other two are only checked otherwise.
        boolean showSkipButton = !AdController.isAdEnabled()
                || AdConfigManager.getInstance().isBlocked;
        if (showSkipButton) {
            int backWidth = dpToPx(16);
            int crossPadding = dpToPx(4);
            View cross = new CloseIconView(getContext());
            cross.setPadding(crossPadding, crossPadding, crossPadding, crossPadding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(backWidth, backWidth);
            layoutParams.topMargin = layoutParams.rightMargin = dpToPx(6);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            // A listener passed in by the caller always wins. Otherwise each branch supplies its
            // own default.
            if (this.clickListener == null) {
                this.clickListener = new AdCloseClickListener(this);
            }
            cross.setOnClickListener(this.clickListener);
            bottomBar.addView(cross, layoutParams);
        } else {
            boolean showAdSkipButton =
                    AdController.isAdEnabled()
                            && AdConfigManager.getInstance().isEnabled
                            && AdConfigManager.getInstance().isAllowed(getContext(), 1);
            if (showAdSkipButton) {
                int adSkipWidth = dpToPx(16);
                CloseButtonContainer adSkip = new CloseButtonContainer(getContext());
                FrameLayout.LayoutParams adSkipParams = new FrameLayout.LayoutParams(adSkipWidth, adSkipWidth);
                adSkipParams.topMargin = adSkipParams.rightMargin = dpToPx(6);
                adSkipParams.gravity = Gravity.TOP | Gravity.RIGHT;
                if (this.clickListener == null) {
                    this.clickListener = new AdDetailClickListener(this);
                }
                adSkip.setOnClickListener(this.clickListener);
                bottomBar.addView(adSkip, adSkipParams);
            } else {
                // The fallback close control is smaller, at 10dp with 2dp padding.
                int minWidth = dpToPx(10);
                int padding = dpToPx(2);
                View minImageView = new CloseIconView(getContext());
                minImageView.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams minParams = new FrameLayout.LayoutParams(minWidth, minWidth);
                minParams.topMargin = minParams.rightMargin = dpToPx(6);
                minParams.gravity = Gravity.TOP | Gravity.RIGHT;
                if (this.clickListener == null) {
                    this.clickListener = new AdSkipClickListener(this);
                }
                minImageView.setOnClickListener(this.clickListener);
                bottomBar.addView(minImageView, minParams);
            }
        }

        // This runs last, after the container has been given its layout params in addView.
        setParams(context, container, heightDip);
    }

    /**
     * Sizes the view to the shorter screen side, so landscape uses the height. The height comes
     * from the config's calculator. Any failure is swallowed and the layout is left as it was.
     */
    private void setParams(Context context, View view, int heightDip) {
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // Attach default params if the view has none, so the fields below have an object to
            // write to.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                view.setLayoutParams(layoutParams);
            }

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int height = AdUtils.getScreenHeight(context);
            if (screenWidth > height) {
                screenWidth = height;
            }
            heightDip = AdConfigManager.getInstance().heightCalculator.resolveSize(context, heightDip);
            layoutParams.width = screenWidth;
            // The calculated value is assigned straight to height, so it is used as pixels.
            layoutParams.height = heightDip;
        } catch (Throwable t) {
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero. For example, 5dp at density 2.75 is 13.75,
     * which gives 13px.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }


    public RelativeLayout container;
    public FrameLayout bottomBar;

    /**
     * viewId is not used.
     */
    public NativeCardAdView(Context context, int viewId) {
        super(context);
    }

    private int getDefaultHeightDip() {
        return RateConfig.getRate();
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

}
