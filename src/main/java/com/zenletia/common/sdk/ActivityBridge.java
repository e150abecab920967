/*
 * Wraps one Activity for the SDK. initialize sets up VivoAdController ads with a banner gravity
 * read from the config, shows the privacy float menu, and can prepare SdkBase. It also hands
 * LoginService a listener that updates the no-ads flag before passing each event on to the
 * listener given to setLoginListener. The start, resume, pause, stop, restart and destroy hooks
 * are empty, and onActivityResult forwards to LoginService. The ad and analytics methods post
 * their work to the UI thread through runOnUiThread. The config is read from the ZenletiaSdk
 * singleton in the constructor, so the SDK must have stored one before a bridge is built.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.game.privacy.PrivacyManager;
import com.google.game.VivoActivity;
import com.zenletia.sdk.base.Analytics;
import com.zenletia.sdk.base.SdkBase;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginService;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

/**
 * Per-activity adapter created by ZenletiaSdk.bindActivity; lifecycle calls arrive through the
 * application's activity callbacks and stop once the activity is destroyed.
 */
public class ActivityBridge {

    private int timeoutMillis = 1000;
    /**
     * Read once from ZenletiaSdk.getInstance().getConfig() in the constructor; bindActivity only
     * builds a bridge after initialize has stored the config.
     */
    protected SdkConfig config;
    Activity activity;
    /**
     * Starts false and changes only through setNoAds, which the login callbacks call with
     * UserInfo.isNoAds().
     */
    private boolean noAds;
    /**
     * Optional downstream listener. Each forwarding callback checks it for null, so events that
     * arrive before setLoginListener only update noAds and are otherwise dropped.
     */
    private LoginListener loginListener;

    ActivityBridge(Activity activity) {
        this.activity = activity;
        this.config = ZenletiaSdk.getInstance().getConfig();
    }

    /**
     * Called by bindActivity right after construction and before the bridge is stored. The bound
     * activity must be a VivoActivity, because of the cast passed to initAds.
     */
    void initialize() {
        // Gravity stays BOTTOM unless the configured position is exactly "top". Null, empty,
        // "bottom" or any other string, even "Top" (string switch is case-sensitive), all end as
        // Gravity.BOTTOM.
        int vivoPosition = Gravity.BOTTOM;
        if (!TextUtils.isEmpty(config.getVivoBannerPosition())) {
            switch (config.getVivoBannerPosition()) {
                case "top":
                    vivoPosition = Gravity.TOP;
                    break;
                case "bottom":
                    vivoPosition = Gravity.BOTTOM;
                    break;
            }
        }
        com.android.ad.event.VivoAdController.getInstance().initAds((VivoActivity) activity, vivoPosition, 65);
        PrivacyManager.getInstance().showFloatMenu(activity);
        // SdkBase.prepare runs for this activity only when zenletiaShowPolicy is true in the
        // config.
        if (config.isZenletiaShowPolicy()) {
            SdkBase.getInstance().prepare(activity);
        }
        // A new listener is built for each bridge and handed to the LoginService singleton. It
        // closes over this bridge's noAds state and its downstream loginListener.
        LoginService.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // The no-ads flag is applied before the event is forwarded. If the flag changes,
                // refreshAds runs ahead of the downstream onLoginSuccess; onUserInfoUpdated below
                // does the same.
                setNoAds(userInfo.isNoAds());
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onUserInfoUpdated(UserInfo userInfo) {
                setNoAds(userInfo.isNoAds());
                if (loginListener != null) {
                    loginListener.onUserInfoUpdated(userInfo);
                }
            }

            @Override
            public void onLogout() {
                if (loginListener != null) {
                    loginListener.onLogout();
                }
            }

            @Override
            public void onLoginFinished() {
                if (loginListener != null) {
                    loginListener.onLoginFinished();
                }
            }

            @Override
            public void onLoginError(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginError(errorInfo);
                }
            }
        });
    }

    /**
     * Asks VivoAdController to show its exit ad and always returns true, so the caller treats the
     * back press as handled.
     */
    public boolean onBackPressed() {
        com.android.ad.event.VivoAdController.getInstance().showExitAd(activity);
        return true;
    }

    void onStart() {

    }

    void onResume() {

    }


    void onDestroy() {

    }

    void onStop() {

    }

    void onPause() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onMessage(String message) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Passes the result to LoginService together with the bound activity, so login flows started
     * from this activity can finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginService.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void onRestart() {

    }

    /**
     * Refreshes only when the value actually changes. For example, false to true calls refreshAds
     * once, and a second true does nothing.
     */
    public void setNoAds(boolean noAds) {
        if (this.noAds != noAds) {
            this.noAds = noAds;
            refreshAds();
        }
    }

    public void refreshAds() {

    }

    public void hideBanner(String placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.android.ad.event.VivoAdController.getInstance().showFloatingAd();
            }
        });
    }

    /**
     * Loads an interstitial on the UI thread and reports the outcome through the callback. Result
     * code 6 gives true and any other code gives false, so 0 gives false. The callback runs on
     * whatever thread VivoAdController uses to call AdEvent.result.
     */
    public void checkVivoState(String placement, Callback<Boolean> callback) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.android.ad.event.VivoAdController.getInstance().loadInterstitial(activity, new com.android.ad.event.AdEvent() {
                    @Override
                    public void result(int code) {
                        if (code == 6) {
                            callback.accept(true);
                        } else {
                            callback.accept(false);
                        }
                    }
                });
            }

        });
    }

    /**
     * Posts the Analytics submission to the UI thread, passing placement, level and type with null
     * as the fourth argument.
     */
    public void reportEvent(String placement, String level, String type) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().submit(placement, level, type, null);
            }
        });
    }
}
