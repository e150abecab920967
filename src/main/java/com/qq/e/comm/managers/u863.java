package com.qq.e.comm.managers;

/**
 * Posted to the main looper by init2: tells the crash guard which thread is the main thread.
 */
public class u863 implements Runnable {
    public final u864 handler;

    public u863(u864 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.mainThread = Thread.currentThread();
    }
}
