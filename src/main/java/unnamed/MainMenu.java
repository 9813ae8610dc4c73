/*
 * Level-select screen: a column of stage buttons, a scrolling wheel listing the unlocked levels of
 * the chosen stage, and a footer showing the selected level's number, best time and fewest deaths.
 * load builds the widgets once, guarded by built. The base screen setup is redone whenever onExit
 * or onPause has cleared baseInitialized. Picking a stage attaches its list to the wheel, and
 * picking a level pushes a loading screen for it. Returning after the title screen was torn down
 * rebuilds it through a fresh LoadScreen.
 */
package unnamed;

public class MainMenu extends BaseTextScreen implements SelectionListener2 {
	/**
	 * Shared by all instances as the output buffer for pick calls; each later read depends on
	 * which pick ran last.
	 */
	static int[] scratch = new int[5];
	/**
	 * Tracked apart from built, so pausing releases base resources without discarding the widgets
	 * built in load.
	 */
	private boolean baseInitialized;
	ImageSprite[] frames;
	TileSprite footerSprite;
	int titleX;
	int titleY;
	int bandTop;
	int bandHeight;
	String stageLabel;
	String timeLabel;
	String countLabel;
	final String stageHeader = Game.activeInstance.getString(182).toUpperCase();
	final String timeHeader = Game.activeInstance.getString(44).toUpperCase();
	final String countHeader = Game.activeInstance.getString(45).toUpperCase();
	final String timeDefault;
	final String countDefault;
	StringBuffer timeBuffer;
	int row1Y;
	int row2Y;
	int footerRowY;
	int screenHeight;
	private int selectedIndex;
	private int selectedRow;
	private boolean built;
	TitleScreen titleScreen;
	ListContainer[] stageLists;
	Layout layout;
	ItemWheel wheel;
	SpriteButton selectButton;
	SelectionGroup stageGroup;
	TileSprite titleSprite;

	public MainMenu() {
		super(5, false, 0);
		String countText = Game.activeInstance.getString(46);
		this.timeDefault = this.timeHeader + Game.activeInstance.getString(47);
		this.countDefault = this.countHeader + countText;
		this.timeBuffer = new StringBuffer();
	}

	/**
	 * Makes a stage button selectable only if that stage's first level is unlocked. The group's
	 * widgets must line up index for index with stageLists.
	 */
	private void refreshStageButtons() {
		if(this.stageGroup != null) {
			MenuItem[] widgets = this.stageGroup.getWidgets();

			for(int i = 0; i < this.stageLists.length; ++i) {
				if(widgets[i] != null) {
					boolean unlocked = GameData.isLevelUnlocked(stageOffset(i, 0));
					widgets[i].setSelectable(unlocked);
				}
			}

			this.stageGroup.applyLayout();
		}

	}

	/**
	 * Sums the level counts of all earlier stages and adds the item index; with counts 20 and 25,
	 * stageOffset(2, 3) is 48.
	 */
	private int stageOffset(int stageIndex, int itemIndex) {
		int offset = 0;

		for(int i = 0; i < stageIndex; ++i) {
			offset += StageData.stageBounds[i][1];
		}

		return offset + itemIndex;
	}

