/*
 * Failure details; code holds the HTTP code or the body's status.
 */
package com.zenletia.sdk.base.http;

public class ResponseError {

    public Integer code;
    public String rawBody;
    public String message;
    public Throwable cause;

}
