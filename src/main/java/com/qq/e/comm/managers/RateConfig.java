package com.qq.e.comm.managers;

public class RateConfig {
    public static int rate = 65;
    public static int lastDesignWidth;
    public static int threshold = 739;

    public static int getRate() {
        if (!AdController.isEnabled()) {
            return 65;
        }

        // Clamp the configured rate to the range 60..150.
        if (rate <= 60) return 60;
        if (rate >= 150) return 150;

        return rate;
    }
}
