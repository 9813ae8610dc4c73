/*
 * Draws a pause overlay on top of a running GameScene and drives it through a small state machine.
 * init() stores the game scene, builds the title and enters STATE_SHOW. update() steps showAnim,
 * whose offset moves the menu, and switches to STATE_MAIN when it ends. Choosing restart, resume
 * or exit records a pending item and plays hideAnim to its end before postActionPerformed() acts;
 * options and about push a new scene at once. loadResources() must run before init(), because
 * init(), setState(), update() and paint() use the animations, dim rectangle and menu it creates.
 */
package dante.scenes;

import constants.LevelData;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.entity.base.FrameType;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.menu.MainMenuItem;
import dante.menu.button.AnimPlayerButton;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.RichFont;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.gui.marquis.MarquisFrame;
import tbs.gui.marquis.MarquisText;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuItemListener;
import tbs.gui.menu.ext.CollisionBoxLayout;
import tbs.gui.menu.ext.SimpleMenu;
import tbs.scene.Stage;

public class PauseMenuScene extends GetMoreGamesButtonScene implements TriggerListener {

    /**
     * the main menu state
     */
    private static final int STATE_MAIN = 0;
    /**
     * State values go through setState(); STATE_MAIN enables the menu's touch regions, while the
     * other three disable them and reset the canvas key states.
     */
    private static final int STATE_SHOW = 1;
    private static final int STATE_PENDING_POST_ACTION = 2;
    private static final int STATE_KILL = 3;

    /**
     * Shared scratch buffer that getFrameCollisionBoxesByType fills with one five-int box; each
     * lookup in loadResources overwrites it, so its values are copied out before the next call.
     */
    public static int[] frameBoxes = new int[5];
    /**
     * Frame ids in animation set 1089, one per entry of the menu item array; the i-th id fills the
     * i-th five-int block of the boxes handed to CollisionBoxLayout.
     */
    public static int[] itemFrameIds = new int[] { 8, 9, 10, 11 };
    
    /**
     * Scene beneath the overlay. init() sets it, paint() draws it first, and the restart and
     * resume actions work on it, so init() must run before update() or paint().
     */
    public GameScene gameScene;

    private MarquisAlphaRect dimRect;

    AnimPlayerWrapper showAnim;

    AnimPlayerWrapper hideAnim;
    /**
     * Current STATE_* value, written only as the last step of setState().
     */
    int state;

    /**
     * Animation whose X/Y offset places the background, title and buttons when painting;
     * setState() points it at showAnim or hideAnim.
     */
    AnimPlayerWrapper currentAnim;

    SimpleMenu menu;

    MainMenuItem restartItem;
    MainMenuItem exitItem;
    MainMenuItem optionsItem;
    /**
     * Set when restart, resume or exit is chosen and cleared at the start of
     * postActionPerformed(); while it is non-null, menuItemSelected ignores every selection.
     */
    MenuItem pendingItem;

    protected AnimPlayerButton pauseButton;

    MainMenuItem aboutItem;

    /**
     * Never added to the menu; the back keys and the pause button pass it to menuItemSelected, and
     * postActionPerformed maps it to resuming the game.
     */
    private MenuItem resumeItem = new MainMenuItem();

    RichFont titleFont;

    public PauseMenuScene() {
        // Registers a canvas-wide pointer region under key code -22 with this scene's pointer key
        // manager.
        getPointerKeyManager().add(PointerKeyRegion.createKeyRegionCanvas((byte) -22));
    }

