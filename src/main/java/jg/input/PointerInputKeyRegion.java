package jg.input;

public class PointerInputKeyRegion {
    /**
     * The lock is static, so updateStates calls on all regions serialize on it.
     */
    private static final Object stateLock = new Object();
    
    /** The region is active; set by PointerInputKeyManager.jgInternalUpdateStates() from the pointers down in it and the suppressed flag.*/
    public boolean active;
    
    /** Keeps the region active until the next state update after a release inside it.*/
    boolean suppressed;
    
    /** Defines the region type (0 normal, 1 drag, 2 swipe).*/
    public byte type;
    
    /** The defined key-code of the region.*/
    public byte keyCode;
    
    /** Swipe direction: 0 and 1 count vertical movement, other values horizontal movement; 0 and 2 count toward lower coordinates.*/
    public byte direction;
    
    /** Swipe specific: the total number of key values to output at 100% drag/swipe through the region; larger values in proportion to size make region more sensitive.*/
    public int swipeUnits;
    
    /** Released state as of the last updateStates() call.*/
    boolean released;
    
    /** Released state collected for the next updateStates() call.*/
    boolean pendingRelease;
    
    /** Pressed state as of the last updateStates() call.*/
    boolean pressed;
    
    /** Pressed state collected for the next updateStates() call.*/
    boolean pendingPress;
    
    boolean[] pointerDown; // active pointers held in a region
    boolean[] pointerInside; // pointers inside the region (drag regions)
    
    public boolean enabled;
    
    /**
     * Swipe-specific time of immediately previous swipe event (stored).
     */
    long lastSwipeTime; // last swipe event
    
    /**
     * Swipe-specific position of immediately previous swipe for step-tracking. testing lastSwipePosition >= 0.
     */
    int lastSwipePosition;
    
    /**
     * Swipe-specific fractional step carried between swipe events, in 1/1024 units.
     */
    short swipeOffset;
    
    /**
     * pressCount counts presses since the last updateStates, capped at 127. lastPressCount keeps
     * the count of the last finished interval.
     */
    byte pressCount;
    byte lastPressCount;
    /**
     * The region owns keyState only for key code 127, which has no slot in the manager's table.
     * The object is kept for reuse after a release.
     */
    boolean hasKeyState;
    PointerInputKeyManager.KeyState keyState;
    
    /** The x coordinate of the region.*/
    public int x;
    
    /** The y coordinate of the region.*/
    public int y;
    
    /** The width of the region.*/
    public int width;
    
    /** The height of the region.*/
    public int height;
    
    
    
    public PointerInputKeyRegion(byte type, byte keyCode) {
        this.type = type;
        this.keyCode = keyCode;
        this.enabled = true;
        lastSwipeTime = System.currentTimeMillis();
    }
    
    /**
     * Builds a normal (type 0) region; direction and swipeUnits stay 0.
     */
    public static PointerInputKeyRegion createKeyRegion(byte keyCode, int x, int y, int width, int height) {
        PointerInputKeyRegion r = new PointerInputKeyRegion((byte)0, keyCode);
        r.x = x;
        r.y = y;
        r.width = width;
        r.height = height;
        return r;
    }
    
    /**
     * Bounds are half-open, so the right and bottom edges are excluded. For example, x 0 and width
     * 10 contain 0..9.
     */
    public boolean contains(int x, int y) {
        return (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height);
    }
    
    /**
     * pendingPress is not cleared here, so pressed stays true across updates until a release
     * clears it.
     */
    void updateStates() {
        synchronized (stateLock) {
            lastPressCount = pressCount;
            pressed = pendingPress;
            released = pendingRelease;
            pressCount = 0;
            pendingRelease = false;
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean equal = (this == obj);
        if (!equal && obj instanceof PointerInputKeyRegion) {
            PointerInputKeyRegion r = (PointerInputKeyRegion)obj;
            // Regions count as equal when bounds match or key codes match. Vector's indexOf and
            // removeElement in the manager go through this.
            equal = (x == r.x && y == r.y && width == r.width && height == r.height) || keyCode == r.keyCode;
        }
        return equal;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(", x/y:").append(x).append(',').append(y);
        sb.append(", w/h:").append(width).append(',').append(height);
        sb.append(", keyCode:").append(keyCode);
        sb.append(", type:").append(type);
        sb.append(", direction:").append(direction);
        sb.append(", enabled:").append(enabled);
        sb.append(", other:").append(swipeUnits);
        return sb.toString();
    }
}
