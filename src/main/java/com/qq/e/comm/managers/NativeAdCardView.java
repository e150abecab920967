/*
 * Builds an ad card from a native ad response. bindAd reads the response's material mode, image
 * and icon URLs, description or title, and app status. It then assembles a view tree, sized from
 * the shorter screen side, and registers the ad container with the response. The tree runs ad
 * container, then vertical card, then a media frame, a description block and an action button. A
 * close control is added last, its style picked from AdController and AdConfigManager state. The
 * pulse animator is created in bindAd but only started in onAttachedToWindow, so bindAd has to run
 * before the view is attached for the pulse to play.
 */
package com.qq.e.comm.managers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

public class NativeAdCardView extends FrameLayout {

    /**
     * Holds the response from the latest bindAd call; stays null until bindAd runs.
     */
    public NativeResponse adResponse;
    /**
     * Set to the close-click listener; when bindAd receives null, one of three listener types
     * built around this view is stored here instead.
     */
    public OnClickListener clickListener;
    public VivoNativeAdContainer adContainer;
    /**
     * Created in bindAd, started on attach only in portrait, and cancelled on detach.
     */
    public ObjectAnimator buttonAnimator;
    /**
     * Recomputed from the current configuration at every bindAd call; it also gates whether the
     * animator starts on attach.
     */
    public boolean isLandscape = false;

    /**
     * Each call builds a complete new tree and adds another container to this view without
     * removing earlier children.
     */
    public void bindAd(NativeResponse adResponse, OnClickListener listener) {
        this.adResponse = adResponse;
        this.clickListener = listener;

        isLandscape =  getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Context context = getContext();

        int padding10dp = AdUtils.dp2px(context, 10);
        // 检查是否显示图标
        int iconShowType = 1; // 默认不显示图标
        // iconShowType becomes 0 when at least one image URL exists or the icon URL is empty; it
        // stays 1 only when there are no images and a non-empty icon URL, which skips the icon
        // block below.
        if ((adResponse.getImgUrl() != null && adResponse.getImgUrl().size() > 0)
                || TextUtils.isEmpty(adResponse.getIconUrl())) {
            iconShowType = 0; // 显示图标
        }

        // 准备按钮边距
        int buttonMarginDp = AdUtils.dp2px(context, 50);

        // 准备视频尺寸
        int width = context.getResources().getDisplayMetrics().widthPixels;

        int height = context.getResources().getDisplayMetrics().heightPixels;

        // Uses the shorter side so one value serves both orientations; e.g. a 1080x2340 px screen
        // at density 3 gives 1080 - 90 = 990 px.
        int visibleWidth = (width > height ? height : width) - dipToPx(30);

        // 创建 VivoNativeAdContainer
        adContainer = new VivoNativeAdContainer(context);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        // The container is centered inside this view and is the view passed to registerView below.
        this.addView(adContainer, containerParams);

        // 创建卡片布局
        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setGravity(Gravity.CENTER_VERTICAL);
        cardLayout.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isLandscape){
            cardParams.setMargins(padding10dp, padding10dp, padding10dp, padding10dp);
        }
        cardParams.gravity = Gravity.CENTER;
        adContainer.addView(cardLayout, cardParams);

        // 创建图片容器并添加到卡片
        FrameLayout imageFrame = new FrameLayout(getContext());

        LinearLayout.LayoutParams imageFrameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the media frame take spare vertical space in the card; its width and
        // height are overwritten later from visibleWidth.
        imageFrameParams.weight = 1;
        imageFrame.setLayoutParams(imageFrameParams);

        // Changed after setLayoutParams, but on the same params object, so the gravity still
        // applies when the frame is laid out.
        imageFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
        cardLayout.addView(imageFrame);

        final ImageView previewImage = new ImageView(context);
        LayoutParams previewImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        previewImageParams.gravity = Gravity.CENTER;
        previewImage.setLayoutParams(previewImageParams);
        previewImage.setBackgroundColor(Color.TRANSPARENT);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

        previewImage.setAdjustViewBounds(true);

        imageFrame.addView(previewImage);
        // The image view and the video view share one frame; the material mode decides which one
        // is visible.
        NativeVideoView nativeVideoView = new NativeVideoView(context);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        nativeVideoView.setLayoutParams(videoParams);
        imageFrame.addView(nativeVideoView);
        int showType = adResponse.getMaterialMode();
        // Modes 4 and 5 are treated as video, and the video view is passed to registerView so the
        // response can drive playback; all other modes register only the container.
        if (showType == 4 ||
                showType == 5){
            adResponse.registerView(adContainer, adContainer, nativeVideoView);
        }else {
            adResponse.registerView(adContainer, adContainer);
        }

