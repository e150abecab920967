package com.zenletia.sdk.base.http;

import com.zenletia.sdk.base.logging.CodecUtils;
import com.zenletia.sdk.base.logging.JsonWrapper;

/**
 * Parses a response body as JSON, first decoding it when the server sends it encoded.
 */
public class DecodingParser implements ResponseParser {

    public boolean encrypted;

    public DecodingParser(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Always returns 0 here, so every result from this parser carries version 0.
     */
    public long version(JsonWrapper json) {
        return 0;
    }

    @Override
    public ParseResult parse(String data) {
        String text = data;
        if (encrypted) {
            text = CodecUtils.decode(data);
        }

        ParseResult result = new ParseResult();
        result.data = JsonWrapper.parse(text);
        // raw keeps the text as received, before decoding
        result.raw = data;
        // The cast fails with ClassCastException if JsonWrapper.parse ever returns another type.
        result.version = version((JsonWrapper) result.data);

        return result;
    }

}
