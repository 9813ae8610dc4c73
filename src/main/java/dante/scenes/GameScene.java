/*
 * Runs one level of play. loadGameSceneLogic builds the player, HUD, level and pause menu in
 * steps, and load then spawns the player and starts the circle's music. Each frame, update moves
 * the camera toward the player and advances the level and player unless a story dialog is open. It
 * respawns the player once a death animation has finished. Once state is 1 and the player reaches
 * player state 8, it either moves on through changeLevel or ends a replay.
 */
package dante.scenes;

import constants.AchievementConstants;

import dante.Audio;
import dante.DanteCanvas;
import dante.camera.Camera;
import dante.entity.SafeZone;
import dante.hud.Hud;
import dante.level.Level;
import dante.notification.AchievementNotification;
import dante.player.Player;
import dante.save.InfernoPersistence;
import dante.story.renderer.DialogDisplay;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;
import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;
import jg.platform.PlatformFacade;
import jg.platform.android.AndroidScreen;

import tbs.gui.timer.Timer;
import tbs.scene.Scene;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;

public class GameScene extends Scene {

    Camera camera;
    public Level level;
    public Player player;
    public int levelIndex;
    PauseMenuScene pauseMenu;
    public Hud hud;
    private boolean dialogDisplayed;
    /**
     * Scene phase. 0 is normal play, and completeLevel sets 1 to start the warp-out. update runs
     * the level only for 0 and 1; for any other value it only updates the HUD.
     */
    int state;
    boolean spawnPending;
    int spawnDelay = 10;
    /**
     * When true, loadLevel limits the camera to the cameraBound rectangle instead of the whole
     * level; only loadCameraBoundEntity sets it.
     */
    boolean cameraBoundEnabled;
    int cameraBoundX, cameraBoundY, cameraBoundWidth, cameraBoundHeight;
    private final PlatformFacade platformFacade;
    public int mode;
    public DialogDisplay dialogDisplay;
    boolean instantCamera; //if false, the camera jumps straight to the player when the player is reset
    private boolean achievementUnlockedThisLevel;

