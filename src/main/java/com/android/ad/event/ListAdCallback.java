package com.android.ad.event;

import android.os.SystemClock;

import com.qq.e.comm.managers.AdController;
import com.qq.e.comm.managers.AdConfigManager;
import com.qq.e.comm.managers.StringDecoder;

import java.util.List;

public class ListAdCallback extends AdEvent {
    public final VivoAdController controller;
    public final List items;
    public boolean clicked = false;
    public boolean finished = false;

    public ListAdCallback(VivoAdController controller, List items) {
        this.controller = controller;
        this.items = items;
    }

    @Override
    public void result(int code) {
        // A code of 2 schedules a delayed final check, 300 ms later, on the main-thread handler.
        if (code == 2) {
            VivoAdController.getRefreshHandler(this.controller).postDelayed(new ListCheckTask(this), 300L);
        } else if (3 == code || -1 == code) {
            // Once the list is exhausted, the chain ends with the final interstitial check.
            if (this.items.size() <= 0) {
                this.checkAndFinish();
            }
        }
        if (3 == code || -1 == code) {
            if (this.items.size() > 0) {
                String currentType = (String) this.items.remove(0);
                if (StringDecoder.decode("Vw==").equals(currentType)) {
                    AdController.showPopup(VivoAdController.getCurrentActivity(this.controller), this);
                } else {

                    this.result(-1);

                }
            }
        } else if (4 == code) {
            this.clicked = true;
            VivoAdController.setLastPopupTime(this.controller, SystemClock.elapsedRealtime());
        }
    }

    public final void checkAndFinish() {
        AdConfigManager config = AdConfigManager.ConfigHolder.instance;

        // Remote config may turn off the final interstitial.
        if (!config.finalInterstitial) {
            return;
        }
        // finished makes the interstitial fire at most once per chain.
        if (!this.finished) {
            this.finished = true;
            this.controller.refreshInterstitial(false);
        }
    }
}
