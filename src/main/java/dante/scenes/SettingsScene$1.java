package dante.scenes;

import dante.Audio;
import dante.save.InfernoPersistence;

import tbs.gui.ToggleButtonItem$Toggle;

class SettingsScene$1 implements ToggleButtonItem$Toggle {
    
    final SettingsScene settings;
    
    SettingsScene$1(SettingsScene settings) {
        this.settings = settings;
    }
    
    @Override
    public void toggle(boolean isOn) {
        // Turning off only mutes; turning on may reload audio first, then resumes playback.
        if (!isOn) {
            Audio.get().setMusicEnabled(false);
        }
        else {
            settings.reloadAudioMediaForAppleDevices();
            Audio.get().setMusicEnabled(true);
            settings.audioResume();
        }
        // Saved on both paths so the choice survives a restart.
        InfernoPersistence.setMusicEnabled(isOn);
        InfernoPersistence.saveGame();
    }
}
