package unnamed;

public class Tween extends Timeline implements Advanceable {

	private int value;
	private final int from, to;
	
	public Tween(int from, int to, int duration) {
		this(from, to, duration, null, 0);
	}
	
	public Tween(int from, int to, int duration, Easing easing, int startTime) {
		super(duration, easing, startTime);
		this.from = from;
		this.to = to;
	}
	
	/**
	 * Example: from 10 to 30 over 200 at time 50 gives 10 + 20 * 50 / 200 = 15; zero duration
	 * jumps straight to from or to.
	 */
	protected void onUpdate(int time) {
		// Is this a tween without duration?
		if (getDuration() == 0) {
			// Outside set the equivalent value
			if (time < 0) {
				value = from;
			} else {
				value = to;
			}
		} else {
			// Interpolate the values
			value = from + FixedMath.scale(to - from, time, getDuration());
		}
	}

	public final int getValue() {
		return value;
	}
	
}
