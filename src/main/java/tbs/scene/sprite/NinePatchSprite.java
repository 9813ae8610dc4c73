package tbs.scene.sprite;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.Gob;
import tbs.graphics.NinePatch;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;
import tbs.scene.animatable.property.Fixed;
import tbs.scene.animatable.property.Property;

/**
 * Sprite that draws a NinePatch scaled to the sprite's size.
 */
public class NinePatchSprite extends Sprite {

  /** The drawn NinePatch */
  public NinePatch patch;

  /**
   * Indexed row * 3 + col, row by row from the top left, to match patch.patches. Both arrays are
   * filled by computePartSizes.
   */
  public final int[] partWidths = new int[9];

  public final int[] partHeights = new int[9];

  private boolean resizing;

  public NinePatchSprite(NinePatch patch) {
    reset(patch);
  }

  /**
   * Sets the size straight to the patch's own size, without the rounding done in setSize.
   */
  public void reset(NinePatch patch) {
    this.patch = patch;
    width.set(patch.width);
    height.set(patch.height);
  }

  @Override
  protected void drawSprite(Graphics graphics, int parentViewX, int parentViewY) {

    // The graphics alpha is changed only when it differs, and is restored afterwards.
    int oldAlpha = graphics.getAlpha();
    int alphaOfSprite = alpha.get();
    if (oldAlpha != alphaOfSprite) {
      graphics.setAlpha(alphaOfSprite);
    }

    paintNinePatch(graphics, getViewX() + parentViewX, getViewY() + parentViewY);

    if (oldAlpha != alphaOfSprite) {
      graphics.setAlpha(oldAlpha);
    }
  }

  @Override
  public void propertyChange(Property property) {
    super.propertyChange(property);
    if (property == width || property == height) {
      computePartSizes(width.getAsInt(), height.getAsInt());
    }
  }

  /**
   * Updates the sizes for the 9-parts of the NinePatch.
   * 
   * @param w with the final size to be displayed
   * @param h with the final size to be displayed
   */
  private void computePartSizes(int w, int h) {
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {

        int index = (row * 3 + col);
        if (patch.patches[index] == null) {
          partHeights[index] = 0;
          partWidths[index] = 0;
          continue;
        }

        // The top row and left column use patch.scale.
        // The bottom row and right column take the 1 - scale share.
        partHeights[index] = getSize(h, patch.verticalBorder, patch.rowHeights[row], row, row == 0);
        partWidths[index] = getSize(w, patch.horizontalBorder, patch.columnWidths[col], col, col == 0);
      }
    }

