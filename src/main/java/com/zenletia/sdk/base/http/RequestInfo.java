/*
 * Snapshot of what executeSync actually sent, for inspection after the call.
 */
package com.zenletia.sdk.base.http;

public class RequestInfo {

    public String method;
    public String url;
    public String contentType;
    public String bodyBase64;
    public String paramsText;

}
