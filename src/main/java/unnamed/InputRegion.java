/*
 * Describes one input area, either a screen rectangle or a key code, with hit testing and a
 * pending-to-current input handoff. Input is staged in the pending fields and copied into state,
 * pressed and released by commitPendingInput under one class-wide lock. Equality holds on either a
 * matching rectangle or a matching key code.
 */
package unnamed;

public class InputRegion {
   /**
    * Static, so commits on every region share this single monitor.
    */
   private static final Object lock = new Object();
   public boolean focused;
   public boolean enabled;
   public int x;
   public int y;
   public int width;
   public int height;
   public byte type;
   public byte keyCode;
   KeyState listener;
   boolean pressed;
   boolean released;
   byte state;
   boolean dirty;
   int repeatCount;
   boolean pendingPressed;
   boolean pendingReleased;
   byte pendingState;
   long createdAt;
   boolean visible;
   short groupId;
   boolean[] pressHistory;
   boolean[] releaseHistory;

   /**
    * New regions start enabled, and createdAt is stamped in wall-clock milliseconds.
    */
   public InputRegion(byte type, byte keyCode) {
      this.type = type;
      this.keyCode = keyCode;
      this.enabled = true;
      this.createdAt = System.currentTimeMillis();
   }

   public static InputRegion create(byte keyCode, int x, int y, int width, int height) {
      // Rectangle-based regions always get type 0.
      InputRegion r = new InputRegion((byte)0, keyCode);
      r.x = x;
      r.y = y;
      r.width = width;
      r.height = height;
      return r;
   }

   /**
    * Half-open bounds exclude the right and bottom edges: with x=10 and width=5, px 10 through 14
    * hit and 15 misses.
    */
   public boolean contains(int px, int py) {
      return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
   }

   /**
    * The three pending fields are copied together under the lock; afterwards pendingState and
    * pendingReleased are cleared while pendingPressed keeps its value.
    */
   void commitPendingInput() {
      synchronized (lock) {
         this.state = this.pendingState;
         this.pressed = this.pendingPressed;
         this.released = this.pendingReleased;
         this.pendingState = 0;
         this.pendingReleased = false;
      }
   }

   /**
    * Two regions match on the same rectangle or on the same keyCode alone; either one is enough.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else {
         if (o instanceof InputRegion) {
            InputRegion r = (InputRegion)o;
            if (this.x == r.x && this.y == r.y && this.width == r.width && this.height == r.height) {
               return true;
            }

            if (this.keyCode == r.keyCode) {
               return true;
            }
         }

         return false;
      }
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(", x/y:").append(this.x).append(',').append(this.y);
      sb.append(", w/h:").append(this.width).append(',').append(this.height);
      sb.append(", keyCode:").append(this.keyCode);
      sb.append(", type:").append(this.type);
      // Direction and other are always printed as the constant 0.
      sb.append(", direction:").append(0);
      sb.append(", enabled:").append(this.enabled);
      sb.append(", other:").append(0);
      return sb.toString();
   }
}
