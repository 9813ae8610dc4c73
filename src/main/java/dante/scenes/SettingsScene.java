/*
 * Options screen. load builds toggles for music, sfx and quality, a controls selector and a reset
 * button, each seeded from saved preferences and wired to a small action class that applies the
 * change and saves the game. If a GameScene is on the stage, load and unload pass a flag to its
 * level's freeCellLayerBufer, and quality changes update that level right away. Reset fades in a
 * backdrop, opens a yes/no dialog after a delay, and on yes wipes the data and restarts through
 * CanvasLoadScene.
 */
package dante.scenes;

import dante.Audio;
import dante.GameCanvas;
import dante.menu.button.LabeledButton;
import dante.save.InfernoPersistence;

import jg.ResourceCache;
import jg.platform.iphone.audio.Session;

import tbs.ext.LabelSprite;
import tbs.ext.RectSprite;
import tbs.ext.animatable.timeline.TimelineEvent;
import tbs.ext.sprite.AbstractButton;
import tbs.ext.sprite.Sprite;
import tbs.gui.RadioButtonItem;
import tbs.gui.ToggleButtonItem;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class SettingsScene extends SceneBaseMenu {
	
	Sprite backdrop;
	
	public ToggleButtonItem musicToggle;
	public ToggleButtonItem sfxToggle;
	public ToggleButtonItem qualityToggle;
	RadioButtonItem controlsRadio;
	int stageIndex;
	
	public SettingsScene() {
		super("OPTIONS");
	}
	
	/**
	 * stageIndex is only forwarded to the reset dialog.
	 */
	public SettingsScene(int stageIndex) {
		this();
		this.stageIndex = stageIndex;
	}
	
	/**
	 * Passes its flag straight to the game level's freeCellLayerBufer; unloadCellLayerBuffer
	 * passes true and loadCellLayerBuffer false. Does nothing when no GameScene is on the stage.
	 */
	private void loadOrUnloadCellLayerBuffer(boolean  isLoad) {
		GameScene gameScene = getGameScene();
		if (gameScene != null) {
			gameScene.level.freeCellLayerBufer(isLoad);
		}
	}

	/**
	 * Scans the stage's scene list from index 0 and returns the first GameScene, or null if there
	 * is none.
	 */
	final GameScene getGameScene() {
		GameScene gameScene = null;
        Scene scene;
        for (int i = 0; i < Stage.getInstance().getSceneCount(); i++) {
            scene = Stage.getInstance().getScene(i);
            if (scene instanceof GameScene) {
                gameScene = (GameScene) scene;
                break;
            }
        }
        return gameScene;
	}
	
	private void loadCellLayerBuffer() {
		loadOrUnloadCellLayerBuffer(false);
	}
	
	private void unloadCellLayerBuffer() {
		loadOrUnloadCellLayerBuffer(true);
	}
	
	@Override
	public void unload() {
		super.unload();
		
		// Mirrors the call at the start of load, passing false to the level once the settings
		// close.
		loadCellLayerBuffer();
		backdrop = null;
		musicToggle = null;
        sfxToggle = null;
        controlsRadio = null;
        qualityToggle = null;
        clearCacheLevel(6);
	}
	
	@Override
	public void load() {
		// Runs before super.load and before any settings resources are created.
		unloadCellLayerBuffer();
		
		super.load();
		
		int oldCacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);
		
		musicToggle = new ToggleButtonItem("GAME MUSIC", "ON", "OFF");
		sfxToggle = new ToggleButtonItem("GAME SFX", "ON", "OFF");
        qualityToggle = new ToggleButtonItem("QUALITY", "HIGH", "NORMAL");
        controlsRadio = new RadioButtonItem("CONTROLS", new String[]{"<", "|", ">"}, InfernoPersistence.getCurrentControls());
                
        //set values from the save data
		musicToggle.set(InfernoPersistence.isMusicEnabled());
		sfxToggle.set(InfernoPersistence.isSfxEnabled());
        qualityToggle.set(InfernoPersistence.isHighQualityEnabled());
        controlsRadio.set(InfernoPersistence.getCurrentControls());
        
        musicToggle.onClick(new MusicToggleAction(this));

		sfxToggle.onClick(new SfxToggleAction(this));

        qualityToggle.onClick(new QualityToggleAction(this));

        controlsRadio.onClick(new ControlsSelectAction(this));

        AbstractButton resetButton = LabeledButton.getExtraLarge("RESET GAME DATA");
        resetButton.onClick(new ResetAction(this));

        int x = 0;
        // Rows are 48 pixels apart: music at y 74, sfx at 122, quality at 170, controls at 218.
        int y = 74;

        musicToggle.setLocation(x, y);
        y += 48;
        
        sfxToggle.setLocation(x, y);
        y += 48;

        qualityToggle.setLocation(x, y);
        y += 48;

        controlsRadio.setLocation(x, y);

        String saveDataText = "SAVED PROGRESS";
        LabelSprite saveLabel = new LabelSprite(GameCanvas.gameFont, saveDataText);
        x = 10;
        // Bottom row: the label is anchored bottom-left at height minus 20, and the reset button
        // bottom-right at width minus 10, height minus 10.
        y = Stage.getHeight() - 10;
        saveLabel.setLocation(x, y - 10);
        saveLabel.setAnchor(0.0f, 1.0f);
        
        resetButton.setLocation(Stage.getWidth() - 10, y);
        resetButton.setAnchor(1.0f, 1.0f);

        add(musicToggle);
        add(sfxToggle);
        add(qualityToggle);
        add(controlsRadio);
        add(saveLabel);
        add(resetButton);
		
		ResourceCache.setCacheLevel(oldCacheLevel);
    }
	
	/**
	 * Acts only while another app's audio is playing: audio is shut down, session 3 is set, then
	 * audio is reinitialised and all sounds are reloaded.
	 */
	final void reloadAudioMediaForAppleDevices() {
		//if there is music being played by another app, reload audio
		if(Session.isOtherAudioPlaying()) {
			Audio.shutdown();
			
			Session.setAudioSession(3);
			Audio.initialize(Stage.getCanvas());
			Audio.loadAllSoundsPermanently();
		}
	}

	@Override
	public void showNotify() {
		Stage.getInstance().updateSizes();
		// backdrop exists only after a reset request, so this fades out the dimming added for the
		// reset dialog.
		if (backdrop != null) {
			backdrop.alpha.animateTo(0, 500);
		}
	}
	
	/**
	 * Holds the scene so the handler can reach its audio reload and resume helpers.
	 */
	static class MusicToggleAction implements ToggleButtonItem.Toggle {
	    
	    final SettingsScene settings;
	    
	    MusicToggleAction(SettingsScene settings) {
	        this.settings = settings;
	    }
	    
	    @Override
	    public void toggle(boolean isOn) {
	        // Turning music off just disables it. Turning it on may rebuild audio first, then
	        // enables and resumes it. The choice is saved either way.
	        if (!isOn) {
	            Audio.get().setMusicEnabled(false);
	        }
	        else {
	            settings.reloadAudioMediaForAppleDevices();
	            Audio.get().setMusicEnabled(true);
	            settings.audioResume();
	        }
	        InfernoPersistence.setMusicEnabled(isOn);
	        InfernoPersistence.saveGame();
	    }
	}
	
	static class SfxToggleAction implements ToggleButtonItem.Toggle {
	    
	    final SettingsScene settings;
	    
	    SfxToggleAction(SettingsScene settings) {
	        this.settings = settings;
	    }
	    
	    @Override
	    public void toggle(boolean isOn) {
	        // Sound is enabled before the click so the confirmation sound can play; switching off
	        // stays silent.
	        if (isOn) {
	            Audio.get().setSoundEnabled(true);
	            Audio.playFXButtonClicked();
	        }
	        else {
	            Audio.get().setSoundEnabled(false);					
	        }
	        InfernoPersistence.setSfxEnabled(isOn);
	        InfernoPersistence.saveGame();
	    }
	}
	
	static class QualityToggleAction implements ToggleButtonItem.Toggle {
	    
	    final SettingsScene settings;
	    
	    QualityToggleAction(SettingsScene settings) {
	        this.settings = settings;
	    }
	    
	    @Override
	    public void toggle(boolean isOn) {
	        // Besides saving, a running game's cell layer is refreshed at once when a GameScene is
	        // present.
	        Audio.playFXButtonClicked();
	        InfernoPersistence.setHighQualityEnabled(isOn);
	        InfernoPersistence.saveGame();
	        
	        GameScene gameScene = settings.getGameScene();
	        if (gameScene != null) {
	            gameScene.level.updateCellLayerQuality();
	        }
	    }
	}
	
	static class ControlsSelectAction implements RadioButtonItem.Selectable {
	    
	    final SettingsScene settings;
	    
	    ControlsSelectAction(SettingsScene settings) {
	        this.settings = settings;
	    }
	    
	    @Override
	    public void select(int state) {
	        // Selecting the option that is already active does nothing.
	        if (state != settings.controlsRadio.state) {
	            Audio.playFXButtonClicked();
	            InfernoPersistence.setCurrentControls(state);
	            Scene scene = Stage.peekScene();
	            {
	                // The paused game's input handler switches right away only when a pause menu
	                // is on top; the choice is saved in every case.
	                if (scene instanceof PauseMenuScene) {
	                    PauseMenuScene pauseScene = (PauseMenuScene) scene;
	                    pauseScene.gameScene.inputHandler.initControls(state, false);
	                }
	                InfernoPersistence.saveGame();
	            }
	        }
	    }
	}
	
	static class ResetAction implements Runnable {
	    
	    final SettingsScene settings;
	    
	    ResetAction(SettingsScene settings) {
	        this.settings = settings;
	    }
	    
	    @Override
	    public void run() {
	        Audio.playFXButtonClicked();
	        
	        // The backdrop sprite is created once and reused on later resets.
	        if (settings.backdrop == null) {
	            settings.backdrop = new RectSprite(0);
	        }
	        
	        // Alpha runs from 0 to 100 over 250, the same value as the delay given to the dialog
	        // event below.
	        settings.backdrop.alpha.animate(0, 100, 250);
	        settings.add(settings.backdrop);
	        
	        settings.addEvent(new OpenResetDialogEvent(this, 250));
	    }
	}
	
	/**
	 * Timeline event that pushes the reset dialog once its delay elapses.
	 */
	static class OpenResetDialogEvent extends TimelineEvent {
	    
	    final ResetAction action;
	    
	    OpenResetDialogEvent(ResetAction action, int delay) {
	        super(delay);
	        this.action = action;
	    }
	    
	    @Override
	    public void run() {
	        // The dialog shows text 18, centred horizontally at y 65.
	        Stage.pushScene( new ResetDialog(this, GameCanvas.instance.textsGet(18).toUpperCase(), Stage.getWidth()/2, 65, action.settings.stageIndex));
	    }
	}
	
	static class ResetDialog extends YesNoDialog {
	    
	    final OpenResetDialogEvent timelineEvent;
	    
	    ResetDialog(OpenResetDialogEvent timelineEvent, String text,
	            int x, int y, int stageIndex) {
	        super(text, x, y, stageIndex);
	        this.timelineEvent = timelineEvent;
	    }
	    
	    @Override
	    protected void performYesAction() {
	        Audio.playFXButtonClicked();
	        // Wipes the saved data and reruns the whole startup through a new CanvasLoadScene,
	        // which reloads persistence and resources.
	        InfernoPersistence.resetGameData();
	        Stage.setScene(new CanvasLoadScene());
	    }
	    
	    @Override
	    protected void performNoAction() {
	        Audio.playFXButtonClicked();
	        // Removes the dialog, returning to the settings screen.
	        Stage.popScene();
	    }
	}
}
