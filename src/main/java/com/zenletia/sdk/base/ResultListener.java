/*
 * Outcome of SdkBase.initialize: onResult with a local flag, or onError with a cause and a
 * message.
 */
package com.zenletia.sdk.base;

public interface ResultListener {

    void onResult(boolean local);

    void onError(Throwable cause, String message);
}
