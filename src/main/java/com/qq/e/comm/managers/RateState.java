package com.qq.e.comm.managers;

public class RateState {
    public static int currentRate;
    public static int pendingRate;
}