    public void loadResources() {

        // we create some dependent components
        dimRect = new MarquisAlphaRect(150, 150);
        // Black overlay covering the whole stage, fading towards alpha 96 of 255.
        dimRect.setRectangle(0, 0, Stage.getWidth(), Stage.getHeight());
        dimRect.setAlphaTarget(96);
        dimRect.setColor(0x000000);

        // we load the show/hide animations
        // animation showing all the items
        showAnim = new AnimPlayerWrapper(new AnimationData(1162, 5));
        showAnim.load();

        // animation hiding all the items
        hideAnim = new AnimPlayerWrapper(new AnimationData(1162, 4));
        hideAnim.load();

        // we load the font to render the main menu
        MarquisText fontItem = new MarquisText(DanteCanvas.primaryFontId, Graphics.BASELINE | Graphics.HCENTER,
                120,
                350
        );
        fontItem.load();

        FrameType frameType = new FrameType(new AnimationData(1179, 0));

        int[] collisionBox = new int[5];

        // copy of the frame's collision box with a fixed width and height
        int[] frameBox = frameType.getCollisionBox();
        // Copies five entries, so the frame's box must hold at least five ints; indices 2 and 3
        // are then forced to 152 and 64 while the other entries stay as copied. Every item shares
        // this one array.
        for (int i = 0, l = collisionBox.length; i < l; i++) {
            collisionBox[i] = frameBox[i];
        }
        collisionBox[2] = 152;
        collisionBox[3] = 64;

        MarquisFrame frame = new MarquisFrame(1179, 0,
                80,
                300
        );
        frame.load();

        // restart item
        restartItem = new MainMenuItem(DanteCanvas.primaryFontId,
                DanteCanvas.secondaryFontId,
                frame.createCopy(),
                fontItem.createCopy(DanteCanvas.instance.textsGet(11).toUpperCase()),
                PointerKeyRegion.createKeyRegion((byte) -25, collisionBox), Graphics.BASELINE | Graphics.HCENTER,
                -1
        );

        // options item
        optionsItem = new MainMenuItem(DanteCanvas.primaryFontId,
                DanteCanvas.secondaryFontId,
                frame.createCopy(),
                fontItem.createCopy(DanteCanvas.instance.textsGet(2).toUpperCase()),
                PointerKeyRegion.createKeyRegion((byte) -26, collisionBox), Graphics.BASELINE | Graphics.HCENTER,
                -1
        );

        // exit item
        exitItem = new MainMenuItem(DanteCanvas.primaryFontId,
                DanteCanvas.secondaryFontId,
                frame.createCopy(),
                fontItem.createCopy(DanteCanvas.instance.textsGet(12).toUpperCase()),
                PointerKeyRegion.createKeyRegion((byte) -27, collisionBox), Graphics.BASELINE | Graphics.HCENTER,
                -1
        );

        // about item
        aboutItem = new MainMenuItem(DanteCanvas.primaryFontId,
                DanteCanvas.secondaryFontId,
                frame.createCopy(),
                fontItem.createCopy(DanteCanvas.instance.textsGet(6).toUpperCase()),
                PointerKeyRegion.createKeyRegion((byte) -17, collisionBox), Graphics.BASELINE | Graphics.HCENTER,
                -1
        );

        // we create an array of the menu items
        MenuItem[] menuItems = { restartItem, optionsItem, aboutItem, exitItem };
        
        // Five ints per menu item, so the four items need 20 ints.
        int[] collisionBoxes = new int[5 * menuItems.length];
        
        AnimSet animSet = ResourceCache.getAnimSet(1089);
        for (int i = 0, l = itemFrameIds.length; i < l; i++ ) {
            // Each lookup overwrites frameBoxes, so the inner loop copies it into block i before
            // the next frame id is read.
            animSet.getFrameCollisionBoxesByType(2, 0, frameBoxes, itemFrameIds[i]);
            for(int j = 0, lj = frameBoxes.length; j < lj; j++) {
                collisionBoxes[i * 5 + j] = frameBoxes[j];
            }
        }
        
        animSet.getFrameCollisionBoxesByType(2, 0, frameBoxes, 14);
        // Centres the title on frame 14's box: half the stage width plus the box x plus half the
        // box width. For example, a stage 240 wide with box x -50 and width 100 gives 120 - 50 +
        // 50 = 120. y is the box's vertical middle, and paint() adds the animation offset to both.
        titleX = ((Stage.getWidth() >> 1)) + frameBoxes[0] +
                (frameBoxes[2] / 2);
        titleY = frameBoxes[1]
                + (frameBoxes[3] >> 1);

        /* creation of the pause button */
        pauseButton = new AnimPlayerButton(1162, 
                1, 0,
                2,
                3,
                PointerKeyRegion.createKeyRegion((byte) -23), true);
        pauseButton.load();
        pauseButton.setTriggerListener(this);

        animSet.getFrameCollisionBoxesByType(2, 0, frameBoxes, 15);
        // Places the pause button using frame 15's box, measured from the stage's horizontal
        // centre.
        pauseButton.setLocation(Stage.getWidth() / 2 + frameBoxes[0], frameBoxes[1]);
        /* end creation of the pause button */

        loadGetMoreGamesButton((Stage.getWidth() + 136) / 2, 148);

        titleFont = ResourceCache.getFont(DanteCanvas.primaryFontId);

        // we load the menu
        menu = new SimpleMenu(menuItems);
        // Every menu selection goes through menuItemSelected, the same path as the keys and the
        // pause button.
        menu.setMenuListener(new MenuItemListener() {
            public void actionPerformed(MenuItem source) {
                PauseMenuScene.this.menuItemSelected(source);
            }
        });
        menu.load();

        // The layout is set and run after menu.load().
        menu.setMenuLayout(new CollisionBoxLayout(collisionBoxes));
        menu.doMenuLayout();

        // shift the laid out item regions up
        MenuItem[] items = menu.getCurrentMenuItems();
        for (int i = 0; i < items.length; i++ ) {
            // Moves each laid-out item region 16 pixels above the position CollisionBoxLayout gave
            // it.
            items[i].region.y -= 16;
        }

    }

