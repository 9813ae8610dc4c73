/*
 * Fading rectangle filled with a single colour; its alpha from FadeItem is scaled by a separate
 * opacity. load and unload have nothing to fetch.
 */
package unnamed;

public class ColorRect extends FadeItem {
  int opacity;
  int color;
  int width;
  int height;

  public ColorRect(int fadeInTime, int fadeOutTime) {
    super(fadeInTime, fadeOutTime);
  }

  @Override
  public void load() {
  }

  @Override
  public void unload() {
  }

  public void setBounds(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    width = w;
    height = h;
  }

  public void setOpacity(int value) {
    opacity = value;
  }

  /**
   * The copy keeps only the fade times, not colour, bounds or opacity.
   */
  @Override
  public FadeItem copy() {
    return new ColorRect(fadeInTime, fadeOutTime);
  }

  public void paint(Painter g) {
    this.paint(g, 0, 0);
  }

  public void paint(Painter g, int ptX, int ptY) {
    g.setColor(color);
    // Alpha 255 with opacity 128 gives 255·128 >> 8 = 127.
    StateManager.getHost().fillRectAlpha(g, x + ptX, y + ptY, width, height, alpha * opacity >> 8);
  }

  public void setColor(int c) {
    color = c;
  }
}
