package unnamed;

/**
 * Level HUD that draws the background, the mode-dependent controls, title, score and timer. It
 * also registers the on-screen input regions, which are static, so loading another scene replaces
 * them.
 */
public class LevelScene {
    static InputRegion buttonA;
    
    static InputRegion buttonB;
    
    static InputRegion buttonC;
    
    static InputRegion buttonD;
    static InputRegion hotspotA;
    
    static InputRegion hotspotB;
    static InputRegion sideButtonA;
    
    static InputRegion sideButtonB;
    static InputRegion sideButtonC;
    public static InputRegion activeHotspot;
    /**
     * Five-int buffer filled by load() and read again by every paint().
     */
    static int[] textBounds = new int[5];
    int blinkTimer;
    
    TileSprite primaryTile;
    
    TileSprite secondaryTile;
    
    TileSprite modeZeroTile0;
    
    TileSprite modeZeroTile1;
    
    Effect corner;
    
    String title;
    
    String scoreText;
    
    Effect background;
    public int mode;
    
    int buttonRowY;
    
    boolean controlsReady;
    
    FadeItem[] activeButtons;
    
    FadeItem[] pendingButtons;
    int timeout;
    
    boolean blinking;
    
    int blinkOnTicks;
    
    int blinkOffTicks;
    
    boolean blinkOn;
    
    Effect leftIdle;
    
    Effect rightIdle;
    
    Effect leftHeldA;
    
    Effect leftHeldB;
    
    Effect rightHeldA;
    
    Effect rightHeldB;
    
    Effect leftEffect;
    
    Effect rightEffect;
    
    TileSprite modeZeroTile2;
    
    TileSprite modeZeroTile3;
    TileSprite modeTwoTile0;
    
    TileSprite modeTwoTile1;
    TileSprite modeTwoTile2;
    
    TileSprite modeTwoTile3;
    TileSprite modeZeroMain;
    
    TileSprite modeTwoMain;
    
    public int textY;
    
    public int textX;
    
    Actor level;
    
    public int timeLeft;
    
    StringBuffer timeBuffer;
    
    public Stopwatch stopwatch;
    
    public int titleX;
    
    public TiledImage titleBar;
    
    public TextItem titleText;
    
    public TextItem timerText;
    
    int scoreX;
    
    int scoreY;
    
    ScoreDisplay scoreDisplay;
    
    Font scoreFont;
    
    public LevelScene(Actor level, int timeLeft) {
        this.level = level;
        this.timeLeft = timeLeft;
        timeBuffer = new StringBuffer();
        stopwatch = new Stopwatch(0, 1);
    }
    
    public static ImageSprite2 createBackdrop() {
        return new ImageSprite2(1172, 1096, 0, 180, 300);
    }
    /**
     * Row 0 of the panel table is skipped. With tutorial set, entries 1 and 2 of each row must be
     * TextItems; they get the secondary font before loading. Otherwise every non-null entry is
     * unloaded.
     */
    private void setTutorialText(boolean tutorial) {
        for (int row = 1; row < ItemTable.panelsBySlot.length; row++) {
            FadeItem[] buttons = ItemTable.panelsBySlot[row];
            if (tutorial) {
                TextItem first = (TextItem) buttons[1];
                TextItem second = (TextItem) buttons[2];
                first.fontIndex = Game.textIdSecondary;
                second.fontIndex = Game.textIdSecondary;
            }
            for (int j = 0; j < buttons.length; j++) {
                FadeItem button = buttons[j];
                if (button != null) {
                    if (tutorial) {
                        button.load();
                    } else {
                        button.unload();
                    }
                }
            }
            String[] texts = ItemTable.descriptions[row];
            if (tutorial) {
                TextItem first = (TextItem) buttons[1];
                TextItem second = (TextItem) buttons[2];
                first.setText(texts[0]);
                int lineY;
                if (StateManager.isSmallScreen) {
                    lineY = 3;
                } else {
                    lineY = 0;
                }
                // The first line starts 48 above the origin, or 45 on small screens, and the
                // second line sits one font height below it.
                lineY -= 48;
                first.setLocation(0, lineY);
                second.setText(texts[1]);
                lineY += first.font.getHeight();
                second.setLocation(0, lineY);
            }
        }
    }
    
