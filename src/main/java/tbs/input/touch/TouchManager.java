/*
 * Turns queued pointer events into per-frame touch state. Each update drains the event queue,
 * keeps the latest event type and pointer position, and derives whether the screen is held, was
 * just touched (typed) or was released. It also hit-tests registered touch regions, recording
 * which region IDs are pressed, newly pressed, released, and touched at the start of the current
 * touch. enable must be called to turn polling on, and update must run once per frame before the
 * getters are read.
 */
package tbs.input.touch;

import jg.input.PointerInputEventManager;
import jg.input.PointerInputKeyRegion;
import jg.util.ByteVector;

public class TouchManager {
	private ByteVector pressedRegionIds = new ByteVector();
	private ByteVector newlyPressedIds = new ByteVector();
	private ByteVector releasedIds = new ByteVector();
	private ByteVector releasedTypedIds = new ByteVector();
	private ByteVector previousPressedIds = new ByteVector();
	private ByteVector typedIds = new ByteVector();
	private boolean multitouchEnabled;
	public boolean eventsEnabled;
	private boolean hasEvent;
	private boolean draining;
	private boolean firstUpdate;
	private boolean screenTyped;
	private boolean releasePending;
	private boolean released;
	private int pointerX = 0;
	private int pointerY = 0;
	private int prevPointerX = 0;
	private int prevPointerY = 0;
	private byte eventType;
	private byte prevEventType;
	private TouchRegionList[] regionLists = new TouchRegionList[16];
	private int regionListCount = 0;
	public boolean keyCaptureEnabled = false;

	public static PointerInputKeyRegion createKeyRegion(byte keyCode, int[] bounds) {
		return PointerInputKeyRegion.createKeyRegion(keyCode, bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	public boolean enable(boolean enabled) {
		boolean result = PointerInputEventManager.setEventsEnabled(enabled);
		this.eventsEnabled = enabled;
		// Multitouch is requested whatever the argument.
		this.multitouchEnabled = PointerInputEventManager.setMultitouchEnabled(true);
		if (enabled) {
			this.firstUpdate = true;
			this.releasePending = false;
			this.screenTyped = false;
		}

		this.pressedRegionIds.clear();
		this.newlyPressedIds.clear();
		this.releasedIds.clear();
		this.pointerX = 0;
		this.pointerY = 0;
		this.prevPointerX = 0;
		this.prevPointerY = 0;
		this.eventType = 0;
		this.prevEventType = 0;
		return result;
	}

	public void update() {
		if (this.eventsEnabled) {
			this.hasEvent = false;
			this.draining = true;
			this.released = false;
			this.screenTyped = false;
			// A release seen last frame re-arms firstUpdate so the next touch counts as a fresh
			// tap.
			if (this.releasePending) {
				this.releasePending = false;
				this.firstUpdate = true;
			}

			while (this.draining) {
				if (this.hasEvent) {
					this.draining = PointerInputEventManager.popNextEvent();
				} else {
					this.hasEvent = PointerInputEventManager.popNextEvent();
					if (!this.hasEvent) {
						break;
					}
				}

				// Every popped event's type is checked, so a type 3 event after a nonzero type
				// sets released even if later events follow it.
				if (this.draining && this.hasEvent) {
					this.prevEventType = this.eventType;
					this.eventType = PointerInputEventManager.eventGetType();
					if (this.eventType == 3 && this.prevEventType != 0) {
						this.released = true;
					}
				}
			}

			if (this.hasEvent) {
				this.prevPointerX = this.pointerX;
				this.prevPointerY = this.pointerY;
				this.pointerX = PointerInputEventManager.eventGetX();
				this.pointerY = PointerInputEventManager.eventGetY();
				// On the first event after enable or a release, the previous position is set to
				// the current one, so getEventDY is 0 instead of a jump from the old point, and
				// the frame is marked as typed.
				if (this.firstUpdate) {
					this.prevPointerX = this.pointerX;
					this.prevPointerY = this.pointerY;
					this.firstUpdate = false;
					this.screenTyped = true;
				}

				this.releasePending = this.released;
			} else {
				// With no event the delta is zeroed; if firstUpdate is set, as after enable or a
				// release, the type is reset so isScreenPressed turns false.
				this.prevPointerX = this.pointerX;
				this.prevPointerY = this.pointerY;
				if (this.firstUpdate) {
					this.eventType = 0;
					this.prevEventType = 0;
				}
			}

			this.previousPressedIds.clear();
			this.releasedIds.clear();
			this.releasedTypedIds.clear();
			if (!this.pressedRegionIds.isEmpty()) {
				this.previousPressedIds.addAllElements(this.pressedRegionIds);
				this.pressedRegionIds.clear();
			}

			if (!this.newlyPressedIds.isEmpty()) {
				this.newlyPressedIds.clear();
			}

			if (this.eventType == 2 || this.eventType == 1 || this.released) {
				for (int i = 0; i < this.regionListCount; ++i) {
					TouchRegionList list = this.regionLists[i];
					int size = list.size();

					for (int j = 0; j < size; ++j) {
						TouchRegion region = list.get(j);
						byte regionId = region.regionId;
						if (region.isPointerWithinBounds(this.pointerX, this.pointerY)) {
							this.pressedRegionIds.addElement(regionId);
							// A region counts as newly pressed when it was not hit on the previous
							// frame; typedIds keeps regions hit on a touch's first frame until a
							// release.
							if (!this.previousPressedIds.contains(regionId)) {
								this.newlyPressedIds.addElement(regionId);
								if (this.isScreenTyped() && !this.typedIds.contains(regionId)) {
									this.typedIds.addElement(regionId);
								}
							}

							if (this.released) {
								if (!this.releasedIds.contains(regionId) && (this.previousPressedIds.contains(regionId)
										|| this.pressedRegionIds.contains(regionId))) {
									this.releasedIds.addElement(regionId);
								}

								if (!this.releasedTypedIds.contains(regionId) && this.typedIds.contains(regionId)) {
									this.releasedTypedIds.addElement(regionId);
								}
							}
						}
					}
				}
			}

			if (!this.typedIds.isEmpty() && this.released) {
				this.typedIds.clear();
			}

		}
	}

	public int getEventDY() {
		return this.pointerY - this.prevPointerY;
	}

	public int getEventY() {
		return this.pointerY;
	}

	public int getEventX() {
		return this.pointerX;
	}

	public boolean isScreenPressed() {
		return this.eventType != 0;
	}

	public boolean isScreenTyped() {
		return this.eventType != 0 && this.screenTyped;
	}

	public boolean isScreenReleased() {
		return this.released;
	}

	public byte get4WayKeyPressDirection(int x, int y, int width, int height) {
		int relX = this.pointerX - x;
		int relY = this.pointerY - y;
		// Despite their names these hold the pointer's offset from the box centre. The diagonals
		// split the box, returning 1 above, 2 left, 3 right and 4 below; e.g. box 0,0,100,100 and
		// pointer (90,50) give 40 and 0 and return 3.
		int halfWidth = relX - (width >> 1);
		int halfHeight = relY - (height >> 1);
		return halfHeight > halfWidth ? (halfHeight < -halfWidth ? (byte) 2 : (byte) 4)
				: (halfHeight < -halfWidth ? (byte) 1 : (byte) 3);
	}
}
