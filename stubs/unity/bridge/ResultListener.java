package unity.bridge;

/**
 * Stand-in for the engine's reply channel (Unity bridge jar).
 */
public interface ResultListener {
    void onResult(String result);
}
