/*
 * Keeps the result of a real-name lookup in static fields for later reads. Success stores both the
 * flag and the age. Failure clears only the flag, so age keeps whatever value it had before.
 */
package com.qq.e.comm.managers;

import com.android.ad.event.VivoAdController;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;

/**
 * Real-name result of the vivo account; kept for the anti-addiction state.
 */
public class RealNameCallback implements VivoRealNameInfoCallback {
    public static boolean realName;
    public static int age;
    public final VivoAdController.AccountCallback callback;

    public RealNameCallback(VivoAdController.AccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetRealNameInfoSucc(boolean isRealName, int age) {
        realName = isRealName;
        RealNameCallback.age = age;
    }

    @Override
    public void onGetRealNameInfoFailed() {
        realName = false;
    }
}
