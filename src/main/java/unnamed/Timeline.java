package unnamed;

/**
 * Phases are 0 before, 1 during and 2 after the current cycle; a repeatCount of -1 repeats
 * forever, and a duration of -1 (a group holding an endless timeline) never ends.
 */
public abstract class Timeline {

	// Repeat settings, current time and duration
	private int repeatCount, repeatDelay, time, duration;

	private final Easing easing;
	
	private final int startTime;
	
	public Timeline(int duration) {
		this(duration, null, 0);
	}
	
	public Timeline(int duration, Easing easing, int startTime) {
		this.duration = duration;
		this.easing = easing;
		this.startTime = startTime;
		// Defaults to a single run with no delay.
		setRepeat(1, 0);
	}
	
	/* Find the local time within the cycle */
	private final int localTime(int time) {
		// Find where we are after the start of the Timeline
		int localTime = time - startTime;
		// Before the start, or with a single run, local time is just the offset from startTime.
		if (localTime > 0 && repeatCount != 1) {
			// Check if animation repeats forever
			if (repeatCount == -1) {
				// Get our local time within the total duration
				localTime %= duration + repeatDelay;
			} else {
				// Moment animation ends
				int endTime = getEndTime() - startTime;
				// Check if we are past the ending time
				if (localTime >= endTime) {
					// Return the super local time
					localTime -= (endTime - duration);
				} else {
					// Get our "local time"
					localTime %= duration + repeatDelay;
				}
			}
		}
		return localTime;
		
	}
	
	/* Find the start of the given cycle */
	private final int startOfCycle(int cycle) {
		// A negative cycle maps to absolute time 0, not to startTime.
		return cycle < 0 ? 0 : startTime + (duration + repeatDelay) * cycle;
	}
	
	/* Find the local time in this cycle for the current time */
	private final int currentLocalTime() {
		return localTime(time);
	}
	
	/* Set the time, returns true if our value changed */
	private final boolean setTime(int time) {
		int lastValue, curValue;
		// A timeline whose time is still 0 or less counts as phase 0 before the move.
		lastValue = this.time <= 0 ? 0 : getCurrentPhase();
		this.time = time;
		curValue = getCurrentPhase();
		if (curValue == 1) {
			// Get the current local time
			int curTime = currentLocalTime();
			// Apply easng
			onUpdate(easing != null ? easing.ease(curTime, duration) : curTime);
			return true;
		} else if ((curValue == 2 && lastValue != 2) || (curValue == 0 && lastValue == 1)) {
			// Animation ended
			onUpdate(duration);
			return true;
		} else {
			// Staying before or after the cycle, or moving from after back to before, reports
			// nothing.
			return false;
		}
	}
	
	/* Setup the number of times to repeat this animation and the delay before it repeats */
	public final void setRepeat(int count, int delay) {
		// Do we need to repeat it?
		if (duration == 0 && count != 1 && delay == 0) {
			// Zero duration with zero delay would make localTime divide by zero, so such a
			// timeline is forced to one run and the delay is left unchanged.
			repeatCount = 1;
		} else {
			repeatCount = count;
			repeatDelay = delay;
		}
	}
	
	public boolean advance(int delta) {
		return advanceBy(delta, false);
	}
	
	final int cycleIndex(int time) {
		int cycle, t;
		// Subtract the start time from the current time
		t = time - startTime;
		if (t < 0) {
			cycle = -1;
		} else if (duration + repeatDelay <= 0) {
			cycle = 0;
		} else {
			// Example: start 0, duration 100, delay 20, time 250 gives cycle 2; finite repeats
			// clamp to the last cycle.
			cycle = t / (duration + repeatDelay);
			// Go to the last index if the number of cycles has expired
			if (repeatCount != -1) cycle = Math.min(repeatCount - 1, cycle);
		}
		return cycle;
	}
	
	/* Phase of the given time: 0 before, 1 during, 2 after the cycle */
	final int phase(int time) {
		int t = localTime(time);
		return t < 0 ? 0 : t < duration || duration == -1 ? 1 : 2;
	}
	
	/* Triggered when the value of this animation or timeline changes */
	protected abstract void onUpdate(int time);
	
	/* Returns the time at which this animation will end */
	public final int getEndTime() {
		// Example: start 0, duration 100, delay 20, 3 repeats ends at 300 + 40 = 340.
		return repeatCount == -1 || duration == -1 ? -1 : startTime + (duration * repeatCount) + (repeatDelay * (repeatCount - 1));
	}
	
	public final int getTime() {
		return time;
	}
	
	final int getCurrentPhase() {
		return phase(time);
	}
	
	public final int getDuration() {
		return duration;
	}
	
	/**
	 * Moving forward across cycles lands on each cycle start in turn, so every passed cycle
	 * reports its end before the final time is set; moving backward or within one cycle sets the
	 * time directly.
	 */
	boolean advanceBy(int delta, boolean inverted) {
		int newTime, dur, start, end;
		newTime = time + delta;
		// dur holds the cycle index at the current time, not a duration.
		dur = cycleIndex(time);
		end = cycleIndex(newTime);
		// Are we advancing into another cycle?
		if (dur == end || delta <= 0) {
			// Inverted moves always notify, falling back to the end value when setTime reports no
			// change.
			boolean updated;
			// No
			// Are we supposed to notify the listener?
			if (inverted) {
				// Yes, set the value
				if (!setTime(newTime)) onUpdate(duration);
				// Invert always triggers an onUpdate()
				updated = true;
			} else {
				// No, Set the values stopping on any callback triggers
				updated = setTime(newTime);
			}
			return updated;
		} else {
			// Step through each cycle
			for (start = dur; start < end; start++) {
				// Trigger an update at the end if setting the time did not
				if (!setTime(startOfCycle(start + 1))) onUpdate(duration);
			}
			// Set the actual time
			if (time != newTime) setTime(newTime);
			// Something updated?
			return true;
		}
	}
	
	public final boolean isFinished() {
		// Infinite timelines, and groups holding one, never finish.
		return repeatCount == -1 || duration == -1 ? false : time >= getEndTime();
	}
	
	final void setDuration(int value) {
		this.duration = value;
	}

}
