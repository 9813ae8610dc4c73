/*
 * Turns pointer events into key presses and releases for rectangular key regions and reports them
 * to the canvas singleton. jgInternalManageEvent shifts each event by the translation and tests it
 * against every registered region. Press and release logic then turns these per-event hits into
 * pressed, held and released edges per key code, and the method calls keyPointerSetPressed or
 * keyPointerSetReleased on the canvas and drops released states. Regions with keyCode 127 get
 * their own state instead of a shared one, latched into the region by jgInternalUpdateStates,
 * which also recomputes each region's active flag. All state is static and shared;
 * jgInternalInitialize must run before events arrive, and code that takes both locks takes
 * multitouchLock before regionsLock.
 */
package jg.input;

import java.util.Vector;

import jg.JgCanvas;

public class PointerInputKeyManager {
	/**
	 * Guards the regions vector and the per-region pointer arrays; whenever multitouchLock is also
	 * needed, it is taken first.
	 */
	private static final Object regionsLock = new Object();
	/**
	 * Serializes multitouch switching against event handling, so pressedByPointer arrays are not
	 * re-seeded in the middle of an event.
	 */
	private static final Object multitouchLock = new Object();
	
	/*
	 * KEY REGIONS
	 */
	
	private static Vector regions;
	
	
	
	/*
	 * KEY STATES
	 */
	
	public static KeyState[] keyStates;
	/**
	 * Number of live entries at the front of keyStates; slots beyond it keep old KeyState objects
	 * for reuse by getKeyState.
	 */
	public static int keyStateCount;
	/**
	 * Maps the index from getKeyIndexFromCode to a slot in keyStates, or -1 when that code has no
	 * live state.
	 */
	public static int[] keyStateIndexByCode;
	
	
	
	/*
	 * INPUT EVENTS
	 */
	
	static int translationX;
	static int translationY;
	
	
	
	/*
	 * MULTITOUCH
	 */
	
	private static boolean multitouchEnabled;
	
	/**
	 * Size of every per-pointer array, so pointer ids passed in must lie in 0..4.
	 */
	private static int maxTouchPoints = 5;
	
	
	
	/*
	******************************************************
	************************************** CONSTRUCTORS *
	******************************************************
	*/
	
	private PointerInputKeyManager() {
	}
	
	
	
	
	
	
	/*
	******************************************************
	******************************************** REGIONS *
	******************************************************
	*/
	
	public static void setTranslation(int translationX, int translationY) {
		// The stored offsets are subtracted from event coordinates in jgInternalManageEvent, so
		// region bounds are in the translated space.
		PointerInputKeyManager.translationX = translationX;
		PointerInputKeyManager.translationY = translationY;
	}
	
	public static boolean addKeyRegion(PointerInputKeyRegion region) {
		boolean added = false;
		if (region != null) {
			synchronized (regionsLock) {
				if (regions == null) {
					regions = new Vector();
				}
				// indexOf goes through PointerInputKeyRegion.equals, which matches a region with
				// the same bounds or the same keyCode, so such a region is not added and false is
				// returned.
				if (regions.indexOf(region) < 0) {
					regions.addElement(region);
					// Per-pointer arrays are allocated on registration; only type 1 regions track
					// pointerInside.
					region.pointerDown = new boolean[maxTouchPoints];
					if (region.type == 1) { region.pointerInside = new boolean[maxTouchPoints]; }
					added = true;
				}
			}
		}
		return added;
	}
	
	public static int getKeyRegionCount(byte keyCode) {
		int count = 0;
		if (regions != null) {
			// A keyCode of 0 counts every region.
			if (keyCode == 0) {
				count = regions.size();
			}
			else {
				int size = regions.size();
				for (int i = 0; i < size; i++) {
					if (((PointerInputKeyRegion)regions.elementAt(i)).keyCode == keyCode) {
						count++;
					}
				}
			}
		}
		return count;
	}
	
	public static boolean removeKeyRegion(PointerInputKeyRegion region)
	{
		boolean removed = false;
		synchronized (regionsLock) {
			if (regions != null) {
				// removeElement drops the first element equal to region, under the same equals
				// rule as addKeyRegion.
				removed = regions.removeElement(region);
				
				if (removed) {
					region.pointerDown = null;
					region.pointerInside = null;
				}
			}
		}
		return removed;
	}
	
	public static void removeAllKeyRegions() {
		removeKeyRegions((byte)0);
	}
	
