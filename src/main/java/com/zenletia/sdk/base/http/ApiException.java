/*
 * Checked exception that HttpRequest uses to signal an invalid response body.
 */
package com.zenletia.sdk.base.http;

public class ApiException extends Exception {

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }

}
