/*
 * Tracks a one-axis scroll offset kept between minOffset and 0, moved by touch drags, by flings
 * toward a target and by decaying inertia. setup fixes the range and clears motion; step, called
 * once per frame, reads the shared gesture tracker and picks one of those three modes. Callers
 * such as ItemWheel read its public fields directly.
 */
package unnamed;

public class MotionState {
  public boolean moving;
  int target;

  int distance;

  public boolean pressed;

  protected boolean scrollable;
  protected int velocity;
  int idleTime;

  protected int minOffset;
  public int offset;

  public int viewSize;
  protected int extent;
  protected int[] bounds = new int[4];

  public MotionState() {

  }

  public void fling(int target, int force) {
    this.moving = true;
    // The sign points from offset toward target while the size comes from force alone; step moves
    // by this amount until the remaining gap is no more than one step, then snaps.
    this.distance = (target > this.offset ? 1 : -1) * Math.abs(force);
    this.target = target;
    this.velocity = this.distance;
  }

  public void moveBy(int dY) {
    if (dY != 0) {
      // With minOffset -100, offset -95 and dY -10 the result is -100 and velocity drops to 0.
      this.offset = Math.min(0, Math.max(this.minOffset, this.offset + dY));
    }
    if ((this.offset == 0) || (this.offset == this.minOffset)) {
      this.velocity = 0;
    }
  }

  public void setViewSize(int viewSize) {
    this.viewSize = viewSize;
  }

  public void setExtent(int extent) {
    this.extent = extent;
  }


  public void setup(int viewSize, int extent, int[] bounds) {
    this.setViewSize(viewSize);
    this.setExtent(extent);
    if (bounds != null) {
      copyBounds(bounds);
    }
    // For viewSize 300 and extent 120 the minimum is -180; content that fits gives 0 and turns
    // scrolling off.
    this.minOffset = Math.min(0, extent - viewSize);
    this.offset = 0;
    this.scrollable = this.minOffset < 0;
    this.moving = false;
    this.pressed = false;
    this.velocity = 0;
  }

  public void copyBounds(int[] bounds) {
    int numBounds = this.bounds.length;
    for (int i = 0; i < numBounds; i++) {
      this.bounds[i] = bounds[i];
    }
  }

  public void step(int increment, boolean horizontal) {
    //handle the drags on the window
    if (scrollable) {
      if (!pressed) {
        // A press latches only on a drag that starts inside bounds and stays until a tap is
        // reported.
        pressed = bounds != null && Geometry.inRect(bounds, Game.activeInstance.ticker.gestures.getX(), Game.activeInstance.ticker.gestures.getY()) && Game.activeInstance.ticker.gestures.isDragging();
      }
      int dY = (pressed ? Game.activeInstance.ticker.gestures.deltaY() : 0);
      boolean dragging = pressed && Game.activeInstance.ticker.gestures.isGesturing();
      if (horizontal && dragging) {
       moveBy(dY);
       moving = false; // stop any movement by grid
      } else {
        if (moving) {
          if (dragging) { // stop at any drag point
            this.velocity = 0;
          } else {
            this.velocity = this.distance;
            int remaining = (moving ? (this.offset - this.target) : 0);
            if (moving && Math.abs(remaining) <= Math.abs(this.velocity)) {
              this.offset = this.target;
              this.velocity = 0;
              moving = false;
            } else {
              this.moveBy(this.velocity);
            }
          }
        } else {
          if (this.velocity != 0) {
            if (dragging) {
              this.velocity = 0;
            } else {
              this.moveBy(this.velocity);

              this.idleTime += increment;
              // Inertia loses one unit per roughly 52 ms: at 30 ms a frame, idleTime 30 gives 600
              // >> 10 = 0, the next frame 60 gives 1, the velocity shrinks by 1 and the timer
              // restarts.
              int decel = this.idleTime * 20 >> 10;
              if (decel > 0) {
                this.idleTime = 0;
                //sign-neutral velocity decay
                if (velocity > 0) {
                  this.velocity = (short) Math.max(0, velocity - decel);
                } else {
                  this.velocity = (short) Math.min(0, decel + velocity);
                }
              }
            }
          }
        }
      }
      if (Game.activeInstance.ticker.gestures.isTapped() && pressed) {
        pressed = false;
        if (horizontal) {
          this.velocity = dY;
        }
      }
    }
  }

  public void setBounds(int left, int top, int width, int height) {
    this.bounds[0] = left;
    this.bounds[1] = top;
    this.bounds[2] = width;
    this.bounds[3] = height;
  }

}
