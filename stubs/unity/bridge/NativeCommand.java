package unity.bridge;

/**
 * Stand-in for the engine's native command interface (Unity bridge jar).
 */
public interface NativeCommand {
    Object run(ResultListener callback, String[] params);
}
