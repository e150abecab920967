package com.qq.e.comm.managers;

/**
 * Id of the last timed ad requested.
 */
public class u860 {
    public static int Ϳ;
}
