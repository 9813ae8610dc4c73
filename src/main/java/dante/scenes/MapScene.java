/*
 * Shows the map of the circles after a level is beaten or the game is finished, and animates a
 * marker along a stored path of points before moving on. A constructor sets the circle, caption,
 * achievement and music. load reads the path points and pushes any achievement notification.
 * update moves the path forward with elapsed time, starts the caption once the path has been idle,
 * tapped or the scene came from the menu, and leaves for the next scene on a tap or when the
 * caption ends. paint draws the background, a sprite on every reached point and the animated
 * marker on the last one.
 */
package dante.scenes;

import constants.AchievementConstants;

import dante.Audio;
import dante.DanteCanvas;
import dante.level.Level;
import dante.menu.MapCaption;
import dante.notification.AchievementNotification;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.io.ResourceCache;
import jg.io.Resources;

import tbs.graphics.AnimPlayer;
import tbs.graphics.AnimSet;
import tbs.graphics.Gob;
import tbs.scene.Scene;
import tbs.scene.Stage;
import tbs.scene.math.TMath;

public class MapScene extends Scene {

    /**
     * Indexed by the circle index before any decrement; the last row is the end-of-game text,
     * which the menu constructor builds on its own.
     */
    private static final String[][] captions;
    private static final byte[] captionStyles;
    /**
     * Boundaries into the path, counted in points: circle i covers points levelOffsets[i] up to
     * levelOffsets[i + 1], so circle 1 spans points 1 to 44. The final 117 matches the 234 shorts
     * read in load, which form 117 x/y pairs.
     */
    private static final int[] levelOffsets;
    /**
     * A value of -1 leaves pathStart and pathEnd at 0, so no path or marker is drawn.
     */
    private int circleIndex;
    AchievementNotification achievement;
    MapCaption caption;
    private Image backgroundImage;
    private int[] pathPoints;
    private int pathStart;
    private int pathEnd;
    /**
     * Number of path points reached so far, between pathStart and pathEnd; paint draws points 0 up
     * to pathProgress - 1.
     */
    private int pathProgress;
    int x;
    int y;
    AnimPlayer animPlayer;
    /**
     * True until the caption is started in update.
     */
    boolean captionPending;
    int levelIndex;
    int mode;
    /**
     * Milliseconds spent with the path complete; after 250 the caption starts without a tap.
     */
    int idleTime;
    int musicId;
    boolean playMusic;
    /**
     * Set only by the end-of-game constructor; it sends the scene back to the main menu instead of
     * a TauntScene.
     */
    boolean fromMenu;
    private int timeSinceLoad;

    /**
     * End-of-game map: fixed congratulation caption, no path because circleIndex is -1, and no
     * music played by this scene because playMusic is false.
     */
    public MapScene(AchievementNotification achievement, int musicId) {
        this.fromMenu = true;
        this.circleIndex = -1;
        this.caption = new MapCaption(2, new String[]{"CONGRATULATIONS", "ON BEATING", "The Inferno"});
        this.captionPending = true;
        this.achievement = achievement;
        this.musicId = musicId;
        this.playMusic = false;
    }

    /**
     * The caption uses the circle of levelIndex; when unlockAchievement is set the index is then
     * lowered by one, so the path animates the previous circle's segment. For example, circle 2
     * shows the Fire Pits caption, then index 1 draws points 1 to 44 and pushes
     * circleAchievements[1].
     */
    public MapScene(int levelIndex, int mode, boolean unlockAchievement) {
        this.levelIndex = levelIndex;
        this.mode = mode;
        this.playMusic = true;
        this.circleIndex = Level.getCircleBasedOnLevelIndex(levelIndex);
        this.caption = new MapCaption(captionStyles[this.circleIndex], captions[this.circleIndex]);
        this.musicId = TauntScene.tauntMusicIds[TMath.nextRandomInt(TauntScene.tauntMusicIds.length)];
        this.captionPending = true;
        if (unlockAchievement) {
            --this.circleIndex;
            if (this.circleIndex >= 0 && this.circleIndex < AchievementConstants.circleAchievements.length) {
                this.achievement = AchievementConstants.circleAchievements[this.circleIndex];
            }
        }

    }

