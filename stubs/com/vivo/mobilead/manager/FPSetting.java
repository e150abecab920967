package com.vivo.mobilead.manager;

/**
 * Stand-in for the vivo mobilead SDK's FPSetting. It reads no device id: the OAID is whatever it is given ("" by
 * default).
 */
public class FPSetting {
    private static final FPSetting INSTANCE = new FPSetting();

    public String oaid = "";

    public static FPSetting getInstance() {
        return INSTANCE;
    }

    public String getOaid() {
        return oaid;
    }
}
