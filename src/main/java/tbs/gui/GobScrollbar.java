/*
 * Draws a vertical scrollbar from gob images and keeps its thumb in step with the scroll offset
 * held by ScrollBehavior, fading it in while the screen is touched or scrolling and out after an
 * idle delay. Calls must run constructor, load, then init, since init reads the heights of the
 * gobs that load fetches, and paint and update use the values init derives. unload drops the gobs,
 * so load and init must run again before the next paint.
 */
package tbs.gui;

import javax.microedition.lcdui.Graphics;

import jg.Gob;
import jg.ResourceCache;

import tbs.ext.math.TMath;
import tbs.gui.menu.scroll.ScrollBehavior;
import tbs.scene.Stage;

public class GobScrollbar
  extends ScrollBehavior
{
  int barHeight;
  int bottomStartHeight;
  int topEndHeight;
  /**
   * Count of repeated thumb pieces, chosen in init so the thumb's length follows the visible share
   * of the content.
   */
  int endCapSegments;
  int thumbBarHeight;
  int thumbTopEndHeight;
  /**
   * Count of repeated track pieces that fit into xb after the end pieces and arrows.
   */
  int startCapSegments;
  int thumbBottomStartHeight;
  int arrowStartHeight;
  int arrowEndHeight;
  int thumbOffset;
  /**
   * Minus half the full bar height, so that adding it to y centres the whole bar on y.
   */
  int topStartHeight;
  /**
   * How far the thumb can move: the track length minus the thumb's own length.
   */
  int thumbTravel;
  int fadeDelay;
  int idleTime;
  int state;
  int fadeTime;
  int fadeTimeMax;
  int fadeOutTimeMax;
  int alphaCurrent;
  int alphaMax;
  boolean fade;
  double trackScale;
  Gob gobArrowStart;
  Gob gobArrowEnd;
  Gob gobTopEnd;
  Gob gobBar;
  Gob gobBottomStart;
  Gob gobThumbTopEnd;
  Gob gobThumbBar;
  Gob gobThumbBottomStart;
  public int width;
  int x;
  int xb;
  int y;
  int image_library;
  int arrowStartIndex;
  int arrowEndIndex;
  int topEndIndex;
  int startCapIndex;
  int endCapIndex;
  int bottomStartIndex;
  int thumbEndIndex;
  int thumbStartIndex;
  
  /**
   * Only stores the library id and frame indices; no images are fetched until load runs.
   */
  public GobScrollbar(int imageLibrary, int arrowStartIndex, int arrowEndIndex, int topEndIndex, int startCapIndex, int endCapIndex, int bottomStartIndex, int thumbEndIndex, int thumbStartIndex)
  {
    this.image_library = imageLibrary;
    this.arrowStartIndex = arrowStartIndex;
    this.arrowEndIndex = arrowEndIndex;
    this.topEndIndex = topEndIndex;
    this.startCapIndex = startCapIndex;
    this.endCapIndex = endCapIndex;
    this.bottomStartIndex = bottomStartIndex;
    this.thumbEndIndex = thumbEndIndex;
    this.thumbStartIndex = thumbStartIndex;
  }
  
  public void setBarLocation(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public void load()
  {
    // Every index must be in range: an out-of-range index yields null, and init and paint use each
    // gob without a null check.
    Gob[] gobs = ResourceCache.getGobs(this.image_library);
    this.gobArrowStart = getGobFromGobset(gobs, this.arrowStartIndex);
    this.gobArrowEnd = getGobFromGobset(gobs, this.arrowEndIndex);
    this.gobTopEnd = getGobFromGobset(gobs, this.topEndIndex);
    this.gobBar = getGobFromGobset(gobs, this.startCapIndex);
    this.gobBottomStart = getGobFromGobset(gobs, this.endCapIndex);
    this.gobThumbTopEnd = getGobFromGobset(gobs, this.bottomStartIndex);
    this.gobThumbBar = getGobFromGobset(gobs, this.thumbEndIndex);
    this.gobThumbBottomStart = getGobFromGobset(gobs, this.thumbStartIndex);
    this.width = this.gobBar.width;
  }
  
  private Gob getGobFromGobset(Gob[] gobs, int index)
  {
    return (index >= 0) && (index < gobs.length) ? gobs[index] : null;
  }
  
  public void setSize(int size)
  {
    this.xb = size;
  }
  
  /**
   * Stores the fade settings and flag before the no-argument init runs, because init picks the
   * starting state from them.
   */
  public void init(int contentHeight, int viewHeight, int barX, int barY, int size, int[] eventRegion, boolean fadeEnabled, int alphaMax, int fadeInTime, int fadeOutTime, int fadeDelay)
  {
    setBarLocation(barX, barY);
    setContentHeight(contentHeight);
    setContentViewHeight(viewHeight);
    setSize(size);
    setEventRegion(eventRegion);
    setFadeSettings(alphaMax, fadeInTime, fadeOutTime, fadeDelay);
    setFadeEnabled(fadeEnabled);
    init();
  }
  
  public void setFadeSettings(int alphaMax, int fadeInTime, int fadeOutTime, int fadeDelay)
  {
    this.alphaMax = alphaMax;
    this.fadeTimeMax = fadeInTime;
    this.fadeOutTimeMax = fadeOutTime;
    this.fadeDelay = fadeDelay;
  }
  
  public void setFadeEnabled(boolean fadeEnabled)
  {
    this.fade = fadeEnabled;
  }
  
  public void init()
  {
    super.init(contentHeight, contentViewHeight, eventRegion);
    // Dividing the offset by minOffset gives the thumb's fraction of travel; an offset of half of
    // minOffset places the thumb halfway.
    this.trackScale = (1.0D / this.minOffset);
    // Each piece's height is its tile height when positive, otherwise its full height.
    this.bottomStartHeight = ((int)(this.gobBottomStart.tileHeight > 0 ? this.gobBottomStart.tileHeight : this.gobBottomStart.height));
    this.barHeight = ((int)(this.gobBar.tileHeight > 0 ? this.gobBar.tileHeight : this.gobBar.height));
    this.topEndHeight = ((int)(this.gobTopEnd.tileHeight > 0 ? this.gobTopEnd.tileHeight : this.gobTopEnd.height));
    this.thumbTopEndHeight = ((int)(this.gobThumbTopEnd.tileHeight > 0 ? this.gobThumbTopEnd.tileHeight : this.gobThumbTopEnd.height));
    this.thumbBarHeight = ((int)(this.gobThumbBar.tileHeight > 0 ? this.gobThumbBar.tileHeight : this.gobThumbBar.height));
    this.thumbBottomStartHeight = ((int)(this.gobThumbBottomStart.tileHeight > 0 ? this.gobThumbBottomStart.tileHeight : this.gobThumbBottomStart.height));
    this.arrowStartHeight = ((int)(this.gobArrowStart.tileHeight > 0 ? this.gobArrowStart.tileHeight : this.gobArrowStart.height));
    this.arrowEndHeight = ((int)(this.gobArrowEnd.tileHeight > 0 ? this.gobArrowEnd.tileHeight : this.gobArrowEnd.height));
    // At least one segment is drawn; e.g. xb 200, end pieces 10 each and arrows 15 each leave 150,
    // which with barHeight 20 gives 7.
    this.startCapSegments = ((int)Math.max(1.0D, (double)(this.xb - (this.bottomStartHeight + this.topEndHeight + this.arrowStartHeight + this.arrowEndHeight)) / this.barHeight));
    int trackLength = this.startCapSegments * this.barHeight + this.bottomStartHeight + this.topEndHeight;
    // The thumb's share of the track matches the view's share of the content; e.g. view 300 of
    // content 600 on a 160 track gives 80, minus thumb ends 8+8 is 64, which with thumbBarHeight
    // 16 gives 4 pieces.
    this.endCapSegments = Math.max(0, (int)(((double)this.contentViewHeight / this.contentHeight * trackLength - (this.thumbTopEndHeight + this.thumbBottomStartHeight)) / this.thumbBarHeight));
    this.thumbTravel = (trackLength - (this.endCapSegments * this.thumbBarHeight + this.thumbTopEndHeight + this.thumbBottomStartHeight));
    // With a 160 track and arrows of 15 each, this is -95, so drawing starts 95 pixels above y.
    this.topStartHeight = (-((trackLength + this.arrowStartHeight + this.arrowEndHeight) >> 1));
    this.thumbOffset = ((int)(this.offset * this.trackScale * this.thumbTravel));
    // Reset first, so setState's early return for an unchanged state cannot skip the initial
    // setup.
    this.state = -1;
    if (this.fade) {
      setState(1);
    } else {
      setState(0);
    }
  }
  
  public void unload()
  {
    this.gobArrowStart = null;
    this.gobArrowEnd = null;
    this.gobTopEnd = null;
    this.gobBar = null;
    this.gobBottomStart = null;
    this.gobThumbTopEnd = null;
    this.gobThumbBar = null;
    this.gobThumbBottomStart = null;
  }
  
  public void paint(Graphics graphics)
  {
    if ((!this.scrollable) || (this.state == 1)) {
      return;
    }
    // Alpha is saved and restored so the fade alpha does not leak into later drawing.
    int previousAlpha = graphics.getAlpha();
    graphics.setAlpha(this.alphaCurrent);
    int drawY = this.y + this.topStartHeight;
    this.gobArrowStart.paint(graphics, this.x, drawY, 0);
    drawY += this.arrowStartHeight;
    this.gobTopEnd.paint(graphics, this.x, drawY, 0);
    drawY += this.topEndHeight;
    for (int k = 0; k < this.startCapSegments; k++)
    {
      this.gobBar.paint(graphics, this.x, drawY, 0);
      drawY += this.barHeight;
    }
    this.gobBottomStart.paint(graphics, this.x, drawY, 0);
    drawY += this.bottomStartHeight;
    this.gobArrowEnd.paint(graphics, this.x, drawY, 0);
    
    // The thumb starts just below the top arrow and moves down by thumbOffset, so it stays inside
    // the track while the offset lies between 0 and minOffset.
    drawY = this.y + this.topStartHeight + this.arrowStartHeight + this.thumbOffset;
    this.gobThumbTopEnd.paint(graphics, this.x, drawY, 0);
    drawY += this.thumbTopEndHeight;
    for (int k = 0; k < this.endCapSegments; k++)
    {
      this.gobThumbBar.paint(graphics, this.x, drawY, 0);
      drawY += this.thumbBarHeight;
    }
    this.gobThumbBottomStart.paint(graphics, this.x, drawY, 0);
    
    graphics.setAlpha(previousAlpha);
  }
  
  @Override
  public void update(int delta, boolean enabled)
  {
    if (!this.scrollable) {
      return;
    }
    // thumbOffset is recomputed only when super.update actually moved the offset.
    int previousOffset = this.offset;
    super.update(delta, enabled);
    if (previousOffset != this.offset) {
      this.thumbOffset = ((int)(this.offset * this.trackScale * this.thumbTravel));
    }
    if ((this.state == 2) || (this.state == 3)) {
      switch (this.state)
      {
      case 2: 
        // fadeTime is clamped at the maximum so the alpha never passes alphaMax; e.g. alphaMax
        // 255, fadeTimeMax 200 and fadeTime 100 give alpha 127.
        this.fadeTime = Math.min(this.fadeTimeMax, this.fadeTime + delta);
        if (this.fadeTimeMax == this.fadeTime)
        {
          setState(0);
        }
        else
        {
          this.alphaCurrent = (this.alphaMax * this.fadeTime / this.fadeTimeMax);
        }
       
        break;
      case 3: 
        this.fadeTime = Math.min(this.fadeOutTimeMax, this.fadeTime + delta);
        if (this.fadeOutTimeMax == this.fadeTime)
        {
          setState(1);
        }
        else
        {
          // Alpha falls linearly from alphaMax to 0 as fadeTime goes from 0 to fadeOutTimeMax.
          this.alphaCurrent = (this.alphaMax * (this.fadeOutTimeMax - this.fadeTime) / this.fadeOutTimeMax);
        }
        
        break;
      }
    }
    // Idle means no touch and no scroll velocity; only a shown or fading-in bar counts down to the
    // fade-out.
    if ((!Stage.getCanvas().input.touch.isScreenPressed()) && (this.velocity == 0))
    {
      if ((this.state == 2) || (this.state == 0))
      {
        this.idleTime = Math.min(this.fadeDelay, this.idleTime + delta);
        if (this.idleTime == this.fadeDelay) {
          setState(3);
        }
      }
    }
    else
    {
      // Any touch or motion restarts the idle count and fades the bar in; calling setState(2) on
      // every frame is harmless because an unchanged state returns early.
      this.idleTime = 0;
      setState(2);
    }
  }
  
  // States: 0 = shown, 1 = hidden, 2 = fading in, 3 = fading out
  private void setState(int newState)
  {
    if (this.fade)
    {
      // Returning early on an unchanged state keeps an ongoing fade from restarting its timer.
      if (this.state == newState) {
        return;
      }
      switch (newState)
      {
      case 0: 
        this.alphaCurrent = this.alphaMax;
        break;
      case 1: 
        this.alphaCurrent = 0;
        break;
      case 2: 
        if (newState != 0) {
          // The fade-in resumes from the current alpha; e.g. alpha 64 of 255 with fadeTimeMax 200
          // starts fadeTime at 50.
          this.fadeTime = TMath.roundToNearestInt((double)this.alphaCurrent / this.alphaMax * this.fadeTimeMax);
        }
        
        break;
      case 3: 
        if (newState != 1) {
          // The fade-out starts at the point matching the current alpha, so a full alpha starts
          // fadeTime at 0.
          this.fadeTime = TMath.roundToNearestInt((double)(this.alphaMax - this.alphaCurrent) / this.alphaMax * this.fadeOutTimeMax);
        }
        
        break;
      }
      this.state = newState;
    }
    else
    {
      // With fading off, every requested state collapses to fully shown.
      this.state = 0;
      this.alphaCurrent = this.alphaMax;
    }
    
  }
}
