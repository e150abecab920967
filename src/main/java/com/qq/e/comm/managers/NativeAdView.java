package com.qq.e.comm.managers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

public class NativeAdView extends VivoNativeAdContainer {
    public NativeResponse nativeResponse;
    public Handler handler = new Handler(Looper.getMainLooper());
    public ActionListener listener;
    public boolean landscape = false;
    public int starCount = 5;
    public FrameLayout rootLayout;

    public Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            NativeAdView.dismiss(NativeAdView.this);
        }
    };

    public ObjectAnimator downloadAnimator;

    public static void dismiss(NativeAdView adView) {
        ActionListener listener = adView.listener;
        if (listener != null) {
            listener.dismiss();
        }
        adView.handler.removeCallbacks(adView.closeRunnable);
    }

    public void bindAd(NativeResponse nativeResponse, ActionListener listener) {
        this.nativeResponse = nativeResponse;
        this.listener = listener;
        landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Context context = getContext();
        int margin = AdUtils.dp2px(context, 10f);
        int noIconFlag = 0;
        if ((nativeResponse.getImgUrl() == null || nativeResponse.getImgUrl().size() <= 0) && !TextUtils.isEmpty(nativeResponse.getIconUrl())) {
            //没有大图只有icon
            noIconFlag = 1;
        }
        int buttonMarginH = AdUtils.dp2px(context, 50f);
        int buttonMarginBottom = AdUtils.dp2px(context, 100f);
        int buttonMarginV = margin;
        int screenWidth;
        Point realSize = new Point();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(StringDecoder.decode(""));
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(realSize);
        int realWidth = realSize.x;
        int realHeight = AdUtils.getScreenHeight(context);
        if (realWidth > realHeight) {//横屏
            screenWidth = realHeight;
        } else {//竖屏
            screenWidth = realWidth;
        }
        rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        try {
            flp.width = realWidth;
            flp.height = realHeight;
        } catch (Throwable e) {
        }
        addView(rootLayout, flp);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        rootLayout.addView(panel, params);
        //添加大图或视频
        FrameLayout bigImgFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams bigImgParams;
        bigImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bigImgFrame.setLayoutParams(bigImgParams);
        bigImgParams.gravity = Gravity.CENTER_HORIZONTAL;
        panel.addView(bigImgFrame);

        ImageView bigImgView = new ImageView(context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        bigImgView.setLayoutParams(params);
        bigImgView.setBackgroundColor(Color.TRANSPARENT);
        bigImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bigImgView.setAdjustViewBounds(true);
        bigImgFrame.addView(bigImgView);

        NativeVideoView videoView = new NativeVideoView(context);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        bigImgFrame.addView(videoView);

        //Logo图标
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.topMargin = AdUtils.dp2px(context, 5f);
        logoParams.leftMargin = AdUtils.dp2px(context, 5f);
        logoParams.gravity = Gravity.TOP | Gravity.LEFT;
        nativeResponse.bindLogoView(logoParams);
        nativeResponse.registerView(this, this);
        int materialMode = nativeResponse.getMaterialMode();
        if (materialMode == 4 || materialMode == 5) {//视频
            bigImgView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            //设置视频区域大小
            if (landscape) {
                bigImgParams.width = (int) (screenWidth * 16 / 9f);
                bigImgParams.height = screenWidth;
            } else {
                bigImgParams.width = screenWidth;
                bigImgParams.height = (int) (screenWidth * 9 / 16f);
            }
            nativeResponse.registerView(this, this, videoView);
            videoView.start();
        } else {
            bigImgView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                String url = nativeResponse.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(bigImgView, url);//显示大图
                float ratio = 4 / 3f;
                if (materialMode == 2 || materialMode == 4) {//横图
                    ratio = 1.5f;
                } else if (materialMode == 5 || materialMode == 6) {//长图
                    ratio = 2 / 3f;
                }
                if (!landscape) {
                    bigImgParams.width = screenWidth;
                    bigImgParams.height = (int) (screenWidth / ratio);
                } else {
                    bigImgParams.width = (int) (screenWidth * ratio);
                    bigImgParams.height = screenWidth;
                }
            } else if (nativeResponse.getIconUrl() != null) {//显示icon
                ImageLoaderHelper.getInstance(context).displayImage(bigImgView, nativeResponse.getIconUrl());
                bigImgParams.width = screenWidth;
                bigImgParams.height = screenWidth;
            }
        }

        LinearLayout adInfoLayout = new LinearLayout(context);
        adInfoLayout.setOrientation(LinearLayout.VERTICAL);
        adInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        adInfoLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.weight = 1f;
        params2.setMargins(0, dpToPx(10), 0, dpToPx(10));
        panel.addView(adInfoLayout, params2);

        if (noIconFlag == 0) {//没有仅显示大图
            ImageView iconImg = new ImageView(context);
            boolean isHorizontal = AdUtils.px2dp(context, context.getResources().getDisplayMetrics().heightPixels) < 360;
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(isHorizontal ? 70 : 100), dpToPx(isHorizontal ? 70 : 100));
            iconImg.setLayoutParams(iconParams);
            iconImg.setBackgroundColor(Color.TRANSPARENT);
            adInfoLayout.addView(iconImg);
            if (!TextUtils.isEmpty(nativeResponse.getIconUrl())) {//显示图标
                ImageLoaderHelper.getInstance(context).displayImage(iconImg, nativeResponse.getIconUrl());
            } else if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                String url = nativeResponse.getImgUrl().get(0);
                ImageLoaderHelper.getInstance(context).displayImage(iconImg, url);
            }
        }


        LinearLayout textlayout = new LinearLayout(context);
        textlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params6.setMargins(dpToPx(10), 0, dpToPx(5), 0);
        params6.weight = 1;
        adInfoLayout.addView(textlayout, params6);


        String text = nativeResponse.getDesc();
        if (TextUtils.isEmpty(text)) {
            text = nativeResponse.getTitle();
        }

        TextView titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(text);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params3);
        params3.topMargin = margin;
        params3.gravity = Gravity.CENTER;
        textlayout.addView(titleView);

        TextView mark = new TextView(context);
        mark.setTextSize(10);
        mark.setTextColor(Color.WHITE);
        mark.setSingleLine(true);
        mark.setText(StringDecoder.decode(""));
        mark.setBackgroundColor(Color.BLACK);
        mark.getBackground().setAlpha(60);
        FrameLayout.LayoutParams markParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        markParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        bigImgFrame.addView(mark, markParam);


        //添加星星评分
        int score = starCount;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layout1 = new LinearLayout(getContext());
        layout1.setOrientation(LinearLayout.HORIZONTAL);

        TextView textSource;
        textSource = new TextView(getContext());
        textSource.setText(StringDecoder.decode(""));
        textSource.setTextColor(-26317);
        textSource.setTextSize(20);
        textSource.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramSrc;
        paramSrc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textSource.setLayoutParams(paramSrc);
        paramSrc.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(textSource);
        layout.addView(layout1);
        int imageWidth = AdUtils.dp2px(getContext(), 20);
        //添加五个星星视图
        for (int i = 0; i < 5; i++) {
            StarRatingView img = new StarRatingView(getContext());
            img.setIndex(i);
            img.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
            if (i < score) {
                img.chosen = true;
                img.invalidate();
            } else {
                img.setNoChooseFill(false);
            }
            layout1.addView(img);

        }
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params5.gravity = Gravity.CENTER;
        if (landscape) {
            params5.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            adInfoLayout.addView(layout, params5);
        } else {
            params5.topMargin = margin;
            panel.addView(layout, params5);
        }
        String downloadText = StringDecoder.decode("");
        if (nativeResponse.getAdType() == 2) {//是下载广告
            if (nativeResponse.getAPPStatus() == 0) {
                downloadText = StringDecoder.decode("");
            }

        }
        final TextView downloadView = new TextView(context);
        downloadView.setTextSize(18);
        downloadView.setTextColor(Color.WHITE);
        downloadView.setSingleLine(true);
        downloadView.setGravity(Gravity.CENTER);
        downloadView.setTypeface(Typeface.DEFAULT_BOLD);
        int paddingDp = dpToPx(5);
        downloadView.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        if (TextUtils.isEmpty(downloadText)) {
            downloadView.setVisibility(GONE);
        } else {
            downloadView.setText(downloadText);//文字
        }
        downloadView.setBackground(getDownloadViewGradientDrawable());
        LinearLayout.LayoutParams downloadViewPaddingParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        downloadViewPaddingParams.topMargin = buttonMarginV;
        downloadViewPaddingParams.leftMargin = buttonMarginH;
        downloadViewPaddingParams.rightMargin = buttonMarginH;
        downloadViewPaddingParams.bottomMargin = buttonMarginBottom;
        downloadView.setLayoutParams(downloadViewPaddingParams);
        panel.addView(downloadView);

        //按钮动画
        downloadAnimator = AdUtils.createPulseAnimator(downloadView);
        downloadAnimator.setRepeatCount(100);
        if (landscape) {
            adInfoLayout.setVisibility(GONE);
            downloadView.setVisibility(GONE);
        }

        //关闭按钮
        int closePaddingV = dpToPx(2);
        int closePaddingH = dpToPx(5);
        TextView closeView = new TextView(getContext());
        closeView.setText(StringDecoder.decode(""));
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(12);
        closeView.setBackground(getCloseViewGradientDrawable());
        closeView.setPadding(closePaddingH, closePaddingV, closePaddingH, closePaddingV);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        int closeMargin = dpToPx(8);
        closeParams.topMargin = closeMargin;
        if (landscape) {
            int extraMargin = 0;
            try {
                int identifier = context.getResources().getIdentifier(StringDecoder.decode(""),
                        StringDecoder.decode(""), StringDecoder.decode(""));
                if (identifier > 0) {
                    extraMargin = context.getResources().getDimensionPixelSize(identifier);
                }
            } catch (Throwable e) {
            }
            closeMargin += extraMargin;
        }
        closeParams.rightMargin = closeMargin;
        closeView.setOnClickListener(new CloseClickListener(this));
        rootLayout.addView(closeView, closeParams);
        handler.postDelayed(closeRunnable, 5000);
    }

    public NativeAdView(Context context, int starCount) {
        super(context);
        this.starCount = starCount;
    }

    public interface ActionListener {

        //关闭广告时回调
        void dismiss();
    }

    private GradientDrawable getCloseViewGradientDrawable() {
        //设置边框宽度
        int borderWidth = dpToPx(1);
        //设置颜色
        int solidColor = Color.GRAY;
        //设置边框圆角，10dp
        int radius = dpToPx(10);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        //设置矩形圆角,8个值表示topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius
        shape.setCornerRadius(radius);
        shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        //设置边框粗细与颜色
        shape.setStroke(borderWidth, solidColor);
        return shape;
    }

    private GradientDrawable getDownloadViewGradientDrawable() {
        //设置边框宽度
        int borderWidth = dpToPx(1);
        //设置颜色
        int solidColor = Color.parseColor(StringDecoder.decode(""));
        int borderColor = Color.parseColor(StringDecoder.decode(""));
        //设置边框圆角，20dp
        int radius = dpToPx(20);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        //设置矩形圆角,8个值表示topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius
        shape.setCornerRadius(radius);
        shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        //设置边框粗细与颜色
        shape.setStroke(borderWidth, borderColor);
        return shape;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!landscape) {
            if (downloadAnimator != null) {
                downloadAnimator.start();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(closeRunnable);
        if (downloadAnimator != null) {
            downloadAnimator.cancel();
        }
    }

    public int dpToPx(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getContext().getResources().getDisplayMetrics());
    }
}
