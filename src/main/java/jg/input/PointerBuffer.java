package jg.input;

public class PointerBuffer {
	public static int mergedEventCount;
	public static int eventCount;

	// Ring buffer of 256 events; indices wrap with & 0xff
	private volatile int                  readIndex;
	/**
	 * Equal indices mean the buffer is empty. Both indices are masked with & 0xff, so they stay in
	 * 0..255.
	 */
	private volatile int                  writeIndex;
	private       int     [          ] pointerIds = new int [5];
	private       boolean [          ] pointerActive = new boolean [5];
	private       int     [          ] pointerPositions = new int [5 << 1];
	private       long    [          ] eventTimes      = new long [256];
	private       byte    [          ] eventTypes      = new byte [256];
	private       byte    [          ] eventPointerIds = new byte [256];
	private       short   [          ] eventXs         = new short[256];
	private       short   [          ] eventYs         = new short[256];

	/**
	 * Maps a raw pointer id to one of five slots. It tries the slot already holding that id, then
	 * a free slot, then the slot whose last position is nearest. The chosen slot's state is then
	 * updated.
	 */
	private byte getPointerIdIndex(int pointerId, int x, int y, byte eventType) {
		//---- Try to locate pointerId
		int index = -1;
		for (int i = 0; i < 5; i++) {
			if (pointerIds [i] == pointerId) {
				index = i;
				break;
			}
		}

		if (index < 0) {
			//---- Find non active slot
			for (int i = 0; i < 5; i++) {
				if (!this.pointerActive [i]) {
					index = i;
					break;
				}
			}

			if (index < 0) {
				//---- Find the nearest slot
				int minValue = Integer.MAX_VALUE;
				for (int i = 0, j; i < 5; i++) {
					// The score is the sum of the absolute dx and dy, so dx 3 and dy 4 give 7.
					j = Math.abs(x - this.pointerPositions [i << 1]) + Math.abs(y - this.pointerPositions [(i << 1) + 1]);
					if (j < minValue) {
						index = i;
						minValue = j;
					}
				}
			}
		}

		//---- Store pointer value (type 3 = released)
		this.pointerIds [index] = pointerId;
		// A release frees the slot for a later id, but the slot keeps its old id until that id is
		// overwritten.
		this.pointerActive [index] = eventType != 3;
		this.pointerPositions [index << 1] = x;
		this.pointerPositions [(index << 1) + 1] = y;
		return (byte) index;
	}

	/**
	 * Queues one release at the given position for every active slot, using the pointer id held
	 * by that slot.
	 */
	public void addEventReleaseAllIds(int x, int y, long time) {
		for (int i = 0; i < 5; i++) {
			if (pointerActive [i]) {
				this.pointerActive [i] = false;
				addEvent((byte) 3, (byte) pointerIds [i], (short) x, (short) y, time);
			}
		}
	}

	public void addEvent(byte eventType, byte pointerIdIndex, short x, short y, long time) {
		if (this.readIndex != this.writeIndex) {
			//---- Check if the new coordinates should be possible to merge with the latest event:
			int i = (this.writeIndex - 1) & 0xff;
			if (eventTypes [i] == eventType && eventPointerIds [i] == pointerIdIndex) {
				int dx = eventXs [i] - x;
				int dy = eventYs [i] - y;
				if (((dx < 0 ? -dx : dx) < 8) && ((dy < 0 ? -dy : dy) < 8)) {
					mergedEventCount++;
					return;
				}
			}
		}
		if (((this.writeIndex + 1) & 0xff) == this.readIndex) {
			return;
		}
		eventCount++;

		eventTimes      [this.writeIndex] = time;
		eventTypes      [this.writeIndex] = eventType;
		eventPointerIds [this.writeIndex] = pointerIdIndex;
		eventXs         [this.writeIndex] = x;
		eventYs         [this.writeIndex] = y;

		this.writeIndex = (this.writeIndex + 1) & 0xff;
	}

	public boolean hasMoreEvents() {
		return this.readIndex != this.writeIndex;
	}

	/**
	 * Does nothing when the buffer is empty. The stored id passes through getPointerIdIndex, so
	 * the event carries a slot index from 0 to 4.
	 */
	public void readNextEvent(PointerEvent pointerInputEvent) {
		if (this.readIndex != this.writeIndex) {
			pointerInputEvent.consumed = false;
			pointerInputEvent.time = eventTimes [this.readIndex];
			pointerInputEvent.type = eventTypes [this.readIndex];
			pointerInputEvent.x = eventXs [this.readIndex];
			pointerInputEvent.y = eventYs [this.readIndex];
			pointerInputEvent.pointerIdIndex = getPointerIdIndex(eventPointerIds [this.readIndex], pointerInputEvent.x, pointerInputEvent.y, pointerInputEvent.type);
			this.readIndex = (this.readIndex + 1) & 0xff;
		}
	}

	/**
	 * Discards all unread events.
	 */
	public void reset() {
		this.readIndex = this.writeIndex;
	}
}
