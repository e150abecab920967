/*
 * Stand-in for the login platform that adapts an outside sign-in service.
 * That service is absent on these machines: isAvailable() reports it so and the platform is never registered.
 */
package com.zenletia.platform.login;

public class ExtraLoginPlatform extends BasicLoginPlatform {

    public ExtraLoginPlatform() {
        super(4);
    }
}
