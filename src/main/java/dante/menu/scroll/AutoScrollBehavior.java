/*
 * Scrolls with no touch event region, moving position linearly in time from its start toward a
 * target set by setAutoScrollTarget and stopping once the target is reached or passed.
 */
package dante.menu.scroll;

public class AutoScrollBehavior extends ScrollBehavior {

   float speed;
   int elapsed;
   int startPosition;

   public AutoScrollBehavior() {
      eventRegion = null;
   }

   public void update(int timeDelta) {
      if(hasTarget) {
         elapsed += timeDelta;
         // Position is not clamped, so the last step can overshoot; e.g. start 0, speed -0.5 and
         // 40 ms elapsed give -20.
         position = (int)(elapsed * speed) + startPosition;
         if(startPosition <= targetPosition && position >= targetPosition ||
            startPosition > targetPosition && position <= targetPosition) {
            hasTarget = false;
         }
      }

   }

   public void setAutoScrollTarget(int target, float scrollSpeed, int currentPosition) {
      elapsed = 0;
      hasTarget = true;
      targetPosition = target;
      // The speed's sign points from the current position toward the target.
      speed = (target >= currentPosition ? 1 : -1) * scrollSpeed;
      startPosition = currentPosition;
   }

   public void init(int heightOfContentInPixels, int visibleHeightOfViewPort) {
      super.init(heightOfContentInPixels, visibleHeightOfViewPort, null);
   }
}
