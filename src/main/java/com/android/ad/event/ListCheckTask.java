package com.android.ad.event;

public class ListCheckTask implements Runnable {
    public final ListAdCallback owner;

    public ListCheckTask(ListAdCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Skips the final interstitial once the user has clicked.
        if (!this.owner.clicked) {
            this.owner.checkAndFinish();
        }
    }
}
