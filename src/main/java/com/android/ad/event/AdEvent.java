package com.android.ad.event;

/**
 * Result of an ad request: 1 shown, 2 closed, 3 failed, 4 clicked, 6 done.
 */
public abstract class AdEvent {
    /**
     * One request can report several codes in turn, such as 1, then 4, then 2.
     */
    public abstract void result(int code);
}
