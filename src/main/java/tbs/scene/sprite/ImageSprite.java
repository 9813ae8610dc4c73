package tbs.scene.sprite;

import javax.microedition.lcdui.Image;

import tbs.graphics.Gob;
import tbs.scene.sprite.paintable.PaintableSprite;

public class ImageSprite extends PaintableSprite {

  /** The image this sprite was created from */
  public final Image image;

  /**
   * The Gob is built from the image, and the image itself is kept public alongside it.
   */
  public ImageSprite(Image image) {
    super(Gob.createFromImage(image));

    this.image = image;
  }

}
