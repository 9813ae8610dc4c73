package jg.input;

/**
 * Per-key press tracking. pressed and released hold edges from the latest pointer event only.
 */
class PointerInputKeyManager$KeyState {

    public byte keyCode;
    
    public boolean released;
    public boolean held;
    public boolean[] pressedByPointer;
    public boolean pressed;

}
