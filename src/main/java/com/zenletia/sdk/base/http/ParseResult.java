package com.zenletia.sdk.base.http;

/**
 * Holds one parsed response: the parsed value, the text it came from, and a version taken from the
 * parsed value.
 */
public class ParseResult {

    public long version;
    public Object data;
    public String raw;

}
