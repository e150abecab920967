package com.qq.e.comm.managers;

/**
 * Posted to the main looper by init2: tells the crash guard which thread is the main thread.
 */
public class MainThreadMarker implements Runnable {
    public final CrashGuard handler;

    public MainThreadMarker(CrashGuard handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Until this runs, CrashGuard passes no crash to the earlier handler.
        handler.mainThread = Thread.currentThread();
    }
}
