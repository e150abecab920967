package com.zenletia.lib.safecall;

public class CommandParser implements Parser {
    /**
     * Ignores the string and supplies the invoking command itself.
     */
    @Override
    public Object parse(Command callback, String value) {
        return callback;
    }
}
