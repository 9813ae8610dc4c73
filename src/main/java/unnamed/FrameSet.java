/*
 * Supplies a sequence's frames from the plain tile cache, or from the palette-mapped cache keyed
 * by that scheme's index when a ColorScheme was given.
 */
package unnamed;

public class FrameSet extends SpriteSequence {

  PaletteMapper renderer; // Simply a callback when demanding a different palette

  public FrameSet(int sequence) {
    setFrameIndex(sequence);
  }

  public FrameSet(int sequence, ColorScheme mapper) {
    this(sequence);
    this.renderer = mapper;
  }

  public ImageSprite[] getFrames() {
    if (renderer == null) {
      return ResourceCache.getTileArray(getFrameIndex());
    } else {
      return ResourceCache.getPaletteTiles(getFrameIndex(), renderer, ((ColorScheme) renderer).index);
    }
  }

}
