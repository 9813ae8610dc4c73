/*
 * Spreads application start-up over many frames while drawing a splash image and a ring that fills
 * as work completes. Each update performs one step chosen by the step counter: first persistence
 * and audio settings, then one sound per step, then eighteen batches of images, fonts, texts and
 * story data, and finally main menu loading steps until the loader reports completion. stepOffset
 * turns the global step number into a zero-based index for each phase. When loading is done,
 * goToNextScene picks the next scene from a system property and saved progress.
 */
package dante.scenes;

import constants.AchievementConstants;

import dante.Audio;
import dante.DanteCanvas;
import dante.save.InfernoPersistence;
import dante.story.model.StoryModel;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;
import jg.io.Resources;
import jg.platform.iphone.audio.Session;

import org.json.JSONException;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.Gob;
import tbs.graphics.RichFont;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class AppLaunchLoadScene extends Scene
{
    @Override
    public void unload()
    {
        super.unload();
        ResourceCache.clearCacheLevel(1);
    }
    private static final int soundCount = Audio.soundCount;
    /**
     * totalSteps only scales the progress ring: 4 for step 0 and the init steps, one per sound, 18
     * image batches and 5 for main menu loading.
     */
    private static final int totalSteps = 0 + 4 + soundCount + 18 + 5;

    @Override
    public void load()
    {
        super.load();
        int oldCacheId = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(1);
        // The splash and ring frames are cached at level 1, the level this scene's unload clears,
        // so they are held only while this scene is loaded.
        splashFrame = ResourceCache.getGobAndAnimSet(1169).getAnimSet().getFrame(0);
        AnimSet ringPointer = ResourceCache.getGobAndAnimSet(1170).getAnimSet();
        ringFrame = ringPointer.getFrame(0);
        ringFillFrame = ringPointer.getFrame(1);
        ResourceCache.setCacheLevel(oldCacheId);
        // The main menu scene is created here so MainMenuLoader can prepare it during the final
        // phase.
        mainMenuScene = new MainMenuScene();
        mainMenuLoader = new MainMenuLoader(mainMenuScene);
        step = 0;
    }

    @Override
    public void update(int dt)
    {
        // Step 0 does no work, so the first frame paints an empty ring; setting stepOffset to 1
        // maps steps 1 to 3 onto init indexes 0 to 2.
        if (step == 0)
        {
            stepOffset = 1;
        }
        else if (step <= 0 + 3)
        {
            // init acts only on indexes 0 and 1; index 2 falls through the switch and does
            // nothing.
            init(step - stepOffset);
            if (step == 0 + 3)
            {
                // At the last step of each phase stepOffset becomes the following step, so the
                // next phase starts at index 0; with 10 sounds, steps 4 to 13 load sounds 0 to 9
                // and step 14 loads image batch 0.
                stepOffset = step + 1;
            }
        }
        else if (step <= 0 + 3 + soundCount)
        {
            Audio.loadSoundPermanently(step - stepOffset);
            if (step == 0 + 3 + soundCount)
            {
                stepOffset = step + 1;
            }
        }
        else if (step <= 0 + 3 + soundCount + 18)
        {
            loadPermanentImages(step - stepOffset);
            if (step == 0 + 3 + soundCount + 18)
            {
                stepOffset = step + 1;
            }
        }
        else if (mainMenuLoader.loadNextStep())
        {
            // loadNextStep runs once per frame until it returns true, and only then is the scene
            // switched.
            goToNextScene();
        }
        step++;
    }

    private void init(int index)
    {
        switch (index)
        {
            case 0:
                // Saved data is loaded here so that index 1, one frame later, can read the sound
                // and music flags from it.
                InfernoPersistence.init();
                InfernoPersistence.loadData();
                DanteCanvas.gameVersion = "1.6.1";
                break;
            case 1:
                // Flags stored as disabled switch off sound effects or music; the audio session
                // mode depends on the music flag alone.
                if (!InfernoPersistence.isSfxEnabled())
                {
                    Audio.get().setSoundEnabled(false);
                }
                if (!InfernoPersistence.isMusicEnabled())
                {
                    Audio.get().setMusicEnabled(false);
                    Session.setAudioSession(2);
                }
                else
                {
                    Session.setAudioSession(3);
                }
                break;
        }
    }

    private void loadPermanentImages(int index)
    {
        int oldCacheId = ResourceCache.getCacheLevel();
        // Everything in this switch is cached at level 7, which this scene's unload does not
        // clear, so these resources stay cached after the loading screen.
        ResourceCache.setCacheLevel(7);
        switch (index)
        {
            case 0:
                ResourceCache.getGobAndAnimSet(1136);
                break;
            case 1:
                ResourceCache.getGobAndAnimSet(1162);
                break;
            case 2:
                ResourceCache.getGobAndAnimSet(1146);
                break;
            case 3:
                ResourceCache.getGobAndAnimSet(1184);
                break;
            case 4:
                ResourceCache.getGobAndAnimSet(1164);
                break;
            case 5:
                ResourceCache.getGobAndAnimSet(1147);
                break;
            case 6:
                ResourceCache.getGobAndAnimSet(1137);
                break;
            case 7:
                ResourceCache.getGobAndAnimSet(1138);
                break;
            case 8:
                ResourceCache.getGobAndAnimSet(1181);
                break;
            case 9:
                DanteCanvas.instance.textsActivateResource(1413);
                break;
            case 10:
                // Null slots in the achievement table are skipped.
                final int count = AchievementConstants.allAchievements.length;
                for (int index0 = 0; index0 < count; index0++)
                {
                    if (AchievementConstants.allAchievements[index0] != null)
                    {
                        AchievementConstants.allAchievements[index0].load();
                    }
                }
                break;
            case 11:
                try
                {
                    byte[] storyModelBytes = Resources.getBytes(1291);
                    // The story model is parsed from the resource bytes using the platform default
                    // charset; on a JSONException the trace is printed, setStoryModel is not
                    // called, and loading continues.
                    StoryModel storyModel = StoryModel.parse(new String(storyModelBytes));
                    DanteCanvas.setStoryModel(storyModel);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            case 12:
                RichFont font = ResourceCache.getFont(DanteCanvas.secondaryFontId);
                // Resource 1164 is also requested at index 4; here gobs 15, 14 and 16 of it become
                // the secondary font's glyphs for '<', '>' and '|'.
                final Gob[] customCharGobs = ResourceCache.getGobAndAnimSet(1164).getGobs();
                font.addMappingCharToGob('<', customCharGobs[15]);
                font.addMappingCharToGob('>', customCharGobs[14]);
                font.addMappingCharToGob('|', customCharGobs[16]);
                break;
            case 13:
            {
                ResourceCache.getFont(DanteCanvas.primaryFontId);
                break;
            }
            case 14:
            {
                ResourceCache.getGobAndAnimSet(1196);
                break;
            }
            case 15:
                ResourceCache.getGobAndAnimSet(1132);
                ResourceCache.getGobAndAnimSet(1145);
                break;
            case 16:
                ResourceCache.getGobAndAnimSet(1179);
                ResourceCache.getFont(DanteCanvas.notificationFontId);
                break;
            case 17:
                ResourceCache.getGobAndAnimSet(1156);
                break;
        }
        ResourceCache.setCacheLevel(oldCacheId);
    }

    private void goToNextScene()
    {
        String doNotOpen = System.getProperty("com.evsazo.decaf.hal.iPhone.h");
        // A system property equal to "1" sends the app to PiracyScene instead of the menu.
        if (doNotOpen != null && doNotOpen.equals("1"))
        {
            System.out.println("Setting the new scene");
            Stage.setScene(new PiracyScene());
        }
        else
        {
            DanteCanvas.launchFlag = false;
            DanteCanvas.launchMode = 5;
            // With a current level above 0 or a level in progress, the menu scene is not set
            // directly; its post-transition action for tauntItem is invoked instead.
            if (InfernoPersistence.getCurrentLevel() > 0 || InfernoPersistence.isLevelInProgress())
            {
                mainMenuScene.actionPerformedPostTransition(mainMenuScene.tauntItem);
            }
            else
            {
                Stage.setScene(mainMenuScene);
            }
        }
    }
    Frame splashFrame;
    Frame ringFrame;
    Frame ringFillFrame;
    MainMenuScene mainMenuScene;
    MainMenuLoader mainMenuLoader;
    int stepOffset;
    int step;

    @Override
    public void paint(Graphics g)
    {
        int screenWidth = Stage.getWidth();
        int screenHeight = Stage.getHeight();
        int centerX = screenWidth >> 1;
        int centerY = screenHeight >> 1;
        // Draw solid background
        g.setColor(0x0C0C0C);
        g.fillRect(0, 0, screenWidth, screenHeight);
        splashFrame.paint(g, centerX, centerY, 0);
        final int sliceSize = 160;
        // The fill grows linearly with step, and remaining is half its visible width, reaching 160
        // pixels each side when step equals totalSteps; with totalSteps 40 and step 10, remaining
        // is 40 and the clip is 80 pixels wide around the center.
        int remaining = step * sliceSize / totalSteps;
        ringFrame.paint(g, centerX, centerY, 0);
        g.setClip(centerX - remaining, 0, remaining * 2, screenHeight);
        ringFillFrame.paint(g, centerX, centerY, 0);
        // The clip is reset so later painting is not limited to the fill band.
        Stage.getCanvas().canvasResetClip(g);
    }
}
