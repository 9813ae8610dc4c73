/*
 * Maps a screen rectangle to one key code and turns pointer events into keyPressed and keyReleased
 * calls on JgCanvas.instance. pressedIds holds the pointer slots held down inside the rectangle.
 * releasedIds holds those lifted inside it since the last updateStatesBeforeEvents. A held pointer
 * that leaves the rectangle counts as released.
 */
package jg.input;

import jg.JgCanvas;
import jg.util.IntVector;

public class PointerKeyRegion {
	public int x;
	public int y;
	public int width;
	public int height;
	private IntVector/*<byte>*/ pressedIds = new IntVector(5);
	private IntVector/*<byte>*/ releasedIds = new IntVector(5);
	public byte keyCode;
	public boolean enabled;

	public PointerKeyRegion(byte keyCode) {
		this.keyCode = keyCode;
		this.enabled = true;
	}

	public static PointerKeyRegion createKeyRegion(byte keyCode, int x, int y, int width, int height) {
		PointerKeyRegion keyRegion = new PointerKeyRegion(keyCode);
		keyRegion.x = x;
		keyRegion.y = y;
		keyRegion.width = width;
		keyRegion.height = height;
		return keyRegion;
	}

	public static PointerKeyRegion createKeyRegion(byte keyCode, int[] points) {
		return createKeyRegion(keyCode, points[0], points[1], points[2], points[3]);
	}

	public static PointerKeyRegion createKeyRegion(byte keyCode) {
		return createKeyRegion(keyCode, 0, 0, 0, 0);
	}

	/**
	 * Covers the canvas from 0,0, sized at creation time. It throws NullPointerException while
	 * JgCanvas.instance is null.
	 */
	public static PointerKeyRegion createKeyRegionCanvas(byte keyCode) {
		JgCanvas canvas = JgCanvas.instance;
		PointerKeyRegion keyRegion = createKeyRegion(keyCode);
		keyRegion.width = canvas.canvasGetWidth();
		keyRegion.height = canvas.canvasGetHeight();
		return keyRegion;
	}

	/**
	 * Bounds are half-open: with x 10 and width 20, columns 10 to 29 hit and 30 misses; a zero
	 * width or height never hits.
	 */
	public boolean contains(int x, int y) {
		return this.x <= x &&
			   x  <  this.x + this.width &&
			   this.y <= y &&
			   y  <  this.y + this.height;
	}

	public boolean equals(Object obj) {
		boolean equal = this == obj;
		// Two regions are equal when all four bounds match, or otherwise when their key codes
		// match, since && binds tighter than ||.
		if (!equal && obj instanceof PointerKeyRegion) {
			PointerKeyRegion b = (PointerKeyRegion) obj;
			equal = this.x == b.x &&
					this.y == b.y &&
					this.width == b.width &&
					this.height == b.height ||
					this.keyCode == b.keyCode;
		}
		return equal;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(", x/y:").append(this.x).append(',').append(this.y);
		buffer.append(", w/h:").append(this.width).append(',').append(this.height);
		buffer.append(", keyCode:").append(this.keyCode);
		buffer.append(", enabled:").append(this.enabled);
		buffer.append(", pressedIds:").append(pressedIds);
		buffer.append(", releasedIds:").append(releasedIds);
		return buffer.toString();
	}

	public void resetStates() {
		// One release is sent per held pointer slot, so the canvas sees as many releases as there
		// are open presses.
		int i = 0;
		int n = pressedIds.size();
		for (; i < n; i++) {
			triggerKey(false);
		}
		pressedIds.clear();
		releasedIds.clear();
	}

	public void updateStatesBeforeEvents() {
		releasedIds.clear();
	}

	public void processEvent(PointerEvent pointerEvent) {
		byte pointerIdIndex = pointerEvent.pointerIdIndex;
		if (contains(pointerEvent.x, pointerEvent.y)) {
			boolean pressedEvent = !pointerEvent.isReleased();
			// Every press or drag inside fires keyPressed again, even when the slot is already
			// held, while the id list stays free of duplicates.
			if (pressedEvent) {
				if (!this.pressedIds.contains(pointerIdIndex)) {
					this.pressedIds.add(pointerIdIndex);
				}
				triggerKey(true);
			} else {
				this.pressedIds.removeValue(pointerIdIndex);
				if (!this.releasedIds.contains(pointerIdIndex)) {
					this.releasedIds.add(pointerIdIndex);
				}
				triggerKey(false);
			}
		} else if (this.pressedIds.contains(pointerIdIndex)) {
			// A held pointer that moved out of the rectangle releases the key but is not added to
			// releasedIds.
			this.pressedIds.removeValue(pointerIdIndex);
			triggerKey(false);
		}
	}

	protected void triggerKey(boolean pressed) {
		JgCanvas canvas = JgCanvas.instance;
		// Without a canvas instance the key change is dropped silently.
		if (canvas != null) {
			if (pressed) {
				canvas.keyPressed(keyCode);
			} else {
				canvas.keyReleased(keyCode);
			}
		}
	}
}
