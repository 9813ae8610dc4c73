/*
 * FrameImage that also repeats a second tile from the same set to the right of the first, so the
 * strip reaches a requested width. load resolves both tiles, setWidth computes the repeat
 * positions from their pixel widths, and paint draws the base tile then each repeat with the
 * item's alpha.
 */
package unnamed;

public class TiledImage extends FrameImage {
  TextureRegion frame2;
  int frameIndex2;
  int alignment;
  /**
   * Flat (x, y) pairs relative to the paint point; null means no repeats.
   */
  int[] tilePositions;

  public TiledImage(int imageSetIndex, int frameIndex1, int frameIndex2, int alignment, boolean flag, int fadeInTime, int fadeOutTime) {
    super(imageSetIndex, frameIndex1, fadeInTime, fadeOutTime);
    this.alignment = alignment;
    this.frameIndex2 = frameIndex2;
  }

  public void load() {
    super.load();
    TextureRegion[] frames = ResourceCache.getTileArray(this.setIndex);
    this.frame2 = frames[this.frameIndex2];
  }

  public void unload() {
    super.unload();
    this.frame2 = null;
  }

  public FadeItem copy() {
    return null;
  }

  public void paint(Painter g, int x, int y) {
    super.paint(g, x, y);
    switch(this.state) {
      case 0:
      case 1:
      case 2: {
        if (this.tilePositions != null) {
          int oldAlpha = g.getAlpha();
          g.setAlpha(this.alpha);
          for (int i = 0; i < this.tilePositions.length; i += 2) {
            this.frame2.drawTile(g, this.tilePositions[i] + x, this.tilePositions[i + 1] + y, 0);
          }
          g.setAlpha(oldAlpha);
        }
        break;
      }
    }
  }

  /**
   * Needs both tiles loaded; only alignment 8 is handled, and any other value leaves the positions
   * as they were.
   */
  public void setWidth(int width) {
    switch(this.alignment) {
      case 8: {
        int overflow = width - this.frame.getPixelWidth(0);
        if(overflow > 0) {
          // A first tile 20 wide, a second 8 wide and width 50 give overflow 30, 3.75 rounded up
          // to 4 repeats.
          int tileCount = Geometry.roundUp(((double)overflow) / this.frame2.getPixelWidth(0));
          this.tilePositions = new int[tileCount << 1];
          for(int i = 0; i < this.tilePositions.length; i += 2) {
            // Repeats start at the first tile's right edge and step by the second tile's width,
            // giving x 20, 28, 36, 44 in that case; y stays 0.
            this.tilePositions[i] = this.frame.getPixelWidth(0) + i / 2 * this.frame2.getPixelWidth(0);
            this.tilePositions[i + 1] = 0;
          }
        }
        else {
          this.tilePositions = null;
        }

        break;
      }
    }
  }
}
