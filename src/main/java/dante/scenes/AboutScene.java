/*
 * Builds and shows a scrollable text page. load fills a text template with the game version and a
 * support message, appends the screen density and measured performance, wraps the result to the
 * screen width, and sizes the inherited scrollbar to the wrapped height. update feeds elapsed time
 * and touch readiness to the scrollbar. paint draws the text offset by the scrollbar position, so
 * load must run before either. Resources fetched during load go to cache level 6, which unload
 * clears.
 */
package dante.scenes;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;
import jg.platform.android.AndroidScreen;
import jg.util.text.StringHelper;

import tbs.graphics.RichFont;
import tbs.graphics.WrappedText;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.scene.Stage;

public class AboutScene extends TitledScene
{
    public AboutScene()
    {
        super(6, true, Graphics.TOP | Graphics.LEFT);
    }

    RichFont font;
    int marginX;
    int textY;
    WrappedText wrappedText = new WrappedText();
    MarquisAlphaRect textBackdrop = new MarquisAlphaRect(0, 0);

    @Override
    public void load()
    {
        super.load();
        // The caller's cache level is saved and restored at the end of load, so only resources
        // requested in between land in level 6.
        int oldCacheId = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);
        textBackdrop.setRectangle(0, contentTop, Stage.getWidth(), contentBottom);
        textBackdrop.setColor(0x000000);
        textBackdrop.setAlphaTarget(155);
        textBackdrop.setState(0);
        font = ResourceCache.getFont(DanteCanvas.primaryFontId);
        int screenWidth = Stage.getWidth();
        // Margins are one thirty-second of each screen dimension; on a 480-pixel-wide screen
        // marginX is 15 and the wrapping width is 450.
        marginX = screenWidth >> 5;
        int marginY = Stage.getHeight() >> 5;
        textY = contentTop + marginY;
        int wrappingWidth = screenWidth - (marginX << 1);
        final DanteCanvas canvas = DanteCanvas.instance;
        String aboutTemplate = canvas.textsGet(41);
        aboutTemplate = aboutTemplate.toUpperCase();
        String withVersion = StringHelper.replaceAll(aboutTemplate, "$V", DanteCanvas.gameVersion);
        String aboutText = StringHelper.replaceAll(withVersion, "$S", "THIS FREE GAME IS SUPPORTED BY ADVERTISEMENT. IF YOU ENJOY IT, PLEASE BUY THE AD FREE VERSION WHICH HAS HIGHER QUALITY MUSICS. IT COSTS LESS THAN 1 DOLLAR. YOUR ACTION WILL MAKE A BIG DIFFERENCE FOR US.");
        String fullText = aboutText + "\n\nDEVICE INFO\n" + (AndroidScreen.isLowPixelDensity() ? "LOW" : "NORMAL") + " DENSITY\n" + "PERFORMANCE: " + canvas.getPerformanceMegaPixelsPerSecond() + " MP";
        wrappedText.wrapText(font, fullText, wrappingWidth);
        scrollbar.load();
        // Content height is the wrapped lines plus one margin above and one below; 20 lines of 24
        // pixels with marginY 10 give 500.
        int contentHeight = (marginY << 1) + wrappedText.getLineHeight() * wrappedText.getLineCount();
        int scrollbarX = Stage.getWidth() - (scrollbar.width + 10);
        int scrollbarY = contentTop + (contentBottom >> 1);
        int scrollbarHeight = contentBottom - 16;
        scrollbar.init(contentHeight, contentBottom, scrollbarX, scrollbarY, scrollbarHeight, contentBounds, true, 210, 300, 500, 400);
        scrollbar.setEventRegion(0, contentTop, Stage.getWidth(), contentBottom);
        ResourceCache.setCacheLevel(oldCacheId);
    }

    @Override
    public void unload()
    {
        super.unload();
        font = null;
        scrollbar.unload();
        wrappedText.reset();
        ResourceCache.clearCacheLevel(6);
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        textBackdrop.paint(g);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Text is clipped to the content band so scrolled lines do not draw outside it, and the
        // previous clip is restored before the scrollbar paints.
        g.setClip(0, contentTop, Stage.getWidth(), contentBottom);
        wrappedText.paint(g, marginX, scrollbar.position + textY, Graphics.TOP | Graphics.HCENTER);
        g.setClip(cx, cy, cw, ch);
        scrollbar.paint(g);
    }

    @Override
    public void update(int dt)
    {
        super.update(dt);
        scrollbar.update(dt, super.isTouchInputReady());
    }
}