    public void hideScene() {
        super.hideScene();
        pauseButton.hideButton();
        menu.hideItem();
    }

    public void showScene() {
        super.showScene();
        
        // Clears the canvas key states, then reinitialises the menu with 0 before the pause button
        // is shown.
        DanteCanvas.instance.keyResetStates();
        
        menu.init(0);
        pauseButton.showButton();
    }

    private int circleIndex;

    String titleText;

    /**
     * entry point for pause menu is here
     * @param instance
     */
    public void init(GameScene instance) {
        gameScene = instance;
        circleIndex = Level.getCircleBasedOnLevelIndex(gameScene.levelIndex);
        // Circle name, a separator, text 182 and the 1-based level number; for example, levelIndex
        // 4 ends with "5".
        titleText = LevelData.circleNames[circleIndex] + " - " + DanteCanvas.instance.textsGet(182) + (instance.levelIndex + 1);

        // game is paused here, time to show darkening and main menu
        showAnim.restart();
        // showAnim was just restarted, and STATE_SHOW makes it currentAnim, so the overlay plays
        // it from its start.
        setState(STATE_SHOW);
    }

    int titleX, titleY;

    public void triggerActivated(Triggerable component) {
        // The pause button resumes through the same path as the back keys.
        if (component == pauseButton) {
            menuItemSelected(resumeItem);
        }
    }

    public void update(int delta) {

        super.update(delta);
        pauseButton.update(delta);

        // Keys 8 and 7 both resume; if an action is already pending, menuItemSelected drops the
        // request.
        if (Stage.getCanvas().keyIsTyped(8)) {
            menuItemSelected(resumeItem);
        } else if (Stage.getCanvas().keyIsTyped(7)) {
            menuItemSelected(resumeItem);
        }

        switch (state) {
            case STATE_SHOW:
                // update() returning false means the animation has finished. STATE_MAIN then
                // restarts hideAnim and makes it current, but no case here steps it, so it stays
                // at its first frame until an action is chosen.
                if (!currentAnim.update(delta)) {
                    setState(STATE_MAIN);
                } else {
                    // during show/hide phases, where the animation is playing, we
                    // update the menu bounds
                    menu.setLocation((Stage.getWidth() >> 1) + currentAnim.getX(), currentAnim.getY());
                }
                break;
            case STATE_PENDING_POST_ACTION:
                // Plays hideAnim to its end, then runs the stored action. Each of those actions
                // sets STATE_KILL, which this switch does not step.
                if (!currentAnim.update(delta)) {
                    postActionPerformed(pendingItem);
                } else {
                    // during show/hide phases, where the animation is playing, we
                    // update the menu bounds
                    menu.setLocation((Stage.getWidth() >> 1) + currentAnim.getX(), currentAnim.getY());
                }
                break;
        }
        // The dim rectangle is updated in every state, so its fade runs independently of the
        // switch above.
        dimRect.update(delta);

        // we update the canvas menu
        menu.update(delta);
    }

    public void paint(Graphics g) {
        // gameplay
        gameScene.paint(g);

        // overlay
        dimRect.paint(g, 0, 0);

        // we paint the background
        currentAnim.paint(g, Stage.getWidth() >> 1, 0, 0);

        int x = currentAnim.getX();
        int y = currentAnim.getY();

        titleFont.drawText(g, titleText, titleX + x, titleY + y, Graphics.BASELINE | Graphics.HCENTER);

        // we paint the menu
        menu.paint(g);

        // The animation's y offset is added only for this paint and then removed, so the button's
        // stored location never drifts.
        pauseButton.y += y;
        pauseButton.paint(g);
        pauseButton.y -= y;

        /********* more games button *********/
        if (moreGamesButton != null) {
            moreGamesButton.y += y;
            moreGamesButton.paint(g);
            moreGamesButton.y -= y;
        }

    }

