/*
 * Plays an ending sequence chosen by isGoodEnding, which picks the text, music and background.
 * load wraps the text, fetches or builds the background, sets up an auto-scroller over the text
 * height plus two screen heights, and pushes the first notification. update stays in overlay state
 * 3 while the screen is typed and the hold time is short, then fades the overlay and scrolls the
 * text upward. Once the scroller has no target, it opens MapScene with the second notification.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.menu.scroll.AutoScrollBehavior;
import dante.notification.AchievementNotification;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.io.ResourceCache;
import jg.io.Resources;

import tbs.graphics.RichFont;
import tbs.graphics.WrappedText;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class EndingScene extends Scene
{
    public EndingScene(boolean isGoodEnding, AchievementNotification notification,
                       AchievementNotification secondNotification)
    {
        // The overlay is a black rectangle with alpha target 100; its initial size is replaced by
        // the full stage size in showScene.
        overlay = new MarquisAlphaRect(600, 400);
        overlay.setColor(0);
        overlay.setAlphaTarget(100);
        this.isGoodEnding = isGoodEnding;
        if (isGoodEnding)
        {
            textId = 42;
            this.musicId = 1037;
        }
        else
        {
            textId = 43;
            this.musicId = 1034;
        }
        scrollBehavior = new AutoScrollBehavior();
        wrappedText = new WrappedText();
        this.notification = notification;
        this.secondNotification = secondNotification;
    }
    int holdTime;
    private final boolean isGoodEnding;
    AutoScrollBehavior scrollBehavior;
    MarquisAlphaRect overlay;
    WrappedText wrappedText;
    RichFont font;
    final int textId;
    AchievementNotification notification;
    AchievementNotification secondNotification;
    private int musicId;
    int marginX;
    int screenHeight;
    Image backgroundImage;
    int imageX;
    int imageY;

    @Override
    public void load()
    {
        super.load();
        int oldCacheId = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);
        font = ResourceCache.getFont(DanteCanvas.secondaryFontId);
        int screenWidth = Stage.getWidth();
        // The text margin is one sixty-fourth of the width; at 480 pixels it is 7 and the wrap
        // width is 466.
        marginX = screenWidth >> 6;
        int targetWidth = screenWidth - (marginX << 1);
        screenHeight = Stage.getHeight();
        final DanteCanvas canvas = DanteCanvas.instance;
        String text = canvas.textsGet(textId).toUpperCase();
        wrappedText.wrapText(font, text, targetWidth);
        overlay.init(3);
        if (isGoodEnding)
        {
            backgroundImage = ResourceCache.getImage(1227);
        }
        else
        {
            // For the bad ending the background is drawn once into an offscreen image of screen
            // size: a vertical gradient with image 1275 pinned to the top right.
            backgroundImage = Image.createImage(screenWidth, screenHeight);
            Graphics g = backgroundImage.getGraphics();
            int topColor = 0xFF161622;
            int bottomColor = 0xFF1E2A3E;
            Stage.getCanvas().graphicsFillVerticalGradient(g, 0, 0, screenWidth, screenHeight, topColor, bottomColor);
            g.drawImage(Resources.getImage(1275), screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        }
        // The scroll distance covers the text plus two screen heights, so the text can start below
        // the screen and leave it fully; 30 lines of 20 pixels on an 800-pixel screen give 2200.
        int scrollerDistance = ((wrappedText.getLineCount() * wrappedText.getLineHeight()) + (screenHeight << 1));
        scrollBehavior.init(scrollerDistance, screenHeight);
        if (notification != null)
        {
            DanteCanvas.pushAchieveNotification(notification);
        }
        ResourceCache.setCacheLevel(oldCacheId);
        Audio.playMusic(musicId);
    }

    @Override
    public void unload()
    {
        super.unload();
        backgroundImage = null;
        notification = null;
        secondNotification = null;
        ResourceCache.clearCacheLevel(6);
    }

    @Override
    public void showScene()
    {
        super.showScene();
        overlay.setRectangle(0, 0, Stage.getWidth(), Stage.getHeight());
        if (isGoodEnding)
        {
            imageX = 0;
            // The good-ending image is anchored bottom-left and the generated one top-right; the
            // generated one matches the stage size from load, so both of its offsets come out as
            // zero unless the stage size changes.
            imageY = Stage.getHeight() - backgroundImage.getHeight();
        }
        else
        {
            imageX = Stage.getWidth() - backgroundImage.getWidth();
            imageY = 0;
        }
    }

    @Override
    public void update(int dt)
    {
        if (overlay.state == 3)
        {
            // Time is added to holdTime only while isScreenTyped is true and holdTime is below
            // 0x640. The first frame where either check fails moves the overlay to state 1 and
            // sets the scroll target to screenHeight minus contentHeight; with contentHeight 2200
            // and an 800-pixel screen, the target is -1400 and the text top ends at -600.
            if (holdTime < 0x640 && DanteCanvas.input.touchManager.isScreenTyped())
            {
                holdTime += dt;
            }
            else
            {
                overlay.setState(1);
                scrollBehavior.setAutoScrollTarget(-scrollBehavior.contentHeight + screenHeight, 0.016f, 0);
            }
        }
        else
        {
            // The first notification is updated only after scrolling begins; the second is never
            // shown here and is passed on to MapScene.
            if (notification != null)
            {
                notification.update(dt);
            }
            overlay.update(dt);
            if (scrollBehavior.hasTarget)
            {
                scrollBehavior.update(dt);
            }
            else
            {
                // The scene changes on the first frame where hasTarget is false.
                Stage.setScene(new MapScene(secondNotification, -1));
            }
        }
    }

    @Override
    public void paint(Graphics g)
    {
        //background image
        g.drawImage(backgroundImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        overlay.paint(g);
        //text
        wrappedText.paint(g, marginX, screenHeight + scrollBehavior.position, Graphics.TOP | Graphics.HCENTER);
        if (notification != null)
        {
            notification.paint(g);
        }
    }
}
