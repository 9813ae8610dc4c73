/*
 * Keeps a list of PointerKeyRegion objects and passes pointer events to them, so that touches
 * inside a region press and release its key code. Each batch of events is meant to start with one
 * updateStatesBeforeEvents call, followed by processEvent for each event, and only enabled regions
 * receive events. Adding a region first removes every region with the same key code.
 */
package jg.input;

import jg.util.ArrayList;

public class PointerKeyManager {
	public static boolean DEBUG = false;
	private static final int[] DEBUG_COLORS = new int[] { 0xff0000, 0xff00, 0xff, 0xff00ff, 0xffff00, 0xffff, 0xf0a060, 0x60a0f0 };

	private final ArrayList/*<PointerKeyRegion>*/ regions = new ArrayList(16);

	public PointerKeyManager() {

	}

	public boolean add(PointerKeyRegion region) {
		remove(region.keyCode);

		boolean added = false;
		if (this.regions.indexOf(region) == -1) {
			this.regions.add(region);
			region.resetStates();
			added = true;
		}

		return added;
	}

	public boolean remove(PointerKeyRegion region) {
		boolean removed = this.regions.remove(region);
		if (removed) {
			region.resetStates();
		}
		return removed;
	}

	public int remove(byte keyCode) {
		int removeCount = 0;
		// A key code of 0 clears every region at once and returns 0, without calling resetStates
		// on the removed regions.
		if (keyCode == 0) {
			this.regions.clear();
		} else {
			int i = 0;
			int n = this.regions.size();
			while (i < n) {
				PointerKeyRegion keyRegion = (PointerKeyRegion) this.regions.get(i);
				if (keyRegion.keyCode == keyCode) {
					this.regions.remove(i);
					keyRegion.resetStates();
					removeCount++;
					// Shrinking n and stepping i back keeps the scan on the element that shifted
					// into slot i.
					n--;
					i--;
				}

				i++;
			}
		}
		return removeCount;
	}

	public void resetStates() {
		for (int i = 0, n = this.regions.size(); i < n; i++) {
			PointerKeyRegion keyRegion = (PointerKeyRegion) this.regions.get(i);
			keyRegion.resetStates();
		}
	}

	public void updateStatesBeforeEvents() {
		for (int i = 0, n = this.regions.size(); i < n; i++) {
			PointerKeyRegion keyRegion = (PointerKeyRegion) this.regions.get(i);
			keyRegion.updateStatesBeforeEvents();
		}
	}

	public void processEvent(PointerEvent pointerEvent) {
		for (int i = 0, n = this.regions.size(); i < n; i++) {
			PointerKeyRegion keyRegion = (PointerKeyRegion) this.regions.get(i);
			if (keyRegion.enabled) {
				keyRegion.processEvent(pointerEvent);
			}
		}
	}
}
