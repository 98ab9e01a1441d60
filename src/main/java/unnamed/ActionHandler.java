package unnamed;

/**
 * Per-map handler of the exit and region codes that the player steps on (GameScreen2.stateHandler).
 */
public interface ActionHandler {
    void handleEvent(int event);
}
