/*
 * Gives one shared login service, built on the first request as a LoginManager; callers then start
 * login, forward activity results and register listeners through it.
 */
package com.zenletia.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.zenletia.internal.sdk.login.LoginManager;

public abstract class LoginService {
    private static LoginService instance;

    /**
     * Synchronized so that two threads racing on the first call still get the same instance.
     */
    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public abstract void login();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void addListener(LoginListener listener);

    public abstract void setLoginListener(LoginListener listener);
}
