/*
 * Carries one pointer sample: its type (1 pressed, 2 dragged, 3 released), the pointer slot index,
 * the position, the time and a consumed flag. DEFAULT is one shared instance. A pointerIdIndex of
 * -1, as set by reset, means no slot is assigned.
 */
package jg.input;

public class PointerEvent {
	public static final PointerEvent DEFAULT = new PointerEvent();

	// type: 1 = pressed, 2 = dragged, 3 = released
	public byte type;
	public byte pointerIdIndex;
	public boolean consumed;

	public long time;
	public int  x;
	public int  y;

	public PointerEvent() {
		reset();
	}

	public void reset() {
		this.x = 0;
		this.y = 0;
		this.type = 0;
		this.pointerIdIndex = -1;
		this.time = 0;
		this.consumed = false;
	}

	public boolean isPressed() {
		return this.type == 1;
	}

	public boolean isReleased() {
		return this.type == 3;
	}

	public boolean isDragged() {
		return this.type == 2;
	}
	
	public String toString(){
		StringBuffer s = new StringBuffer();
		s.append("PointerInputEvent ").append(isPressed()?"(PRESSED)":isDragged()?"(DRAGGED)":isReleased()?"(RELEASED)":"(NONE)");
		s.append('{').append("x:").append(x).append(", y:").append(y).append(", type:").append(type).append(", id:").append(pointerIdIndex).append(", time:").append(time).append(", consumed:").append(consumed).append('}');
		return s.toString();
	}
}
