/*
 * Base scene for menus that can show a more-games button and, given a check-in id, a check-in
 * button with an animated frame. Subclasses call the load methods. Each element stays null until
 * loaded, so show, hide, update and paint check before use.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.menu.button.AnimPlayerButton;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;

import tbs.gui.marquis.MarquisFrame;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class GetMoreGamesButtonScene extends Scene {

    protected AnimPlayerButton moreGamesButton;
    protected AnimPlayerButton heyzapButton;
    protected MarquisFrame heyzapFrame;

    /**
     * The button uses anim set 1156 and its own pointer region; pressing it plays the click sound
     * and asks the canvas for more games.
     */
    protected void loadGetMoreGamesButton(int buttonX, int buttonY) {
        moreGamesButton = new AnimPlayerButton(1156, 0,
                0, 0, 0, PointerKeyRegion.createKeyRegion((byte) -29), true);
        moreGamesButton.load();
        moreGamesButton.setTriggerListener(new TriggerListener() {

            public void triggerActivated(Triggerable button) {
                Audio.playFXButtonClicked();
                DanteCanvas.getMoreGames();
            }
        });
        moreGamesButton.setLocation(buttonX, buttonY);
    }

    /**
     * Load a Heyzap "Check In" button.
     * If checkinId is null, then the button will not be loaded.
     */
    protected void loadHeyzapCheckinButton(int buttonX, int buttonY, String checkinId) {
        // A null id leaves the check-in button and frame null, which the null checks elsewhere
        // rely on.
        if (checkinId != null) {
            heyzapButton = new AnimPlayerButton(1156, 1, 1, 1, 1,
                    PointerKeyRegion.createKeyRegion((byte) -30), true);
            heyzapButton.load();
            // Built outside the listener so the anonymous class can read it as a final local; when
            // pressed, the MIDlet hands this URL to the platform.
            final String platformUrl = "heyzap:" + checkinId;
            heyzapButton.setTriggerListener(new TriggerListener() {

                public void triggerActivated(Triggerable button) {
                    Audio.playFXButtonClicked();
                    Stage.getCanvas().getMIDlet().platformRequest(platformUrl);
                }
            });
            heyzapButton.setLocation(buttonX, buttonY);
            // The frame shares the button's anim set and position and runs in ping-pong mode.
            heyzapFrame = new MarquisFrame(1156, 1, 500, 1000);
            heyzapFrame.setPingPongEnabled(true);
            heyzapFrame.setLocation(buttonX, buttonY);
            heyzapFrame.load();
            heyzapFrame.setState(1);
        }
    }

    public void showScene() {
        super.showScene();
        if (heyzapButton != null) {
            heyzapButton.showButton();
        }
        if (moreGamesButton != null) {
            moreGamesButton.showButton();
        }
    }

    public void hideScene() {
        super.hideScene();
        if (heyzapButton != null) {
            heyzapButton.hideButton();
        }
        if (moreGamesButton != null) {
            moreGamesButton.hideButton();
        }
    }

    public void unload() {
        super.unload();
    }

    public void update(int frameTime) {
        if (moreGamesButton != null) {
            moreGamesButton.update(frameTime);
        }
        if (heyzapButton != null) {
            heyzapButton.update(frameTime);
            // The frame is always created together with the check-in button, so it is non-null
            // here.
            heyzapFrame.update(frameTime);
        }
    }

    /**
     * Only the more-games button is drawn by this method.
     */
    public void paint(Graphics g) {
        if (moreGamesButton != null) {
            moreGamesButton.paint(g);
        }
    }
}
