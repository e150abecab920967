/*
 * Base for named commands the Unity bridge can run: run keeps the bridge's ResultListener and
 * delegates to execute, and reply sends text back through the most recent listener.
 */
package com.zenletia.lib.safecall;

import unity.bridge.NativeCommand;
import unity.bridge.ResultListener;

public abstract class Command implements NativeCommand {
    private ResultListener callback;
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    protected abstract Object execute(String[] params);

    @Override
    public final Object run(ResultListener callback, String[] params) {
        // Stored before execute so that replies sent from inside execute reach this call's
        // listener; each later run replaces it.
        this.callback = callback;
        return execute(params);
    }

    /**
     * Dropped if called before any run(), since callback is still null.
     */
    public final void reply(String message) {
        if (callback != null) {
            callback.onResult(message);
        }
    }
}
