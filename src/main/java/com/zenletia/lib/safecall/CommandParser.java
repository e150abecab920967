/*
 * Supplies the running Command itself as the argument and ignores the string value.
 */
package com.zenletia.lib.safecall;

public class CommandParser implements Parser {
    @Override
    public Object parse(Command command, String value) {
        return command;
    }
}
