/*
 * A vertical indicator built on MotionState's scroll offset. It draws a tiled bar and a tiled
 * fill: the fill's length scales with extent / viewSize and its position follows offset. The gauge
 * fades in while input is held or velocity is non-zero, and fades out after flashDuration of idle
 * time. loadTextures must run before configure/init, because init reads the tile heights.
 * configure stores position, sizes, bounds and timing, then calls init. step advances motion and
 * fading; paint draws only when scrollable and not hidden.
 */
package unnamed;

public class CooldownGauge extends MotionState {
   TextureRegion capTop;
   TextureRegion capBottom;
   TextureRegion bodyTop;
   TextureRegion bodyMiddle;
   TextureRegion bodyBottom;
   TextureRegion fillTop;
   TextureRegion fillMiddle;
   TextureRegion fillBottom;
   int bodyStartOffset;
   int bodySegmentHeight;
   int bodyTopGap;
   int fillStartOffset;
   int fillSegmentHeight;
   int fillEndHeight;
   int capTopHeight;
   int capBottomHeight;
   int fillHeight;
   int topY;
   int fillRemainder;
   int bodySegmentCount;
   int fillSegmentCount;
   int flashDuration;
   int flashTimer;
   int stateTimer;
   int showDuration;
   int hideDuration;
   int currentAlpha;
   int maxAlpha;
   /**
    * When false, setState ignores the requested state and forces state 0 at full maxAlpha.
    */
   boolean animated;
   double invDuration;
   // 0 shown, 1 hidden, 2 fading in, 3 fading out
   int state;
   int barHeight;
   public int width;
   int x;
   int y;
   int textureSetId;
   int capTopIndex;
   int capBottomIndex;
   int bodyTopIndex;
   int bodyMiddleIndex;
   int bodyBottomIndex;
   int fillTopIndex;
   int fillMiddleIndex;
   int fillBottomIndex;

   public CooldownGauge(int textureSetId, int capTopIndex, int capBottomIndex, int bodyTopIndex, int bodyMiddleIndex, int bodyBottomIndex, int fillTopIndex, int fillMiddleIndex, int fillBottomIndex) {
      this.textureSetId = textureSetId;
      this.capTopIndex = capTopIndex;
      this.capBottomIndex = capBottomIndex;
      this.bodyTopIndex = bodyTopIndex;
      this.bodyMiddleIndex = bodyMiddleIndex;
      this.bodyBottomIndex = bodyBottomIndex;
      this.fillTopIndex = fillTopIndex;
      this.fillMiddleIndex = fillMiddleIndex;
      this.fillBottomIndex = fillBottomIndex;
   }

   private TextureRegion textureAt(TextureRegion[] textures, int index) {
      // Returns null when the index is out of range. loadTextures, init and paint use all eight
      // regions without null checks, so every index must fall inside the tile array.
      return index >= 0 && index < textures.length ? textures[index] : null;
   }

   /**
    * When entering a fade, stateTimer is set so the fade resumes from the current alpha rather
    * than restarting. Fade-in example: maxAlpha 200, currentAlpha 100, showDuration 300 gives a
    * timer of 150. Fade-out example: currentAlpha 150, hideDuration 400 gives (50/200)*400 = 100.
    */
   private void setState(int newState) {
      if(animated) {
         if(state != newState) {
            switch(newState) {
            case 0:
               currentAlpha = maxAlpha;
               break;
            case 1:
               currentAlpha = 0;
               break;
            case 2:
               if(newState != 0)
                  stateTimer = Geometry.round((double)currentAlpha / (double)maxAlpha * (double)showDuration);
               break;
            case 3:
               if(newState != 1)
                  stateTimer = Geometry.round((double)(maxAlpha - currentAlpha) / (double)maxAlpha * (double)hideDuration);
            }

            state = newState;
         }
      } else {
         state = 0;
         currentAlpha = maxAlpha;
      }

   }

