/*
 * A vertical scrollbar built from gobs of a cached gob set, layered on ScrollBehavior's touch
 * scrolling. A column of top button, top cap, repeated segments, bottom cap and bottom button is
 * drawn first, and a shorter stack of cap, segments and cap is drawn over it, offset in proportion
 * to the scroll position and sized by the visible fraction of the content. load must run before
 * init, which reads the gob heights to lay the pieces out, and unload drops the gobs. With fading
 * enabled, states 0 shown, 1 hidden, 2 fading in and 3 fading out make the bar appear while
 * touched or moving and fade out after a delay.
 */
package dante.menu.scroll;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.Gob;
import tbs.scene.math.TMath;

public class GobScrollbar extends ScrollBehavior {

   int fadeDuration;
   Gob topButton;
   Gob bottomButton;
   Gob topCap;
   Gob thumbSegment;
   Gob bottomCap;
   Gob trackTopCap;
   Gob trackSegment;
   Gob trackBottomCap;
   int bottomCapHeight;
   int thumbSegmentHeight;
   int state;
   int topCapHeight;
   int trackTopCapHeight;
   int trackSegmentHeight;
   int trackBottomCapHeight;
   int topButtonHeight;
   int bottomButtonHeight;
   int thumbPosition;
   int topOffset;
   int scrollTravel;
   int thumbSegmentCount;
   int trackSegmentCount;
   int barLength;
   int fadeDelay;
   int delayElapsed;
   int stateElapsed;
   int showDuration;
   int currentAlpha;
   int maxAlpha;
   boolean fadeEnabled;
   double inverseScrollRange;
   public int width;
   int x;
   int y;
   int gobSetId;
   int topButtonIndex;
   int bottomButtonIndex;
   int topCapIndex;
   int thumbSegmentIndex;
   int bottomCapIndex;
   int trackTopCapIndex;
   int trackSegmentIndex;
   int trackBottomCapIndex;

   public GobScrollbar(int gobSetId, int topButtonIndex, int bottomButtonIndex, int topCapIndex, int thumbSegmentIndex, int bottomCapIndex, int barTopCapIndex, int barSegmentIndex, int barBottomCapIndex) {
      this.gobSetId = gobSetId;
      this.topButtonIndex = topButtonIndex;
      this.bottomButtonIndex = bottomButtonIndex;
      this.topCapIndex = topCapIndex;
      this.thumbSegmentIndex = thumbSegmentIndex;
      this.bottomCapIndex = bottomCapIndex;
      trackTopCapIndex = barTopCapIndex;
      trackSegmentIndex = barSegmentIndex;
      trackBottomCapIndex = barBottomCapIndex;
   }

