package dante.scenes;

import dante.Audio;
import dante.save.InfernoPersistence;

import tbs.scene.Stage;

/**
 * Reset confirmation shown over the settings screen.
 */
class SettingsScene$5$1$1 extends YesNoDialog {
    
    final SettingsScene$5$1 timelineEvent;
    
    SettingsScene$5$1$1(SettingsScene$5$1 timelineEvent, String text,
            int x, int y, int stageIndex) {
        super(text, x, y, stageIndex);
        this.timelineEvent = timelineEvent;
    }
    
    @Override
    protected void performYesAction() {
        Audio.playFXButtonClicked();
        // Save data is reset, then the whole startup load runs again from a new CanvasLoadScene.
        InfernoPersistence.resetGameData();
        Stage.setScene(new CanvasLoadScene());
    }
    
    @Override
    protected void performNoAction() {
        Audio.playFXButtonClicked();
        // Closes the dialog and returns to the settings screen.
        Stage.popScene();
    }
}
