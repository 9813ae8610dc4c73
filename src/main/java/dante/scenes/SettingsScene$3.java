package dante.scenes;

import dante.Audio;
import dante.save.InfernoPersistence;

import tbs.gui.ToggleButtonItem$Toggle;

class SettingsScene$3 implements ToggleButtonItem$Toggle {
    
    final SettingsScene settings;
    
    SettingsScene$3(SettingsScene settings) {
        this.settings = settings;
    }
    
    @Override
    public void toggle(boolean isOn) {
        // Plays the click, saves the new quality and updates the running game's level, if any.
        Audio.playFXButtonClicked();
        InfernoPersistence.setHighQualityEnabled(isOn);
        InfernoPersistence.saveGame();
        
        GameScene gameScene = settings.getGameScene();
        if (gameScene != null) {
            gameScene.level.updateCellLayerQuality();
        }
    }
}
