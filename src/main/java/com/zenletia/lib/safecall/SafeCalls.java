/*
 * Sets up the native Unity bridge and registers a placeholder "<init>" command whose reply channel
 * log reuses to send text back.
 */
package com.zenletia.lib.safecall;

import android.content.Context;
import android.text.TextUtils;

import unity.bridge.UnityBridge;

public class SafeCalls {

    private static Command command;

    public static void init(Context context) {
        UnityBridge.initNative(context);
        command = new Command("<init>") {
            @Override
            protected Object execute(String[] params) {
                return null;
            }
        };
        getRegistry().register(command);
    }

    public static void log(String method, String log) {
        // Nothing is sent before init, and nothing arrives until the bridge has run "<init>",
        // since reply needs its stored listener.
        if (SafeCalls.command != null) {
            if (!TextUtils.isEmpty(log)) {
                // For example, log("load", "ok") sends "load\nok".
                method = method + "\n" + log;
            }
            SafeCalls.command.reply(method);
        }
    }

    /**
     * Returns a new registry on every call.
     */
    public static CommandRegistry getRegistry() {
        return new CommandRegistry();
    }
}
