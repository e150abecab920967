package com.zenletia.sdk.login;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

/**
 * Receives login results from LoginService, and later logout and user-info changes.
 */
public interface LoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onUserInfoUpdated(UserInfo userInfo);

    void onLogout();

    // after a failed attempt, once its error was reported
    void onLoginFinished();

    void onLoginError(ErrorInfo errorInfo);
}