	public static int removeKeyRegions(byte keyCode) {
		int removedCount = 0;
		synchronized (regionsLock) {
			if (regions != null) {
				// keyCode 0 discards the whole vector; removedCount then stays 0.
				if (keyCode == 0) {
					regions = null;
				}
				else {
					int size = regions.size();
					for (int i = 0; i < size; i++) {
						PointerInputKeyRegion r = (PointerInputKeyRegion)regions.elementAt(i);
						if (r.keyCode == keyCode) {
							regions.removeElementAt(i);
							r.pointerDown = null;
							r.pointerInside = null;
							// Stepping back re-reads index i, which now holds the element that
							// shifted down.
							i--;
							size--;
							removedCount++;
						}
					}
				}
			}
		}
		return removedCount;
	}
	
	
	
	
	
	
	/*
	******************************************************
	******************************************* MULTITOUCH *
	******************************************************
	*/
	
	public static boolean setMultitouchEnabled(boolean enabled) {
		boolean success = true;
		synchronized (multitouchLock) {
			// An unchanged setting returns true without touching the canvas; a missing canvas or a
			// refused switch returns false and leaves the flag as it was.
			if (multitouchEnabled != enabled) {
				JgCanvas canvas = JgCanvas.instance;
				success = (canvas != null) ? canvas.setMultitouchEnabled(enabled, false) : false;
				if (success) {
					multitouchEnabled = enabled;
					if (!multitouchEnabled) {
						// Leaving multitouch releases every held key and clears all region pointer
						// state.
						jgInternalResetStates();
					}
					else {
						// Entering multitouch seeds each live state, shared or per-region, so a
						// key already held is credited to pointer 0.
						for (int i = 0; i < keyStateCount; i++) {
							initializeWasPressedId(keyStates[i]);
						}
						synchronized (regionsLock) {
							if (regions != null) {
								for (int i = 0, size = regions.size(); i < size; i++) {
									PointerInputKeyRegion r = (PointerInputKeyRegion)regions.elementAt(i);
									if (r.keyCode == 127 && r.hasKeyState) {
										initializeWasPressedId(r.keyState);
									}
								}
							}
						}
					}
				}
			}
		}
		return success;
	}
	
	
	
	
	/*
	******************************************************
	****************************************** INTERNAL *
	******************************************************
	*/
	
	public static void jgInternalInitialize() {
		// Sets up the tables that getKeyState and removeKeyState index into. 128 slots cover every
		// index getKeyIndexFromCode can return.
		keyStateCount = 0;
		keyStates = new KeyState[128];
		keyStateIndexByCode = new int[128];
		for (int i = 0; i < keyStateIndexByCode.length; i++) {
			keyStateIndexByCode[i] = -1;
		}
		setTranslation(0, 0);
		removeAllKeyRegions();
	}
	
	
	/** 
	 * Manages the pointer input event method
	 * @param pointerId index of the pointer
	 * @param x event x position
	 * @param y event y position
	 */
	public static void jgInternalManageEvent(int pointerId, int x, int y, boolean pressed, boolean dragged) {
		if (regions != null) {
			// Event coordinates move into the same space as the region bounds.
			x -= translationX;
			y -= translationY;
			
			// pressed and released are per-event flags: cleared here, set by region hits, then
			// turned into edges below.
			for (int i = 0; i < keyStateCount; i++) {
				KeyState s = keyStates[i];
				s.pressed = false;
				s.released = false;
			}
			
			boolean managedInput = false;
			synchronized (multitouchLock) {
				synchronized (regionsLock) {
					if (regions != null) {
						managedInput = true;
						int size = regions.size();
						for (int i = 0; i < size; i++) {
							PointerInputKeyRegion r = (PointerInputKeyRegion)regions.elementAt(i);
							// Each region's pointer flag is rebuilt from this event; type 1
							// regions also forget the pointer on a release.
							r.pointerDown[pointerId] = false;
							if (!pressed) {
								if (r.type == 1) { r.pointerInside[pointerId] = false; }
							}
							testKeyRegion(pointerId, x, y, pressed, dragged, r, true);
							
							// Regions with keyCode 127 have their own KeyState, handled here one
							// region at a time rather than through the shared loop below.
							if (r.keyCode == 127) {
								if (r.hasKeyState) {
									if (pressed) {
										handleKeyPressedLogic(pointerId, r.keyState);
									}
									else {
										handleKeyReleasedLogic(pointerId, r.keyState);
									}
									anonymousKeyManaged(r);
								}
							}
						}
					}
				}
				
				if (pressed) {
					if (managedInput) {
						// Shared states are stepped on a press only when the region vector was
						// still present inside the lock; a release is always processed so held
						// keys can end.
						handleKeyPressedLogic(pointerId);
					}
				}
				else {
					handleKeyReleasedLogic(pointerId);
				}
			}
			
			JgCanvas canvas = JgCanvas.instance;
			if (canvas != null) {
				// A released state is removed by moving the last live state into slot i, so i is
				// stepped back to visit that state too.
				for (int i = 0; i < keyStateCount; i++) {
					KeyState s = keyStates[i];
					if (s.pressed) {
						canvas.keyPointerSetPressed(s.keyCode);
					}
					else if (s.released) {
						canvas.keyPointerSetReleased(s.keyCode);
						removeKeyState(s.keyCode);
						i--;
					}
				}
			}
		}
	}
	
