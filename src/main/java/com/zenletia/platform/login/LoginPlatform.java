/*
 * Base of a login platform identified by the platType number. Subclasses supply init, the
 * logged-in state, logout and the handling of activity results.
 */
package com.zenletia.platform.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class LoginPlatform {
    public int platType;

    public LoginPlatform(int platType) {
        this.platType = platType;
    }

    public abstract void init(Context context);

    public abstract boolean isLoggedIn();

    public abstract void logout();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
