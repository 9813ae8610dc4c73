/*
 * Draws one achievement row: an icon frame, with an upper-case title and description to its right,
 * over a translucent black rectangle. load() must run before update() or paint(). It fetches
 * frames, fonts, texts and the background from the resource cache, and sizes the row to the stage
 * width and the icon height; unload() drops them again. paint() draws only one layer, chosen by
 * the shared static displayMode, so the same item gives the icon, title, description or background
 * depending on that value. isHighlighted picks the icon frame and decides in which layer the
 * background appears.
 */
package dante.menu;

import dante.DanteCanvas;
import dante.notification.AchievementNotification;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.Paintable;
import tbs.graphics.RichFont;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.gui.menu.base.MenuItem;
import tbs.scene.Stage;

public class AchievementItem extends MenuItem {
   Paintable selectedFrame;
   Paintable defaultFrame;
   RichFont titleFont;
   RichFont textFont;
   String titleText;
   String descriptionText;
   MarquisAlphaRect background;
   final int iconFrame;
   final int titleKey;
   final int textKey;
   final int titleFontId;
   final int textFontId;
   final int backgroundMinAlpha;
   final int backgroundAlpha;
   public boolean isHighlighted;
   /**
    * Distance from the row top to the title baseline.
    */
   int titleOffsetY;
   int textGap;
   private final int iconGap;
   // Selects which layer paint() draws: 0 icon, 1 title, 2 description, 3 background
   public static int displayMode;
   
   public AchievementItem(AchievementNotification notification) {
      this.iconFrame = notification.frameIndex;
      this.titleKey = notification.titleTextId;
      this.textKey = notification.subtitleTextId;
      this.titleFontId = DanteCanvas.secondaryFontId;
      this.textFontId = DanteCanvas.primaryFontId;
      this.backgroundMinAlpha = 0;
      this.backgroundAlpha = 155;
      this.titleOffsetY = 22;
      this.textGap = 8;
      this.iconGap = 20;
   }
   
   public void load() {
      AnimSet animSet = ResourceCache.getGobAndAnimSet(1125).getAnimSet();
      this.selectedFrame = animSet.getFrame(this.iconFrame);
      // Frame 14 is drawn instead of the achievement's own frame when the row is not highlighted.
      this.defaultFrame = animSet.getFrame(14);
      this.width = Stage.getWidth();
      // Row height follows the achievement icon frame, so both frames are expected to share that
      // height.
      this.height = this.selectedFrame.getHeight(0);
      this.titleFont = ResourceCache.getFont(this.titleFontId);
      this.textFont = ResourceCache.getFont(this.textFontId);
      this.titleText = DanteCanvas.instance.textsGet(this.titleKey).toUpperCase();
      this.descriptionText = DanteCanvas.instance.textsGet(this.textKey).toUpperCase();
      // Black rectangle with alpha target 155, covering the whole row. It starts in state 0, which
      // update() does not step.
      this.background = new MarquisAlphaRect(3000, 450);
      this.background.setColor(0);
      this.background.setAlphaTarget(155);
      this.background.setState(0);
      this.background.setRectangle(0, 0, this.width, this.height);
   }
   
   public void unload() {
      this.selectedFrame = null;
      this.defaultFrame = null;
      this.titleFont = null;
      this.textFont = null;
      this.titleText = null;
      this.descriptionText = null;
      this.background = null;
   }
   
   public void update(int deltaTime) {
      // The background animation is advanced only while its state is non-zero.
      if (this.background.state != 0) {
         this.background.update(deltaTime);
      }
   
   }
   
   public void paint(Graphics graphics, int offsetX, int offsetY) {
      int left = offsetX + this.x;
      int top = offsetY + this.y;
      int clipTop = graphics.getClipY();
      int clipBottom = clipTop + graphics.getClipHeight();
      Paintable frame = this.isHighlighted?this.selectedFrame:this.defaultFrame;
      // The icon's vertical span decides culling for every layer except the background.
      int frameTop = top + frame.getOffsetY(0);
      int frameBottom = frameTop + frame.getHeight(0);
      if (displayMode == 0) {
         if (this.isHighlighted) {
            this.background.paint(graphics, this.x + offsetX, this.y + offsetY);
         }
      
         // Drawn only when the icon span overlaps the clip. For example, frameTop 300 with clip
         // 0..240 fails frameTop < clipBottom and is skipped.
         if (frameTop < clipBottom && frameBottom >= clipTop) {
            frame.paint(graphics, left, top, 0);
         }
      } else {
         // Text starts iconGap past the icon's right edge. For example, left 0 and icon width 60
         // give textX 80.
         int textX = left + frame.getWidth(0) + this.iconGap;
         int textY = top + this.titleOffsetY;
         if (displayMode == 1) {
            if (frameTop < clipBottom && frameBottom >= clipTop) {
               this.titleFont.drawText(graphics, this.titleText, textX, textY, Graphics.BASELINE | Graphics.LEFT);
            }
         } else {
            // The description baseline sits textGap plus the title font height below the title
            // baseline. With a title font height of 20, it is 22+8+20 = 50 below the row top.
            textY += this.textGap + this.titleFont.getHeight();
            if (displayMode == 2) {
               // The same overlap test as the other layers, inverted into an early return.
               if (frameTop >= clipBottom || frameBottom < clipTop) {
                  return;
               }
            
               this.textFont.drawText(graphics, this.descriptionText, textX, textY, Graphics.BASELINE | Graphics.LEFT);
            }
         
            // Non-highlighted rows get their background in this layer; a highlighted row's
            // background is painted in mode 0, behind its icon.
            if (displayMode == 3 && !this.isHighlighted) {
               this.background.paint(graphics, this.x + offsetX, this.y + offsetY);
            }
         }
      }
   
   }
   
   /**
    * Selection is ignored here; the row's look is driven only by isHighlighted.
    */
   public void setSelected(boolean selected) {
   }
   
   public void setVisible(boolean visible) {
      this.visible = visible;
   }
}
