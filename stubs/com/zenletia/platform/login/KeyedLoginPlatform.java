/*
 * Stand-in for the login platform that adapts an outside sign-in service that signs in through startActivityForResult with the given request code.
 * That service is absent on these machines: isAvailable() reports it so and the platform is never registered.
 */
package com.zenletia.platform.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KeyedLoginPlatform extends LoginPlatform {

    public static boolean isAvailable() {
        return false;
    }

    public KeyedLoginPlatform(int requestCode) {
        super(3);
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
