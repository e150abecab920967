/*
 * Carries one login failure: a numeric code and message that callers read back, plus an optional
 * thrown exception and raw text that can only be set.
 */
package com.zenletia.sdk.login.bean;

public class ErrorInfo {
    private int code; // 0 unknown, 1 network, 2 server, 3 account removed
    private String msg;
    private Throwable throwable;
    private String raw;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
