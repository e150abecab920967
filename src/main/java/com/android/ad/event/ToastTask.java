package com.android.ad.event;

import android.widget.Toast;

import com.qq.e.comm.managers.StringDecoder;

public class ToastTask implements Runnable {
    public final GuardedAdCallback owner;

    public ToastTask(GuardedAdCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by GuardedAdCallback when an ad fails.
        android.widget.Toast.makeText(this.owner.activity, StringDecoder.decode("gP7lkr2Kw4mXg/XtClQ="), android.widget.Toast.LENGTH_SHORT).show();
    }
}
