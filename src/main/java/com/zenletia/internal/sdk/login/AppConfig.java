/*
 * Holds a package name; forPackage builds an instance with only that field set.
 */
package com.zenletia.internal.sdk.login;

public class AppConfig {
    public String packageName;

    public static AppConfig forPackage(String packageName) {
        AppConfig config = new AppConfig();
        config.packageName = packageName;
        return config;
    }
}
