/*
 * Sprite that shows one frame of a created image, placed at half the screen width and the given y.
 */
package unnamed;

public class CenteredLabel extends Sprite {
   public CenteredLabel(int y) {
      super(Game.createImage(1083, 1153).getFrame(2));
      setLocation(StateManager.getWidth() / 2, y);
   }
}
