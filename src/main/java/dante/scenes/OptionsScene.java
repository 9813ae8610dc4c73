/*
 * Builds the options menu and saves each change as soon as it is made. Each toggle and the
 * controls radio write to InfernoPersistence and save at once, and some also update audio or a
 * running GameScene. While open, the scene frees the cell layer buffer of any GameScene still on
 * the stage stack and restores it on unload. Resetting game data first fades in a dark overlay,
 * then pushes a yes/no dialog whose yes action wipes the data and restarts at the launch loading
 * scene.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.CustomLabelSprite;
import dante.animation.CustomRadioButtonItem;
import dante.animation.CustomRadioButtonItem.Selectable;
import dante.animation.CustomToggleButtonItem;
import dante.animation.CustomToggleButtonItem.Toggle;
import dante.menu.button.LabeledButton;
import dante.save.InfernoPersistence;

import jg.io.ResourceCache;

import tbs.scene.Scene;
import tbs.scene.Stage;
import tbs.scene.animatable.timeline.TimelineEvent;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.RectSprite;
import tbs.scene.sprite.Sprite;
import tbs.scene.sprite.gui.AbstractButton;

public class OptionsScene extends SceneBaseMenu {
    Sprite resetSprite;
    /**
     * Passed to the confirmation dialog; it is 0 unless the int constructor is used.
     */
    int returnState;

    public CustomToggleButtonItem musicToggle, sfxToggle, qualityToggle;

    CustomRadioButtonItem controlsRadio;

    public OptionsScene() {
        super("OPTIONS");
    }

    public OptionsScene(int returnState) {
        this();
        this.returnState = returnState;
    }

    /**
     * Does nothing when no GameScene is on the stack; true frees the buffer, false brings it back.
     */
    private void loadOrUnloadCellLayerBuffer(boolean free) {
        GameScene gameScene = getGameScene();
        if (gameScene != null) {
            gameScene.level.freeCellLayerBufer(free);
        }
    }

    /**
     * Scans stacked scenes from index 0 and returns the first GameScene found, or null if there is
     * none.
     */
    final GameScene getGameScene() {
        GameScene gameScene = null;

        for (int i = 0; i < Stage.get().getStackedSceneCount(); ++i) {
            Scene scene = Stage.get().getScene(i);
            if (scene instanceof GameScene) {
                gameScene = (GameScene) scene;
                break;
            }
        }

        return gameScene;
    }

    private void loadCellLayerBuffer() {
        this.loadOrUnloadCellLayerBuffer(false);
    }

    private void unloadCellLayerBuffer() {
        this.loadOrUnloadCellLayerBuffer(true);
    }

    public void unload() {
        super.unload();
        // Undoes the buffer freeing done at the start of load.
        this.loadCellLayerBuffer();
        resetSprite = null;
        musicToggle = null;
        sfxToggle = null;
        controlsRadio = null;
        qualityToggle = null;

        // Releases the menu resources cached at level 6 during load.
        ResourceCache.clearCacheLevel(6);
    }

    public void load() {
        // Done before super.load so the game's buffer is released before menu resources are
        // loaded.
        this.unloadCellLayerBuffer();
        super.load();

        int cacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);

        musicToggle = new CustomToggleButtonItem("GAME MUSIC", "ON", "OFF");
        sfxToggle = new CustomToggleButtonItem("GAME SFX", "ON", "OFF");
        qualityToggle = new CustomToggleButtonItem("QUALITY", "HIGH", "NORMAL");
        controlsRadio = new CustomRadioButtonItem("CONTROLS", new String[]{"<", "|", ">"}, InfernoPersistence.getCurrentControls());
        musicToggle.set(InfernoPersistence.isMusicEnabled());
        sfxToggle.set(InfernoPersistence.isSfxEnabled());
        qualityToggle.set(InfernoPersistence.isHighQualityEnabled());
        controlsRadio.set(InfernoPersistence.getCurrentControls());

        musicToggle.onClick(new Toggle() {
            @Override
            public void toggle(boolean enabled) {
                if (!enabled) {
                    Audio.get().setMusicEnabled(false);
                } else {
                    // Audio media is reloaded before music is switched back on, then playback
                    // resumes.
                    Audio.reloadAudioMediaForAppleDevices();
                    Audio.get().setMusicEnabled(true);
                    audioResume();
                }
                InfernoPersistence.setMusicEnabled(enabled);
                InfernoPersistence.saveGame();
            }
        });
        sfxToggle.onClick(new Toggle() {
            public void toggle(boolean enabled) {
                if (enabled) {
                    Audio.get().setSoundEnabled(true);
                    Audio.playFXButtonClicked();
                } else {
                    Audio.get().setSoundEnabled(false);
                }
                InfernoPersistence.setSfxEnabled(enabled);
                InfernoPersistence.saveGame();
            }
        });
        qualityToggle.onClick(new Toggle() {
            public void toggle(boolean enabled) {
                Audio.playFXButtonClicked();
                InfernoPersistence.setHighQualityEnabled(enabled);
                InfernoPersistence.saveGame();
                // Only a GameScene still on the stack needs its cell layer redrawn at the new
                // quality.
                GameScene gameScene = OptionsScene.this.getGameScene();
                if (gameScene != null) {
                    gameScene.level.updateCellLayerQuality();
                }
            }
        });
        controlsRadio.onClick(new Selectable() {
            public void select(int controls) {
                // Only acts when the chosen index differs from controlsRadio.state.
                if (controls != controlsRadio.state) {
                    Audio.playFXButtonClicked();
                    InfernoPersistence.setCurrentControls(controls);
                    // When opened from the pause menu, the paused game's HUD is rebuilt for the
                    // new control scheme.
                    Scene previousScene = Stage.get().getPreviousScene(OptionsScene.this);
                    if (previousScene instanceof PauseMenuScene) {
                        PauseMenuScene pauseMenu = (PauseMenuScene) previousScene;
                        pauseMenu.gameScene.hud.initControls(controls, false);
                    }

                    InfernoPersistence.saveGame();
                }
            }
        });

        AbstractButton resetButton = LabeledButton.getExtraLarge("RESET GAME DATA");
        resetButton.onClick(new Runnable() {
            public void run() {
                Audio.playFXButtonClicked();
                // One overlay sprite is created once and reused on later clicks.
                if (resetSprite == null) {
                    resetSprite = new RectSprite(0);
                }

                // Fades the overlay from alpha 0 to 100 over 250 ms; the event then fires at the
                // same 250 ms, so the dialog appears once the fade ends.
                resetSprite.alpha.animate(0, 100, 250);
                add(resetSprite);
                addEvent(new TimelineEvent(250) {
                    public void run() {
                        popupConfirmation();
                    }
                });
            }
        });

        // Rows are 48 px apart, starting 74 px from the top.
        musicToggle.setLocation(0, 74);
        sfxToggle.setLocation(0, 122);
        qualityToggle.setLocation(0, 170);
        controlsRadio.setLocation(0, 218);
        CustomLabelSprite savedLabel = new CustomLabelSprite(DanteCanvas.primaryFontId, "SAVED PROGRESS");
        // Both label and button sit above a 10 px bottom margin; with height 320 the button's
        // bottom edge is at 310 and the label's at 300.
        int bottom = Stage.getHeight() - 10;
        savedLabel.setLocation(10, bottom - 10);
        savedLabel.setAnchor(Anchor.START, Anchor.END);
        resetButton.setLocation(Stage.getWidth() - 10, bottom);
        resetButton.setAnchor(Anchor.END, Anchor.END);
        this.add(musicToggle);
        this.add(sfxToggle);
        this.add(qualityToggle);
        this.add(controlsRadio);
        this.add(savedLabel);
        this.add(resetButton);
        ResourceCache.setCacheLevel(cacheLevel);
    }

    final void popupConfirmation() {
        // Message text is entry 18 of the canvas texts, upper-cased and centred horizontally.
        Stage.pushScene(new YesNoDialog(DanteCanvas.instance.textsGet(18).toUpperCase(), Stage.getWidth() / 2, 65, this.returnState) {
            protected void performYesAction() {
                Audio.playFXButtonClicked();
                InfernoPersistence.resetGameData();
                // The reset clears all saved data and restarts from the launch loading scene.
                Stage.setScene(new AppLaunchLoadScene());
            }

            protected void performNoAction() {
                Audio.playFXButtonClicked();
                Stage.popScene();
            }
        });
    }

    public void showScene() {
        super.showScene();
        // An overlay left from a reset attempt fades back to alpha 0 over 500 ms each time this
        // scene is shown.
        if (this.resetSprite != null) {
            this.resetSprite.alpha.animateTo(0, 500);
        }

    }
}
