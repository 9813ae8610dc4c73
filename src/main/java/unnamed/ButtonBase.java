package unnamed;

public abstract class ButtonBase extends BaseSprite2 {

  private boolean pressStarted;

  private boolean touched;

  private Runnable onClick;

  private boolean pressed;

  private byte pointerId = -1;
  
  boolean manual = false;

  // Set the button state manually
  public void setState(boolean pressed) {
    // Once set, manual is never cleared here, so pressIfAuto and releaseIfAuto stay silent from
    // then on.
    manual = true;
    if (pressed) {
      onPress();
    } else {
      onRelease();
    }
  }

  public void handleInput(PointerInputEvent event) {
    // Only a first press records pointerId; further presses pass to super unchanged.
    if (event.isPressed() && !pressed) {
      this.pressed = true;
      this.pressStarted = true;
      this.touched = true;
      this.pointerId = event.pointerId;
      pressIfAuto();
    } else if ((event.isDragged() || (event.isReleased() && pressed)) && (!pressed || event.pointerId == pointerId)) {
      touched = true;
    }
    super.handleInput(event);
  }

  public void setOnClick(Runnable runnable) {
    this.onClick = runnable;
  }

  public abstract void onPress();

  public abstract void onRelease();

  public boolean contains(int targetX, int targetY) {
    // During a gesture the button keeps claiming hits even when the pointer leaves its bounds.
    return touched || super.contains(targetX, targetY);
  }
  
  // if not manually pressed
  
  public void pressIfAuto() {
    if (!manual) {
      onPress();
    }
  }
  
  // if not manually released
  
  public void releaseIfAuto() {
    if (!manual) {
      onRelease();
    }
  }

  public void update(int delta) {
    super.update(delta);
    if (pressed && InputState.isReleased(pointerId)) {
      pressed = false;
      if (pressStarted) {
        pressStarted = false;
        // Force a release if not manually released
        releaseIfAuto();
      }
      // onClick fires only if input touched the button this frame and it is enabled.
      if (touched && enabled.get() && onClick != null) {
        onClick.run();
      }
    } else if (pressed && InputState.isDragged(pointerId)) {
      if (touched && enabled.get()) {
        if (!pressStarted) {
          // Force a press if not manually pressed
          pressIfAuto();
          pressStarted = true;
        }
      } else if (pressStarted && !touched) {
        // Release if not manually released
        releaseIfAuto();
        pressStarted = false;
      }
    }
    // touched lasts one frame, so input must set it again before the next update.
    touched = false;
  }

}
