/*
 * Caller-facing outcome of a request, taken from the response body or from cache.
 */
package com.zenletia.sdk.base.http;

import com.zenletia.sdk.base.logging.JsonWrapper;

public class ApiResult {

    public String text;
    public Object json;
    public int status;
    public String message;
    public JsonWrapper data;
    public ResponseError error;

}
