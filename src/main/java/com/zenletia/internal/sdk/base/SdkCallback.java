package com.zenletia.internal.sdk.base;

/**
 * Callback of the SDK held by SdkBase; SdkInitializer hands it out through getListener.
 */
public interface SdkCallback {
}
