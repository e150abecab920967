package com.qq.e.comm.managers;

/**
 * Id of the last timed ad requested.
 */
public class TimedAdState {
    /**
     * Static and shared by all callers; zero until an id is set.
     */
    public static int lastId;
}
