/*
 * Shows frame 3 of an animation set as a sprite centred horizontally on the stage at the given y.
 */
package tbs.gui;

import dante.GameCanvas;

import tbs.ext.PaintableSprite;
import tbs.scene.Stage;

public class Divider
  extends PaintableSprite
{
  public Divider(int y)
  {
    super(GameCanvas.getAnimSet(1083, 1153).getFrame(3));
    setLocation(Stage.getWidth() / 2, y);
  }
}