   public void setBarLocation(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void load() {
      Gob[] gobs = ResourceCache.getGobSet(gobSetId).getGobs();
      topButton = getGobFromGobset(gobs, topButtonIndex);
      bottomButton = getGobFromGobset(gobs, bottomButtonIndex);
      topCap = getGobFromGobset(gobs, topCapIndex);
      thumbSegment = getGobFromGobset(gobs, thumbSegmentIndex);
      bottomCap = getGobFromGobset(gobs, bottomCapIndex);
      trackTopCap = getGobFromGobset(gobs, trackTopCapIndex);
      trackSegment = getGobFromGobset(gobs, trackSegmentIndex);
      trackBottomCap = getGobFromGobset(gobs, trackBottomCapIndex);
      width = thumbSegment.width;
   }

   /**
    * Out-of-range indices yield null instead of throwing.
    */
   private Gob getGobFromGobset(Gob[] gobs, int index) {
      return index >= 0 && index < gobs.length ? gobs[index] : null;
   }

   public void setSize(int barLength) {
      this.barLength = barLength;
   }

   public void init(int heightOfContent, int visibleHeightOfViewPort, int x, int y, int barLength, int[] eventRegion, boolean enableFading, int maxAlpha, int showDuration, int fadeDuration, int timeBeforeFade) {
      setBarLocation(x, y);
      setContentHeight(heightOfContent);
      setContentViewHeight(visibleHeightOfViewPort);
      setSize(barLength);
      setEventRegion(eventRegion);
      setFadeSettings(maxAlpha, showDuration, fadeDuration, timeBeforeFade);
      setFadeEnabled(enableFading);
      init();
   }

   public void setFadeSettings(int maxAlpha, int showDuration, int fadeDuration, int timeBeforeFade) {
      this.maxAlpha = maxAlpha;
      this.showDuration = showDuration;
      this.fadeDuration = fadeDuration;
      fadeDelay = timeBeforeFade;
   }

   public void setFadeEnabled(boolean enable) {
      fadeEnabled = enable;
   }

   public void init() {
      super.init(contentHeight, viewHeight, eventRegion);
      // position runs from 0 down to minOffset, so position times this ratio goes from 0 to 1.
      inverseScrollRange = 1.0D / minOffset;
      // Each piece's scaled height is used when positive, otherwise its plain height.
      bottomCapHeight = bottomCap.scaledHeight > 0 ? (int)bottomCap.scaledHeight : (int)bottomCap.height;
      thumbSegmentHeight = thumbSegment.scaledHeight > 0 ? (int)thumbSegment.scaledHeight : (int)thumbSegment.height;
      topCapHeight = topCap.scaledHeight > 0 ? (int)topCap.scaledHeight : (int)topCap.height;
      trackTopCapHeight = trackTopCap.scaledHeight > 0 ? (int)trackTopCap.scaledHeight : (int)trackTopCap.height;
      trackSegmentHeight = trackSegment.scaledHeight > 0 ? (int)trackSegment.scaledHeight : (int)trackSegment.height;
      trackBottomCapHeight = trackBottomCap.scaledHeight > 0 ? (int)trackBottomCap.scaledHeight : (int)trackBottomCap.height;
      topButtonHeight = topButton.scaledHeight > 0 ? (int)topButton.scaledHeight : (int)topButton.height;
      bottomButtonHeight = bottomButton.scaledHeight > 0 ? (int)bottomButton.scaledHeight : (int)bottomButton.height;
      // Segments fill what the bar length leaves after caps and buttons, at least one; e.g. length
      // 200, caps 10 each, buttons 20 each, segment 8: (200 - 60) / 8 = 17.5 gives 17.
      thumbSegmentCount = (int)Math.max(1.0D, (barLength - (bottomCapHeight + topCapHeight + topButtonHeight + bottomButtonHeight)) / (double)thumbSegmentHeight);
      // With those numbers the inner height is 17 * 8 + 20 = 156.
      int innerHeight = thumbSegmentCount * thumbSegmentHeight + bottomCapHeight + topCapHeight;
      // The moving stack spans the visible fraction of the inner height minus its caps: view 100
      // of content 400 gives 39, minus caps 5 and 5 is 29, over segment height 6 gives 4 segments.
      trackSegmentCount = Math.max(0, (int)(((double)viewHeight / contentHeight * innerHeight - (trackTopCapHeight + trackBottomCapHeight)) / trackSegmentHeight));
      // Distance the moving stack can travel: 156 - (24 + 10) = 122 in the example.
      scrollTravel = innerHeight - (trackSegmentCount * trackSegmentHeight + trackTopCapHeight + trackBottomCapHeight);
      // Centers the whole column on y; the shift binds after the additions, so the full sum is
      // halved: -(156 + 40) / 2 = -98.
      topOffset = -(innerHeight + topButtonHeight + bottomButtonHeight >> 1);
      // E.g. position -150 with minOffset -300 and travel 122 gives 61.
      thumbPosition = (int)(position * inverseScrollRange * scrollTravel);
      // -1 guarantees the following setState sees a change and applies its alpha.
      state = -1;
      if(fadeEnabled) {
         setState(1);
      }
      else {
         setState(0);
      }

   }

   public void unload() {
      topButton = null;
      bottomButton = null;
      topCap = null;
      thumbSegment = null;
      bottomCap = null;
      trackTopCap = null;
      trackSegment = null;
      trackBottomCap = null;
   }

   public void paint(Graphics g) {
      // Nothing is drawn when the content fits or while hidden; the caller's alpha is restored
      // afterwards.
      if(scrollable && state != 1) {
         int initialAlpha = g.getAlpha();
         g.setAlpha(currentAlpha);
         int pieceY = y + topOffset;
         topButton.paint(g, x, pieceY, 0);
         pieceY += topButtonHeight;
         topCap.paint(g, x, pieceY, 0);
         pieceY += topCapHeight;
         for(int i = 0; i < thumbSegmentCount; ++i) {
            thumbSegment.paint(g, x, pieceY, 0);
            pieceY += thumbSegmentHeight;
         }

         bottomCap.paint(g, x, pieceY, 0);
         pieceY += bottomCapHeight;
         bottomButton.paint(g, x, pieceY, 0);
         // The moving stack starts just below the top button, shifted down by thumbPosition.
         pieceY = y + topOffset + topButtonHeight + thumbPosition;
         trackTopCap.paint(g, x, pieceY, 0);
         pieceY += trackTopCapHeight;
         for(int i = 0; i < trackSegmentCount; ++i) {
            trackSegment.paint(g, x, pieceY, 0);
            pieceY += trackSegmentHeight;
         }

         trackBottomCap.paint(g, x, pieceY, 0);
         g.setAlpha(initialAlpha);
      }
   }

   @Override
   public void update(int millisElapsed, boolean interactionEnabled) {
      if(scrollable) {
         int previousPosition = position;
         super.update(millisElapsed, interactionEnabled);
         // The offset is recomputed only when the position actually moved.
         if(previousPosition != position) {
            thumbPosition = (int)(position * inverseScrollRange * scrollTravel);
         }

         if(state == 2 || state == 3) {
            switch(state) {
               case 2:
                  stateElapsed = Math.min(showDuration, stateElapsed + millisElapsed);
                  if(showDuration == stateElapsed) {
                     setState(0);
                  }
                  else {
                     // Alpha rises linearly, e.g. maxAlpha 200, showDuration 100 and 25 ms elapsed
                     // give 50.
                     currentAlpha = maxAlpha * stateElapsed / showDuration;
                  }
                  break;
               case 3:
                  stateElapsed = Math.min(fadeDuration, stateElapsed + millisElapsed);
                  if(fadeDuration == stateElapsed) {
                     setState(1);
                  }
                  else {
                     // Fading out mirrors fading in, falling from maxAlpha to 0 over fadeDuration.
                     currentAlpha = maxAlpha * (fadeDuration - stateElapsed) / fadeDuration;
                  }
            }
         }

         // A screen press anywhere or any remaining velocity restarts the delay and fades in;
         // otherwise a shown or fading-in bar counts time toward fadeDelay and then starts fading
         // out.
         if(DanteCanvas.input.touchManager.isScreenPressed() || velocity != 0) {
            delayElapsed = 0;
            setState(2);
         }
         else if(state == 2 || state == 0) {
            delayElapsed = Math.min(fadeDelay, delayElapsed + millisElapsed);
            if(delayElapsed == fadeDelay) {
               setState(3);
            }
         }
      }

   }

   /**
    * Without fading the bar is always state 0 at full alpha. Entering state 2 or 3 converts the
    * current alpha into elapsed time, so a reversed fade continues from where it is: alpha 100 of
    * 200 with showDuration 300 gives 150 ms.
    */
   private void setState(int state) {
      if(fadeEnabled) {
         if(this.state != state) {
            switch(state) {
               case 0:
                  currentAlpha = maxAlpha;
                  break;
               case 1:
                  currentAlpha = 0;
                  break;
               case 2:
                  if(state != 0) {
                     stateElapsed = TMath.roundToNearestInt((double)currentAlpha / maxAlpha * showDuration);
                  }
                  break;
               case 3:
                  if(state != 1) {
                     stateElapsed = TMath.roundToNearestInt((double)(maxAlpha - currentAlpha) / maxAlpha * fadeDuration);
                  }
            }

            this.state = state;
         }
      }
      else {
         this.state = 0;
         currentAlpha = maxAlpha;
      }

   }
}