    final void menuItemSelected(MenuItem source) {

        // Only one post action may be pending at a time.
        if (pendingItem != null) {
            // already something pending!
            return;
        }

        // These three wait for hideAnim to finish. Touch regions are turned off so that the menu
        // cannot fire again while it plays.
        if ((source == restartItem) || (source == resumeItem) || (source == exitItem)) {
            // show animation
            Audio.playFXButtonClicked();
            pendingItem = source;
            setState(STATE_PENDING_POST_ACTION);

            // disabling all the keys of the menu to avoid that the menu reacts
            // during animations
            menu.setTouchKeyRegionsEnabled(false);
        } else { // any other menu item selected will stack a new scene
            // Options and about push a scene on top without setting pendingItem; any other source
            // does nothing.
            if (source == optionsItem) {
                Audio.playFXButtonClicked();
                Stage.pushScene(new OptionsScene());
            } else if (source == aboutItem) {
                Audio.playFXButtonClicked();
                Stage.pushScene(new AboutScene());
            }
        }
    }

    /**
     * pendingItem is cleared before dispatching, so menuItemSelected accepts input again.
     */
    public void postActionPerformed(MenuItem source) {
        // clear the pending action
        pendingItem = null;

        if (source == restartItem) {
            performRestartLevel();
        } else if (source == resumeItem) {
            performResumeGameAction();
        } else if (source == exitItem) {
            // If at least two scenes are stacked and the one at index 1 is a LevelSelectScene, two
            // scenes are popped; otherwise a new MainMenuScene is set.
            setState(STATE_KILL);
            if (Stage.get().getStackedSceneCount() >= 2 &&
                    Stage.get().getScene(1) instanceof LevelSelectScene){
                    Stage.popScenes(2);
            }else{
                Stage.setScene(new MainMenuScene());
            }
        }

    }

    private void performResumeGameAction() {
        // hide animation
        setState(STATE_KILL);
        // Re-enables HUD input, then pops the top scene to return to gameplay.
        gameScene.hud.setHudInputEnabled(true);
        Stage.popScene();
    }

    private void performRestartLevel() {
        setState(STATE_KILL);
        // Resets the timer and re-enables HUD input, then ends any dialog still showing before the
        // level reloads.
        gameScene.hud.timer.setTimerValue(0);
        gameScene.hud.setHudInputEnabled(true);
        
        if(gameScene.dialogDisplay.isDisplayed()) {
            gameScene.dialogDisplay.endDialog();
        }
        
        // The camera position is saved before loadLevel and restored afterwards.
        int tempCX = gameScene.camera.currentX;
        int tempCY = gameScene.camera.currentY;

        gameScene.loadLevel(gameScene.levelIndex, true, false,true);

        // we reset the camera to its original X/Y (we can set it up anyway since we will do an update() next)
        gameScene.camera.setCameraCurrentXY(tempCX, tempCY);

        // A zero-delta update runs on the reloaded level before its state is saved under the
        // current safe zone id. The overlay is then popped and the last music resumes.
        gameScene.update(0);
        gameScene.level.saveLevelState(gameScene.level.currentSafeZoneId);
        Stage.popScene();
        Audio.resumeLastPlayedMusic();
    }

    /**
     * Changes the state of the animation transition.
     * 
     * @param iState the new state.
     */
    public void setState(int iState) {

        switch (iState) {
            case STATE_MAIN:
                dimRect.setState(0);
                menu.setTouchKeyRegionsEnabled(true);  
                // Restarting hideAnim here is what makes STATE_PENDING_POST_ACTION play it from
                // the start.
                hideAnim.restart();
                currentAnim = hideAnim;
                break;
            case STATE_SHOW:
                dimRect.setState(1);
                menu.setTouchKeyRegionsEnabled(false);
                DanteCanvas.instance.keyResetStates();
                currentAnim = showAnim;
                break;
            case STATE_PENDING_POST_ACTION:
                dimRect.setState(2);
                menu.setTouchKeyRegionsEnabled(false);
                DanteCanvas.instance.keyResetStates();
                currentAnim = hideAnim;
                break;
            case STATE_KILL:
                dimRect.setState(3);
                menu.setTouchKeyRegionsEnabled(false);
                DanteCanvas.instance.keyResetStates();
                // STATE_KILL restarts showAnim, but update() never steps it in this state.
                showAnim.restart();
                currentAnim = showAnim;
                break;
        }

        // The menu is placed from showAnim's offset in every state, even when currentAnim is
        // hideAnim; update() moves it only in STATE_SHOW and STATE_PENDING_POST_ACTION.
        menu.setLocation((Stage.getWidth() >> 1) + showAnim.getX(), showAnim.getY());
        state = iState;
    }
}
