/*
 * Animated sprite that can be drawn rotated about a pivot and that advances at most once per flip
 * of EffectGame.frameFlip. Its ImageRef names the tile array, sprite data and frame; reset
 * resolves it through ResourceCache and restarts the animation, while rewind restarts the current
 * frame id. Camera reads its pivot, rotation and active flag to test visibility, and
 * ParticleEmitter pools instances.
 */
package unnamed;

public class Effect extends AnimatedSprite {
  public int duration;
  public int interval;
  public int pivotX;
  public int pivotY;
  private int elapsed2;
  public boolean active;
  public float rotation;
  private boolean lastFlag = true;
  static int[] scratchPos = new int[5];
  /**
   * Stored by setFrame(ImageRef) and resolved only by reset; setting it does not change the
   * displayed data.
   */
  ImageRef frame;

  public Effect() {
  }

  public Effect(int animIndex, int setIndex, int sequenceIndex, int durationArg, int intervalArg) {
    this.frame = new ImageRef(animIndex, setIndex, sequenceIndex);
    this.duration = durationArg;
    this.interval = intervalArg;
  }

  public Effect(SpriteData sprite, int sequenceIndex) {
    this();
    setData(sprite);
    setFrame(sequenceIndex);
  }

  public Effect(ImageRef frameArg) {
    this(frameArg, null);
  }

  /**
   * The pivot is pick point 0 of the named frame, read through the shared static scratchPos
   * buffer.
   */
  public Effect(ImageRef frameArg, ImageRef pivotFrame) {
    this();
    setFrame(frameArg);
    if (pivotFrame != null) {
      SpriteData data = ResourceCache.getSprite(pivotFrame.setIndex);
      data.setPieces(ResourceCache.getTileArray(pivotFrame.animIndex));
      data.getFrame(pivotFrame.sequenceIndex).pick(0, scratchPos);
      pivotX = scratchPos[0];
      pivotY = scratchPos[1];
    }
  }

  public void setActive(boolean value) {
    active = value;
  }

  public void setPivot(int x, int y) {
    pivotX = x;
    pivotY = y;
  }

  public void reset() {
    super.setX(0);
    super.setY(0);
    SpriteData data = ResourceCache.getSprite(frame.setIndex);
    data.setPieces(ResourceCache.getTileArray(frame.animIndex));
    setData(data);
    super.setFrame(frame.sequenceIndex);
    super.advance(0);
  }

  public void setFrame(ImageRef frameArg) {
    frame = frameArg;
  }

  public void draw(Painter g, int offsetX, int offsetY) {
    if (active) {
      // Active effects are drawn between a drawScaled call that carries the pivot and rotation and
      // a clearScreen call on the same instance.
      Game.activeInstance.drawScaled(g, pivotX + offsetX, pivotY + offsetY, rotation, 1.0f, 1.0f);
      super.drawTile(g, offsetX, offsetY, 0);
      Game.activeInstance.clearScreen(g);
    } else {
      super.drawTile(g, offsetX, offsetY, 0);
    }
  }

  public void rewind() {
    elapsed2 = 0;
    super.setX(0);
    super.setY(0);
    super.setFrame(super.getFrameId());
    super.advance(0);
  }

  /**
   * Shares sprite data and the ImageRef with this effect; elapsed time, position and lastFlag are
   * not copied.
   */
  public Effect copy() {
    Effect result = new Effect();
    result.duration = duration;
    result.interval = interval;
    if (getData() != null) {
      result.setData(getData());
      result.setFrame(getFrameId());
    }
    if (frame != null) {
      result.setFrame(frame);
    }
    result.setRotation(rotation);
    result.setPivot(pivotX, pivotY);
    result.setActive(active);
    return result;
  }

  public void advance2(int elapsed) {
    boolean toggleFrame = EffectGame.frameFlip;
    // Several calls within one flip period advance only once; lastFlag starts true, so the first
    // advance needs frameFlip to be false.
    if (toggleFrame != lastFlag) {
      lastFlag = toggleFrame;
      elapsed2 += elapsed;
      super.advance(elapsed);
    }
  }

  public void setRotation(float degrees) {
    rotation = degrees;
  }
}
