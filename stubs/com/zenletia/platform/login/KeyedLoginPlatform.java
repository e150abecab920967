/*
 * Stand-in for the login platform that adapts an outside sign-in service that signs in through startActivityForResult with the given request code.
 * That service is absent on these machines: isAvailable() reports it so and the platform is never registered.
 */
package com.zenletia.platform.login;

public class KeyedLoginPlatform extends BasicLoginPlatform {

    public KeyedLoginPlatform(int requestCode) {
        super(3);
    }
}