	public void load() {
		if(!this.baseInitialized) {
			super.load();
			this.baseInitialized = true;
		}

		if(!this.built) {
			this.built = true;
			TileSet tileSet = TextureLibrary.getTileSet(1153);
			if(this.wheel == null) {
				this.wheel = new ItemWheel(tileSet, 1083, 8, 10, 0, 1);
			}

			this.wheel.load();
			FrameSet textFrames = new FrameSet(Game.textIdPrimary);
			FrameSet textFrames2 = new FrameSet(Game.textIdSecondary);
			this.frames = textFrames2.getFrames();
			ImageSprite[] images = TextureLibrary.getTileArray(1153);
			SpriteData spriteData = TextureLibrary.getSprite(1083);
			spriteData.setPieces(images);
			TileSprite pickTile = spriteData.getFrame(10);
			this.footerSprite = spriteData.getFrame(11);
			pickTile.pick(0, scratch, 2);
			int top = scratch[1];
			pickTile.pick(0, scratch, 0);
			// The offset is the second pick's y plus height minus the first pick's y. That second
			// pick also leaves scratch[2] and scratch[3], which are used below as each label's
			// size.
			int labelOffset = scratch[1] + scratch[3] - top;
			this.layout = new GridLayout(8, 0, 0);
			this.stageLists = new ListContainer[5];
			// Level numbers start at 1 and run on across stages, so a label's id minus one is its
			// global level index.
			int levelNumber = 1;
			int stage = 0;

			while(stage < 5) {
				int levelCount = StageData.stageBounds[stage][1];
				LabelWidget[] labelArray = new LabelWidget[levelCount];
				int idx = 0;
				int count = 0;

				// Keeps labels only for unlocked levels; past the last level, the non-null labels
				// are packed into a list sized for that count. A stage with no unlocked level
				// keeps a null entry in stageLists.
				while(true) {
					if(idx >= levelCount) {
						if(count > 0) {
							LabelWidget[] visibleLabels = new LabelWidget[count];
							int visibleIndex = 0;

							for(int j = 0; j < levelCount; ++j) {
								LabelWidget label = labelArray[j];
								if(label != null) {
									visibleLabels[visibleIndex] = label;
									++visibleIndex;
								}
							}

							this.stageLists[stage] = new ListContainer(visibleLabels);
							this.stageLists[stage].setSize(scratch[2], scratch[3] * count);
							this.stageLists[stage].setLayout(this.layout);
							this.stageLists[stage].setStyle(this);
							this.stageLists[stage].load();
							this.stageLists[stage].init(0);
						}

						++stage;
						break;
					}

					boolean unlocked = GameData.isLevelUnlocked(-1 + levelNumber);
					if(unlocked) {
						labelArray[idx] = new LabelWidget(String.valueOf(levelNumber), textFrames, textFrames2, labelOffset, scratch, levelNumber);
						++count;
					}

					++idx;
					++levelNumber;
				}
			}

			this.selectButton = new SpriteButton(tileSet, 1083, 13, 17, 13, InputRegion.create((byte)-34, 0, 0, 0, 0), true, 0, 3, 4, textFrames, textFrames2);
			this.selectButton.setText(Game.activeInstance.getString(0).toUpperCase());
			this.selectButton.load();
			this.selectButton.setListener(this);
			// Anchors the select button 26 pixels from the right edge and 10 from the bottom.
			this.selectButton.setLocation(StateManager.getWidth() - 26 - this.selectButton.width, StateManager.getHeight() - 10 - this.selectButton.height);
			ImageRef buttonImage = new ImageRef(1153, 1083, 9);
			TextButton[] textButtons = new TextButton[5];

			for(int i = 0; i < 5; ++i) {
				textButtons[i] = new TextButton(textFrames, textFrames2, buttonImage, 0, 3, 4, (byte)(-44 - i), 65, i);
				int stageId = StageData.stageBounds[i][0];
				String title = Game.activeInstance.getString(StageData.stageCodes[stageId]).toUpperCase();
				textButtons[i].setText(title);
				// Stages with no unlocked level are made unselectable, so the wheel is never
				// attached to their null list.
				if(this.stageLists[i] == null) {
					textButtons[i].setSelectable(false);
				}
			}

			this.titleSprite = spriteData.getFrame(7);
			this.titleSprite.pick(0, scratch, 0);
			this.titleX = scratch[0];
			this.titleY = scratch[1];
			this.stageGroup = new SelectionGroup(textButtons);
			this.stageGroup.setStyle(this);
			this.stageGroup.setLayout(this.layout);
			this.stageGroup.load();
			SelectionGroup group = this.stageGroup;
			int buttonW = textButtons[0].width;
			int buttonH = textButtons[0].height;
			group.setSize(buttonW, textButtons.length * buttonH);
			this.refreshStageButtons();
			this.bandTop = this.contentTop + 6;
			this.bandHeight = 12 + this.titleSprite.getTileHeight(0);
			this.selectButton.init();
			this.stageGroup.applyLayout();
			this.stageGroup.resolveSelection();
			int totalWidth = this.stageGroup.width + 40 + this.wheel.frameImage.getTileWidth(0);
			// Centres the stage column, a 40-pixel gap and the wheel as one block. On a 480-wide
			// screen with a 200-wide group and a 100-wide wheel frame, the block is 340 wide and
			// starts at x 70.
			int startX = StateManager.getWidth() - totalWidth >> 1;
			this.stageGroup.setLocation(startX, this.contentTop + 12);
			this.wheel.setLocation(startX + this.stageGroup.width + 40, this.contentTop + 12);
			Game.activeInstance.setFont(this.frames);
			int lineHeight = 7 + Game.activeInstance.getFontHeight();
			this.screenHeight = StateManager.getHeight();
			// Footer rows stack upward from 11 pixels above the bottom, each one font height plus
			// 7 higher than the last.
			this.footerRowY = this.screenHeight - 11;
			this.row2Y = this.footerRowY - lineHeight;
			this.row1Y = this.row2Y - lineHeight;
			// Forced so the footer is filled in even when the wheel's first level matches the
			// default selectedIndex of 0.
			this.updateSelection(true);
		}

	}