	/**
	 * Converts per-event edges of a keyCode 127 region into pending values that the region's
	 * updateStates latches. Example: three press edges before an update give pressCount 3, capped
	 * at 127. A release clears hasKeyState so the next hit reinitializes the state through
	 * getKeyState, and it only sets pendingRelease if a press was still pending.
	 */
	private static void anonymousKeyManaged(PointerInputKeyRegion region) {
		if (region.keyState.pressed) {
			if (region.pressCount < Byte.MAX_VALUE) { region.pressCount++; }
			region.pendingPress = true;
			region.pendingRelease = false;
		}
		else if (region.keyState.released) {
			region.hasKeyState = false;
			if (region.pendingPress) {
				region.pendingRelease = true;
				region.pendingPress = false;
			}
		}
	}
	
	private static void handleKeyPressedLogic(int pointerId) {
		for (int i = 0; i < keyStateCount; i++) {
			handleKeyPressedLogic(pointerId, keyStates[i]);
		}
	}
	
	/**
	 * After region tests, keyState.pressed means a region of this key holds the pointer in this
	 * event. Single-touch: a first hit gives pressed and held true; a later hit is masked to no
	 * edge; an event without a hit while held gives released true. Multitouch does the same per
	 * pointer and only releases when no other pointer in pressedByPointer still presses the key.
	 */
	private static void handleKeyPressedLogic(int pointerId, KeyState keyState) {
		if (multitouchEnabled) {
			if (!keyState.pressed) {
				keyState.pressedByPointer[pointerId] = false;
				if (keyState.held) {
					keyState.released = true;
					for (int p = 0; p < maxTouchPoints; p++) {
						if (p != pointerId && keyState.pressedByPointer[p]) {
							keyState.released = false;
							break;
						}
					}
				}
			}
			else {
				keyState.pressedByPointer[pointerId] = true;
				keyState.pressed = !keyState.held;
			}
		}
		else {
			keyState.released = keyState.held && !keyState.pressed;
			keyState.pressed &= !keyState.held;
		}
		keyState.held |= keyState.pressed;
	}
	
	private static void handleKeyReleasedLogic(int pointerId) {
		for (int i = 0; i < keyStateCount; i++) {
			handleKeyReleasedLogic(pointerId, keyStates[i]);
		}
	}
	
	/**
	 * On pointer-up, a held key is released unless, with multitouch, another pointer still presses
	 * it; an unheld key never reports a release.
	 */
	private static void handleKeyReleasedLogic(int pointerId, KeyState keyState) {
		if (keyState.held) {
			keyState.released = true;
			if (multitouchEnabled) {
				keyState.pressedByPointer[pointerId] = false;
				for (int p = 0; p < maxTouchPoints; p++) {
					if (p != pointerId && keyState.pressedByPointer[p]) {
						keyState.released = false;
						break;
					}
				}
			}
			if (keyState.released) {
				keyState.pressed = false;
				keyState.held = false;
			}
		}
		else {
			keyState.released = false;
		}
	}
	
