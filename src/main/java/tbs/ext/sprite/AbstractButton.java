package tbs.ext.sprite;

import tbs.ext.Input;
import tbs.ext.input.PointerInputEvent;

/**
 * Follows one pointer from press to release. A click fires on release only if this sprite received
 * an event for it since the last update.
 */
public abstract class AbstractButton extends Sprite {

  private boolean buttonDown;
  private boolean touched;
  private Runnable clickAction;
  private boolean pressed;
  private byte pointerId = -1;

  /**
   * Flag indicates that no hilighting is done reagdless touch events.
   */
  boolean locked = false;

  public void update(int delta) {
    super.update(delta);
    // Release and drag are polled through Input with the pointer latched at press time.
    if (pressed && Input.isPointerReleased(pointerId)) {
      pressed = false;

      // this pointer already released and touch location is now reset
      // finalize any non-touch states
      if (buttonDown) {
        buttonDown = false;
        doReleaseButton();
      }
      // touched is true only if this sprite got the release event, meaning the pointer ended over
      // it.
      if (touched && enabled.get() && clickAction != null) {
        clickAction.run();
      }
    } else if (pressed && Input.isPointerDragged(pointerId)) {
      if (touched && enabled.get()) {
        if (!buttonDown) {
          doPressButton();
          buttonDown = true;
        }
      } else {
        // The touch moved and thus became untouched. Reset the graphics to untouched state,
        // but don't broadcast to listeners.
        if (buttonDown && !touched) {
          doReleaseButton();
          buttonDown = false;
        }
      }
    }
    // Cleared every frame, so touched reflects only events delivered since the last update.
    touched = false;
  }

  public void doPressButton() {
    if (!locked) {
      pressButton();
    }
  }

  public void doReleaseButton() {
    if (!locked) {
      releaseButton();
    }
  }

  public boolean contains(int px, int py) {
    // While touched is set, any point counts as inside.
    return touched || super.contains(px, py);
  }

  public void inputEvent(PointerInputEvent e) {
    // Only the first press is latched. Further presses are ignored until that pointer is released.
    if (e.isPressed() && !pressed) {
      pressed = true;
      buttonDown = true;
      touched = true;
      pointerId = e.id;
      doPressButton();
    } else if ((e.isDragged() || (e.isReleased() && pressed)) && (!pressed || e.id == pointerId)) {
      touched = true;
    }
    super.inputEvent(e);
  }

  public void onClick(Runnable action) {
    this.clickAction = action;
  }

  /**
   * Locks this button, thus preventing its behavior.
   *
   * @param hilight <code>true</code> if button must be active and hilighted, <code>false</code>
   *                if button must be inactive.
   */
  public void lock(boolean hilight) {
    // Sets the visuals directly, because doPressButton and doReleaseButton now skip them.
    this.locked = true;
    if (hilight) {
      pressButton();
    } else {
      releaseButton();
    }
  }

  public abstract void pressButton();

  public abstract void releaseButton();

}
