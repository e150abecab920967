/*
 * Passes the raw string through unchanged, so a missing parameter arrives as null.
 */
package com.zenletia.lib.safecall;

public class StringParser implements Parser {
    @Override
    public Object parse(Command command, String value) {
        return value;
    }
}
