/*
 * The static enabled and mode settings are shared by every Logger, and each instance adds only its
 * tag, "ZenletiaSdk" by default.
 */
package com.zenletia.sdk.base.logging;

import android.util.Log;

/**
 * Tagged android.util.Log wrapper. Nothing is printed while disabled; mode is the lowest
 * android.util.Log priority that is printed (1 prints everything).
 */
public class Logger {

    private static boolean enabled = false;
    private static int mode = 1;

    private final String tag;

    public Logger() {
        this("ZenletiaSdk");
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void setMode(int mode) {
        Logger.mode = mode;
    }

    private boolean allowed(int priority) {
        // Log priorities run from VERBOSE (2) to ERROR (6). Example: mode 5 prints only warn and
        // error, while the default mode 1 prints every level once logging is enabled.
        return enabled && priority >= mode;
    }

    public void log(String msg) {
        if (allowed(Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public void debug(String msg) {
        if (allowed(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable t) {
        if (allowed(Log.INFO)) {
            // Log.i with a null Throwable prints only the message, which is why info(msg) can
            // forward here with null.
            Log.i(tag, msg, t);
        }
    }

    public void warn(String msg) {
        if (allowed(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable t) {
        if (allowed(Log.ERROR)) {
            Log.e(tag, msg, t);
        }
    }

    public void logError(String msg, Throwable t) {
        error(msg, t);
    }
}
