package jg.input;

class PointerInputEventManager$Event {

    short x;
    short y;
    byte type;
    byte clickCount;
    byte pointerId;
    /**
     * Milliseconds since startMillis, widened back to absolute time when popped.
     */
    int timeOffset;
}
