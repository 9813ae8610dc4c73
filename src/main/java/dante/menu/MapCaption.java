/*
 * A caption shown at the bottom of the screen: stacked, centred text lines over a translucent
 * black band. load() builds one MarquisText per string, with a separate font for the line at
 * highlightIndex, and sizes the band to fit. beginNotification() starts the sequence, update()
 * drives it through the Marquis states, and endNotification() sends everything to state 2. The
 * first line's state stands for all lines in update() and isActive().
 */
package dante.menu;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import tbs.gui.marquis.MarquisAlphaRect;
import tbs.gui.marquis.MarquisText;
import tbs.scene.Stage;

public class MapCaption {
   MarquisAlphaRect background;
   int elapsed;
   MarquisText[] lines;
   int displayDuration;
   final String[] texts;
   final int highlightIndex;
   private int offsetY;
   public static int[] tempBox = new int[5];
   
   public MapCaption(int highlightIndex, String[] texts) {
      this.highlightIndex = highlightIndex;
      this.texts = texts;
      // Hold time, measured in the same units as the deltaTime passed to update().
      this.displayDuration = 6600;
      this.background = new MarquisAlphaRect(335, 500);
      this.background.setColor(0);
      this.background.setAlphaTarget(125);
   }
   
   public void setRectangle(int x, int y, int width, int height) {
      this.background.setRectangle(x, y, width, height);
   }
   
   public void load() {
      this.background.init(3);
      this.lines = new MarquisText[this.texts.length];
      int centerX = Stage.getWidth() >> 1;
      // Starts at 4 to leave top padding inside the band. Two lines of height 20 give textHeight
      // 44, so the band spans from screen height minus 44 to the bottom.
      int textHeight = 4;
   
      int index;
      for(index = 0; index < this.lines.length; ++index) {
         int fontId;
         if(this.highlightIndex == index) {
            fontId = 1199;
         } else {
            fontId = DanteCanvas.primaryFontId;
         }
      
         this.lines[index] = new MarquisText(fontId, Graphics.TOP | Graphics.HCENTER, 335, 500);
         this.lines[index].load();
         this.lines[index].setText(this.texts[index]);
         this.lines[index].init(3);
         this.lines[index].setLocation(centerX, textHeight);
         textHeight += this.lines[index].font.getHeight();
      }
   
      // Anchor the caption block to the bottom of the screen
      this.offsetY = Stage.getHeight() - textHeight;
   
      for(index = 0; index < this.lines.length; ++index) {
         // Line positions were computed from 0, so they are shifted down onto the band.
         this.lines[index].y += this.offsetY;
      }
   
      this.setRectangle(0, this.offsetY, Stage.getWidth(), textHeight);
   }
   
   public void unload() {
      // Assumes load() ran, since lines is only created there.
      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index].unload();
      }
   
   }
   
   public void update(int deltaTime) {
      // Lines are only started once the background reaches state 0. The hold timer then counts
      // only while the first line is in state 0.
      if(this.background.state == 0) {
         if(this.lines[0].state != 0 && this.lines[0].state != 1) {
            for(int index = 0; index < this.lines.length; ++index) {
               this.lines[index].setState(1);
            }
         } else if(this.lines[0].state == 0) {
            // The check comes before adding deltaTime, so the end happens on the first update
            // after elapsed reaches 6600.
            if(this.elapsed >= this.displayDuration) {
               this.endNotification();
            }
         
            this.elapsed += deltaTime;
         }
      }
   
      this.background.update(deltaTime);
   
      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index].update(deltaTime);
      }
   
   }
   
   public void paint(Graphics graphics) {
      this.background.paint(graphics);
   
      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index].paint(graphics);
      }
   
   }
   
   public void beginNotification() {
      this.elapsed = 0;
      // The background is put in state 3 and then 1, and the lines in 3; update() later moves the
      // lines to 1.
      this.background.setState(3);
      this.background.setState(1);
   
      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index].setState(3);
      }
   
   }
   
   public void endNotification() {
      // Elapsed is pinned at the full duration, so the hold is treated as used up.
      this.elapsed = this.displayDuration;
      this.background.setState(2);
   
      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index].setState(2);
      }
   
   }
   
   public boolean isActive() {
      // The caption counts as active until both the background and the first line are in state 3.
      return this.background.state != 3 || this.lines[0].state != 3;
   }
}
