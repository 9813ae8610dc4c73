/*
 * Pause menu drawn over a running Stage. buildMenu creates the dim rect, two menu Effects, a
 * four-row list and two image buttons; setGame then attaches the Stage and enters STATE_OPEN.
 * update plays normalMenu in STATE_OPEN and switches to STATE_ACTIVE when it ends. Choosing
 * restart, close or exit stores pendingItem and enters STATE_DISABLED, which plays altMenu and
 * then calls onItemPicked. buildMenu must run before setGame, setState or paint, because they use
 * the objects it creates.
 */
package unnamed;

public class GameMenuScreen extends GameState implements Observer,
        SelectionListener2 {

    private static final byte STATE_ACTIVE = 0;
    private static final byte STATE_OPEN = 1;
    private static final byte STATE_DISABLED = 2;
    private static final byte STATE_INACTIVE = 3;
    /**
     * Scratch buffer for fillPieceData; each call overwrites it, so every read must come right
     * after the fill for the piece it wants.
     */
    public static int[] layoutOffsets = new int[5];
    /**
     * Piece ids of the four rows, in widgets order; more ids than widgets would overrun tmpLayout.
     */
    public static int[] spriteIds = { 8, 9, 10, 11 };
    public Stage game;
    int state;
    private int levelIndex;
    private ColorRect fade;
    Effect normalMenu;
    Effect altMenu;
    Effect currentMenu;
    ListContainer selector;
    ToggleButton restartItem;
    ToggleButton exitItem;
    ToggleButton optionsItem;
    ImageSprite[] sprites;
    int holdTicks;
    int titleX;
    int titleY;
    String titleText;
    ToggleButton resumeItem;
    ImageButton backButton;

	MenuItem pendingItem;

    protected ImageButton topButton;

	/**
	 * This item is not in the list. topButton, keys 15 and 7 and the swipe gesture select it, so
	 * closing takes the same animated path as the rows.
	 */
	private MenuItem closeItem = new ToggleButton();

    private void onResumeSelected() {
		setState(STATE_INACTIVE);
		game.hud.setVisible(true);
        StateManager.popState();
    }

	/**
	 * Any running transition is finished first. The camera position is saved before loadLevel and
	 * restored after it, so the reloaded level keeps the same view.
	 */
	private void restartLevel() {
		setState(STATE_INACTIVE);
		game.hud.setVisible(true);
		if (game.transition != null) {
			if (game.transition.isActive()) {
				game.transition.finish();
			}
		}
		int camX = game.camera.posX;
		int camY = game.camera.posY;
		game.loadLevel(game.levelNumber, true, false, true);
		game.camera.jumpTo(camX, camY);
		game.update(0);
		game.engine.setCurrentIndex(game.engine.currentIndex);
		StateManager.popState();
		Platform.pause();
	}

	@Override
    public void onNotify(Event evt) {
        if (evt == topButton) {
			onSelect(closeItem);
        }

        if (evt == backButton) {
			Platform.playDefault();
			Game.openStore();
        }
    }

    @Override
    public void onSelect(MenuItem item) {
		// While pendingItem is set, selections are ignored, so a second press during the closing
		// animation cannot replace the item.
		if (pendingItem == null) {
			if (item == restartItem || item == closeItem || item == exitItem) {
				Platform.playDefault();
				pendingItem = item;
				setState(STATE_DISABLED);
				selector.setEnabled(false);
			} else if (item == resumeItem) {
				Platform.playDefault();
				StateManager.pushState(new OptionsScreen());
			} else if (item == optionsItem) {
				Platform.playDefault();
				StateManager.pushState(new ResultScreen());
			}
		}
    }

    @Override
    public void onEnter() {
        Game.activeInstance.pauseActivity();
        topButton.onShow();
        backButton.onShow();
    }

    @Override
    public void onPause() {
        topButton.onHide();
        backButton.onHide();
    }

    public void buildMenu() {
        fade = new ColorRect(150, 150);
        fade.setBounds(0, 0, StateManager.getWidth(), StateManager.getHeight());
        fade.setOpacity(96);
        fade.setColor(0x000000);
        normalMenu = new Effect(new ImageRef(1153, 1083, 5));
        normalMenu.load();
        altMenu = new Effect(new ImageRef(1153, 1083, 4));
        altMenu.load();
		TextItem textItem = new TextItem(Game.textIdPrimary, 65,
				120, 350);
		textItem.load();
		SpriteLayer layer = new SpriteLayer(new ImageRef(1170, 1094, 0));
        // The layer's first five bound values are copied so that index 2 can be set to 152 without
        // changing the layer's array; all four rows are given this array.
        int[] bounds = new int[5];
        int[] tmp = layer.getBounds();
        int k = 0;
        for (int e = bounds.length; k < e; ++k) {
            bounds[k] = tmp[k];
        }
        bounds[2] = 152;
        ImageSprite2 sprite = new ImageSprite2(1170, 1094, 0, 80, 300);
        sprite.load();
		restartItem = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				sprite.copy(), textItem.withText(
				Game.activeInstance.getString(11).toUpperCase()), BoundsRegionFactory
				.create((byte) -25, bounds), 65, -1);
		resumeItem = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				sprite.copy(), textItem.withText(Game.activeInstance.getString(
						2).toUpperCase()), BoundsRegionFactory.create(
						(byte) -26, bounds), 65, -1);
		exitItem = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				sprite.copy(), textItem.withText(Game.activeInstance.getString(
						12).toUpperCase()), BoundsRegionFactory.create((byte) -27,
						bounds), 65, -1);
		optionsItem = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				sprite.copy(), textItem.withText(Game.activeInstance.getString(
						6).toUpperCase()), BoundsRegionFactory.create((byte) -17,
						bounds), 65, -1);
        MenuItem[] widgets = { restartItem, resumeItem, optionsItem, exitItem };
        // Five values per widget: row m gets piece spriteIds[m] at entries m*5 to m*5+4, so the
        // third row fills entries 10 to 14 of the 20.
        int[] tmpLayout = new int[widgets.length * 5];
		SpriteData spriteData = TextureLibrary.getSprite(1083);
        int m = 0;
        for (int l = spriteIds.length; m < l; ++m) {
			spriteData.fillPieceData(1, 0, layoutOffsets, spriteIds[m]);
            int iii = 0;
            for (int ii = layoutOffsets.length; iii < ii; ++iii) {
                tmpLayout[m * 5 + iii] = layoutOffsets[iii];
            }
        }
		spriteData.fillPieceData(1, 0, layoutOffsets, 14);
        // Piece 14 is the title box. titleX is its horizontal centre measured from screen centre:
        // width 480, left -100 and box width 200 give 240 - 100 + 100 = 240. titleY is the box's
        // vertical centre.
        titleX = (StateManager.getWidth() >> 1) + layoutOffsets[0]
                + (layoutOffsets[2] / 2);
        titleY = layoutOffsets[1] + (layoutOffsets[3] >> 1);
        topButton = new ImageButton(1153, 1083, 0, 1, 2, 3,
                InputRegion.create((byte) -23, 0, 0, 1, 1), true);
        topButton.load();
        topButton.setListener(this);
		spriteData.fillPieceData(1, 0, layoutOffsets, 15);
        topButton.setLocation(StateManager.getWidth() / 2 + layoutOffsets[0],
                layoutOffsets[1]);
        backButton = new ImageButton(1124, 1055, 0, 0, 0, 0,
                InputRegion.create((byte) -29, 0, 0, 0, 0), true);
        backButton.load();
        backButton.setListener(this);
        backButton.setLocation(StateManager.getWidth() / 2 - 68, 132);
        sprites = TextureLibrary.getTileArray(Game.textIdPrimary);
        selector = new ListContainer(widgets);
        selector.setStyle(this);
        selector.load();
        selector.setLayout(new TableLayout(tmpLayout));
        selector.applyLayout();
        selector.init(0);
    }

	public void onItemPicked(MenuItem item) {
		// Runs once altMenu has finished. Exit unwinds the stack when the state at index 1 is a
		// LevelSelectScreen; otherwise it replaces this state with a new LoadScreen.
		pendingItem = null;
		if (item == restartItem) {
			restartLevel();
		} else if (item == closeItem) {
			onResumeSelected();
		} else if (item == exitItem) {
			setState(STATE_INACTIVE);
			if (StateManager.getInstance().getStackSize() >= 2
					&& StateManager.getInstance().getStateAt(1) instanceof LevelSelectScreen) {
				StateManager.unwindStack();
			} else {
				StateManager.replaceState(new LoadScreen(null));
			}
		}
	}

    public void setGame(Stage level) {
        game = level;
        levelIndex = GameMap.findSlot(game.levelNumber);
        // The title is the stage name, " - ", string 182 and the one-based level, so levelNumber 0
        // ends in 1.
        titleText = StageData.stageNames[levelIndex] + " - "
                + Game.activeInstance.getString(182)
                + (game.levelNumber + 1);
        // Rewinding normalMenu makes each opening play from the start.
        normalMenu.rewind();
        setState(STATE_OPEN);
    }

    @Override
    public void paint(Painter g) {
        game.paint(g);
        fade.paint(g, 0, 0);
        currentMenu.drawAt(g, StateManager.getWidth() >> 1, 0, 0);
        Game.activeInstance.loadSprites(sprites);
        int offx = currentMenu.getX();
        int offy = currentMenu.getY();
        Game.activeInstance.drawString(g, titleText, titleX + offx, titleY
                + offy, 65);
        selector.paint(g);
        // The buttons are shifted by the Effect's y only for this draw and then shifted back, so
        // their stored y stays the layout value.
        topButton.y += offy;
        topButton.paint(g);
        topButton.y -= offy;
        backButton.y += offy;
        backButton.paint(g);
        backButton.y -= offy;
    }

    /**
     * Each case picks which Effect is drawn. Only STATE_ACTIVE enables the list, and it rewinds
     * altMenu, which STATE_DISABLED then plays. The selector is then placed at normalMenu's offset
     * in every case.
     */
    public void setState(int flag) {
        switch (flag) {
        case STATE_ACTIVE:
            fade.setState(STATE_ACTIVE);
            selector.setEnabled(true);
            altMenu.rewind();
            currentMenu = altMenu;
            break;
        case STATE_OPEN:
            fade.setState(STATE_OPEN);
            selector.setEnabled(false);
            Game.activeInstance.pauseActivity();
            currentMenu = normalMenu;
            break;
        case STATE_DISABLED:
            fade.setState(STATE_DISABLED);
            selector.setEnabled(false);
            Game.activeInstance.pauseActivity();
            currentMenu = altMenu;
            break;
        case STATE_INACTIVE:
            fade.setState(STATE_INACTIVE);
            selector.setEnabled(false);
            Game.activeInstance.pauseActivity();
            normalMenu.rewind();
            currentMenu = normalMenu;
            break;
        default:
            break;
        }
        selector
                .setLocation((StateManager.getWidth() >> 1) + normalMenu.getX(), normalMenu.getY());
        state = flag;
    }

    @Override
    public void update(int delta) {
        topButton.update(delta);
        backButton.update(delta);
        // Both keys close the menu on each frame they are down; the pendingItem guard in onSelect
        // limits that to one selection.
        if (StateManager.getHost().isKeyDown((byte) 15)) {
			onSelect(closeItem);
        }
        if (StateManager.getHost().isKeyDown((byte) 7)) {
			onSelect(closeItem);
        }
        switch (state) {
        case STATE_ACTIVE:
            // Swipe start: while key -22 is held and none of the other listed keys is, holdTicks
            // records the pointer Y. It re-records only while the stored value is under 13, and
            // releasing -22 clears it.
            if (!Game.activeInstance.ticker.isKeyPressed((byte) -24)
                    && !Game.activeInstance.ticker
                            .isKeyPressed((byte) -26)
                    && !Game.activeInstance.ticker
                            .isKeyPressed((byte) -25)
                    && !Game.activeInstance.ticker
                            .isKeyPressed((byte) -18)
                    && !Game.activeInstance.ticker
                            .isKeyPressed((byte) -17)
                    && !Game.activeInstance.ticker
                            .isKeyPressed((byte) -27)
                    && Game.activeInstance.ticker
                            .isKeyPressed((byte) -22)
                    && holdTicks < 13) {
                holdTicks = Game.activeInstance.ticker.input.getPointerY();
            } else if (!Game.activeInstance.ticker
                    .isKeyPressed((byte) -22)) {
                holdTicks = 0;
            }
            // Closes once the pointer is in the top half and at least 13 above the start: start
            // 200, pointer 150 and height 320 give 150 <= 160 and 50 >= 13.
            if (Game.activeInstance.ticker.input.getPointerY() <= StateManager
                    .getHeight() >> 1
                    && holdTicks - Game.activeInstance.ticker.input
                            .getPointerY() >= 13) {
                holdTicks = 0;
				onSelect(closeItem);
            } else if (Game.activeInstance.ticker.input.isPointerReleased()) {
                holdTicks = 0;
            }
            break;
        case STATE_OPEN:
            // advance returns false when the Effect ends; until then the list follows the Effect's
            // offset on each frame.
            if (!currentMenu.advance(delta)) {
                setState(STATE_ACTIVE);
            } else {
                selector.setLocation((StateManager.getWidth() >> 1) + currentMenu.getX(), currentMenu
                        .getY());
            }
            break;
        case STATE_DISABLED:
            if (!currentMenu.advance(delta)) {
				onItemPicked(pendingItem);
            } else {
                selector.setLocation((StateManager.getWidth() >> 1) + currentMenu.getX(), currentMenu
                        .getY());
            }
            break;
        }
        fade.update(delta);
        selector.update(delta);
    }

}
