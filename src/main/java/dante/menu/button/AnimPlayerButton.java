/*
 * A button drawn by an animation player whose animation follows its state: 0 idle, 1 ready, 2
 * pressed, 3 triggered. It reports activation to a trigger listener. load builds the player from a
 * cached animation set and unload releases it; showButton and hideButton add and remove the
 * pointer region in the current scene's pointer key manager. Each update first lets finished
 * pressed or triggered animations fall back, then reads input for the region's key code, then
 * advances the animation. setLocation moves the button and, once loaded, resizes the pointer
 * region from the animation's type 0 collision box.
 */
package dante.menu.button;

import dante.DanteCanvas;
import dante.animation.AnimPlayerWrapper;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.scene.Stage;

public final class AnimPlayerButton implements Triggerable {

   /**
    * Static scratch buffer shared by every instance for collision box lookups; entries 0 to 3 are
    * read as x offset, y offset, width and height.
    */
   private static int[] collisionBoxes = new int[5];
   AnimPlayerWrapper animPlayer;
   private TriggerListener listener;
   AnimSet animSet;
   public int x;
   public int y;
   final int resourceId;
   final int idleAnimIndex;
   final int pressedAnimIndex;
   final int readyAnimIndex;
   final int triggeredAnimIndex;
   boolean active;
   public int state;
   private final PointerKeyRegion pointerRegion;

   public AnimPlayerButton(int resourceId, int idleAnimIndex, int pressedAnimIndex, int readyAnimIndex, int triggeredAnimIndex, PointerKeyRegion pointerKeyRegion, boolean notUsedAtTheMoment) {
      this.resourceId = resourceId;
      this.idleAnimIndex = idleAnimIndex;
      this.pressedAnimIndex = pressedAnimIndex;
      this.readyAnimIndex = readyAnimIndex;
      this.triggeredAnimIndex = triggeredAnimIndex;
      active = true;
      state = 0;
      pointerRegion = pointerKeyRegion;
   }

   public void showButton() {
      setState(0);
      Stage.getScene().getPointerKeyManager().add(pointerRegion);
   }

   public void hideButton() {
      Stage.getScene().getPointerKeyManager().remove(pointerRegion);
   }

   private void updateKeyRegion() {
      // The region is only resized when a player exists and reports at least one type 0 box, so
      // calling setLocation before load leaves the region's bounds unchanged.
      if(animPlayer != null &&
         animPlayer.getCollisionBoxesByType(collisionBoxes, 0) > 0) {

         pointerRegion.x = x + collisionBoxes[0];
         pointerRegion.y = y + collisionBoxes[1];
         pointerRegion.width = collisionBoxes[2];
         pointerRegion.height = collisionBoxes[3];
      }
   }

   public void load() {
      listener = null;

      animSet = ResourceCache.getGobAndAnimSet(resourceId).getAnimSet();
      animPlayer = new AnimPlayerWrapper(animSet, idleAnimIndex);
   }

   public void unload() {
      if(animPlayer != null) {
         animPlayer.setAnimSet(null);
         animPlayer = null;
      }

      animSet = null;
      listener = null;

      Stage.getScene().getPointerKeyManager().remove(pointerRegion);
   }

   /**
    * State 4 changes no animation and only records the state.
    */
   public void setState(int newState) {
      switch(newState) {
         case 0:
            setAnimIndex(idleAnimIndex);
            break;
         case 1:
            setAnimIndex(readyAnimIndex);
            break;
         case 2:
            setAnimIndex(pressedAnimIndex);
            break;
         case 3:
            setAnimIndex(triggeredAnimIndex);
            break;
         case 4:
      }

      state = newState;
   }

   public void updateActivationLogic() {
      // Counts as finished when the button is inactive, has no player or has no loops left, so
      // states 2 and 3 cannot get stuck when nothing is playing.
      boolean animFinished =
            !active || (animPlayer == null || animPlayer.getLoopsRemaining() <= 0);
      switch(state) {
         case 0:
         case 1:
            break;
         case 2:
            if(animFinished) {
               setState(1);
            }
            break;
         case 3:
            if(animFinished) {
               setState(0);
            }
      }

   }

   private void setAnimIndex(int newAnimIndex) {
      // A negative index marks the button inactive, which skips both painting and animation
      // updates; restart makes the new animation play from its first frame.
      active = newAnimIndex >= 0;
      if(active && animPlayer != null) {
         animPlayer.setAnimIndex(newAnimIndex);
         animPlayer.restart();
      }

   }

   public void setLocation(int newX, int newY) {
      x = newX;
      y = newY;
      updateKeyRegion();
   }

   public void paint(Graphics g) {
      if(active && animPlayer != null) {
         animPlayer.paint(g, x, y, 0);
      }

   }

   public void update(int timeDelta) {
      updateActivationLogic();

      if(DanteCanvas.input.touchManager.isScreenTyped() &&
         DanteCanvas.input.keyIsTyped(pointerRegion.keyCode)) {
         setState(2);
      }

      if(DanteCanvas.input.keyIsReleased(pointerRegion.keyCode) &&
         (state == 2 || state == 1)) {
         if(DanteCanvas.input.touchManager.isScreenReleased()) {
            if(listener != null) {
               listener.triggerActivated(this);
            }
         }
         else {
            setState(3);
         }
      }

      if(active && animPlayer != null) {
         animPlayer.update(timeDelta);
      }

   }

   public void setTriggerListener(TriggerListener triggerListener) {
      listener = triggerListener;
   }
}
