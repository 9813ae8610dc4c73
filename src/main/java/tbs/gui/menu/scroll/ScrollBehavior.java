/*
 * Keeps a vertical scroll offset between minOffset and 0 and moves it each frame from touch input.
 * A drag starts when a touch begins inside the event region and follows the pointer's vertical
 * delta. On release with autoScroll it becomes a fling whose velocity decays over time.
 * setScrollTarget instead steps the offset at a fixed speed toward a target. init must run first,
 * since it sets the range and whether update does anything at all.
 */
package tbs.gui.menu.scroll;

import dante.GameCanvas;

import tbs.ext.math.TMath;

public class ScrollBehavior {
	public boolean dragging;
	public boolean animating;

	int scrollSpeed;
	public int contentHeight;
	public int offset;
	protected int[] eventRegion = new int[4];
	protected int contentViewHeight;
	protected int minOffset;
	protected boolean scrollable;
	protected int velocity;
	int targetOffset;
	int flingTimer;

	public ScrollBehavior() {
	}

	public void update(int deltaTime, boolean autoScroll) {
		if (this.scrollable) {
			int deltaY = 0;
			int eventX;
			int eventY;
			boolean triggeredAutoScroll;
			if (!this.dragging) {
				eventX = GameCanvas.instance.keyInputHandler.touchManager.getEventX();
				eventY = GameCanvas.instance.keyInputHandler.touchManager.getEventY();
				// A drag can only begin on the frame a touch starts, and only inside the event
				// region; a null region never drags.
				this.dragging = this.eventRegion != null && TMath.isPointWithinRectangle(this.eventRegion, eventX, eventY)
						&& GameCanvas.instance.keyInputHandler.touchManager.isScreenTyped();
			}
			if (this.dragging) {
				deltaY = GameCanvas.instance.keyInputHandler.touchManager.getEventDY();
			}
			if (this.dragging && GameCanvas.instance.keyInputHandler.touchManager.isScreenPressed()) {
				triggeredAutoScroll = true;
			} else {
				triggeredAutoScroll = false;
			}
			// While the finger is held with autoScroll on, the offset tracks the pointer and any
			// target animation is dropped.
			if (autoScroll && triggeredAutoScroll) {
				this.scroll(deltaY);
				this.animating = false;
			} else {
				if (this.animating) {
					if (triggeredAutoScroll) {
						this.velocity = 0;
					} else {
						this.velocity = this.scrollSpeed;
						// eventX is reused as the remaining distance; once that is within one step
						// the offset lands exactly, e.g. offset -10, target -12 and speed -3 give
						// distance 2, so it snaps to -12.
						eventX = this.animating ? this.offset - this.targetOffset : 0;
						if (this.animating && Math.abs(eventX) <= Math.abs(this.velocity)) {
							this.offset = this.targetOffset;
							this.velocity = 0;
							this.animating = false;
						} else {
							this.scroll(this.velocity);
						}
					}
				} else if (this.velocity != 0) {
					if (triggeredAutoScroll) {
						this.velocity = 0;
					} else {
						this.scroll(this.velocity);
						this.flingTimer += deltaTime;
						// Decay is 20/1024 per millisecond, applied once it reaches 1: with 60 ms
						// frames, 1200 >> 10 is 1, so a velocity of 8 drops to 7.
						eventY = this.flingTimer * 20 >> 10;
						if (eventY > 0) {
							this.flingTimer = 0;
							if (this.velocity > 0) {
								this.velocity = (short) Math.max(0, this.velocity - eventY);
							} else {
								this.velocity = (short) Math.min(0, eventY + this.velocity);
							}
						}
					}
				}
			}
			if (GameCanvas.instance.keyInputHandler.touchManager.isScreenReleased() && this.dragging) {
				this.dragging = false;
				if (autoScroll) {
					// The last frame's pointer delta becomes the fling velocity.
					this.velocity = deltaY;
				}
			}
		}
	}

	public void setScrollTarget(int targetOffset, int scrollSpeed) {
		this.animating = true;
		this.scrollSpeed = (targetOffset > this.offset ? 1 : -1) * Math.abs(scrollSpeed);
		this.targetOffset = targetOffset;
		this.velocity = this.scrollSpeed;
	}

	public void scroll(int deltaY) {
		if (deltaY != 0) {
			// Clamping to either end also zeroes velocity below, which stops flings and animations
			// there.
			this.offset = Math.min(0, Math.max(this.minOffset, this.offset + deltaY));
		}
		if (this.offset == 0 || this.offset == this.minOffset) {
			this.velocity = 0;
		}
	}

	public void setEventRegion(int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
		this.eventRegion[0] = boundsX;
		this.eventRegion[1] = boundsY;
		this.eventRegion[2] = boundsWidth;
		this.eventRegion[3] = boundsHeight;
	}

	public void setEventRegion(int[] eventBounds) {
		int idx = this.eventRegion.length;
		for (int i = 0; i < idx; ++i) {
			this.eventRegion[i] = eventBounds[i];
		}
	}

	public void setContentHeight(int height) {
		this.contentHeight = height;
	}

	public void setContentViewHeight(int height) {
		this.contentViewHeight = height;
	}

	public void init(int contentHeight, int contentViewHeight, int[] eventBounds) {
		this.setContentHeight(contentHeight);
		this.setContentViewHeight(contentViewHeight);
		if (eventBounds != null) {
			this.setEventRegion(eventBounds);
		}

		// Example: content 500 and view 200 give minOffset -300; content that fits gives 0 and
		// disables scrolling.
		this.minOffset = Math.min(0, contentViewHeight - contentHeight);
		this.offset = 0;
		this.scrollable = this.minOffset < 0;
		this.animating = false;
		this.dragging = false;
		this.velocity = 0;
	}
}
