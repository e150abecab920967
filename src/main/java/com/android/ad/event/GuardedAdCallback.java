package com.android.ad.event;

import android.app.Activity;

import com.qq.e.comm.managers.AdController;

import java.util.ArrayList;
import java.util.List;

public class GuardedAdCallback extends AdEvent {
    public final AdEvent callback;
    public final Activity activity;
    public final List<Integer> seenCodes = new ArrayList<>();

    public GuardedAdCallback(VivoAdController controller, AdEvent callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void result(int code) {
        synchronized (this.seenCodes) {
            // Each code is passed to the wrapped callback only once; repeats are dropped.
            if (this.seenCodes.contains(code)) {
                return;
            }
            this.seenCodes.add(code);
            this.callback.result(code);
            // Failure-type codes either send a one-time code 6 or show a toast on the UI thread.
            if (3 == code || 7 == code || 9 == code) {
                if (AdController.isEnabled()) {
                    if (this.callback != null && !this.seenCodes.contains(6)) {
                        // Code 6 is marked as seen first, so a later direct 6 is not passed on
                        // again.
                        this.seenCodes.add(6);
                        this.callback.result(6);
                    }
                } else {
                    this.activity.runOnUiThread(new ToastTask(this));
                }
            }
        }
    }
}
