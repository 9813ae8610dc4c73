package dante.scenes;

import dante.Audio;

import tbs.ext.RectSprite;

/**
 * Reset button action: darkens the screen, then opens the confirmation after a delay.
 */
class SettingsScene$5 implements Runnable {
    
    final SettingsScene settings;
    
    SettingsScene$5(SettingsScene settings) {
        this.settings = settings;
    }
    
    @Override
    public void run() {
        Audio.playFXButtonClicked();
        
        if (settings.backdrop == null) {
            // Created once and reused on later presses.
            settings.backdrop = new RectSprite(0);
        }
        
        // Alpha goes from 0 to 100 over 250.
        settings.backdrop.alpha.animate(0, 100, 250);
        settings.add(settings.backdrop);
        
        // The delay of 250 matches the fade, so the dialog opens once the screen is dark.
        settings.addEvent(new SettingsScene$5$1(this, 250));
    }
}
