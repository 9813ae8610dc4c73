/*
 * Per-key flags for press, hold, release, and which pointers hold it.
 */
package unnamed;

class KeyState {
    public byte keyCode;

    public boolean released;

    public boolean held;

    public boolean[] heldByPointer;

    public boolean pressed;
}