	/**
	 * Runs once per update: a region is active while any pointer (pointer 0 only without
	 * multitouch) is down in it, or for one update after being suppressed.
	 */
	public static void jgInternalUpdateStates() {
		synchronized (regionsLock) {
			if (regions != null) {
				int size = regions.size();
				for (int i = 0; i < size; i++) {
					PointerInputKeyRegion r = (PointerInputKeyRegion)regions.elementAt(i);
					if (multitouchEnabled) {
						r.active = r.suppressed || checkAnyTrue(r.pointerDown, null, -1);
					}
					else {
						r.active = r.suppressed || r.pointerDown[0];
					}
					// Clearing here limits suppression to a single update.
					r.suppressed = false;
					if (r.keyCode == 127) {
						r.updateStates();
					}
				}
			}
		}
	}
	
	public static void jgInternalResetStates() {
		synchronized (regionsLock) {
			if (keyStateCount > 0) {
				// Only entries in use are reset; the KeyState objects stay in keyStates for reuse.
				for (int i = 0, len = keyStateIndexByCode.length; i < len; i++) {
					if (keyStateIndexByCode[i] >= 0) {
						keyStateIndexByCode[i] = -1;
					}
				}
				for (int i = 0; i < keyStateCount; i++) {
					KeyState s = keyStates[i];
					// Held keys are reported released to the canvas so it is not left with keys
					// down.
					if (s.held) {
						JgCanvas canvas = JgCanvas.instance;
						if (canvas != null) { canvas.keyPointerSetReleased(s.keyCode); }
					}
				}
				keyStateCount = 0;
			}
			if (regions != null) {
				for (int i = 0, size = regions.size(); i < size; i++) {
					PointerInputKeyRegion r = (PointerInputKeyRegion)regions.elementAt(i);
					r.active = false;
					r.suppressed = false;
					for (int p = 0; p < maxTouchPoints; p++) {
						r.pointerDown[p] = false;
						if (r.type == 1) { r.pointerInside[p] = false; }
					}
					if (r.keyCode == 127) {
						// A press still pending becomes a pending release, so the next
						// updateStates reports the key released.
						r.pendingRelease = r.pendingPress;
						r.pendingPress = false;
						r.pressCount = 0;
						r.lastPressCount = 0;
						r.pressed = false;
						r.released = false;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the shared state for codes that getKeyIndexFromCode maps, or the region's own state
	 * for keyCode 127, creating one only when create is true. New shared states are appended at
	 * keyStateCount, reusing an earlier object with released and held cleared. Since each index
	 * 1..127 owns at most one slot, keyStateCount never passes 127. Other codes yield null.
	 */
	private static KeyState getKeyState(PointerInputKeyRegion keyRegion, boolean create) {
		KeyState keyState = null;
		if (keyRegion != null) {
			byte keyCode = keyRegion.keyCode;
			int keyStateIndex = getKeyIndexFromCode(keyCode);
			if (keyStateIndex >= 0 && keyStateIndex < keyStateIndexByCode.length) {
				int managerIndex = keyStateIndexByCode[keyStateIndex];
				if (managerIndex >= 0) {
					keyState = keyStates[managerIndex];
				}
				else if (create) {
					keyState = keyStates[keyStateCount];
					if (keyState == null) {
						keyState = new KeyState();
						keyStates[keyStateCount] = keyState;
					}
					else {
						keyState.released = false;
						keyState.held = false;
					}
					if (multitouchEnabled) { initializeWasPressedId(keyState); }
					keyState.keyCode = keyCode;
					keyStateIndexByCode[keyStateIndex] = keyStateCount++;
				}
			}
			else {
				if (keyCode == 127) {
					if (keyRegion.hasKeyState) {
						keyState = keyRegion.keyState;
					}
					else if (create) {
						keyState = keyRegion.keyState;
						if (keyState == null) {
							keyState = new KeyState();
							keyRegion.keyState = keyState;
						}
						else {
							keyState.released = false;
							keyState.held = false;
						}
						if (multitouchEnabled) { initializeWasPressedId(keyState); }
						keyState.keyCode = keyCode;
						keyRegion.hasKeyState = true;
					}
				}
			}
		}
		return keyState;
	}
	
	/**
	 * Clears pointers 1..4 and credits pointer 0 with the current held flag, so a key held before
	 * multitouch was enabled counts as pressed by pointer 0.
	 */
	private static void initializeWasPressedId(KeyState keyState) {
		if (keyState.pressedByPointer == null) {
			keyState.pressedByPointer = new boolean[maxTouchPoints];
		}
		else {
			for (int i = 1; i < maxTouchPoints; i++) {
				keyState.pressedByPointer[i] = false;
			}
		}
		keyState.pressedByPointer[0] = keyState.held;
	}
	
	/**
	 * Swap-with-last removal keeps live states packed. Example: with live [A,B,C] and A removed,
	 * the count drops to 2, C moves to slot 0 with its index entry updated, A parks in slot 2 for
	 * reuse, and A's entry becomes -1.
	 */
	private static void removeKeyState(byte keyCode) {
		int keyStateIndex = getKeyIndexFromCode(keyCode);
		if (keyStateIndex >= 0 && keyStateIndex < keyStateIndexByCode.length) {
			int managerIndex = keyStateIndexByCode[keyStateIndex];
			if (managerIndex >= 0) {
				keyStateCount--;
				if (managerIndex < keyStateCount) {
					KeyState movingState = keyStates[managerIndex];
					KeyState lastState = keyStates[keyStateCount];
					keyStates[managerIndex] = lastState;
					keyStateIndexByCode[getKeyIndexFromCode(lastState.keyCode)] = managerIndex;
					keyStates[keyStateCount] = movingState;
				}
				keyStateIndexByCode[keyStateIndex] = -1;
			}
		}
	}
	
	// Maps key codes -64..63 (except 0) to indices 0..127, anything else to -1.
	private static int getKeyIndexFromCode(byte keyCode) {
		int keyStateIndex = -1;
		if (keyCode != 0 && keyCode < 64 && keyCode >= -64) {
			// Example: -1 maps to 64 and -64 to 127, so negative codes fill the upper half without
			// colliding with positive ones; 127 maps to -1.
			keyStateIndex = (keyCode < 0) ? (63 - keyCode) : keyCode;
		}
		return keyStateIndex;
	}
	
	/**
	 * Tests an event position against a key region and updates its pointer and key states.
	 */
	private static void testKeyRegion(int pointerId, int x, int y, boolean pressed, boolean dragged, PointerInputKeyRegion r, boolean checkInside) {
		if (pressed || checkInside) {
			if (r.enabled) {
				KeyState keyState = null;
				if (r.contains(x, y)) {
					if (checkInside) {
						// Type 1 regions count a pointer as down only after it has been dragged
						// into them while pressing; other types count any hit.
						if (r.type != 1 || r.pointerInside[pointerId] || (pressed && dragged)) {
							r.pointerDown[pointerId] = true;
						}
						// On release over a region whose key is still held, the region is
						// suppressed so it stays active for one more update while its pointer flag
						// is cleared.
						if (!pressed) {
							keyState = getKeyState(r, false);
							if (keyState != null && keyState.held) { // BUTTON STATE IS HELD
								r.suppressed = true;
								r.pointerDown[pointerId] = false;
							}
						}
					}
					if (r.type == 1) {
						// A dragging pointer marks itself inside. pointerInside is only cleared on
						// release, so later press events from this pointer keep pressing the key
						// even outside the bounds.
						if (pressed && dragged) { r.pointerInside[pointerId] = true; }
					}
					else {
						if (pressed) {
							if (r.type == 0) {
								keyState = getKeyState(r, true);
								if (keyState != null) { keyState.pressed = true; }
							}
							else {
								manageSwipeInput(pointerId, x, y, r, r.keyCode);
							}
						}
					}
				}
				
				if (r.type == 1) {
					if (pressed) {
						if (r.pointerInside[pointerId]) {
							if (keyState == null) {
								keyState = getKeyState(r, true);
							}
							if (keyState != null) { keyState.pressed = true; }
						}
					}
					else {
						if (multitouchEnabled) {
							// With multitouch, releasing the last pointer that was down inside
							// this region clears the other pointers' claims on the key, so
							// handleKeyReleasedLogic releases it.
							if (r.pointerInside[pointerId] && (r.pointerDown[pointerId] || r.suppressed) && !checkAnyTrue(r.pointerDown, r.pointerInside, pointerId)) {
								if (keyState == null) {
									keyState = getKeyState(r, true);
								}
								if (keyState != null) {
									for (int p = 0; p < maxTouchPoints; p++) {
										if (p != pointerId) {
											keyState.pressedByPointer[p] = false;
										}
									}
								}
								r.suppressed = true;
								r.pointerDown[pointerId] = false;
							}
						}
						r.pointerInside[pointerId] = false;
					}
				}
				else if (r.type == 2) {
					if (dragged && !pressed) {
						// An event flagged dragged but not pressed resets the swipe track, so the
						// next swipe event starts a new measurement instead of counting a jump.
						r.lastSwipePosition = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Returns whether any pointer other than ignoreOffsetId is set in pointerStates and, if given, also in ignoreOffsetStates.
	 */
	private static boolean checkAnyTrue(boolean[] pointerStates, boolean[] ignoreOffsetStates, int ignoreOffsetId) {
		boolean anyTrue = false;
		for (int p = 0; p < maxTouchPoints; p++) {
			if (p != ignoreOffsetId && pointerStates[p]) {
				if (ignoreOffsetStates == null || ignoreOffsetStates[p]) {
					anyTrue = true;
					break;
				}
			}
		}
		return anyTrue;
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @param keyRegion
	 * @param keyCode
	 */
	private static void manageSwipeInput(int pointerId, int x, int y, PointerInputKeyRegion keyRegion, byte keyCode) {
		int incrementCount;
		// Directions 0 and 1 measure y against height, with 0 counting toward lower y; others
		// measure x against width, with 2 counting toward lower x.
		if (keyRegion.direction == 0 || keyRegion.direction == 1) {
			incrementCount = updateSwipeData(y, keyRegion.height, keyRegion, (byte)0);
		}
		else {
			incrementCount = updateSwipeData(x, keyRegion.width, keyRegion, (byte)2);
		}
		
		JgCanvas canvas = JgCanvas.instance;
		if (canvas != null) {
			// Each counted step is sent as a full press and release of the region's key.
			for (int i = 0; i < incrementCount; i++) {
				canvas.keyPointerSetPressed(keyCode);
				canvas.keyPointerSetReleased(keyCode);
			}
		}
	}
	
	/**
	 * Returns how many whole steps the movement since the last event covers, where one full region
	 * length equals swipeUnits steps. Example: length 100, swipeUnits 10, offset 0, posDiff 25
	 * give carry 0, totalOffset 250, 2 steps and remainder 512, half a step kept. A next posDiff
	 * of 5 gives carry 5120, adding 5 position units, so totalOffset is 100: 1 step, remainder 0.
	 */
	private static int updateSwipeData(int position, int length, PointerInputKeyRegion region, byte swipeNorthEast) {
		long now = System.currentTimeMillis();
		int incrementCount;
		// Counts only when the previous swipe event was at most 50 ms ago; the fractional remainder carries over in swipeOffset (1/1024 units).
		if (region.swipeUnits > 0 && region.lastSwipePosition >= 0 && (now - region.lastSwipeTime) <= 50) {
			int posDiff;
			if (region.direction == swipeNorthEast) {
				posDiff = region.lastSwipePosition - position;
			}
			else {
				posDiff = position - region.lastSwipePosition;
			}
			// Only movement in the counted direction produces steps; which sign counts depends on
			// the direction chosen above.
			if (posDiff > 0) {
				int carry = Math.abs(region.swipeOffset) * length / region.swipeUnits;
				// carry converts the stored fraction back to position units in 1/1024 and rounds
				// it to the nearest unit before adding it to posDiff.
				int totalOffset = (posDiff + ((carry % 1024 >= 512 ? 1 : 0) + carry / 1024)) * region.swipeUnits;
				incrementCount = totalOffset / length;
				int remainder = totalOffset % length * 1024 / length;
				if (region.direction == swipeNorthEast) {
					// The sign of the stored fraction follows the direction, but it is read back
					// through Math.abs.
					region.swipeOffset = (short)-remainder;
				}
				else {
					region.swipeOffset = (short)remainder;
				}
			}
			else if (posDiff < 0) {
				// Moving backwards drops any carried fraction.
				region.swipeOffset = 0;
				incrementCount = 0;
			}
			else {
				incrementCount = 0;
			}
		}
		else {
			region.swipeOffset = 0;
			incrementCount = 0;
		}
		// Time and position are stored on every call, including the reset paths, so the next event
		// measures from here.
		region.lastSwipeTime = now;
		region.lastSwipePosition = position;
		return incrementCount;
	}

	/**
	 * Per-key state: pressed and released are one-event edges, held persists between them, and
	 * pressedByPointer records which pointers press the key while multitouch is on.
	 */
	static class KeyState {

		public byte keyCode;
		
		public boolean released;
		public boolean held;
		public boolean[] pressedByPointer;
		public boolean pressed;

	}
}
