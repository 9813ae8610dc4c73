/*
 * One queued pointer sample: position, type, tap value, pointer id and time.
 */
package unnamed;

class PointerEvent {
   short x;
   short y;
   byte type;
   byte value;
   byte pointerId;
   int time;
}
