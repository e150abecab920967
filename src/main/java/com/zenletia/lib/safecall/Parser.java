/*
 * Turns one raw string parameter, possibly null, into an invocation argument.
 */
package com.zenletia.lib.safecall;

/**
 * 参数解析
 */
public interface Parser {
    Object parse(Command command, String value);
}
