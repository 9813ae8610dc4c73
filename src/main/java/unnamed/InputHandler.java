/*
 * Reads key state from the GameCanvas and owns two optional trackers, a KeySequence of recently
 * held keys and a TouchTracker for touch gestures. update must run once per frame: it swaps the
 * canvas key buffers before the sequence reads key state, then advances the sequence only while
 * enabled and initialised, and the gestures only once created and active. createGestures has to
 * precede resetGestures, which dereferences the tracker.
 */
package unnamed;

public class InputHandler {

  GameCanvas keys;
  public TouchTracker gestures;

  boolean sequenceEnabled;
  KeySequence sequence;

  public InputHandler(GameCanvas canvas) {
    this.keys = canvas;
  }

  public void setSequenceEnabled(boolean active) {
    this.sequenceEnabled = active;
  }

  public void initSequence(byte[][] sequenceKeys, int maxLength) {
    this.sequence = new KeySequence(this, sequenceKeys, maxLength);
  }

  public boolean isPressed(byte key) {
    return this.keys.isKeyHeld(key);
  }

  public boolean wasPressed(byte key) {
    return this.keys.isKeyPressed(key);
  }

  public void resetGestures(boolean state, boolean touchpadActive) {
    this.gestures.activate(state, touchpadActive);
  }

  public boolean isHeld(byte key) {
    return this.keys.isKeyReleased(key);
  }

  /**
   * Stops at the first held key.
   */
  public boolean anyPressed(byte[] keys) {
    int max = keys.length;
    boolean anyPressed = false;
    for (int i = 0; keys != null && !anyPressed && i < max; anyPressed |= this.keys.isKeyHeld(keys[i]),i++) {

    }
    return anyPressed;
  }

  public boolean anyWasPressed(byte[] candidates) {
    int idx = 0;
    int max = candidates.length;
    boolean anyPressed = false;
    for (; candidates != null && !anyPressed && idx < max; anyPressed |= keys.isKeyPressed(candidates[idx]), idx++) {

    }
    return anyPressed;
  }

  public boolean anyWasPressedLoop(byte[] candidates) {
    int idx = 0;
    int max = candidates.length;
    boolean anyPressed = false;
    for (; !anyPressed && candidates != null && idx < max; anyPressed = this.wasPressed(candidates[idx]), idx++) {

    }
    return anyPressed;
  }

  /**
   * True when the newest key in the sequence equals any entry of seq; false while the sequence is
   * disabled or not initialised.
   */
  public boolean sequenceEndsWith(byte[] seq) {
    boolean match = false;
    if (this.sequenceEnabled && sequence != null) {
      byte last = sequence.latest();
      int size = seq.length;
      for (int i = 0; !match && i < size; i++) {
        match |= last == seq[i];
      }
    }
    return match;
  }

  public void createGestures() {
    this.gestures = new TouchTracker();
  }

  public void update(int increment) {
    this.keys.swapKeyBuffers();
    if (sequenceEnabled && sequence != null) {
      sequence.update();
    }
    if (this.gestures != null && this.gestures.active) {
      this.gestures.update();
    }
  }

}
