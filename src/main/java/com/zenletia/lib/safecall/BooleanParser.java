/*
 * Converts one command parameter to a Boolean for reflective calls, allowing empty input only when
 * optional.
 */
package com.zenletia.lib.safecall;

import android.text.TextUtils;

public class BooleanParser implements Parser {

    private final boolean optional;

    public BooleanParser(boolean optional) {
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
        // Any text other than "true" in any letter case gives false rather than an error.
        return Boolean.parseBoolean(value);
    }
}
