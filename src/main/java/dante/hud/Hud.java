package dante.hud;

import constants.ItemState;
import constants.Keys;

import dante.DanteCanvas;
import dante.animation.AnimPlayerWrapper;
import dante.save.InfernoPersistence;
import dante.scenes.GameScene;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.gui.marquis.Marquis;
import tbs.gui.marquis.MarquisAlphaRect;
import tbs.gui.marquis.MarquisBanner;
import tbs.gui.marquis.MarquisText;
import tbs.gui.timer.Timer;
import tbs.scene.Stage;

/**
 * Level HUD that draws the background, the mode-dependent controls, title, death count and timer.
 * It also registers the on-screen key regions, which are static, so loading another HUD replaces
 * them.
 */
public class Hud {
    static PointerKeyRegion buttonA;
    
    static PointerKeyRegion buttonB;
    
    static PointerKeyRegion buttonC;
    
    static PointerKeyRegion buttonD;
    static PointerKeyRegion hotspotA;
    
    static PointerKeyRegion hotspotB;
    static PointerKeyRegion sideButtonA;
    
    static PointerKeyRegion sideButtonB;
    static PointerKeyRegion sideButtonC;
    /**
     * The direction pad of control modes 0 and 2; null in mode 1, which uses the four buttons.
     */
    public static PointerKeyRegion directionPad;
    /**
     * Five-int buffer filled by load() and read again by every paint().
     */
    static int[] textBounds = new int[5];
    /**
     * Scratch buffer for the collision boxes of the HUD frames: five ints per box.
     */
    static int[] points = new int[10];
    int blinkTimer;
    
    Frame primaryTile;
    
    Frame secondaryTile;
    
    Frame modeZeroTile0;
    
    Frame modeZeroTile1;
    
    Frame corner;
    
    String title;
    
    String scoreText;
    
    Frame background;
    public int controlMode;
    
    int buttonRowY;
    
    boolean controlsReady;
    
    Marquis[] activeButtons;
    
    Marquis[] pendingButtons;
    int timeout;
    
    boolean blinking;
    
    int blinkOnTicks;
    
    int blinkOffTicks;
    
    boolean blinkOn;
    /**
     * The hotspot index that blinks while blinking is on; -1 for none.
     */
    public int highlightedItem = -1;
    
    Frame leftIdle;
    
    Frame rightIdle;
    
    AnimPlayerWrapper leftHeldA;
    
    AnimPlayerWrapper leftHeldB;
    
    AnimPlayerWrapper rightHeldA;
    
    AnimPlayerWrapper rightHeldB;
    
    Object leftEffect;
    
    Object rightEffect;
    
    Frame modeZeroTile2;
    
    Frame modeZeroTile3;
    Frame modeTwoTile0;
    
    Frame modeTwoTile1;
    Frame modeTwoTile2;
    
    Frame modeTwoTile3;
    Frame modeZeroMain;
    
    Frame modeTwoMain;
    
    public int textY;
    
    public int textX;
    
    GameScene scene;
    
    public int remainingTime;
    
    StringBuffer timeBuffer;
    
    public Timer timer;
    
    public int titleX;
    
    public MarquisBanner titleBar;
    
    public MarquisText titleText;
    
    public MarquisText timerText;
    
    int scoreX;
    
    int scoreY;
    
    MarquisText scoreDisplay;
    
    public Hud(GameScene scene, int remainingTime) {
        this.scene = scene;
        this.remainingTime = remainingTime;
        timeBuffer = new StringBuffer();
        timer = new Timer(0, 1);
    }
    
    /**
     * The shaded strip behind the two lines of an item notification.
     */
    public static Marquis createFadeItem() {
        MarquisAlphaRect rect = new MarquisAlphaRect(180, 300);
        rect.setColor(0);
        rect.setAlphaTarget(155);
        return rect;
    }

