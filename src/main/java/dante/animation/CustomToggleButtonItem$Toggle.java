package dante.animation;

/**
 * An interface used to receive notifications about toggle button state change.
 */
public interface CustomToggleButtonItem$Toggle {
    /**
     * Called with the new state, only when the state changes.
     */
    public void toggle(boolean option);
}
