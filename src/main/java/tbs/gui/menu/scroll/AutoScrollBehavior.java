/*
 * Moves a scroll offset linearly over time from a given start toward a target; the constructor
 * nulls the event region, so the inherited touch drag never starts.
 */
package tbs.gui.menu.scroll;

public class AutoScrollBehavior extends ScrollBehavior {
	float speedFactor;
	int travelled;
	int startOffset;

	public AutoScrollBehavior() {
		this.eventRegion = null;
	}

	public void update(int deltaTime) {
		if (this.animating) {
			this.travelled += deltaTime;
			// Example: start 0, target -100, speed 0.5 gives a factor of -0.5; after 200 ms have
			// been travelled the offset reaches -100 and the animation stops.
			this.offset = (int) (this.travelled * this.speedFactor) + this.startOffset;
			if ((this.startOffset <= this.targetOffset && this.offset >= this.targetOffset)
					|| (this.startOffset > this.targetOffset && this.offset <= this.targetOffset)) {
				this.animating = false;
			}
		}
	}

	public void setAutoScrollTarget(int targetOffset, float speedFactor, int startOffset) {
		this.travelled = 0;
		this.animating = true;
		this.targetOffset = targetOffset;
		// The direction comes from the startOffset argument, not from the current offset.
		this.speedFactor = (targetOffset >= startOffset ? 1 : -1) * speedFactor;
		this.startOffset = startOffset;
	}

	public void init(int contentHeight, int contentViewHeight) {
		super.init(contentHeight, contentViewHeight, null);
	}
}
