package dante.scenes;

import dante.Audio;
import dante.GameCanvas;
import dante.menu.button.LabeledButton;
import dante.save.InfernoPersistence;

import jg.ResourceCache;
import jg.platform.iphone.audio.Session;

import tbs.ext.LabelSprite;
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
	
	public SettingsScene(int stageIndex) {
		this();
		this.stageIndex = stageIndex;
	}
	
	/**
	 * true is passed from load() and false from unload(); the flag goes unchanged to the game
	 * level.
	 */
	private void loadOrUnloadCellLayerBuffer(boolean  isLoad) {
		GameScene gameScene = getGameScene();
		if (gameScene != null) {
			gameScene.level.freeCellLayerBufer(isLoad);
		}
	}

	/**
	 * First GameScene on the stage, or null when no game is running.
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
		
		// Hands the game level false after the menu is torn down, the reverse of load().
		loadCellLayerBuffer();
		backdrop = null;
		musicToggle = null;
        sfxToggle = null;
        controlsRadio = null;
        qualityToggle = null;
        // Frees the settings resources loaded at level 6.
        clearCacheLevel(6);
	}
	
	@Override
	public void load() {
		// The game level is passed true before any settings resources are loaded.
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
        
        musicToggle.onClick(new SettingsScene$1(this));

		sfxToggle.onClick(new SettingsScene$2(this));

        qualityToggle.onClick(new SettingsScene$3(this));

        controlsRadio.onClick(new SettingsScene$4(this));

        AbstractButton resetButton = LabeledButton.getExtraLarge("RESET GAME DATA");
        resetButton.onClick(new SettingsScene$5(this));

        int x = 0;
        // Rows sit 48 px apart: 74, 122, 170, 218.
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
        y = Stage.getHeight() - 10;
        // Label's bottom-left corner is 20 px above the screen bottom.
        saveLabel.setLocation(x, y - 10);
        saveLabel.setAnchor(0.0f, 1.0f);
        
        // Reset button's bottom-right corner is 10 px in from the right and bottom edges.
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
		if (backdrop != null) {
			// Fades out the dark backdrop left by the reset dialog when this scene shows again.
			backdrop.alpha.animateTo(0, 500);
		}
	}
	
}
