/*
 * Login module under key "login". onStart casts the LoginService instance to LoginManager, so that
 * instance must be a LoginManager, and initializes it with the app context.
 */
package com.zenletia.internal.sdk.login;

import android.content.Context;

import com.zenletia.internal.sdk.base.Module;
import com.zenletia.sdk.login.LoginService;

public class LoginSdkLib extends Module {
    public LoginSdkLib() {
        super("1.2.3.beta6");
        addItem("base");
    }

    @Override
    public String getKey() {
        return "login";
    }

    @Override
    public void onStart(Context app) {
        ((LoginManager) LoginService.getInstance()).init(app);
    }
}
