/*
 * Shows a long localized text (text 27, upper-cased) in a dimmed, scrollable content area, with an
 * exit button in a bottom strip 60 pixels high. load() wraps the text to the stage width minus 20
 * and sizes the scrollbar from the wrapped line count. It also builds the button, whose trigger
 * posts system event 3 to the canvas. update() tells the scrollbar whether the button is idle, and
 * paint() clips to the content area and draws the text shifted by the scrollbar position.
 */
package dante.scenes;

import dante.DanteCanvas;
import dante.menu.button.LabeledButton;
import dante.menu.button.LabeledFrameButton;
import dante.menu.scroll.GobScrollbar;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;

import tbs.graphics.Gob;
import tbs.graphics.GobSet;
import tbs.graphics.RichFont;
import tbs.graphics.WrappedText;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.scene.Stage;

public class PiracyScene extends TitledScene
{

    private RichFont  font;

    private LabeledFrameButton exitButton;

    private WrappedText wrappedText;

    private Gob frameGob;

    public final GobScrollbar scrollbar2 = new GobScrollbar(1162, 31, 32, 33, 35, 34, 36, 37, 38);

    private MarquisAlphaRect dimRect;

    public PiracyScene()
    {
        super(DanteCanvas.instance.textsGet(26),true,60);
        dimRect = new MarquisAlphaRect(0,0);
    }

    public void load()
    {
        super.load();

        // The dim rectangle spans the content area only, fading towards alpha 155 of 255.
        dimRect.setRectangle(0, contentTop, Stage.getWidth(), contentBottom);
        dimRect.setColor(0x00000000);
        dimRect.setAlphaTarget(155);
        dimRect.setState(0);

        int bakLevel = ResourceCache.getCacheLevel();

        // Fonts and gobs loaded here belong to cache level 6, which unload() clears; the previous
        // level is restored after wrapping.
        ResourceCache.setCacheLevel(6);

        font = ResourceCache.getFont(DanteCanvas.primaryFontId);
        
        frameGob = ResourceCache.getGobSet(1163).getGobs()[0];

        wrappedText = new WrappedText();
        wrappedText.wrapText(font, DanteCanvas.instance.textsGet(27).toUpperCase(),
                Stage.getWidth() - 20);

        // The scrollable height is 10 plus the text height; for example, 12 lines of 18 pixels
        // give 10 + 216 = 226.
        int scrollbarSize = 10+wrappedText.getLineCount()*wrappedText.getLineHeight();
        
        ResourceCache.setCacheLevel(bakLevel);
        // The inherited closeButton is unloaded before the scrollbar and exit button are built.
        closeButton.unload();
        loadScrollbar(scrollbarSize);
        loadPiracyButton();
        
    }

    private void loadPiracyButton()
    {
        GobSet gobs = ResourceCache.getGobAndAnimSet(1162);
        RichFont richFont1 = ResourceCache.getFont(DanteCanvas.primaryFontId);
        RichFont richFont2 = ResourceCache.getFont(DanteCanvas.secondaryFontId);
        exitButton = new LabeledFrameButton(gobs,16,20,16,PointerKeyRegion.createKeyRegion((byte) -51),true,0,3,4,richFont1,richFont2);
        int x = (Stage.getWidth() - LabeledButton.getExtraLargeWidth()) >> 1;
        // Centres the button vertically in the bottom 60 pixels; for example, a stage 320 high and
        // a button 40 high give 260 + 10 = 270.
        int y = Stage.getHeight()-60+((60-LabeledButton.getHeight())>>1);
        exitButton.setLocation(x, y);
        exitButton.setLabelText("EXIT GAME");
        exitButton.load();
        exitButton.setTriggerListener(new TriggerListener(){
            public void triggerActivated(Triggerable iComponent)
            {
                DanteCanvas.instance.postSystemEvent(3);                
            }
        });
        
    }

    private void loadScrollbar(int metricHeight)
    {
        
        // The same {x, y, width, height} array bounds the scrollbar and becomes its event region.
        int[] boundsScrollbar = new int[] { 0, contentTop, Stage.getWidth(), contentBottom };
        scrollbar2.load();
        scrollbar2.init(metricHeight, contentBottom, Stage.getWidth()
                - (scrollbar2.width + 10),//x 
                Stage.getHeight()>>1,
                contentBottom-16,
                boundsScrollbar, // bounds 
                true,
                210,
                300,
                500,
                400);
        scrollbar2.setEventRegion(boundsScrollbar[0],boundsScrollbar[1],boundsScrollbar[2],boundsScrollbar[3]);

    }
    
    public void unload()
    {
        super.unload();
        ResourceCache.clearCacheLevel(6);
    }
    
    public void update(int delta)
    {
        exitButton.update();
        scrollbar2.update(delta,isTouchInputReady());
    }
    
    public boolean isTouchInputReady()
    {
        // Touch input counts as ready only while the exit button is in state 0.
        return exitButton.state == 0;
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        dimRect.paint(g);

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        
        // The clip is saved, narrowed to the content area for the text, and then restored so the
        // exit button paints unclipped.
        g.setClip(0,contentTop,Stage.getWidth(),contentBottom);
        wrappedText.paint(g,10,scrollbar2.position+contentTop+10,17);
        g.setClip(cx,cy,cw,ch);
        
        exitButton.paint(g);

    }
    
    public void showScene()
    {
        super.showScene();
        exitButton.initAndAddButtonRegion();
    }
    
    public void hideScene()
    {
        super.hideScene();
        exitButton.removeButtonRegion();
    }
}
