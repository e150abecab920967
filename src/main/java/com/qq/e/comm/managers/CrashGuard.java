package com.qq.e.comm.managers;

import android.util.Log;

/**
 * Crash guard: uncaught exceptions of worker threads are logged and swallowed so the game keeps
 * running. The main thread cannot go on once its looper has died, so its crash goes to the handler
 * that was installed before.
 */
public class CrashGuard implements Thread.UncaughtExceptionHandler {
    public static CrashGuard instance;

    /**
     * Installed flag.
     */
    public boolean installed = false;
    /**
     * Null until MainThreadMarker runs; until then no crash is treated as the main thread's.
     */
    public Thread mainThread;
    public final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    public int swallowed = 0;

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CrashGuard", "uncaught exception in " + thread.getName(), e);
        // Only a main-thread crash with an earlier handler to take it is passed on; anything else
        // is just counted.
        if (thread == mainThread && previous != null) {
            previous.uncaughtException(thread, e);
            return;
        }
        swallowed++;
    }
}
