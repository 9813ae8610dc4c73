package unnamed;

/**
 * Index triple naming one frame. It is mutable and may be shared by several effects.
 */
public class ImageRef {
  public int animIndex;  // passed to ResourceCache.getTileArray
  public int setIndex;   // passed to ResourceCache.getSprite
  public int sequenceIndex; // frame within the sprite

  public ImageRef(int animIndex, int setIndex, int sequenceIndex) {
    this.animIndex = animIndex;
    this.setIndex = setIndex;
    this.sequenceIndex = sequenceIndex;
  }
}
