package dante.scenes;

import dante.Audio;
import dante.save.InfernoPersistence;

import tbs.gui.ToggleButtonItem$Toggle;

class SettingsScene$2 implements ToggleButtonItem$Toggle {
    
    final SettingsScene settings;
    
    SettingsScene$2(SettingsScene settings) {
        this.settings = settings;
    }
    
    @Override
    public void toggle(boolean isOn) {
        if (isOn) {
            // Sound is enabled first so the click is heard; turning off plays nothing.
            Audio.get().setSoundEnabled(true);
            Audio.playFXButtonClicked();
        }
        else {
            Audio.get().setSoundEnabled(false);					
        }
        // Saved on both paths.
        InfernoPersistence.setSfxEnabled(isOn);
        InfernoPersistence.saveGame();
    }
}
