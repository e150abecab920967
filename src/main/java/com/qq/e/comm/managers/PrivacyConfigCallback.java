package com.qq.e.comm.managers;

/**
 * Privacy values of the remote config: game privacy url, agreement url, tips html.
 */
public interface PrivacyConfigCallback {
    /**
     * Takes the same four values, in the same order, that RemoteInitListener.onResult begins with.
     */
    void callback(boolean needShow, String privacyUrl, String agreementUrl, String tipsHtml);
}