        if (showType == 4 ||
                showType == 5) {
            // 视频广告处理
            previewImage.setVisibility(View.GONE);
            nativeVideoView.setVisibility(View.VISIBLE);
            if (isLandscape) {
                // In landscape the height is visibleWidth and the width is 16:9 of it, e.g. 990
                // gives 1760x990. In portrait, 990 gives 990x556 after truncation.
                imageFrameParams.width = (int) (visibleWidth * 16 / 9.0f);
                imageFrameParams.height = (visibleWidth);
            } else {
                imageFrameParams.width = visibleWidth;
                imageFrameParams.height = (int) (visibleWidth * 9 / 16.0f);
            }
            // Playback starts only after the video view was registered above.
            nativeVideoView.start();
        }else {
            previewImage.setVisibility(View.VISIBLE);
            nativeVideoView.setVisibility(View.GONE);
            if (adResponse.getImgUrl() != null && adResponse.getImgUrl().size() > 0) {
                String imageUrl = adResponse.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(previewImage, imageUrl);
                // ratio is width over height and defaults to 4:3. In portrait, 990 px gives
                // 990x742 at 4:3 or 990x660 at 1.5; in landscape, the height is 990 and the width
                // is 990 * ratio.
                float ratio = 4 * 1.0f / 3;
                if (showType == 2
                        || showType == 4) {
                    ratio = 15 * 1.0f / 10;
                } else if (showType == 5 || showType == 6) {
                    ratio = 8 * 1.0f / 12;
                }
                if (!isLandscape) {
                    imageFrameParams.width = (visibleWidth);
                    imageFrameParams.height = (int) (visibleWidth / ratio);
                } else {
                    imageFrameParams.width = (int) (visibleWidth * ratio);
                    imageFrameParams.height = visibleWidth;
                }

            } else if (adResponse.getIconUrl() != null) {
                // The icon fallback uses a square frame. With neither images nor an icon URL, the
                // frame keeps its MATCH_PARENT by WRAP_CONTENT params.
                ImageLoaderHelper.getInstance(context).displayImage(previewImage, adResponse.getIconUrl());
                imageFrameParams.width = (visibleWidth);
                imageFrameParams.height = (visibleWidth);
            }
        }

        // 创建描述布局
        LinearLayout descLayout = new LinearLayout(context);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        descLayout.setBackgroundColor(Color.TRANSPARENT);
        
        // 添加描述布局到卡片
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.setMargins(0, dipToPx(10), 0, dipToPx(10));
        cardLayout.addView(descLayout, descParams);