    public void load() {
        super.load();
        // Anything cached at level 6 is dropped; this scene's own resources load at cache level 2,
        // which unload clears, and the caller's level is restored at the end.
        ResourceCache.clearCacheLevel(6);
        int cacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(2);
        this.backgroundImage = Resources.getImage(1257);
        AnimSet animSet = ResourceCache.getGobAndAnimSet(1172).getAnimSet();
        this.animPlayer = new AnimPlayer(animSet);
        this.animPlayer.setAnimIndex(0);
        if (this.circleIndex >= 0) {
            this.pathStart = levelOffsets[this.circleIndex];
            this.pathEnd = levelOffsets[this.circleIndex + 1];
        }

        this.timeSinceLoad = 0;
        // 234 shorts give 117 points, stored as x at even indexes and y at the following odd
        // index, as offsets from the scene centre.
        this.pathPoints = new int[234];
        DataInputStream stream = Resources.getStream(1124);

        try {
            for (int i = 0; i < this.pathPoints.length; i += 2) {
                this.pathPoints[i + 0] = stream.readShort();
                this.pathPoints[i + 1] = stream.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.caption.load();
        if (this.achievement != null) {
            DanteCanvas.pushAchieveNotification(this.achievement);
        }

        // Only the level constructor sets playMusic, with a track picked at random from the taunt
        // list.
        if (this.playMusic && this.musicId > 0) {
            Audio.playMusicOnce(this.musicId);
        }

        ResourceCache.setCacheLevel(cacheLevel);
        this.idleTime = 0;
    }

    public void unload() {
        super.unload();
        this.animPlayer = null;
        this.caption.unload();
        this.achievement = null;
        // Releases the level-2 cache entries loaded in load.
        ResourceCache.clearCacheLevel(2);
    }

    public void showScene() {
        super.showScene();
        // On screens wider than 480 the centre x is fixed at 240 and paint scales x coordinates
        // instead.
        this.x = Stage.getWidth() > 480 ? 240 : Stage.getWidth() >> 1;
        this.y = Stage.getHeight() >> 1;
        this.idleTime = 0;
    }

    public void update(int delta) {
        boolean screenTyped = DanteCanvas.input.touchManager.isScreenTyped();
        if (this.captionPending) {
            // The end-of-game scene starts its caption at once; otherwise a tap or 250 ms of
            // idling after the path ends.
            if (screenTyped || this.fromMenu || this.idleTime > 250) {
                this.captionPending = false;
                this.caption.beginNotification();
            }
        } else if (this.caption.isActive()) {
            if (screenTyped) {
                if (this.fromMenu) {
                    Stage.setScene(new MainMenuScene());
                } else {
                    Stage.setScene(new TauntScene(this.levelIndex, this.mode));
                }
            }

            this.caption.update(delta);
        } else if (this.fromMenu) {
            Stage.setScene(new MainMenuScene());
        } else {
            Stage.setScene(new TauntScene(this.levelIndex, this.mode));
        }

        this.animPlayer.update(delta);
        this.timeSinceLoad += delta;
        // One point is added every 50 ms, capped at pathEnd. With pathStart 44 and 500 ms elapsed,
        // progress is 54, and it stops at 76.
        this.pathProgress = Math.min(this.pathEnd, this.pathStart + this.timeSinceLoad / 50);
        // For the end-of-game scene both bounds are 0, so idle time counts from the first frame.
        if (this.pathProgress == this.pathEnd) {
            this.idleTime += delta;
        }
    }

    public void paint(Graphics graphics) {
        float scale;
        // Only the horizontal axis is scaled: at width 960 the scale is 2, so centre x 240 becomes
        // 480; y values stay unscaled.
        if (Stage.getWidth() > 480) {
            scale = (float) Stage.getWidth() / 480.0F;
        } else {
            scale = 1.0F;
        }

        graphics.setRotationAndScaling(0.0F, 0.0F, 0.0F, scale, 1.0F);
        graphics.drawImage(this.backgroundImage, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setRotationAndScaling(0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
        if (this.circleIndex >= 0) {
            Gob gob = this.animPlayer.getGobs()[0];

            int pointIndex = 0;
            // Every point from index 0 is drawn, not only the current circle's, so earlier circles
            // stay marked.
            for (int step = 0; step < this.pathProgress; ++step) {
                pointIndex = step << 1;
                gob.paint(graphics, (int) ((float) (this.x + this.pathPoints[pointIndex]) * scale), this.y + this.pathPoints[pointIndex + 1], 0);
            }

            // the animated marker sits on the last reached path point
            int markerX = (int) ((float) (this.x + this.pathPoints[pointIndex]) * scale);
            ++pointIndex;
            this.animPlayer.paint(graphics, markerX, this.y + this.pathPoints[pointIndex], 0);
        }

        this.caption.paint(graphics);
    }

    static {
        captions = new String[][]{{"NOW ENTERING", "Limbo"}, {"NOW ENTERING", "THE PLAINS OF", "Gluttony"},
                {"NOW ENTERING", "Fire Pits"}, {"NOW ENTERING", "THE FOREST OF", "Suicides"},
                {"NOW ENTERING", "Cocytus", "RIVER OF WAILING"}, {"CONGRATULATIONS", "ON BEATING", "The Inferno"}};
        captionStyles = new byte[]{1, 2, 1, 2, 1};
        // Six entries bound five segments, one per circle index 0 to 4.
        levelOffsets = new int[]{0, 1, 44, 76, 100, 117};
    }
}