   public void setAnimated(boolean value) {
      animated = value;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void loadTextures() {
      TextureRegion[] set = TextureLibrary.getTileArray(textureSetId);
      capTop = textureAt(set, capTopIndex);
      capBottom = textureAt(set, capBottomIndex);
      bodyTop = textureAt(set, bodyTopIndex);
      bodyMiddle = textureAt(set, bodyMiddleIndex);
      bodyBottom = textureAt(set, bodyBottomIndex);
      fillTop = textureAt(set, fillTopIndex);
      fillMiddle = textureAt(set, fillMiddleIndex);
      fillBottom = textureAt(set, fillBottomIndex);
      // The gauge width is taken from the middle body tile's boundsWidth.
      width = bodyMiddle.boundsWidth;
   }

   public void releaseTextures() {
      capTop = null;
      capBottom = null;
      bodyTop = null;
      bodyMiddle = null;
      bodyBottom = null;
      fillTop = null;
      fillMiddle = null;
      fillBottom = null;
   }

   /**
    * The call order matters: every setter stores fields that init reads, so init must come last.
    */
   public void configure(int min, int max, int x, int y, int height, int[] points, boolean animated, int initialAlpha, int showDuration, int hideDuration, int flashDuration) {
      setPosition(x, y);
      setViewSize(min);
      setExtent(max);
      setSize(height);
      copyBounds(points);
      setTiming(initialAlpha, showDuration, hideDuration, flashDuration);
      setAnimated(animated);
      init();
   }

   public void init() {
      super.setup(viewSize, extent, bounds);
      // The reciprocal of minOffset, later multiplied by offset to turn the scroll position into a
      // fraction.
      invDuration = 1.0D / (double)minOffset;
      // For each piece, the tile's height is frameHeight when positive, otherwise boundsHeight.
      bodyStartOffset = bodyBottom.frameHeight > 0?(int)bodyBottom.frameHeight:(int)bodyBottom.boundsHeight;
      bodySegmentHeight = bodyMiddle.frameHeight > 0?(int)bodyMiddle.frameHeight:(int)bodyMiddle.boundsHeight;
      bodyTopGap = bodyTop.frameHeight > 0?(int)bodyTop.frameHeight:(int)bodyTop.boundsHeight;
      fillStartOffset = fillTop.frameHeight > 0?(int)fillTop.frameHeight:(int)fillTop.boundsHeight;
      fillSegmentHeight = fillMiddle.frameHeight > 0?(int)fillMiddle.frameHeight:(int)fillMiddle.boundsHeight;
      fillEndHeight = fillBottom.frameHeight > 0?(int)fillBottom.frameHeight:(int)fillBottom.boundsHeight;
      capTopHeight = capTop.frameHeight > 0?(int)capTop.frameHeight:(int)capTop.boundsHeight;
      capBottomHeight = capBottom.frameHeight > 0?(int)capBottom.frameHeight:(int)capBottom.boundsHeight;
      // Fits as many middle tiles as possible into barHeight after the fixed pieces, with at least
      // one. Example: barHeight 200, body ends 10+10, caps 5+5, segment 20 gives 170/20 = 8.5,
      // truncated to 8, so bodyHeight = 8*20+10+10 = 180.
      bodySegmentCount = (int)Math.max(1.0D, (double)(barHeight - (bodyStartOffset + bodyTopGap + capTopHeight + capBottomHeight)) / (double)bodySegmentHeight);
      int bodyHeight = bodySegmentCount * bodySegmentHeight + bodyStartOffset + bodyTopGap;
      // Fill length is bodyHeight scaled by extent/viewSize, minus the fill ends, in whole
      // segments and never below 0. Example: ratio 0.5, bodyHeight 180, ends 8+8, segment 10 gives
      // (90-16)/10 = 7, so fillRemainder = 180-86 = 94.
      fillSegmentCount = Math.max(0, (int)(((double)extent / (double)viewSize * (double)bodyHeight - (double)(fillStartOffset + fillEndHeight)) / (double)fillSegmentHeight));
      fillRemainder = bodyHeight - (fillSegmentCount * fillSegmentHeight + fillStartOffset + fillEndHeight);
      // Addition binds tighter than the shift, so the whole height is halved and the bar is
      // centred on y. With 180+5+5 the result is -95.
      topY = -(bodyHeight + capTopHeight + capBottomHeight >> 1);
      // Places the fill inside the body at offset/minOffset of the free space fillRemainder;
      // offset 0 puts it at the top of the body.
      fillHeight = (int)((double)offset * invDuration * (double)fillRemainder);
      // -1 differs from both 0 and 1, so the following setState always takes effect.
      state = -1;
      if(animated)
         setState(1);
      else
         setState(0);

   }

   @Override
   public void step(int delta, boolean updateVelocityToDrag) {
      // Nothing moves or fades while the gauge is not scrollable.
      if(scrollable) {
         int current = offset;
         super.step(delta, updateVelocityToDrag);
         // The fill position is recomputed only when the step actually changed offset.
         if(current != offset)
            fillHeight = (int)((double)offset * invDuration * (double)fillRemainder);

         if(state == 2 || state == 3) {
            switch(state) {
            case 2:
               stateTimer = Math.min(showDuration, stateTimer + delta);
               if(showDuration == stateTimer) {
                  setState(0);
               } else {
                  // Linear fade with integer division. Example: maxAlpha 255, stateTimer 50,
                  // showDuration 200 gives 12750/200 = 63.
                  currentAlpha = maxAlpha * stateTimer / showDuration;
               }
               break;
            case 3:
               stateTimer = Math.min(hideDuration, stateTimer + delta);
               if(hideDuration == stateTimer) {
                  setState(1);
               } else {
                  currentAlpha = maxAlpha * (hideDuration - stateTimer) / hideDuration;
               }
            }
         }

         // Held input or motion resets the idle timer and requests a fade-in; this does nothing if
         // already fading in. Otherwise idle time builds up while shown or fading in, and reaching
         // flashDuration starts the fade-out.
         if(StateManager.getHost().ticker.input.isHeld() || velocity != 0) {
            flashTimer = 0;
            setState(2);
         } else if(state == 2 || state == 0) {
            flashTimer = Math.min(flashDuration, flashTimer + delta);
            if(flashTimer == flashDuration) {
               setState(3);
            }
         }
      }

   }

   public void setTiming(int alpha, int showMs, int hideMs, int flashMs) {
      maxAlpha = alpha;
      showDuration = showMs;
      hideDuration = hideMs;
      flashDuration = flashMs;
   }

   public void paint(Painter g) {
      // Draws with currentAlpha replacing the painter alpha, and restores the previous alpha at
      // the end.
      if(scrollable && state != 1) {
         int alpha = g.getAlpha();
         g.setAlpha(currentAlpha);
         // The bar is drawn top-down: top cap, body top, middle segments, body bottom, bottom cap.
         int startY = y + topY;
         capTop.drawTile(g, x, startY, 0);
         startY += capTopHeight;
         bodyTop.drawTile(g, x, startY, 0);
         startY += bodyTopGap;

         int segment;
         for(segment = 0; segment < bodySegmentCount; ++segment) {
            bodyMiddle.drawTile(g, x, startY, 0);
            startY += bodySegmentHeight;
         }

         bodyBottom.drawTile(g, x, startY, 0);
         startY += bodyStartOffset;
         capBottom.drawTile(g, x, startY, 0);
         // The fill restarts just below the top cap, is shifted down by fillHeight, and is drawn
         // over the body.
         startY = y + topY + capTopHeight + fillHeight;
         fillTop.drawTile(g, x, startY, 0);
         startY += fillStartOffset;

         for(segment = 0; segment < fillSegmentCount; ++segment) {
            fillMiddle.drawTile(g, x, startY, 0);
            startY += fillSegmentHeight;
         }

         fillBottom.drawTile(g, x, startY, 0);
         g.setAlpha(alpha);
      }

   }

   public void setSize(int height) {
      barHeight = height;
   }
}