    public GameScene(int mode) {
        super();
        platformFacade = JgCanvas.instance.getPlatformFacade();

        this.mode = mode;
        dialogDisplay = new DialogDisplay(Stage.getCanvas(), DanteCanvas.getStoryModel());
        getPointerKeyManager().add(PointerKeyRegion.createKeyRegionCanvas((byte) -22));
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void unload() {
        super.unload();

        // level stays null until loadLevel has run, hence the check.
        if (level != null) {
            level.unloadLevel();
        }
        hud.unload();
        getPointerKeyManager().remove((byte) -24);
        getPointerKeyManager().remove((byte) -25);
        getPointerKeyManager().remove((byte) -26);
        getPointerKeyManager().remove((byte) -27);
        ResourceCache.clearCacheLevel(9);
        ResourceCache.clearCacheLevel(10);
    }

    public void showScene() {
        // Performance is favoured only when high quality is off; hideScene sets this back to
        // false.
        AndroidScreen.setPerformanceFavoredOverQuality(!InfernoPersistence.isHighQualityEnabled());
        // we always have it visible for now
        platformFacade.setAdVisible(true);
        super.showScene();
        hud.addKeyRegions();

    }

    public void hideScene() {
        super.hideScene();
        AndroidScreen.setPerformanceFavoredOverQuality(false);
        platformFacade.setAdVisible(false);
    }

    public void load() {
        super.load();


        // Resources fetched while spawning and initialising the HUD go to cache level 10, which
        // unload clears; the caller's cache level is restored afterwards.
        int current_cache_level = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(10);
        // Uses the instantCamera value stored by the last loadLevel. The staged loader passes
        // false, so the camera jumps straight onto the player.
        setPlayerToSpawnPlatform(player, level.currentSafeZoneId, instantCamera);
        hud.init(false);

        //set music
        int circle = Level.getCircleBasedOnLevelIndex(levelIndex);
        Audio.playMusic(Audio.circleMusicIds[circle]);

        ResourceCache.setCacheLevel(current_cache_level);


    }

    /**
     * Replaces any current level with a fresh one, optionally applies saved level state, then sets
     * the camera limits. isNewLoad also spawns the player; the staged loader passes false and
     * leaves spawning to load.
     */
    public void loadLevel(int levelIndex, boolean instantCamera, boolean loadState, boolean isNewLoad) {
        this.levelIndex = levelIndex;
        state = 0;

        if (level != null) {
            level.unloadLevel();
        }

        level = new Level(this, player);
        level.loadLevel(levelIndex);
        level.init();
        player.init(level);
        if (loadState) {
            InfernoPersistence.loadCurrentLevelState(this);
        }

        // Comes from persistence, so playerWarpCompleted does not show this level's dialog a
        // second time.
        dialogDisplayed = InfernoPersistence.getDialogDisplayed();

        // setup camera range
        int area_height = Stage.getHeight();
        // The bound limits the camera centre: half a screen in from the left and top, and half a
        // screen rounded up in from the right and bottom. With a 481-pixel stage and a 2000-pixel
        // level, x runs from 240 to 2000 - ((481 + 1) >> 1) = 1759; the shift applies after the
        // addition because + binds tighter than >>.
        int area_width = Stage.getWidth();

        // set camera range as bounding entity absolute coordinates if bounding entity exists,
        // otherwise set camera range as per the size of the level.
        camera.setCameraBound(
                (area_width >> 1) + (cameraBoundEnabled ? cameraBoundX : 0),
                (cameraBoundEnabled ? cameraBoundY : 0) + (area_height >> 1),
                (cameraBoundEnabled ? cameraBoundX + cameraBoundWidth : level.levelPixelWidth) - (area_width + (area_width & 1) >> 1),
                (cameraBoundEnabled ? cameraBoundY + cameraBoundHeight : level.levelPixelHeight) - (area_height + (area_height & 1) >> 1));
        this.instantCamera = instantCamera;
        //center camera on spawn platform/player
        if (isNewLoad) {
            setPlayerToSpawnPlatform(player, level.currentSafeZoneId, instantCamera);
        }
    }

    /**
     * Runs one load step and returns the next step number; other step values do nothing but still
     * advance. Step 3 needs the step-1 player, because loadLevel passes it to Level and calls
     * player.init. Step 4 creates the menu that activatePause uses.
     */
    public int loadGameSceneLogic(int step) {
        boolean loadState;
        switch (step) {
            case 1:
                player = new Player(DanteCanvas.input);
                player.loadResources();
                break;
            case 2:
                hud = new Hud(this, 4 * 3600 * 1000);
                hud.load();
                break;
            case 3:
                // Only mode 0 restores saved game and level state.
                if (mode == 0) {
                    loadState = true;
                } else {
                    loadState = false;
                }

                if (loadState) {
                    InfernoPersistence.loadCurrentGameState(this);
                }

                loadLevel(levelIndex, false, loadState, false);
                break;
            case 4:
                pauseMenu = new PauseMenuScene();
                pauseMenu.loadResources();
                break;
        }

        return step + 1;
    }

    /**
     * Returns without changes if the level has no safe zone with this id. Otherwise the safe zone
     * position goes to tile coordinates and back and is shifted by half a tile. Pickups, their
     * count and switches are reset to their saved values, so a respawn also rolls those back.
     */
    public void setPlayerToSpawnPlatform(Player player, int roomSpawnID, boolean instantCamera) {

        SafeZone spawnPlatform = level.getSafeZone(roomSpawnID);

        if (spawnPlatform == null) {
            return;
        }

        player.spawnPlayerAtCoordinates(level.getAsMapCoordX(level.getAsTileX(spawnPlatform.positionX)) + level.halfTileWidth, level.getAsMapCoordY(level.getAsTileY(spawnPlatform.positionY)) + level.halfTileHeight);
        spawnPending = false;
        level.collectedPickupCount = level.savedCollectedPickupCount;
        level.loadSavedPickupsState();
        level.loadSavedSwitchState();
        setCameraToPlayer(instantCamera);
    }

    /**
     * The target always includes look-ahead in the facing direction. When instantCamera is false,
     * the current position is also set, so the camera jumps instead of being panned by panCamera.
     */
    public void setCameraToPlayer(boolean instantCamera) {
        camera.setCameraTargetXYWithLookAhead(player.mapX, player.mapY, player.direction);
        if (!instantCamera) {
            camera.setCameraCurrentXY(player.mapX, player.mapY);

        }
    }

    public void update(int frameTime) {

        SceneCanvas canvas = DanteCanvas.instance;

        if (canvas.keyIsTyped(-11) || canvas.keyIsTyped(7)) {
            activatePause();
        }

        camera.setCameraTargetXYWithLookAhead(player.mapX, player.mapY, player.direction);

        camera.panCamera(player, frameTime);

        level.positionTilesetWindowView(camera);

        switch (state) {
            case 0: 
            case 1: 
                level.update(frameTime);

                // While a dialog is open, the level still updates but the player and HUD do not;
                // the dialog flag is persisted once tickLogic returns true.
                if (dialogDisplay != null && dialogDisplay.isDisplayed()) {
                    if (dialogDisplay.tickLogic()) {
                        InfernoPersistence.setDialogDisplayed(true);
                    }

                    break;
                }

                player.update(frameTime);

                // A finished death (player state 3) respawns with instantCamera true, so only the
                // target moves and the camera pans over.
                if (player.state == 3 && player.deathAnimFinished) {
                    setPlayerToSpawnPlatform(player, level.currentSafeZoneId, true);
                }

                if (level.playerKilled == true) {
                    hud.updateDeathCountString();
                }

                // Needs the scene in state 1 and the player in state 8. In mode 0, levelIndex 120
                // or more ends the game, passing whether HUD time remains; lower indexes save
                // stats and advance one level. Mode 1 ends a replay. Both break, skipping the HUD
                // for this frame; other modes fall through to it.
                if (state == 1 && player.state == 8) {

                    if (mode == 0) {

                        if (levelIndex >= 120) {
                            //finish game
                            goToEndingScene(hud.remainingTime > 0);
                        } else {

                            immortalAchievementCheck();
                            InfernoPersistence.saveLevelStats(this);
                            levelIndex++;
                            changeLevel(levelIndex);
                        }
                        break;
                    } else if (mode == 1) {
                        endOfLevelReplay();
                        break;
                    }
                }
                // fall through
            default:
                hud.update(frameTime);
                break;
        }
    }

    /**
     * A run no faster than the stored best returns straight to level select. A faster one pushes a
     * dialog showing the gain, and its OK button also returns there.
     */
    private void endOfLevelReplay() {
        int bestTime = InfernoPersistence.getLevelStatBestTime(levelIndex);
        int currentTime = hud.timer.value;
        int timeDifference = bestTime - currentTime;

        if (timeDifference <= 0) {
            goBackToLevelSelectScreen();
        } else {
            // E.g. best 65000 minus current 62500 gives 2500, formatted from 3499.
            timeDifference += 999;  //round up any partial second
            String message = "CONGRATULATIONS!!!\nYOU COMPLETED THIS LEVEL FASTER THAN BEFORE.\nYOU EARNED "
                    + Timer.get24HourFormattedTimeString(timeDifference, new StringBuffer()) + " OF EXTRA TIME TO SAVE HER.";
            InfoDialog dialog = new InfoDialog(message, Stage.getWidth() >> 1, 65, -1) {

                public void paint(Graphics g) {
                    //draw previous scene
                    Stage.get().getPreviousScene(this).paint(g);
                    super.paint(g);
                }

                protected void performOkAction() {
                    Audio.playFXButtonClicked();
                    goBackToLevelSelectScreen();
                }
            };
            Stage.pushScene(dialog);
        }
    }

    final void goBackToLevelSelectScreen() {
        InfernoPersistence.saveLevelStats(this);
        Stage.popScene();

        Audio.playMusic(1034);

    }

    /**
     * Achievements 6 and 7 are unlocked if still locked; the ending scene gets a notification only
     * for each one unlocked by this call, null otherwise.
     */
    private void goToEndingScene(boolean timeRemaining) {
        AchievementNotification notification6 = null;

        if (!InfernoPersistence.getAchievementUnlocked(6)) {
            InfernoPersistence.setAchievementUnlocked(6, true);
            notification6 = AchievementConstants.achievement6;
        }
        AchievementNotification notification7 = null;

        if (!InfernoPersistence.getAchievementUnlocked(7)) {
            InfernoPersistence.setAchievementUnlocked(7, true);
            notification7 = AchievementConstants.achievement7;
        }

        immortalAchievementCheck();
        InfernoPersistence.saveLevelStats(this);
        Stage.setScene(new EndingScene(timeRemaining, notification6, notification7));

    }

    /**
     * HUD input is disabled before the pause menu is pushed over this scene.
     */
    private void activatePause() {
        Audio.playFXButtonClicked();
        hud.setHudInputEnabled(false);
        pauseMenu.init(this);
        Stage.pushScene(pauseMenu);

    }

    /**
     * Counts levels finished without dying toward achievement 5. Each deathless level adds one to
     * the stored streak; reaching 10 unlocks and announces the achievement instead of storing the
     * count. Nothing happens after a death or once it is unlocked.
     */
    public void immortalAchievementCheck() {
        if (!InfernoPersistence.getAchievementUnlocked(5)) {
            if (player.levelDeathCount == 0) {



                int streak = InfernoPersistence.getImmortalProgress();
                streak++;

                if (streak >= 10) {
                    InfernoPersistence.setAchievementUnlocked(5, true);

                    DanteCanvas.pushAchieveNotification(AchievementConstants.achievement5);
                } else {
                    InfernoPersistence.setImmortalProgress(streak);
                }
            }
        }
    }

    public void paint(Graphics g) {
        level.paint(g);

        hud.paint(g);

        if (dialogDisplay != null) {
            dialogDisplay.paint(g);
        }

    }

    /**
     * Restores the saved remaining time, restarts the level timer at 0, clears the dialog flag and
     * unlocks the level. Entering the first level of any circle after the first unlocks the
     * previous circle's achievement, if the id table covers it. The game state is saved before
     * leaving the scene.
     */
    public void changeLevel(int newLevel) {
        this.levelIndex = newLevel;

        // restore the remaining time from saved data
        hud.remainingTime = InfernoPersistence.getRemainingTimeToSaveBeatrice();

        hud.timer.setTimerValue(0);

        InfernoPersistence.setDialogDisplayed(false);
        InfernoPersistence.setLevelUnlocked(levelIndex, true);
        achievementUnlockedThisLevel = false;

        int unlockedCircle = Level.getCircleBasedOnLevelIndex(newLevel) - 1;
        if (unlockedCircle >= 0) {
            //check for achievements for circle completion
            if (Level.getLevelIndexWithinCircleFromAbsoluteLevelIndex(newLevel) == 0) {
                if (unlockedCircle < AchievementConstants.circleAchievementIds.length) {
                    int achievementID = AchievementConstants.circleAchievementIds[unlockedCircle];
                    if (!InfernoPersistence.getAchievementUnlocked(achievementID)) {
                        InfernoPersistence.setAchievementUnlocked(achievementID, true);
                        achievementUnlockedThisLevel = true;
                    }
                }
            }
        }

        InfernoPersistence.saveCurrentGameState(this);

        //decide whether to suggest the ad-free version.
        int i = 1;
        boolean showAd = false;
        for (int levelCounter = 10; levelCounter < 121; levelCounter += i) {
            i++;
            if (levelCounter == levelIndex) {
                showAd = true;
                break;
            }
        }
        if (showAd) {
            // Copied to a final local so the anonymous Runnable can read it; the transition runs
            // when the suggestion completes.
            final boolean achievementUnlocked = achievementUnlockedThisLevel;
            Runnable onCompleteAction = new Runnable() {
                public void run() {
                    transitionToTauntScene(levelIndex, mode, achievementUnlocked);
                }
            };
            DanteCanvas.suggestToBuyAdFreeVersion(onCompleteAction);
        } else {
            transitionToTauntScene(levelIndex, mode, achievementUnlockedThisLevel);
        }
    }

    public void setState(int state) {

        switch (state) {
            case 1: //warp out
                player.warpOut();
                break;
        }

        this.state = state;
    }

    public void completeLevel() {
        setState(1);
    }

    /**
     * Reads two unsigned values from the current level data, width then height, and scales them by
     * tile size. loadLevel applies the bound only if this was called earlier.
     */
    public void loadCameraBoundEntity(int tileX, int tileY) {
        cameraBoundEnabled = true;

        cameraBoundX = tileX;
        cameraBoundY = tileY;

        cameraBoundWidth = level.tileWidth * Level.currentLevel.readUInt(8);
        cameraBoundHeight = level.tileHeight * Level.currentLevel.readUInt(8);
    }

    public static void transitionToTauntScene(int newLevelIndex, int mode, boolean achievementUnlocked) {
        // Entering a circle's first level in mode 0 shows the map scene; every other case shows
        // the taunt scene.
        if (mode == 0 && Level.getLevelIndexWithinCircleFromAbsoluteLevelIndex(newLevelIndex)== 0) {
            Stage.setScene(new MapScene(newLevelIndex, mode, achievementUnlocked));
        } else {
            Stage.setScene(new TauntScene(newLevelIndex, mode));
        }
    }

    /**
     * Acts only when the stage's current scene is a GameScene whose dialog has not shown yet. It
     * loads the dialog for levelIndex + 1 and returns whether it is displayed. Later calls return
     * false until loadLevel reads the flag again.
     */
    public static boolean playerWarpCompleted() {
        Scene scene = Stage.getScene();

        if (scene instanceof GameScene) {
            GameScene gameScene = (GameScene) scene;

            if (!gameScene.dialogDisplayed) {
                gameScene.dialogDisplayed = true;
                gameScene.dialogDisplay.setDialog(gameScene.levelIndex + 1, false);
                return gameScene.dialogDisplay.isDisplayed();
            }

        }

        return false;
    }
}
