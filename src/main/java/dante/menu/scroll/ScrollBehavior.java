/*
 * Vertical touch scrolling state in which position runs from 0 at the top down to minOffset.
 * update drags by the touch delta while a touch that began in the event region is held, moves at a
 * fixed speed toward a target after setScrollTarget, and otherwise coasts with a velocity that
 * decays over time. Releasing a drag turns the last delta into that velocity. init must run after
 * size changes to recompute the range and reset motion.
 */
package dante.menu.scroll;

import dante.DanteCanvas;
import tbs.input.touch.TouchManager;

import tbs.scene.math.TMath;

public class ScrollBehavior {

   protected boolean scrollable;
   /**
    * Lowest allowed position, view height minus content height capped at 0; content 500 in a 300
    * view gives -200.
    */
   protected int minOffset;
   public boolean hasTarget;
   int targetPosition;
   int targetSpeed;
   public boolean touchActive;
   public int contentHeight;
   protected int viewHeight;
   public int position;
   int momentumTime;
   protected int velocity;
   protected int[] eventRegion = new int[4];

   public void update(int timeElapsed, boolean isEnabled) {
      if(scrollable) {
         TouchManager touchManager =
               DanteCanvas.input.touchManager;
         if(!touchActive) {
            int eventX = touchManager.getEventX();
            int eventY = touchManager.getEventY();
            // A touch becomes active only when a tap lands inside the event region; with a null
            // region it never does.
            touchActive = eventRegion != null &&
                          TMath.isPointWithinRectangle(eventRegion, eventX, eventY) &&
                          touchManager.isScreenTyped();
         }

         int eventDY = touchActive ? touchManager.getEventDY() : 0;
         boolean isPressed = touchActive && touchManager.isScreenPressed();
         // Dragging cancels any scroll target.
         if(isEnabled && isPressed) {
            scroll(eventDY);
            hasTarget = false;
         } else if(hasTarget) {
            if(isPressed) {
               velocity = 0;
            }
            else {
               velocity = targetSpeed;
               int dy = hasTarget ? position - targetPosition : 0;
               // Snaps exactly onto the target once the remaining distance fits in one step; e.g.
               // position -95, target -100, speed -10 lands on -100.
               if(hasTarget && Math.abs(dy) <= Math.abs(velocity)) {
                  position = targetPosition;
                  velocity = 0;
                  hasTarget = false;
               }
               else {
                  scroll(velocity);
               }
            }
         }
         else if(velocity != 0) {
            if(isPressed) {
               velocity = 0;
            }
            else {
               scroll(velocity);
               momentumTime += timeElapsed;
               // Time accumulates at 20/1024 per ms, so the factor stays 0 until 52 ms (52 * 20 =
               // 1040, shifted gives 1), then velocity moves one step toward zero and the timer
               // resets.
               int momentumFactor = momentumTime * 20 >> 10;
               if(momentumFactor > 0) {
                  momentumTime = 0;
                  if(velocity > 0) {
                     velocity = (short)Math.max(0, velocity - momentumFactor);
                  }
                  else {
                     velocity = (short)Math.min(0, velocity + momentumFactor);
                  }
               }
            }
         }

         // The last drag delta becomes the fling velocity only while input is enabled.
         if(touchManager.isScreenReleased() && touchActive) {
            touchActive = false;
            if(isEnabled) {
               velocity = eventDY;
            }
         }
      }

   }

   public void setScrollTarget(int targetPosition, int speed) {
      hasTarget = true;
      // Speed is made negative when the target is at or above the current position, positive
      // otherwise.
      this.targetSpeed = (targetPosition <= position ? -1 : 1)
                 * Math.abs(speed);
      this.targetPosition = targetPosition;
      velocity = this.targetSpeed;
   }

   public void scroll(int offsetY) {
      if(offsetY != 0) {
         // Clamps into minOffset to 0; reaching either end clears the velocity so flings stop at
         // the edges.
         position =
               Math.min(0, Math.max(minOffset, position + offsetY));
      }

      if(position == 0 || position == minOffset) {
         velocity = 0;
      }

   }

   public void setEventRegion(int x, int y, int width, int height) {
      eventRegion[0] = x;
      eventRegion[1] = y;
      eventRegion[2] = width;
      eventRegion[3] = height;
   }

   /**
    * Copies the first four values, so the source needs at least four entries.
    */
   public void setEventRegion(int[] eventRegion) {
      for(int i = 0, count = this.eventRegion.length; i < count; ++i) {
         this.eventRegion[i] = eventRegion[i];
      }

   }

   public void setContentHeight(int contentHeight) {
      this.contentHeight = contentHeight;
   }

   public void setContentViewHeight(int viewHeight) {
      this.viewHeight = viewHeight;
   }

   public void init(int heightOfContent, int heightOfView, int[] eventRegion) {
      setContentHeight(heightOfContent);
      setContentViewHeight(heightOfView);
      if(eventRegion != null) {
         setEventRegion(eventRegion);
      }
      minOffset = Math.min(0, heightOfView - heightOfContent);
      position = 0;
      // Scrolling is only possible when the content is taller than the view.
      scrollable = minOffset < 0;
      hasTarget = false;
      touchActive = false;
      velocity = 0;
   }
}
