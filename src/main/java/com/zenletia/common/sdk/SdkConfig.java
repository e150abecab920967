/*
 * Holds the SDK settings: the vivo* ad identifiers and banner position, the policy flags, the
 * package-check type, privacy logging, splash time and silent login. Each field has a getter and a
 * setter that returns the same object. ZenletiaSdk reads the values once during initialize, and
 * ActivityBridge reads them when an activity is bound. The boxed Boolean and Float fields stay
 * null when unset, so their readers can tell "absent" apart from false or zero. The primitive
 * flags default to false.
 */
package com.zenletia.common.sdk;

import android.content.Context;

/**
 * Configuration filled from the decrypted zenletia/sdk.json by Gson, or left at defaults when
 * loading fails. Setters return this so calls can be chained.
 */
public class SdkConfig {


    // vivo
    private String vivoAppId;
    private String vivoMediaId;
    private String vivoGameCompany;
    private String vivoGameEmail;
    /**
     * ActivityBridge.initialize turns "top" into Gravity.TOP; every other value, null included,
     * gives Gravity.BOTTOM.
     */
    private String vivoBannerPosition;

    /**
     * When true, together with zenletiaPolicy2 below, the matching asset page (policy.html or
     * policy2.html) fills its slot in SdkBase's policy pages. A slot stays null when its flag is
     * false.
     */
    private boolean zenletiaPolicy1;
    private boolean zenletiaPolicy2;
    /**
     * When true, each bound activity calls SdkBase.prepare during ActivityBridge.initialize.
     */
    private boolean zenletiaShowPolicy;
    /**
     * Values other than the two listed, and null, leave ChannelManager's type unchanged.
     */
    private String zenletiaPackageCheckType; // "google", "huawei"
    /**
     * Null means ProcessInfo.setEnabled is never called, so ProcessInfo keeps its own default.
     */
    private Boolean zenletiaLogPrivacy;
    /**
     * Seconds. For example, 2.5 becomes a splashTime of 2500 ms in the splash fragment's
     * arguments; null or a negative value leaves that argument out.
     */
    private Float splashTime;
    /**
     * When true, LoginService.login runs inside SdkBase's onResult, whatever boolean that result
     * carries.
     */
    private boolean silentLogin;

    /**
     * Leaves every field null or false; loadConfig uses this default instance when the asset
     * config cannot be read or decrypted.
     */
    public SdkConfig() {

    }

    public String getVivoAppId() {
        return vivoAppId;
    }

    public SdkConfig setVivoAppId(String vivoAppId) {
        this.vivoAppId = vivoAppId;
        return this;
    }

    public String getVivoMediaId() {
        return vivoMediaId;
    }

    public SdkConfig setVivoMediaId(String vivoMediaId) {
        this.vivoMediaId = vivoMediaId;
        return this;
    }

    public String getVivoGameCompany() {
        return vivoGameCompany;
    }

    public SdkConfig setVivoGameCompany(String vivoGameCompany) {
        this.vivoGameCompany = vivoGameCompany;
        return this;
    }

    public String getVivoGameEmail() {
        return vivoGameEmail;
    }

    public SdkConfig setVivoGameEmail(String vivoGameEmail) {
        this.vivoGameEmail = vivoGameEmail;
        return this;
    }

    public String getVivoBannerPosition() {
        return vivoBannerPosition;
    }

    public SdkConfig setVivoBannerPosition(String vivoBannerPosition) {
        this.vivoBannerPosition = vivoBannerPosition;
        return this;
    }

    public boolean isZenletiaPolicy1() {
        return zenletiaPolicy1;
    }

    public SdkConfig setZenletiaPolicy1(boolean zenletiaPolicy1) {
        this.zenletiaPolicy1 = zenletiaPolicy1;
        return this;
    }

    public boolean isZenletiaPolicy2() {
        return zenletiaPolicy2;
    }

    public SdkConfig setZenletiaPolicy2(boolean zenletiaPolicy2) {
        this.zenletiaPolicy2 = zenletiaPolicy2;
        return this;
    }

    public boolean isZenletiaShowPolicy() {
        return zenletiaShowPolicy;
    }

    public SdkConfig setZenletiaShowPolicy(boolean zenletiaShowPolicy) {
        this.zenletiaShowPolicy = zenletiaShowPolicy;
        return this;
    }

    public SdkConfig setZenletiaPackageCheckType(String zenletiaPackageCheckType) {
        this.zenletiaPackageCheckType = zenletiaPackageCheckType;
        return this;
    }

    public String getZenletiaPackageCheckType() {
        return zenletiaPackageCheckType;
    }

    public SdkConfig setZenletiaLogPrivacy(Boolean zenletiaLogPrivacy) {
        this.zenletiaLogPrivacy = zenletiaLogPrivacy;
        return this;
    }

    public Boolean getZenletiaLogPrivacy() {
        return zenletiaLogPrivacy;
    }

    public Float getSplashTime() {
        return splashTime;
    }

    public SdkConfig setSplashTime(Float splashTime) {
        this.splashTime = splashTime;
        return this;
    }

    public SdkConfig setSilentLogin(boolean silentLogin) {
        this.silentLogin = silentLogin;
        return this;
    }

    public boolean isSilentLogin() {
        return silentLogin;
    }

    /**
     * Called first by ZenletiaSdk.initialize, before the config is stored.
     */
    public void init(Context context) {
    }
}
