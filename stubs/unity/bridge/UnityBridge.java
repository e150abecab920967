package unity.bridge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine side of the Unity bridge jar: keeps the registered commands so that a
 * caller (the engine, or a test) can run one by name.
 */
public class UnityBridge {
    private static final Map<String, NativeCommand> commands = new HashMap<>();

    public static void initNative(Context context) {
    }

    public static synchronized void register(String name, NativeCommand command) {
        commands.put(name, command);
    }

    public static synchronized void unregister(String name) {
        commands.remove(name);
    }

    public static Object call(String name, ResultListener callback, String... params) {
        NativeCommand command;
        synchronized (UnityBridge.class) {
            command = commands.get(name);
        }
        if (command == null) {
            throw new IllegalArgumentException("No command: " + name);
        }
        return command.run(callback, params);
    }
}