    // The centre is derived from its neighbours so that each row and column adds up to the full
    // size. It never goes below 0.
    partHeights[4] = Math.max(0, h - partHeights[1] - partHeights[7]);
    partWidths[4] = Math.max(0, w - partWidths[3] - partWidths[5]);
  }

  private int getSize(int size, int border, int partSize, int part, boolean diagonal) {
    // For example, with size 50 and border 20, the middle row or column gets 30.
    if (part == 1) {
      /* Always fill size - border for the middle */
      partSize = Math.max(0, size - border);
    } else {
      /* Cut the size and separate the border */
      int overflow = border - size;
      // For example, with border 20 and size 12 the overflow is 8. With scale 0.25 a diagonal cell
      // loses 2 and the others lose 6, truncated by the int cast.
      if (overflow > 0) {
        partSize -= (int) ((diagonal ? patch.scale : 1 - patch.scale) * overflow);
      }
    }
    return partSize;
  }

  /**
   * Paints this NinePatch at the given position.
   * 
   * @param graphics to paint the ninepatch into
   * @param x - x position of the image location
   * @param y - y position of the image location
   */
  private void paintNinePatch(Graphics graphics, int x, int y) {

    NinePatch ninePatch = this.patch;

    for (int row = 0; row < 3; row++) {

      for (int col = 0; col < 3; col++) {

        int ninePatchIndex = row * 3 + col;
        Gob gob = ninePatch.patches[ninePatchIndex];

        if (gob == null) {
          continue;
        }

        int offsetX = 0;
        // A cell starts after the widths of the earlier cells in its row, and after the heights of
        // the earlier cells in its column.
        for (int ci = 0; ci < col; ci++) {
          offsetX += partWidths[row * 3 + ci];
        }

        int offsetY = 0;
        for (int ri = 0; ri < row; ri++) {
          offsetY += partHeights[ri * 3 + col];
        }

        int partWidth = partWidths[ninePatchIndex];
        int partHeight = partHeights[ninePatchIndex];

        /*
         * How much the last row or column is larger than its part size
         */
        int bY = 0;
        if (row == 2) {
          bY = gob.height > partHeight ? gob.height - partHeight : 0;
        }

        int bX = 0;
        if (col == 2) {
          bX = gob.width > partWidth ? gob.width - partWidth : 0;
        }

        fillGridRegion(graphics, offsetX + x, y + offsetY, partWidth, partHeight, bX, bY,
            gob, ninePatch.indices[ninePatchIndex]);
      }
    }
  }

  private void fillGridRegion(Graphics graphics, int patchX, int patchY,
      int patchWidth, int patchHeight, int borderX, int borderY, Gob gob,
      int index) {

    // Translating to the cell origin makes scaling apply about the cell's corner. The translation
    // is undone at the end.
    graphics.translate(patchX, patchY);

    short gX = gob.regionX;
    short gY = gob.regionY;
    short dX = gob.width;
    short dY = gob.height;

    /* This part may need to be shrunk or extended */
    float sX = 1f;
    if (patchWidth != dX) {
      // The scale is target size over source size. For example, a 30-pixel cell drawn from a
      // 10-pixel region gives 3.0.
      sX = (float) patchWidth / dX;
    }

    float sY = 1f;
    if (patchHeight != dY) {
      sY = (float) patchHeight / dY;
    }

    SceneCanvas canvas = Stage.getCanvas();

    boolean rotationAndScaling;
    if (sX == 1f && sY == 1f) {
      rotationAndScaling = false;
    } else {
      rotationAndScaling = true;
    }

    // Scaling is only set when needed, and then reset through the canvas.
    if (rotationAndScaling) {
      graphics.setRotationAndScaling(0f, 0f, 0f, sX, sY);
    }

    graphics.drawRegion(gob.image, gX, gY, dX, dY, index, 0, 0,
        Graphics.TOP | Graphics.LEFT);

    if (rotationAndScaling) {
      canvas.graphicsResetRotationAndScaling(graphics);
    }

    graphics.translate(-patchX, -patchY);
  }

  @Override
  public void setSize(int newWidth, int newHeight) {
    // Sizes are rounded through ensureSizesAreMultipleOfRequirements instead of being set
    // directly.
    ensureSizesAreMultipleOfRequirements(newWidth, newHeight);
  }

  private void ensureSizesAreMultipleOfRequirements(int newWidth, int newHeight) {

    // Guards against re-entry when setting width or height calls back into setSize.
    if (resizing) {
      return;
    }

    resizing = true;
    makePropertySizeMultipleOf(width, newWidth, patch.scaleX, patch.horizontalBorder);
    makePropertySizeMultipleOf(height, newHeight, patch.scaleY, patch.verticalBorder);
    resizing = false;
  }

  private void makePropertySizeMultipleOf(Fixed property, int value,
      int multipleOf, int border) {

    if (multipleOf > 1) {
      // Rounds the middle area up to the next multiple. For example, value 57, border 20 and
      // multiple 8 give 60. A multiple of 1 or less leaves the value unchanged.
      int middleAreaWidth = value - border;
      int middleAreaRemainder = middleAreaWidth % multipleOf;
      if (middleAreaRemainder != 0) {
        value = middleAreaWidth + border - middleAreaRemainder + multipleOf;
      }
    }

    if (value != property.get()) {
      property.set(value);
    }
  }

}
