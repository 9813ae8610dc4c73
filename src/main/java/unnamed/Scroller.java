/*
 * Moves offset linearly in time from a start toward a target. With start 0, target -100 and speed
 * 0.5, speed becomes -0.5 and after 200 ms offset reaches -100 and moving ends; offset may pass
 * the target by part of a step.
 */
package unnamed;

public class Scroller extends MotionState {
  float speed;
  int elapsed;
  int startOffset;

  public Scroller() {
    this.bounds = null;
  }

  public void resetTo(int size, int extent) {
    super.setup(size, extent, null);
  }

  public void startScroll(int target, float speed, int currentOffset) {
    this.elapsed = 0;
    this.moving = true;
    this.target = target;
    // The direction compares target with currentOffset, as the end test does.
    this.speed = (target >= currentOffset ? 1 : -1) * speed;
    this.startOffset = currentOffset;
  }

  public void update(int increment) {
    if (this.moving) {
      this.elapsed += increment;
      this.offset = (int)(this.elapsed * this.speed) + this.startOffset;
      if ((this.startOffset <= target && this.offset >= target) || ((this.startOffset > target && this.offset <= target))) {
        this.moving = false;
      }
    }
  }

}
