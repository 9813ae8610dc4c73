package dante.scenes;

import dante.GameCanvas;

import tbs.ext.animatable.timeline.TimelineEvent;
import tbs.scene.Stage;

/**
 * Opens the reset dialog once the backdrop fade has run.
 */
class SettingsScene$5$1 extends TimelineEvent {
    
    final SettingsScene$5 action;
    
    SettingsScene$5$1(SettingsScene$5 action, int delay) {
        super(delay);
        this.action = action;
    }
    
    @Override
    public void run() {
        // The dialog is centered horizontally at y 65.
        Stage.pushScene( new SettingsScene$5$1$1(this, GameCanvas.instance.textsGet(18).toUpperCase(), Stage.getWidth()/2, 65, action.settings.stageIndex));
    }
}
