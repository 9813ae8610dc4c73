package dante.animation;

/**
 * An interface used to listen to events from the radio buttons within a CustomRadioButtonItem.
 */
public interface CustomRadioButtonItem$Selectable {
    /**
     * Receives the index of the clicked button.
     */
    public void select(int value);
}
