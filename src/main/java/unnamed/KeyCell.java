/*
 * Holds a touch key code; hitTest accepts only the point (0, 0).
 */
package unnamed;

public class KeyCell {
  public byte key;
  public boolean hitTest(int x, int y) {
    return x >= 0 && x <= 0 && y >= 0 && y <= 0;
  }
}
