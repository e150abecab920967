/*
 * Converts one command parameter to a Long; null or empty input returns null when optional,
 * otherwise IllegalArgumentException.
 */
package com.zenletia.lib.safecall;

import android.text.TextUtils;

public class LongParser implements Parser {

    private final boolean optional;

    public LongParser(boolean optional) {
        this.optional = optional;
    }


    @Override
    public Object parse(Command command, String value) {
        if (TextUtils.isEmpty(value)) {
            if (optional) {
                return null;
            }
            throw new IllegalArgumentException("Nonnull param");
        }
        // Non-numeric or out-of-range text, e.g. "1.5" or "9223372036854775808", throws
        // NumberFormatException.
        return Long.parseLong(value);
    }
}
