/*
 * A button drawn from single frames of a gob set, with a text label whose frame, font, position
 * and alpha follow the state: 0 normal, 1 pressed, 4 disabled. load reads the label anchor points
 * and the region box from collision boxes of the normal frame, and must run before setState, paint
 * or initAndAddButtonRegion because they use the animation set, frame and boxes it fills. update
 * turns the region's key into the pressed state and, on a touch release, notifies the trigger
 * listener before returning to normal. The pointer region is placed at the button location plus
 * the size box.
 */
package dante.menu.button;

import dante.DanteCanvas;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.GobSet;
import tbs.graphics.RichFont;
import tbs.scene.Stage;

public class LabeledFrameButton implements Triggerable {

   public int height;
   int labelX;
   int labelY;
   RichFont labelFont;
   private TriggerListener listener;
   AnimSet animSet;
   Frame frame;
   String labelText;
   int normalLabelX;
   int normalLabelY;
   int pressedLabelX;
   int pressedLabelY;
   public int width;
   public int x;
   public int y;
   private int alpha = 255;
   private final GobSet gobSet;
   final int normalFrameIndex;
   final int pressedFrameIndex;
   final int disabledFrameIndex;
   boolean visible;
   public int state;
   boolean touchOnly;
   public PointerKeyRegion pointerRegion;
   /**
    * Scratch array written by every collision box lookup; indices 0 and 1 are read as box x and y,
    * 2 and 3 as width and height.
    */
   int[] collisionBoxes;
   int sizeBoxType;
   int normalLabelBoxType;
   int pressedLabelBoxType;
   RichFont normalFont;
   RichFont pressedFont;

   public LabeledFrameButton(GobSet gobSet,
                             int normalFrameIndex,
                             int pressedFrameIndex,
                             int disabledFrameIndex,
                             PointerKeyRegion pointerKeyRegion,
                             boolean touchOnly,
                             int sizeBoxType,
                             int normalLabelBoxType,
                             int pressedLabelBoxType,
                             RichFont normalFont,
                             RichFont pressedFont) {
      this.gobSet = gobSet;
      this.normalFrameIndex = normalFrameIndex;
      this.pressedFrameIndex = pressedFrameIndex;
      this.disabledFrameIndex = disabledFrameIndex;
      visible = true;
      state = 0;
      this.touchOnly = touchOnly;
      pointerRegion = pointerKeyRegion;
      collisionBoxes = new int[5];
      this.sizeBoxType = sizeBoxType;
      this.normalLabelBoxType = normalLabelBoxType;
      this.pressedLabelBoxType = pressedLabelBoxType;
      this.normalFont = normalFont;
      this.pressedFont = pressedFont;
   }

   /**
    * With no region the scene is left untouched, but the state is still reset to normal.
    */
   public void initAndAddButtonRegion() {
      if(pointerRegion != null) {
         updateButtonRegion();
         Stage.getScene().getPointerKeyManager().add(pointerRegion);
      }

      setState(0);
   }

   public void removeButtonRegion() {
      Stage.getScene().getPointerKeyManager().remove(pointerRegion);
   }

   /**
    * Uses whatever the last lookup left in collisionBoxes, which after load is the size box.
    */
   private void updateButtonRegion() {
      pointerRegion.x = x + collisionBoxes[0];
      pointerRegion.y = y + collisionBoxes[1];
      pointerRegion.width = collisionBoxes[2];
      pointerRegion.height = collisionBoxes[3];
   }

   public void load() {
      listener = null;
      animSet = gobSet.getAnimSet();
      frame = animSet.getFrame(normalFrameIndex);
      // Each lookup overwrites collisionBoxes, so x and y are copied out before the next one; the
      // size box is looked up last so the array keeps it for updateButtonRegion.
      frame.getCollisionBoxesByType(0, collisionBoxes, normalLabelBoxType);
      normalLabelX = collisionBoxes[0];
      normalLabelY = collisionBoxes[1];
      frame.getCollisionBoxesByType(0, collisionBoxes, pressedLabelBoxType);
      pressedLabelX = collisionBoxes[0];
      pressedLabelY = collisionBoxes[1];
      frame.getCollisionBoxesByType(0, collisionBoxes, sizeBoxType);
      setState(0);
      // The painted size comes from the normal frame itself, not from the size box.
      width = frame.getWidth(0);
      height = frame.getHeight(0);
   }

   public void setLabelText(String s) {
      labelText = s;
   }

   /**
    * Values other than 0, 1 and 4 are stored but leave frame, font, label position and alpha
    * unchanged.
    */
   public void setState(int newState) {
      switch(newState) {
         case 0:
            frame = animSet.getFrame(normalFrameIndex);
            labelFont = normalFont;
            labelX = normalLabelX;
            labelY = normalLabelY;
            alpha = 255;
            break;
         case 1:
            frame = animSet.getFrame(pressedFrameIndex);
            labelFont = pressedFont;
            labelX = pressedLabelX;
            labelY = pressedLabelY;
            alpha = 255;
            break;
         case 4:
            // Disabled keeps the normal font and label position but draws the label at half
            // opacity, 128 of 255.
            frame = animSet.getFrame(disabledFrameIndex);
            labelFont = normalFont;
            labelX = normalLabelX;
            labelY = normalLabelY;
            alpha = 128;
      }

      state = newState;
   }

   public void setLocation(int newX, int newY) {
      x = newX;
      y = newY;
      if(pointerRegion != null) {
         updateButtonRegion();
      }

   }

   public void paint(Graphics g) {
      if(visible) {
         frame.paint(g, x, y, 0);
      }

      // The label is drawn even when the frame is hidden; the graphics alpha is changed only when
      // it differs and is then restored so later drawing is unaffected.
      if(labelText != null && labelFont != null) {
         int initialAlpha = g.getAlpha();
         if(initialAlpha != alpha) {
            g.setAlpha(alpha);
         }

         // Baseline and horizontal center anchoring make the label box's x and y the text's center
         // and baseline.
         labelFont.drawText(g, labelText, x + labelX, y + labelY, Graphics.BASELINE | Graphics.HCENTER);
         if(initialAlpha != alpha) {
            g.setAlpha(initialAlpha);
         }
      }

   }

   public void update() {
      // Disabled buttons and buttons without a region ignore input.
      if(pointerRegion != null && state != 4) {
         // A touch-only button needs a screen tap together with the key; other buttons react to
         // the key alone.
         if((touchOnly && DanteCanvas.input.touchManager.isScreenTyped() || !touchOnly) &&
            DanteCanvas.input.keyIsTyped(pointerRegion.keyCode)) {
            setState(1);
         }

         // On releasing a pressed button, only a touch release notifies the listener; afterwards
         // the button returns to normal unless the listener set it to disabled.
         if(DanteCanvas.input.keyIsReleased(pointerRegion.keyCode) &&
            state == 1) {
            if(DanteCanvas.input.touchManager.isScreenReleased() &&
               listener != null) {
               listener.triggerActivated(this);
            }

            if(state != 4) {
               setState(0);
            }
         }
      }

   }

   public void setTriggerListener(TriggerListener triggerListener) {
      listener = triggerListener;
   }

   @Override
   public String toString() {
      return labelText;
   }
}