    /**
     * Indices 0 to 3 pick the highlight for the current mode, and any other index clears it. In
     * mode 1, indices 0 and 1 change only the right effect and 2 and 3 only the left. Other modes
     * change nothing.
     */
    private void selectHotspot(int index) {
        switch (mode) {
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
     * Must run before init, setMode, paint and update, which all use the fields built here. Layer
     * points are five ints each: x, y, width, height and one more.
     */
    public void load() {
        SpriteLayer leftLayer = new SpriteLayer(new ImageRef(1155, 1085, 0));
        leftIdle = leftLayer.frame;
        leftIdle.load();
        leftEffect = leftIdle;
        SpriteLayer rightLayer = new SpriteLayer(new ImageRef(1155, 1085, 1));
        rightIdle = rightLayer.frame;
        rightIdle.load();
        rightEffect = rightIdle;
        SpriteLayer footerLayer = new SpriteLayer(new ImageRef(1155, 1085, 3));
        corner = footerLayer.frame;
        corner.load();
        leftHeldA = new Effect(1155, 1085, 6, 100, 1);
        leftHeldA.load();
        leftHeldB = new Effect(1155, 1085, 7, 100, 1);
        leftHeldB.load();
        rightHeldA = new Effect(1155, 1085, 4, 100, 1);
        rightHeldA.load();
        rightHeldB = new Effect(1155, 1085, 5, 100, 1);
        rightHeldB.load();
        int[] leftPts = leftLayer.getPoints();
        int btnAx = leftPts[0];
        int btnAw = leftPts[2];
        // Layer y values are added to the screen height, and right-side x values to the screen
        // width. They are offsets from the bottom and right edges, the same anchors that paint()
        // uses.
        int stateHeight = StateManager.getHeight();
        int btnAy = leftPts[1] + stateHeight;
        int btnAh = leftPts[3];
        // The left layer's second point gives button D's x and width. Button D shares button C's
        // row y and height.
        int btnBx = leftPts[5];
        int btnBw = leftPts[7];
        int[] rightPts = rightLayer.getPoints();
        int rightY = rightPts[1] + stateHeight;
        int rightH = rightPts[3];
        int stateWidth = StateManager.getWidth();
        int rightX = rightPts[0] + stateWidth;
        int rightW = rightPts[2];
        // The right layer's second point (ints 5 to 9) gives button A's y and height, below button
        // B.
        int lowerY = rightPts[6] + stateHeight;
        int lowerH = rightPts[8];
        buttonRowY = btnAy;
        buttonC = InputRegion.create((byte) -8, btnAx, btnAy, btnAw, btnAh);
        buttonD = InputRegion.create((byte) -9, btnBx, btnAy, btnBw, btnAh);
        buttonB = InputRegion.create((byte) -7, rightX, rightY, rightW, rightH);
        buttonA = InputRegion.create((byte) -6, rightX, lowerY, rightW, lowerH);
        // The side buttons are fixed 55-pixel squares in the top corners. sideButtonC is offset
        // from the horizontal centre by the footer layer.
        sideButtonA = InputRegion.create((byte) -10, 0, 0, 55, 55);
        sideButtonB = InputRegion.create((byte) -28, stateWidth - 55, 0, 55, 55);
        int[] footerPts = footerLayer.getPoints();
        sideButtonC = InputRegion.create((byte) -11, (stateWidth >> 1) + footerPts[0], 0, footerPts[2], footerPts[3]);
        SpriteLayer backgroundLayer = new SpriteLayer(new ImageRef(1155, 1085, 2));
        background = backgroundLayer.frame;
        background.load();
        int[] bgPts = backgroundLayer.getPoints();
        scoreX = bgPts[0];
        scoreY = bgPts[1];
        scoreDisplay = new ScoreDisplay(Game.activeInstance);
        titleBar = new TiledImage(1155, 10, 11, 8, true, 200, 300);
        titleBar.load();
        titleText = new TextItem(Game.textIdSecondary, 72, 200, 300);
        titleText.load();
        setTutorialText(true);
        int timerDuration;
        if (level == null) {
            timerDuration = 300;
        } else {
            timerDuration = level.player.warpAnim.getDuration();
        }
        timerText = new TextItem(Game.textIdTertiary, 72, 200, timerDuration);
        timerText.load();
        timerText.init(3);
        // The level is raised to 10 only around these fetches and restored before the frames are
        // read.
        int savedLevel = ResourceCache.getLevel();
        ResourceCache.setLevel(10);
        scoreFont = ResourceCache.getSheet(Game.textIdTertiary);
        SpriteLayer scoreLayer = new SpriteLayer(new ImageRef(1155, 1085, 8));
        titleX = scoreLayer.getPoints()[0] + stateWidth;
        ImageSprite[] pieces = ResourceCache.getTileArray(1155);
        SpriteData spriteData = ResourceCache.getSprite(1085);
        ResourceCache.setLevel(savedLevel);
        new SpriteLayer(new ImageRef(1155, 1085, 10));
        spriteData.setPieces(pieces);
        // Frames 10 to 19 hold a main frame and four highlights for mode 0, then the same for mode
        // 2. The highlight order does not follow the hotspot indices.
        modeZeroMain = spriteData.getFrame(10);
        modeZeroTile3 = spriteData.getFrame(11);
        modeZeroTile2 = spriteData.getFrame(12);
        modeZeroTile0 = spriteData.getFrame(13);
        modeZeroTile1 = spriteData.getFrame(14);
        modeTwoMain = spriteData.getFrame(15);
        modeTwoTile3 = spriteData.getFrame(16);
        modeTwoTile2 = spriteData.getFrame(17);
        modeTwoTile0 = spriteData.getFrame(18);
        modeTwoTile1 = spriteData.getFrame(19);
        int[] hotspotBounds = new int[5];
        // Hotspot bounds come from each main frame. hotspotB is right-anchored, matching how mode
        // 2 is drawn.
        modeZeroMain.pick(0, hotspotBounds, 2);
        hotspotA = InputRegion.create((byte) -32, hotspotBounds[0], hotspotBounds[1] + stateHeight, hotspotBounds[2], hotspotBounds[3]);
        modeTwoMain.pick(0, hotspotBounds, 2);
        hotspotB = InputRegion.create((byte) -33, hotspotBounds[0] + stateWidth, hotspotBounds[1] + stateHeight, hotspotBounds[2], hotspotBounds[3]);
        spriteData.fillPieces(9, 0, textBounds);
        textX = textBounds[0] + stateWidth;
        textY = scoreLayer.getPoints()[1];
        // This flag gates enableButtons(), so regions are never registered before they exist.
        controlsReady = true;
        enableButtons();
    }
    
    /**
     * Removes every region and unloads the tutorial text. activeHotspot is cleared, so setMode
     * must run again before update() reads it.
     */
    public void release() {
        SoftKeyManager.removeSoftKey(buttonC);
        SoftKeyManager.removeSoftKey(buttonD);
        SoftKeyManager.removeSoftKey(buttonB);
        SoftKeyManager.removeSoftKey(buttonA);
        SoftKeyManager.removeSoftKey(hotspotA);
        SoftKeyManager.removeSoftKey(hotspotB);
        SoftKeyManager.removeSoftKey(activeHotspot);
        activeHotspot = null;
        SoftKeyManager.removeSoftKey(sideButtonA);
        SoftKeyManager.removeSoftKey(sideButtonB);
        SoftKeyManager.removeSoftKey(sideButtonC);
        setTutorialText(false);
    }
    
    /**
     * Does nothing until load() has finished.
     */
    public void enableButtons() {
        if (controlsReady) {
            SoftKeyManager.addSoftKey(buttonC);
            SoftKeyManager.addSoftKey(buttonD);
            SoftKeyManager.addSoftKey(buttonB);
            SoftKeyManager.addSoftKey(buttonA);
            SoftKeyManager.addSoftKey(hotspotA);
            SoftKeyManager.addSoftKey(hotspotB);
            SoftKeyManager.addSoftKey(sideButtonA);
            SoftKeyManager.addSoftKey(sideButtonB);
            SoftKeyManager.addSoftKey(sideButtonC);
        }
    }
    
    /**
     * The score is the player's hold count plus action count, or "0" without a level. The score
     * font's glyphs are installed before the width is measured.
     */
    public void refreshScore() {
        if (level == null) {
            scoreText = "0";
        } else {
            scoreText = String.valueOf(level.player.holdCount + level.player.actionCount);
        }
        Game.activeInstance.setGlyphs(scoreFont.getGlyphs());
        scoreDisplay.setText(scoreText, scoreFont.getStringWidth(scoreText));
    }
    
    /**
     * Any highlight is cleared first. Enabling mode 0 or 2 turns the four buttons off and enables
     * the active hotspot. Enabling mode 1 turns the buttons on and drops the hotspot. Disabling
     * turns every region off.
     */
    public void setMode(int mode, boolean enabled) {
        this.mode = mode;
        selectHotspot(-1);
        switch (mode) {
            case 0:
                primaryTile = modeZeroMain;
                activeHotspot = hotspotA;
                break;
            case 2:
                primaryTile = modeTwoMain;
                activeHotspot = hotspotB;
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
                    activeHotspot = null;
                    break;
            }
            if (activeHotspot != null) {
                activeHotspot.enabled = enabled;
            }
        } else {
            buttonC.enabled = enabled;
            buttonD.enabled = enabled;
            buttonB.enabled = enabled;
            buttonA.enabled = enabled;
            hotspotA.enabled = enabled;
            hotspotB.enabled = enabled;
            if (activeHotspot != null) {
                activeHotspot.enabled = enabled;
            }
        }
    }
    
    /**
     * A different set fades the current one out (state 2) and is queued; updateButtons shows it
     * once the old set reaches state 3. A later call replaces any queued set. Passing the active
     * set again only restarts the 3000 ms timeout.
     */
    public void setButtons(FadeItem[] buttons) {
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
    public void setBlinkTimes(int onTicks, int offTicks) {
        if (onTicks > 0 && offTicks > 0) {
            blinkOn = true;
            blinkOnTicks = onTicks;
            blinkOffTicks = offTicks;
            blinkTimer = onTicks;
        }
    }
    
    /**
     * Stays off until setBlinkTimes has stored positive periods.
     */
    public void setBlinking(boolean enabled) {
        blinking = enabled && blinkOnTicks > 0 && blinkOffTicks > 0;
    }
    
    public void setControlsEnabled(boolean enabled) {
        sideButtonA.enabled = enabled;
        sideButtonB.enabled = enabled;
        sideButtonC.enabled = enabled;
        setMode(mode, enabled);
    }
    
    /**
     * A fresh start always uses mode 1; otherwise the mode comes from Audio.getCounter11.
     */
    public void init(boolean fresh) {
        if (level == null) {
            title = "Tutorial";
        } else {
            title = "LEVEL " + (level.levelIndex + 1);
        }
        refreshScore();
        titleBar.setState(3);
        if (!fresh) {
            mode = Audio.getCounter11();
            titleBar.setState(1);
        } else {
            mode = 1;
        }
        titleText.setText(title);
        titleText.setState(3);
        titleBar.setWidth(titleText.getWidth());
        // Elapsed stopwatch time is taken off the budget. Example: 60000 with 15000 elapsed leaves
        // 45000.
        timeLeft -= stopwatch.millis;
        // Level kind 1 shows elapsed time. Otherwise the remaining time is shown only while it is
        // positive.
        if (level != null && level.levelKind == 1) {
            timerText.setValue(stopwatch.getText());
        } else if (timeLeft > 0) {
            timerText.setValue(Stopwatch.formatTime(timeLeft, timeBuffer));
            if (fresh) {
                timerText.setState(0);
            }
        }
        setControlsEnabled(true);
    }
    
    public void paint(CanvasGraphics g) {
        paint(g, StateManager.getWidth(), StateManager.getHeight());
    }
    
    /**
     * Elements are anchored at (0,height), (width,height) or width/2, so the offsets from load()
     * follow the size passed in. textX is recomputed here for that reason.
     */
    public void paint(CanvasGraphics g, int width, int height) {
        background.draw(g, 0, 0);
        corner.draw(g, width >> 1, 0);
        switch (mode) {
            case 0:
                primaryTile.drawTile(g, 0, height, 0);
                if (secondaryTile != null) {
                    secondaryTile.drawTile(g, 0, height, 0);
                }
                break;
            case 1:
                leftEffect.draw(g, 0, height);
                rightEffect.draw(g, width, height);
                break;
            case 2:
                primaryTile.drawTile(g, width, height, 0);
                if (secondaryTile != null) {
                    secondaryTile.drawTile(g, width, height, 0);
                }
                break;
        }
        titleBar.paint(g, width, 0);
        scoreDisplay.paint(g, scoreX, scoreY, 68);
        titleText.paint(g, titleX, textY);
        textX = textBounds[0] + width;
        timerText.paint(g, textX, scoreY);
        if (activeButtons != null) {
            for (int i = 0; i < activeButtons.length; i++) {
                activeButtons[i].paint(g, (width >> 1) + 52, height);
            }
        }
    }
    
    public void update(int elapsed) {
        StateManager.getHost();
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
        // Selection is skipped while blinking. Group k selects hotspot k if its key sequence just
        // ended, or, in modes 0 and 2, if a press on the active hotspot swiped in direction k.
        // Otherwise the highlight is cleared.
        int selected;
        if (!blinking) {
            InputHandler ticker = Game.activeInstance.ticker;
            int length = KeyCodes.codeGroups.length;
            selected = 0;
            for (int k = 0; selected == 0 && k < length; k++) {
                if (ticker.sequenceEndsWith(KeyCodes.codeGroups[k])) {
                    selectHotspot(k);
                    selected = 1;
                } else if ((mode == 0 || mode == 2) && ticker.wasPressed(activeHotspot.pointerId) && ticker.gestures.getDirection(activeHotspot.x, activeHotspot.y, activeHotspot.width, activeHotspot.height) == Directions.directions[k]) {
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
        // Blinking overrides whatever selectHotspot chose and swaps between the two held pairs
        // each phase.
        if (blinking) {
            if (blinkOn) {
                leftEffect = rightHeldB;
                rightEffect = leftHeldA;
            } else {
                leftEffect = rightHeldA;
                rightEffect = leftHeldB;
            }
        }
        updateButtons(elapsed);
        background.advance2(elapsed);
        // In title bar state 0 the text appears after the bar, and both fade out once the bar's
        // timer reaches 3000 ms.
        if (titleBar.state == 0) {
            if (titleText.state == 3) {
                titleText.setState(1);
            } else if (titleBar.getTimer() >= 3000) {
                titleBar.setState(2);
                titleText.setState(2);
            }
        } else if (titleBar.state == 3 && timerText.state == 3 && (level.levelKind == 1 || timeLeft - stopwatch.millis > 0)) {
            timerText.setState(1);
        }
        titleBar.update(elapsed);
        titleText.update(elapsed);
        timerText.update(elapsed);
        // The stopwatch runs only for a counting-up level (kind 1) or while time remains, and
        // remaining is clamped at 0. When a level runs out, timeLeft is zeroed and the timer fades
        // out. Without a level the fixed timeLeft is shown.
        if (level != null && (level.levelKind == 1 || timeLeft - stopwatch.millis > 0)) {
            stopwatch.update(elapsed);
            int remaining = Math.max(0, timeLeft - stopwatch.millis);
            if (level.levelKind == 1) {
                timerText.setValue(stopwatch.getText());
            } else if (level.levelKind == 0) {
                timerText.setValue(Stopwatch.formatTime(remaining, timeBuffer));
            }
        } else if (level == null) {
            timerText.setValue(Stopwatch.formatTime(timeLeft, timeBuffer));
        } else {
            timeLeft = 0;
            timerText.setState(2);
        }
        corner.advance2(elapsed);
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
