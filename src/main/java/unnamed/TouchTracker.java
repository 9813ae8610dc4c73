/*
 * Turns queued touch events into per-frame state: activate switches the TouchEventQueue on or off
 * and resets everything, and update, once per frame, drains the queue, keeps the last position and
 * gesture type, flags double taps and hit-tests key cells into byte sets. hitKeys holds this
 * frame's hits, prevHits last frame's, newHits those just entered, and dragHits, doubleHits and
 * doubleCurrent those seen while dragging or double tapping. MotionState reads the position, delta
 * and flags through the getters.
 */
package unnamed;

public class TouchTracker {
  private boolean pressed;
  private boolean holding;
  private boolean firstFrame;
  private boolean wasDoubleTap;
  private boolean doubleTap;
  private boolean moved;
  private byte gesture;
  private byte prevGesture;


  private boolean scrollEnabled;

  public boolean ready = false;
  private ByteList hitKeys = new ByteList();
  private ByteList newHits = new ByteList();
  private ByteList doubleHits = new ByteList();
  private ByteList doubleCurrent = new ByteList();
  private ByteList prevHits = new ByteList();
  private ByteList dragHits = new ByteList();
  public boolean active = false;

  private int touchX = 0;
  private int touchY = 0;
  private int prevX = 0;
  private int prevY = 0;
  private KeyCellRow[] regions;
  private int regionCount = 0;

  public TouchTracker() {
    this.regions = new KeyCellRow[16];
  }

  public boolean activate(boolean state, boolean touchpadActive) {
    boolean useTouch = TouchEventQueue.setEnabled(state);
    // Scrolling counts as on only when the queue accepts it and it was asked for. prevHits and
    // dragHits are left as they are.
    scrollEnabled = TouchEventQueue.setActive(touchpadActive) && touchpadActive;
    if (state) {
      this.active = true;
      this.firstFrame = true;
      this.wasDoubleTap = false;
      this.moved = false;
    } else {
      this.active = false;
    }
    hitKeys.clear();
    newHits.clear();
    doubleHits.clear();
    this.touchX = 0;
    this.touchY = 0;
    this.prevX = 0;
    this.prevY = 0;
    this.gesture = 0;
    this.prevGesture = 0;
    return useTouch;
  }

  public int deltaY() {
    return touchY - prevY;
  }

  public int getY() {
    return touchY;
  }

  public int getX() {
    return touchX;
  }

  public boolean isGesturing() {
    return this.gesture != 0;
  }

  public boolean isDragging() {
    return this.gesture != 0 && moved;
  }

  public boolean isTapped() {
    return doubleTap;
  }

  public byte regionOf(int left, int top, int width, int height) {
    int halfDepth = height >> 1;
    int dX = touchX - left;
    int dY = touchY - top;
    int dx = dX - (width >> 1);
    int dy = dY - halfDepth;
    // Splits the rectangle along its diagonals around the centre, with y growing downward: 0 left,
    // 1 right, 2 below, 3 above. In a 100 by 100 box at 0,0, a touch at (10, 50) gives dx -40, dy
    // 0 and so 0.
    return (dy > dx ? (dy < -dx ? (byte) 0 : (byte) 2) : (dy < -dx ? (byte) 3 : (byte) 1));
  }
  
  public void update() {
    if (this.active) {
      this.pressed = false;
      this.holding = true;
      this.doubleTap = false;
      this.moved = false;
      if (this.wasDoubleTap) {
        this.wasDoubleTap = false;
        firstFrame = true;
      }
      // Drains the queue: a first poll that finds nothing ends the loop with no press, otherwise
      // polling continues until it returns false, and each event updates the gesture, setting
      // doubleTap when type 3 follows a nonzero type.
      while (this.holding) {
        if (this.pressed) {
          this.holding = TouchEventQueue.pollEvent();
        } else {
          boolean touchEvent = TouchEventQueue.pollEvent();
          this.pressed = touchEvent;
          this.holding = this.pressed;
        }
        if (this.holding && this.pressed) {
          prevGesture = gesture;
          gesture = TouchEventQueue.getLastType();
          if (gesture == 3 && prevGesture != 0) {
            this.doubleTap = true;
          }
        }
      }
      if (this.pressed) {
        prevX = touchX;
        prevY = touchY;
        touchX = TouchEventQueue.getLastX();
        touchY = TouchEventQueue.getLastY();
        // On the first pressed frame the previous point equals the current one, so deltaY starts
        // at 0, and moved is set, which is the only place isDragging can become true.
        if (this.firstFrame) {
          this.prevX = touchX;
          this.prevY = touchY;
          this.firstFrame = false;
          this.moved = true;
        }
        this.wasDoubleTap = doubleTap;
      } else {
        // With no event this frame the point stays put, so deltaY reads 0.
        prevX = touchX;
        prevY = touchY;
        if (this.firstFrame) {
          gesture = 0;
          prevGesture = 0;
        }
      }
      prevHits.clear();
      doubleHits.clear();
      doubleCurrent.clear();

      if (!hitKeys.isEmpty()) {
        prevHits.addAll(hitKeys);
        hitKeys.clear();
      }
      if (!newHits.isEmpty()) {
        newHits.clear();
      }

      // Hit-testing runs only for gesture types 1 and 2 or on a double tap.
      if (this.gesture == 2 || this.gesture == 1 || this.doubleTap) {
        for (int i = 0; i < regionCount; i++) {
          KeyCellRow row = regions[i];
          int count = row.size();
          for (int j = 0; j < count; j++) {
            KeyCell cell = row.cellAt(j);
            byte keyCode = cell.key;
            if (cell.hitTest(this.touchX, this.touchY)) {
              this.hitKeys.add(keyCode);
              if (!this.prevHits.contains(keyCode)) {
                this.newHits.add(keyCode);
                if (this.isDragging() && !this.dragHits.contains(keyCode)) {
                  this.dragHits.add(keyCode);
                }
              }
              if (this.doubleTap) {
                if (!this.doubleHits.contains(keyCode) && (this.prevHits.contains(keyCode) || this.hitKeys.contains(keyCode))) {
                  this.doubleHits.add(keyCode);
                }
                if (!this.doubleCurrent.contains(keyCode) && this.dragHits.contains(keyCode))  {
                  this.doubleCurrent.add(keyCode);
                }
              }
            }
          }
        }
      }
      if (!this.dragHits.isEmpty() && doubleTap) {
        this.dragHits.clear();
      }
    }
  }

}
