package com.qq.e.comm.managers;

/**
 * Callback of the remote init: start the vivo login, then the init result.
 */
public interface RemoteInitListener {
    void startLogin();

    /**
     * message comes last, after the four privacy values.
     */
    void onResult(boolean needShow, String privacyUrl, String agreementUrl, String tipsHtml, String message);
}