        // 创建图标容器
        if (iconShowType == 0) {
            // Screens shorter than 360dp get a 70dp icon instead of a 100dp one.
            boolean isShortScreen = AdUtils.px2dp(context,
                    context.getResources().getDisplayMetrics().heightPixels) < 360;

            final ImageView iconImage = new ImageView(context);
            iconImage.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(isShortScreen ? 70 : 100),
                    dipToPx(isShortScreen ? 70 : 100)));
            iconImage.setBackgroundColor(Color.TRANSPARENT);
            descLayout.addView(iconImage);

            // The icon URL is preferred; the first image URL is used only when the icon URL is
            // empty.
            if(!TextUtils.isEmpty(adResponse.getIconUrl())){
                ImageLoaderHelper.getInstance(context).displayImage(iconImage, adResponse.getIconUrl());
            }else if(adResponse.getImgUrl() != null && adResponse.getImgUrl().size() > 0){
                String imageUrl = adResponse.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(iconImage, imageUrl);

            }
        }

        // 添加标题文本
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(dipToPx(10), 0, dipToPx(5), 0);
        titleParams.weight = 1;
        descLayout.addView(titleContainer, titleParams);

        // 设置标题内容
        String titleContent;
        // The description wins; the title is shown only when the description is null or empty.
        if (TextUtils.isEmpty(adResponse.getDesc())){
            titleContent = adResponse.getTitle();
        }else {
            titleContent = adResponse.getDesc();
        }

        final TextView titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(titleContent);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleTextParams);
        titleTextParams.topMargin = padding10dp;
        titleTextParams.gravity = Gravity.CENTER;
        titleContainer.addView(titleText);
        // 添加右下角标签
        String labelText = StringDecoder.decode("g93Ykbug");
        final TextView labelTextView = new TextView(context);
        labelTextView.setTextSize(10);
        labelTextView.setTextColor(Color.WHITE);
        labelTextView.setSingleLine(true);
        labelTextView.setText(labelText);
        labelTextView.setBackgroundColor(Color.BLACK);
        // setBackgroundColor installs a color drawable, and its alpha of 60 out of 255 makes the
        // black label background mostly transparent over the media.
        labelTextView.getBackground().setAlpha(60);

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The label sits in the media frame's bottom-right corner, above the image or video.
        imageFrame.addView(labelTextView, labelParams);
        
        // 添加下载按钮
        String buttonText = StringDecoder.decode("gO30kZaq");
        // The default text is replaced only for ad type 2 with app status 0; every other
        // combination keeps the default.
        if (adResponse.getAdType() == 2){
            if (adResponse.getAPPStatus() == 0){
                buttonText = StringDecoder.decode("g8runImv");
            }
        }
        final TextView downloadBtn = new TextView(context);
        downloadBtn.setTextSize(18);
        downloadBtn.setTextColor(Color.WHITE);
        downloadBtn.setSingleLine(true);
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setTypeface(Typeface.DEFAULT_BOLD);
        int buttonPadding = dipToPx(5);
        downloadBtn.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        
        // An empty text hides the button, but it still gets its background and is added to the
        // card.
        if (TextUtils.isEmpty(buttonText)) {
            downloadBtn.setVisibility(View.GONE);
        } else {
            downloadBtn.setText(buttonText);
        }
        downloadBtn.setBackground(getDownloadViewGradientDrawable());
        
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        downloadParams.topMargin = padding10dp;
        downloadParams.leftMargin = buttonMarginDp;
        downloadParams.rightMargin = buttonMarginDp;
        // In landscape the bottom margin shrinks from 50dp to 10dp to save vertical space.
        if (isLandscape){
            downloadParams.bottomMargin = padding10dp;
        } else {
            downloadParams.bottomMargin = buttonMarginDp;
        }
        downloadBtn.setLayoutParams(downloadParams);

        cardLayout.addView(downloadBtn);

        this.buttonAnimator = AdUtils.createPulseAnimator(downloadBtn);

        // With 100 repeats, the pulse plays 101 times and then stops unless onDetachedFromWindow
        // cancels it first.
        buttonAnimator.setRepeatCount(100);


        LayoutParams logoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.topMargin = AdUtils.dp2px(context, 5);
        logoParams.leftMargin = AdUtils.dp2px(context, 5);
        logoParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The logo position, 5dp in from the top-left, is handed to the response, which places its
        // own logo view.
        adResponse.bindLogoView(logoParams);

        // 创建关闭按钮
        if (AdController.isCloseEnabled()) {
            AdConfigManager config = AdConfigManager.ConfigHolder.instance;
            if (!config.isBlocked) {
                if (AdController.isCloseEnabled() &&
                        config.isEnabled &&
                        config.isAllowed(getContext(), 3)) {

                    int closeSize = dipToPx(16);
                    final CloseButtonContainer mCloseContainer = new CloseButtonContainer(getContext());

                    LayoutParams lp = new FrameLayout.LayoutParams(closeSize, closeSize);
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    lp.topMargin = lp.rightMargin = dipToPx(6);

                    // A listener passed to bindAd takes priority; the plain-styled listener is
                    // created only when none was given.
                    if (clickListener == null) {
                        clickListener = new PlainStyledCloseClickListener(this);
                    }
                    mCloseContainer.setOnClickListener(clickListener);
                    adContainer.addView(mCloseContainer, lp);
                    // Returning here ensures that only one close control is added to the
                    // container.
                    return;
                }

                int closePadding = dipToPx(3);
                int closeSize = dipToPx(11);
                final View mCloseContainer = new CloseIconView(getContext());
                mCloseContainer.setPadding(closePadding, closePadding, closePadding, closePadding);
                LayoutParams lp = new FrameLayout.LayoutParams(closeSize, closeSize);
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.topMargin = lp.rightMargin = dipToPx(6);

                if (clickListener == null) {
                    // Used only when the caller gave no listener; this compact variant pairs with
                    // the smaller 11dp icon.
                    clickListener = new CompactStyledCloseClickListener(this);
                }
                mCloseContainer.setOnClickListener(clickListener);
                adContainer.addView(mCloseContainer, lp);
                return;
            }
        }

        int closePadding = dipToPx(4);
        int closeSize = dipToPx(16);
        final View mCloseContainer = new CloseIconView(getContext());
        mCloseContainer.setPadding(closePadding, closePadding, closePadding, closePadding);
        LayoutParams lp = new FrameLayout.LayoutParams(closeSize, closeSize);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = lp.rightMargin = dipToPx(6);

        if (clickListener == null) {
            // Used only when no listener was passed and neither configured branch returned
            // earlier.
            clickListener = new StyledCloseClickListener(this);
        }
        mCloseContainer.setOnClickListener(clickListener);
        adContainer.addView(mCloseContainer, lp);

    }

    /**
     * Builds an empty frame; content appears only after bindAd is called.
     */
    public NativeAdCardView(Context context, int id) {
        super(context);
    }

    /**
     * Gives the button a pill shape: a 20dp radius on all eight radii entries (x and y for each
     * corner) and a 1dp stroke. The stroke and fill come from the same decoded color string, so
     * the border blends with the fill.
     */
    private GradientDrawable getDownloadViewGradientDrawable() {
        int borderWidth = dipToPx(1);
        int cornerRadius = dipToPx(20);

        int strokeColor = Color.parseColor(StringDecoder.decode("RVUiTRpsYA=="));
        int fillColor = Color.parseColor(StringDecoder.decode("RVUiTRpsYA=="));

        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(cornerRadius);
        // setCornerRadii overrides the single radius set on the line before.
        background.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
        background.setStroke(borderWidth, strokeColor);

        return background;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Landscape skips the pulse entirely; portrait starts it each time the view is attached.
        if (buttonAnimator != null && !isLandscape) {
            buttonAnimator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from driving the button while it is off screen.
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }

    }

    /**
     * Converts dp to px and truncates toward zero, e.g. at density 3.0, 10dp gives 30px and 1.5dp
     * gives 4px.
     */
    public int dipToPx(float dipValue) {
        // 将 dip 值转换为实际单位尺寸（像素）
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getContext().getResources().getDisplayMetrics());
    }
}
