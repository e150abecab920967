/*
 * Converts one command parameter to a Double; null or empty input returns null when optional,
 * otherwise IllegalArgumentException.
 */
package com.zenletia.lib.safecall;

import android.text.TextUtils;

public class DoubleParser implements Parser {

    private final boolean optional;

    public DoubleParser(boolean optional) {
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
        // Malformed text throws NumberFormatException; leading and trailing whitespace is
        // accepted.
        return Double.parseDouble(value);
    }
}