    /**
     * Tells which quarter of the region the point lies in, seen from the region's centre: the
     * direction (constants.Direction: 0 up, 1 down, 2 left, 3 right) along the larger distance.
     */
    public static int get4WayKeyPressDirection(PointerKeyRegion region, int x, int y) {
        int dx = x - (region.x + (region.width >> 1));
        int dy = y - (region.y + (region.height >> 1));
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 2 : 3;
        }
        return dy < 0 ? 0 : 1;
    }

    /**
     * Row 0 of the panel table is skipped. With tutorial set, entries 1 and 2 of each row must be
     * MarquisTexts; they get the secondary font before loading. Otherwise every non-null entry is
     * unloaded.
     */
    private void setTutorialText(boolean tutorial) {
        for (int row = 1; row < ItemState.panelsBySlot.length; row++) {
            Marquis[] buttons = ItemState.panelsBySlot[row];
            if (tutorial) {
                MarquisText first = (MarquisText) buttons[1];
                MarquisText second = (MarquisText) buttons[2];
                first.fontIndex = DanteCanvas.secondaryFontId;
                second.fontIndex = DanteCanvas.secondaryFontId;
            }
            for (int j = 0; j < buttons.length; j++) {
                Marquis button = buttons[j];
                if (button != null) {
                    if (tutorial) {
                        button.load();
                    } else {
                        button.unload();
                    }
                }
            }
            String[] texts = ItemState.descriptions[row];
            if (tutorial) {
                MarquisText first = (MarquisText) buttons[1];
                MarquisText second = (MarquisText) buttons[2];
                first.setText(texts[0]);
                int lineY = 0;
                // The first line starts 48 above the origin, and the second line sits one font
                // height below it.
                lineY -= 48;
                first.setLocation(0, lineY);
                second.setText(texts[1]);
                lineY += first.getHeight();
                second.setLocation(0, lineY);
                ((MarquisAlphaRect) buttons[0]).setRectangle(-90, lineY - first.getHeight() - 4, 180, first.getHeight() * 2 + 8);
            }
        }
    }
    
    /**
     * Indices 0 to 3 pick the highlight for the current mode, and any other index clears it. In
     * mode 1, indices 0 and 1 change only the right effect and 2 and 3 only the left. Other modes
     * change nothing.
     */
    private void selectHotspot(int index) {
        switch (controlMode) {
            case 0:
                switch (index) {
                    case 0:
                        secondaryTile = modeZeroTile0;
                        break;
                    case 1:
                        secondaryTile = modeZeroTile1;
                        break;
                    case 2:
                        secondaryTile = modeZeroTile2;
                        break;
                    case 3:
                        secondaryTile = modeZeroTile3;
                        break;
                    default:
                        secondaryTile = null;
                        break;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        leftEffect = leftIdle;
                        rightEffect = leftHeldA;
                        break;
                    case 1:
                        leftEffect = leftIdle;
                        rightEffect = leftHeldB;
                        break;
                    case 2:
                        leftEffect = rightHeldA;
                        rightEffect = rightIdle;
                        break;
                    case 3:
                        leftEffect = rightHeldB;
                        rightEffect = rightIdle;
                        break;
                    default:
                        leftEffect = leftIdle;
                        rightEffect = rightIdle;
                        break;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        secondaryTile = modeTwoTile0;
                        break;
                    case 1:
                        secondaryTile = modeTwoTile1;
                        break;
                    case 2:
                        secondaryTile = modeTwoTile2;
                        break;
                    case 3:
                        secondaryTile = modeTwoTile3;
                        break;
                    default:
                        secondaryTile = null;
                        break;
                }
                break;
        }
    }
    
    /**
     * Must run before init, initControls, paint and update, which all use the fields built here.
     * Frame boxes are five ints each: x, y, width, height and one more.
     */
    public void load() {
        AnimSet hudSet = ResourceCache.getGobAndAnimSet(1164).getAnimSet();
        Frame leftLayer = hudSet.getFrame(0);
        leftIdle = leftLayer;
        leftEffect = leftIdle;
        Frame rightLayer = hudSet.getFrame(1);
        rightIdle = rightLayer;
        rightEffect = rightIdle;
        Frame footerLayer = hudSet.getFrame(3);
        corner = footerLayer;
        leftHeldA = new AnimPlayerWrapper(1164, 6, 100, 1);
        leftHeldA.load();
        leftHeldB = new AnimPlayerWrapper(1164, 7, 100, 1);
        leftHeldB.load();
        rightHeldA = new AnimPlayerWrapper(1164, 4, 100, 1);
        rightHeldA.load();
        rightHeldB = new AnimPlayerWrapper(1164, 5, 100, 1);
        rightHeldB.load();
        int[] leftPts = getPoints(leftLayer);
        int btnAx = leftPts[0];
        int btnAw = leftPts[2];
        // Box y values are added to the screen height, and right-side x values to the screen
        // width. They are offsets from the bottom and right edges, the same anchors that paint()
        // uses.
        int stageHeight = Stage.getHeight();
        int btnAy = leftPts[1] + stageHeight;
        int btnAh = leftPts[3];
        // The left frame's second box gives button D's x and width. Button D shares button C's
        // row y and height.
        int btnBx = leftPts[5];
        int btnBw = leftPts[7];
        int[] rightPts = getPoints(rightLayer);
        int rightY = rightPts[1] + stageHeight;
        int rightH = rightPts[3];
        int stageWidth = Stage.getWidth();
        int rightX = rightPts[0] + stageWidth;
        int rightW = rightPts[2];
        // The right frame's second box (ints 5 to 9) gives button A's y and height, below button
        // B.
        int lowerY = rightPts[6] + stageHeight;
        int lowerH = rightPts[8];
        buttonRowY = btnAy;
        buttonC = PointerKeyRegion.createKeyRegion(Keys.LEFT[1], btnAx, btnAy, btnAw, btnAh);
        buttonD = PointerKeyRegion.createKeyRegion(Keys.RIGHT[1], btnBx, btnAy, btnBw, btnAh);
        buttonB = PointerKeyRegion.createKeyRegion(Keys.DOWN[1], rightX, rightY, rightW, rightH);
        buttonA = PointerKeyRegion.createKeyRegion(Keys.UP[1], rightX, lowerY, rightW, lowerH);
        // The side buttons are fixed 55-pixel squares in the top corners. sideButtonC is offset
        // from the horizontal centre by the footer frame.
        sideButtonA = PointerKeyRegion.createKeyRegion((byte) -10, 0, 0, 55, 55);
        sideButtonB = PointerKeyRegion.createKeyRegion((byte) -28, stageWidth - 55, 0, 55, 55);
        int[] footerPts = getPoints(footerLayer);
        sideButtonC = PointerKeyRegion.createKeyRegion((byte) -11, (stageWidth >> 1) + footerPts[0], 0, footerPts[2], footerPts[3]);
        Frame backgroundLayer = hudSet.getFrame(2);
        background = backgroundLayer;
        int[] bgPts = getPoints(backgroundLayer);
        scoreX = bgPts[0];
        scoreY = bgPts[1];
        scoreDisplay = new MarquisText(DanteCanvas.notificationFontId, Graphics.BASELINE | Graphics.LEFT, 200, 300);
        scoreDisplay.load();
        scoreDisplay.setState(0);
        titleBar = new MarquisBanner(1164, 10, 11, 8, true, 200, 300);
        titleBar.load();
        titleText = new MarquisText(DanteCanvas.secondaryFontId, Graphics.BASELINE | Graphics.RIGHT, 200, 300);
        titleText.load();
        setTutorialText(true);
        timerText = new MarquisText(DanteCanvas.notificationFontId, Graphics.BASELINE | Graphics.RIGHT, 200, 300);
        timerText.load();
        timerText.init(3);
        Frame scoreLayer = hudSet.getFrame(8);
        titleX = getPoints(scoreLayer)[0] + stageWidth;
        // Frames 10 to 19 hold a main frame and four highlights for mode 0, then the same for mode
        // 2. The highlight order does not follow the hotspot indices.
        modeZeroMain = hudSet.getFrame(10);
        modeZeroTile3 = hudSet.getFrame(11);
        modeZeroTile2 = hudSet.getFrame(12);
        modeZeroTile0 = hudSet.getFrame(13);
        modeZeroTile1 = hudSet.getFrame(14);
        modeTwoMain = hudSet.getFrame(15);
        modeTwoTile3 = hudSet.getFrame(16);
        modeTwoTile2 = hudSet.getFrame(17);
        modeTwoTile0 = hudSet.getFrame(18);
        modeTwoTile1 = hudSet.getFrame(19);
        int[] hotspotBounds = getPoints(modeZeroMain);
        // Hotspot bounds come from each main frame. hotspotB is right-anchored, matching how mode
        // 2 is drawn.
        hotspotA = PointerKeyRegion.createKeyRegion((byte) -32, hotspotBounds[0], hotspotBounds[1] + stageHeight, hotspotBounds[2], hotspotBounds[3]);
        hotspotBounds = getPoints(modeTwoMain);
        hotspotB = PointerKeyRegion.createKeyRegion((byte) -33, hotspotBounds[0] + stageWidth, hotspotBounds[1] + stageHeight, hotspotBounds[2], hotspotBounds[3]);
        hudSet.getFrame(9).getCollisionBoxes(0, textBounds);
        textX = textBounds[0] + stageWidth;
        textY = getPoints(scoreLayer)[1];
        // This flag gates addKeyRegions(), so regions are never registered before they exist.
        controlsReady = true;
        addKeyRegions();
    }

    /**
     * Fills the shared buffer with the frame's first two boxes; a frame without boxes gives zeros.
     */
    private static int[] getPoints(Frame frame) {
        for (int i = 0; i < points.length; i++) {
            points[i] = 0;
        }
        if (frame.getCollisionNumber() > 0) {
            int[] boxes = new int[Math.max(10, frame.getCollisionNumber() * 5)];
            frame.getCollisionBoxes(0, boxes);
            System.arraycopy(boxes, 0, points, 0, points.length);
        }
        return points;
    }

    /**
     * The key regions go to the scene that shows this HUD: the game scene, or the current scene
     * for the tutorial's HUD.
     */
    private jg.input.PointerKeyManager keyManager() {
        return scene != null ? scene.getPointerKeyManager() : Stage.getScene().getPointerKeyManager();
    }
    
    /**
     * Removes every region and unloads the tutorial text. directionPad is cleared, so
     * initControls must run again before update() reads it.
     */
    public void unload() {
        keyManager().remove(buttonC);
        keyManager().remove(buttonD);
        keyManager().remove(buttonB);
        keyManager().remove(buttonA);
        keyManager().remove(hotspotA);
        keyManager().remove(hotspotB);
        keyManager().remove(directionPad);
        directionPad = null;
        keyManager().remove(sideButtonA);
        keyManager().remove(sideButtonB);
        keyManager().remove(sideButtonC);
        setTutorialText(false);
    }
    
    /**
     * Does nothing until load() has finished.
     */
    public void addKeyRegions() {
        if (controlsReady) {
            keyManager().add(buttonC);
            keyManager().add(buttonD);
            keyManager().add(buttonB);
            keyManager().add(buttonA);
            keyManager().add(hotspotA);
            keyManager().add(hotspotB);
            keyManager().add(sideButtonA);
            keyManager().add(sideButtonB);
            keyManager().add(sideButtonC);
        }
    }
    
    /**
     * The count is the player's deaths in the game plus those in this level, or "0" without a
     * level.
     */
    public void updateDeathCountString() {
        if (scene == null) {
            scoreText = "0";
        } else {
            scoreText = String.valueOf(scene.player.deathCount + scene.player.levelDeathCount);
        }
        scoreDisplay.setText(scoreText);
    }
    
    /**
     * Any highlight is cleared first. Enabling mode 0 or 2 turns the four buttons off and enables
     * the direction pad. Enabling mode 1 turns the buttons on and drops the pad. Disabling turns
     * every region off.
     */
    public void initControls(int mode, boolean enabled) {
        this.controlMode = mode;
        selectHotspot(-1);
        switch (mode) {
            case 0:
                primaryTile = modeZeroMain;
                directionPad = hotspotA;
                break;
            case 2:
                primaryTile = modeTwoMain;
                directionPad = hotspotB;
                break;
        }
        if (enabled) {
            switch (mode) {
                case 0:
                case 2:
                    buttonC.enabled = false;
                    buttonD.enabled = false;
                    buttonB.enabled = false;
                    buttonA.enabled = false;
                    break;
                case 1:
                    buttonC.enabled = enabled;
                    buttonD.enabled = enabled;
                    buttonB.enabled = enabled;
                    buttonA.enabled = enabled;
                    directionPad = null;
                    break;
            }
            if (directionPad != null) {
                directionPad.enabled = enabled;
            }
        } else {
            buttonC.enabled = enabled;
            buttonD.enabled = enabled;
            buttonB.enabled = enabled;
            buttonA.enabled = enabled;
            hotspotA.enabled = enabled;
            hotspotB.enabled = enabled;
            if (directionPad != null) {
                directionPad.enabled = enabled;
            }
        }
    }
    
    /**
     * A different set fades the current one out (state 2) and is queued; updateButtons shows it
     * once the old set reaches state 3. A later call replaces any queued set. Passing the active
     * set again only restarts the 3000 ms timeout.
     */
    public void setItemNotification(Marquis[] buttons) {
        if (activeButtons != null && activeButtons != buttons) {
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].setState(2);
            }
            pendingButtons = buttons;
        } else {
            if (activeButtons == null) {
                activeButtons = buttons;
                for (int i = 0; i < activeButtons.length; i++) {
                    activeButtons[i].setState(3);
                    activeButtons[i].setState(1);
                }
            }
            timeout = 3000;
        }
    }
    
    /**
     * Periods that are not positive leave the previous timings unchanged. Valid periods start in
     * the on phase with a full on period.
     */
    public void setBlinking(int onTicks, int offTicks) {
        if (onTicks > 0 && offTicks > 0) {
            blinkOn = true;
            blinkOnTicks = onTicks;
            blinkOffTicks = offTicks;
            blinkTimer = onTicks;
        }
    }
    
    /**
     * Stays off until setBlinking has stored positive periods.
     */
    public void setBlinkingEnabled(boolean enabled) {
        blinking = enabled && blinkOnTicks > 0 && blinkOffTicks > 0;
    }
    
    public void setHudInputEnabled(boolean enabled) {
        sideButtonA.enabled = enabled;
        sideButtonB.enabled = enabled;
        sideButtonC.enabled = enabled;
        initControls(controlMode, enabled);
    }
    
    /**
     * The tutorial (fresh) always uses mode 1; otherwise the mode comes from the saved controls.
     */
    public void init(boolean fresh) {
        if (scene == null) {
            title = "TUTORIAL";
        } else {
            title = DanteCanvas.instance.textsGet(182) + (scene.levelIndex + 1);
        }
        updateDeathCountString();
        titleBar.setState(3);
        if (!fresh) {
            controlMode = InfernoPersistence.getCurrentControls();
            titleBar.setState(1);
        } else {
            controlMode = 1;
        }
        titleText.setText(title);
        titleText.setState(3);
        titleBar.setWidth(titleText.getWidth());
        // The time shown is what remains of the budget after the level's time so far. Example:
        // 60000 with 15000 elapsed leaves 45000.
        if (remainingTime - timer.value > 0) {
            timerText.setText(Timer.get24HourFormattedTimeString(remainingTime - timer.value, timeBuffer));
            if (fresh) {
                timerText.setState(0);
            }
        }
        setHudInputEnabled(true);
    }
    
    public void paint(Graphics g) {
        paint(g, Stage.getWidth(), Stage.getHeight());
    }
    
    /**
     * Elements are anchored at (0,height), (width,height) or width/2, so the offsets from load()
     * follow the size passed in. textX is recomputed here for that reason.
     */
    public void paint(Graphics g, int width, int height) {
        background.paint(g, 0, 0, 0);
        corner.paint(g, width >> 1, 0, 0);
        switch (controlMode) {
            case 0:
                primaryTile.paint(g, 0, height, 0);
                if (secondaryTile != null) {
                    secondaryTile.paint(g, 0, height, 0);
                }
                break;
            case 1:
                paintEffect(g, leftEffect, 0, height);
                paintEffect(g, rightEffect, width, height);
                break;
            case 2:
                primaryTile.paint(g, width, height, 0);
                if (secondaryTile != null) {
                    secondaryTile.paint(g, width, height, 0);
                }
                break;
        }
        titleBar.paint(g, width, 0);
        scoreDisplay.paint(g, scoreX, scoreY);
        titleText.paint(g, titleX, textY);
        textX = textBounds[0] + width;
        timerText.paint(g, textX, scoreY);
        if (activeButtons != null) {
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].paint(g, (width >> 1) + 52, height);
            }
        }
    }

    private static void paintEffect(Graphics g, Object effect, int x, int y) {
        if (effect instanceof Frame) {
            ((Frame) effect).paint(g, x, y, 0);
        } else {
            ((AnimPlayerWrapper) effect).paint(g, x, y, 0);
        }
    }
    
    public void update(int elapsed) {
        if (blinking) {
            blinkTimer -= elapsed;
            if (blinkTimer <= 0) {
                blinkOn = !blinkOn;
                if (blinkOn) {
                    blinkTimer = blinkOnTicks;
                } else {
                    blinkTimer = blinkOffTicks;
                }
            }
        }
        // Selection is skipped while blinking. Group k selects hotspot k if its keys are pressed,
        // or, in modes 0 and 2, if a press on the direction pad lies in direction k. Otherwise the
        // highlight is cleared.
        int selected;
        if (!blinking) {
            int length = Keys.MOVE_KEYS.length;
            selected = 0;
            for (int k = 0; selected == 0 && k < length; k++) {
                if (DanteCanvas.input.keyIsPressed(Keys.MOVE_KEYS[k])) {
                    selectHotspot(k);
                    selected = 1;
                } else if ((controlMode == 0 || controlMode == 2) && directionPad != null && DanteCanvas.input.keyIsPressed(directionPad.keyCode) && get4WayKeyPressDirection(directionPad, DanteCanvas.input.touchManager.getEventX(), DanteCanvas.input.touchManager.getEventY()) == k) {
                    selectHotspot(k);
                    selected = 1;
                }
            }
        } else {
            selected = 0;
        }
        if (selected == 0) {
            selectHotspot(-1);
        }
        // Blinking overrides whatever was selected and shows the highlighted item in each on
        // phase.
        if (blinking && blinkOn) {
            selectHotspot(highlightedItem);
        }
        updateButtons(elapsed);
        leftHeldA.update(elapsed);
        leftHeldB.update(elapsed);
        rightHeldA.update(elapsed);
        rightHeldB.update(elapsed);
        // In title bar state 0 the text appears after the bar, and both fade out once the bar's
        // timer reaches 3000 ms.
        if (titleBar.state == 0) {
            if (titleText.state == 3) {
                titleText.setState(1);
            } else if (titleBar.getTimeElapsedInCurrentState() >= 3000) {
                titleBar.setState(2);
                titleText.setState(2);
            }
        } else if (titleBar.state == 3 && timerText.state == 3 && remainingTime - timer.value > 0) {
            timerText.setState(1);
        }
        titleBar.update(elapsed);
        titleText.update(elapsed);
        timerText.update(elapsed);
        scoreDisplay.update(elapsed);
        // The timer runs while time remains, and the remainder is clamped at 0. When the time
        // runs out the timer fades out. Without a level the fixed remainingTime is shown.
        if (scene != null && remainingTime - timer.value > 0) {
            timer.update(elapsed);
            int remaining = Math.max(0, remainingTime - timer.value);
            timerText.setText(Timer.get24HourFormattedTimeString(remaining, timeBuffer));
        } else if (scene == null) {
            timerText.setText(Timer.get24HourFormattedTimeString(remainingTime, timeBuffer));
        } else {
            timer.update(elapsed);
            timerText.setState(2);
        }
    }
    
    /**
     * The first item's state stands for the whole set, so the array must not be empty. In state 0
     * the timeout counts down and then fades everything out. At state 3 the queued set is shown
     * with a fresh 3000 ms timeout, or the set is dropped.
     */
    public void updateButtons(int elapsed) {
        if (activeButtons != null) {
            switch (activeButtons[0].state) {
                case 0:
                    timeout -= elapsed;
                    if (timeout <= 0) {
                        for (int i = 0; i < activeButtons.length; i++) {
                            activeButtons[i].setState(2);
                        }
                    }
                    break;
            }
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].update(elapsed);
            }
            switch (activeButtons[0].state) {
                case 3:
                    if (pendingButtons != null) {
                        activeButtons = pendingButtons;
                        for (int i = 0; i < activeButtons.length; i++) {
                            activeButtons[i].setState(3);
                            activeButtons[i].setState(1);
                        }
                        pendingButtons = null;
                        timeout = 3000;
                    } else {
                        activeButtons = null;
                    }
                    break;
            }
        }
    }
}
