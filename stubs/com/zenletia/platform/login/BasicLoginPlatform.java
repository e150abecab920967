/*
 * Stand-in for the login platform that adapts an outside sign-in service.
 * That service is absent on these machines: isAvailable() reports it so and the platform is never registered.
 */
package com.zenletia.platform.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BasicLoginPlatform extends LoginPlatform {

    public static boolean isAvailable() {
        return false;
    }

    public BasicLoginPlatform() {
        this(2);
    }

    protected BasicLoginPlatform(int platType) {
        super(platType);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
