package com.vivo.ad.nativead;

import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

/**
 * Stand-in for the vivo mobilead SDK's NativeResponse (an interface there; a class here, so the stand-in loader
 * can build one from plain values). No real ads: it answers with the values it is given and records the views
 * registered on it; clicks on the registered view go to {@code clickHandler} when one is set.
 */
public class NativeResponse {
    public List<String> imgUrl;
    public String iconUrl;
    public int materialMode;
    public String title;
    public String desc;
    public int adType;
    public int appStatus;

    public View.OnClickListener clickHandler;
    public FrameLayout.LayoutParams logoParams;
    public VivoNativeAdContainer container;
    public View clickView;
    public NativeVideoView videoView;

    public NativeResponse(List<String> imgUrl, String iconUrl, int materialMode, String title, String desc,
                          int adType, int appStatus) {
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.materialMode = materialMode;
        this.title = title;
        this.desc = desc;
        this.adType = adType;
        this.appStatus = appStatus;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getMaterialMode() {
        return materialMode;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAdType() {
        return adType;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void bindLogoView(FrameLayout.LayoutParams layoutParams) {
        logoParams = layoutParams;
    }

    public void registerView(VivoNativeAdContainer container, View clickView) {
        this.container = container;
        this.clickView = clickView;
        if (clickHandler != null) {
            clickView.setOnClickListener(clickHandler);
        }
    }

    public void registerView(VivoNativeAdContainer container, View clickView, NativeVideoView videoView) {
        registerView(container, clickView);
        this.videoView = videoView;
    }
}
