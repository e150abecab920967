package com.qq.e.comm.managers;

/**
 * Hidden strings of this package. They stay hidden: decode returns its argument unchanged.
 */
public class StringDecoder {
    /**
     * Identity: callers get back exactly the reference they pass in, null included.
     */
    public static String decode(String s) {
        return s;
    }
}
