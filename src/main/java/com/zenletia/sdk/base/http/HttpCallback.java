/*
 * Receives the outcome of an asynchronous request on the main thread.
 */
package com.zenletia.sdk.base.http;

public interface HttpCallback {

    void onSuccess(HttpRequest request, ApiResult result);

    void onError(HttpRequest request, ResponseError error);

}