	public void onExit() {
		if(this.baseInitialized) {
			super.onExit();
			this.baseInitialized = false;
		}

	}

	/**
	 * The select button opens the wheel. After a level was picked, onSelect has torn down the
	 * title screen, so any other notifier replaces this state with a new LoadScreen that rebuilds
	 * it.
	 */
	public void onNotify(Notifier source) {
		if(source == this.selectButton) {
			this.wheel.activate();
		} else if(this.titleScreen != null && !this.titleScreen.initialized) {
			Platform.playDefault();
			StateManager.replaceState(new LoadScreen(null));
		} else {
			super.onNotify(source);
		}

	}

	/**
	 * Choosing a level assumes the state below is the TitleScreen, releases it and pushes a
	 * loading screen in mode 1. Choosing a stage attaches its level list to the wheel and forces
	 * the footer to refresh.
	 */
	public void onSelect(MenuItem target) {
		if(target instanceof LabelWidget) {
			Platform.resume();
			Platform.playDefault();
			LabelWidget label = (LabelWidget)target;
			this.titleScreen = (TitleScreen)StateManager.peekState();
			this.titleScreen.onExit();
			StateManager.pushState(new LoadingScreen(-1 + label.id, 1));
		} else if(target instanceof TextButton) {
			TextButton button = (TextButton)target;
			this.selectedRow = button.id;
			this.wheel.attach(this.stageLists[button.id]);
			this.updateSelection(true);
		}

	}

	/**
	 * update passes this to wheel.step, so the wheel is also held back unless the select button is
	 * in state 0.
	 */
	public boolean isMenuIdle() {
		return super.isMenuIdle() && this.selectButton.state == 0;
	}

	public void onResume() {
		super.onResume();
		if(!this.baseInitialized) {
			this.load();
		}

		this.stageGroup.resolveSelection();
		this.selectButton.init();
	}

	/**
	 * Calls onExit last, clearing baseInitialized so the next onResume or update reloads the base
	 * screen; built stays set, so the widgets are reused.
	 */
	public void onPause() {
		this.stageGroup.releaseRes();
		this.selectButton.pause();
		this.onExit();
	}

	public void paint(CanvasGraphics canvas) {
		super.paint(canvas);
		canvas.setColor(0);
		Game.activeInstance.fillRect(canvas, 0, this.bandTop, StateManager.getWidth(), this.bandHeight, 135);
		this.wheel.paint(canvas);
		this.stageGroup.paint(canvas);
		this.footerSprite.drawTile(canvas, 0, this.screenHeight, 0);
		Game.activeInstance.setFont(this.frames);
		Game.activeInstance.drawString(canvas, this.stageLabel, 16, this.row1Y, 68);
		Game.activeInstance.drawString(canvas, this.timeLabel, 16, this.row2Y, 68);
		Game.activeInstance.drawString(canvas, this.countLabel, 16, this.footerRowY, 68);
		this.selectButton.paint(canvas);
	}

	/**
	 * When forced, looks up the effect track for the current stage row and calls stopSound on it
	 * if the engine's current track differs. Labels are rebuilt only when forced or when the
	 * wheel's level changes. Uncompleted levels show the default texts.
	 */
	public void updateSelection(boolean force) {
		if(force) {
			int track = Platform.effectIds[this.selectedRow];
			int current = Platform.getEngine().getCurrentTrack();
			if(current != track) {
				Platform.stopSound(track);
			}
		}

		if(this.wheel.getSelected() != null) {
			LabelWidget label = (LabelWidget)this.wheel.getSelected();
			int index = -1 + label.id;
			if(force || index != this.selectedIndex) {
				this.selectedIndex = index;
				this.stageLabel = this.stageHeader + String.valueOf(1 + this.selectedIndex);
				if(GameData.isLevelCompleted(this.selectedIndex)) {
					int time = GameData.getBestTime(this.selectedIndex);
					this.timeLabel = this.timeHeader + Stopwatch.formatTime(time, this.timeBuffer).toString();
					int total = GameData.getLeastDeaths(this.selectedIndex);
					this.countLabel = this.countHeader + total;
				} else {
					this.timeLabel = this.timeDefault;
					this.countLabel = this.countDefault;
				}
			}
		}

	}

	public void update(int elapsed) {
		// Reloads the base screen after a pause released it, before any widget update.
		if(!this.baseInitialized) {
			this.load();
		}

		super.update(elapsed);
		this.stageGroup.update(elapsed);
		this.wheel.step(elapsed, this.isMenuIdle());
		this.updateSelection(false);
		this.selectButton.update();
	}
}
