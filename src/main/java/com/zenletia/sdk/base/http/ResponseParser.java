/*
 * Turns response text into a ParseResult; used for network and cached text.
 */
package com.zenletia.sdk.base.http;

public interface ResponseParser {

    ParseResult parse(String data);

}
