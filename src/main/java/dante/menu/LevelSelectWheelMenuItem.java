/*
 * A menu entry that draws one text label, centred horizontally in its box with the baseline
 * bottomMargin above the bottom edge. Nothing is drawn until setSelected picks a font. setVisible
 * clears the font, and setSelected only assigns one while visible, so setSelected has to follow
 * any visibility change. Unselectable entries use the normal font at alpha 128.
 */
package dante.menu;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.RichFont;
import tbs.gui.menu.base.MenuItem;

public class LevelSelectWheelMenuItem extends MenuItem {
   String text;
   RichFont normalFont;
   RichFont selectedFont;
   RichFont currentFont;
   int bottomMargin;
   private int alpha = 255;
   public int id;
   
   public LevelSelectWheelMenuItem(String text, RichFont normalFont, RichFont selectedFont, int bottomMargin, int[] bounds, int id) {
      this.text = text;
      this.normalFont = normalFont;
      this.selectedFont = selectedFont;
      this.bottomMargin = bottomMargin;
      this.visible = true;
      this.selectable = true;
      // Only elements 2 and 3 of bounds are read, as width and height.
      this.width = bounds[2];
      this.height = bounds[3];
      this.id = id;
   }
   
   public void load() {
   }
   
   public void unload() {
      this.currentFont = null;
   }
   
   public void update(int deltaTime) {
   }
   
   public void setVisible(boolean visible) {
      this.visible = visible;
      this.currentFont = null;
   }
   
   public void setSelected(boolean selected) {
      this.selected = selected;
      if (this.visible) {
         if (this.selectable) {
            this.currentFont = selected?this.selectedFont:this.normalFont;
            this.alpha = 255;
         } else {
            this.currentFont = this.normalFont;
            this.alpha = 128;
         }
      
      }
   }
   
   public void paint(Graphics graphics, int offsetX, int offsetY) {
      if (this.currentFont != null) {
         // Alpha is switched only when it differs and is restored afterwards, so later drawing
         // keeps the caller's alpha.
         int previousAlpha = graphics.getAlpha();
         if (previousAlpha != this.alpha) {
            graphics.setAlpha(this.alpha);
         }
      
         // For example, x 0, width 100, height 40 and bottomMargin 6 centre the text at 50 with
         // its baseline at 34.
         this.currentFont.drawText(graphics, this.text, offsetX + this.x + (this.width >> 1), offsetY + this.y + this.height - this.bottomMargin, Graphics.BASELINE | Graphics.HCENTER);
         if (previousAlpha != this.alpha) {
            graphics.setAlpha(previousAlpha);
         }
      }
   
   }
}
