/*
 * Base for screens driven by StateManager, which calls onEnter, onResume, onPause and onExit as
 * states are pushed, popped and replaced. Subclasses must supply paint and update. onKeyEvent
 * clears a ResourceCache slot for any slot except 7.
 */
package unnamed;

public abstract class GameState {
    public void onEnter() {
    }

    public void onExit() {
    }

    public void onKeyEvent(int slot) {
        if (slot != 7) {
            ResourceCache.clearSlot(slot);
        }

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public final void suspendPlatform() {
        Platform.resume();
    }

    public final void resumePlatform() {
        Platform.pause();
    }

    /**
     * Recomputes StateManager's static width, height and screen flags from the host.
     */
    public void refreshScreen() {
        StateManager.getInstance().updateScreenMetrics();
    }

    public abstract void paint(CanvasGraphics canvasGraphics);

    public abstract void update(int deltaTime);
}
