/*
 * A GUI button made of a background frame and a highlight frame from a cached animation set, with
 * a text label in the primary font centered on it. The highlight starts fully transparent, fades
 * in over 100 ms when pressed and back out when released. Drawing layers background, highlight and
 * label at the button's view position.
 */
package dante.menu.button;

import dante.DanteCanvas;
import dante.animation.CustomLabelSprite;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.RichFont;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Sprite;
import tbs.scene.sprite.gui.AbstractButton;
import tbs.scene.sprite.paintable.PaintableSprite;

public class LabeledButton extends AbstractButton {
   /**
    * Background and highlight frame indices in pairs, one pair per size: entry size*2 is the
    * background and size*2+1 the highlight, so getSmall uses 13 and 17, getNormal 14 and 18, and
    * getExtraLarge 16 and 20.
    */
   private static final int[] frameIndices = new int[] {13, 17, 14, 18, 15, 19, 16, 20};
   public CustomLabelSprite label;
   private Sprite backgroundSprite;
   private Sprite highlightSprite;

   public static int getExtraLargeWidth() {
      return 268;
   }

   public static int getHeight() {
      return 42;
   }

   public static LabeledButton getSmall(String text) {
      return new LabeledButton(0, text);
   }

   public static LabeledButton getNormal(String text) {
      return new LabeledButton(1, text);
   }

   public static LabeledButton getExtraLarge(String text) {
      return new LabeledButton(3, text);
   }

   /**
    * size must be 0 to 3 to index inside frameIndices.
    */
   private LabeledButton(int size, String text) {
      AnimSet animSet = ResourceCache.getGobAndAnimSet(1162).getAnimSet();
      Frame frame = animSet.getFrame(frameIndices[size * 2 + 0]);
      Frame highlightFrame = animSet.getFrame(frameIndices[size * 2 + 1]);
      RichFont font = ResourceCache.getFont(DanteCanvas.primaryFontId);
      this.init(new PaintableSprite(frame), new PaintableSprite(highlightFrame), font, text);
   }

   private void init(Sprite background, Sprite highlight, RichFont font, String text) {
      backgroundSprite = background;
      highlightSprite = highlight;
      highlight.alpha.set(0);
      label = new CustomLabelSprite(font, text, 0, 0);
      label.setAnchor(Anchor.CENTER, Anchor.CENTER);
      // The button takes the background's size and the center-anchored label sits at half of it,
      // so a 100 by 42 background puts the label at (50, 21).
      this.setSize(background.width.i(), background.height.i());
      label.setLocation(width.i() / 2, height.i() / 2);
   }

   @Override
   public void pressButton() {
      highlightSprite.alpha.animateTo(255, 100);
   }

   @Override
   public void releaseButton() {
      highlightSprite.alpha.animateTo(0, 100);
   }

   @Override
   public void update(int millisElapsed) {
      super.update(millisElapsed);
      // The highlight's alpha animation only advances when the sprite itself is updated, so
      // without this the press and release fades would never progress.
      highlightSprite.update(millisElapsed);
      backgroundSprite.update(millisElapsed);
   }

   @Override
   protected void drawSprite(Graphics g, int parentX, int parentY) {
      int offsetX = getViewX() + parentX;
      int offsetY = getViewY() + parentY;
      backgroundSprite.draw(g, offsetX, offsetY);
      highlightSprite.draw(g, offsetX, offsetY);
      label.draw(g, offsetX, offsetY);
   }
}
