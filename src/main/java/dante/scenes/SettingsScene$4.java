package dante.scenes;

import dante.Audio;
import dante.save.InfernoPersistence;

import tbs.gui.RadioButtonItem$Selectable;
import tbs.scene.Scene;
import tbs.scene.Stage;

class SettingsScene$4 implements RadioButtonItem$Selectable {
    
    final SettingsScene settings;
    
    SettingsScene$4(SettingsScene settings) {
        this.settings = settings;
    }
    
    @Override
    public void select(int state) {
        // Choosing the current option does nothing.
        if (state != settings.controlsRadio.state) {
            Audio.playFXButtonClicked();
            InfernoPersistence.setCurrentControls(state);
            Scene scene = Stage.peekScene();
            {
                // Only when the top scene is the pause menu are the running game's controls
                // switched at once.
                if (scene instanceof PauseMenuScene) {
                    PauseMenuScene pauseScene = (PauseMenuScene) scene;
                    pauseScene.gameScene.inputHandler.initControls(state, false);
                }
                // Saved whenever the option changes, paused or not.
                InfernoPersistence.saveGame();
            }
        }
    }
}
