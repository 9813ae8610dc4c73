/*
 * Presents a level picker made of two widgets: a selector listing the five circles and a scroll
 * wheel showing the unlocked levels of the chosen circle, with time, level, best-time and deaths
 * rows drawn below them. load builds every widget once per instance and gives each circle with an
 * unlocked level its own SimpleMenu. When a circle is chosen in the selector, actionPerformed
 * hands that circle's menu to the wheel. update polls the wheel every frame and rebuilds the text
 * rows only when the selected level changes. Choosing a level on the wheel unloads the
 * MainMenuScene beneath this scene and pushes a TauntScene for that level.
 */
package dante.scenes;

import constants.LevelData;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.AnimationData;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.menu.LevelSelectWheelMenuItem;
import dante.menu.SelectorMenuItem;
import dante.menu.button.LabeledFrameButton;
import dante.menu.scroll.ScrollWheelMenuController;
import dante.save.InfernoPersistence;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.GobSet;
import tbs.graphics.RichFont;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuItemListener;
import tbs.gui.menu.base.MenuLayout;
import tbs.gui.menu.ext.FlowMenuLayout;
import tbs.gui.menu.ext.SelectorMenu;
import tbs.gui.menu.ext.SimpleMenu;
import tbs.gui.timer.Timer;
import tbs.scene.Stage;

public class LevelSelectScene extends TitledScene implements MenuItemListener
{
	/**
	 * Scratch buffer shared by every instance and refilled by each frame collision-box query; the
	 * code reads slot 0 as x, 1 as y, 2 as width and 3 as height of the box last fetched.
	 */
	static int[] collisionBoxes;

	static
	{
		collisionBoxes = new int[5];
	}

	/**
	 * Set only when a level is chosen, from the scene beneath this one on the stage.
	 */
	MainMenuScene mainMenuScene;
	LabeledFrameButton confirmButton;
	SelectorMenu levelSelectorMenu;
	Frame wheelFrame;
	Frame footerFrame;
	RichFont secondaryFont;
	int menuX;
	int menuY;
	/**
	 * Overlay band drawn behind the widgets; load sets its top and height from contentTop and the
	 * wheel frame.
	 */
	int overlayTop;
	int overlayHeight;
	String timeText;
	String levelText;
	String bestTimeText;
	String deathsText;
	/**
	 * Baselines of the four text rows, stacked upward from the bottom of the stage in load.
	 */
	int timeRowY;
	int levelRowY;
	int bestTimeRowY;
	int deathsRowY;
	int footerY;
	/**
	 * 0-based index of the level whose texts are shown; comparing it with the wheel's selection is
	 * how update detects a change.
	 */
	private int selectedLevelIndex;
	/**
	 * One menu per circle, indexed like the selector items' ids; an entry stays null when its
	 * circle has no unlocked level.
	 */
	SimpleMenu[] levelMenus;
	MenuLayout menuLayout;
	ScrollWheelMenuController wheelController;
	/**
	 * Circle last chosen in the selector, 0 until one is chosen; it picks the music track in
	 * updateSelectedLevelIndex.
	 */
	private int selectedMenuIndex;
	/**
	 * Guards the widget build in load so it runs once per instance, even though load may run
	 * again.
	 */
	private boolean widgetsLoaded;
	final String timeLabelPrefix;
	final String levelLabelTemplate;
	final String bestTimeLabelPrefix;
	final String deathsLabelPrefix;
	final String defaultBestTimeText;
	final String defaultDeathsText;
	/**
	 * Reused by every time-formatting call instead of allocating a new buffer.
	 */
	StringBuffer timeBuffer;

	/**
	 * Label texts are fetched and upper-cased once; each of the two defaults shown for uncompleted
	 * levels is a label followed by a placeholder text, and the placeholder keeps its own case.
	 */
	public LevelSelectScene()
	{
		super(5, false, 0);
		timeLabelPrefix = DanteCanvas.instance.textsGet(221).toUpperCase();
		levelLabelTemplate = DanteCanvas.instance.textsGet(220).toUpperCase();
		bestTimeLabelPrefix = DanteCanvas.instance.textsGet(44).toUpperCase();
		deathsLabelPrefix = DanteCanvas.instance.textsGet(45).toUpperCase();
		final String defaultDeaths = DanteCanvas.instance.textsGet(46);
		defaultBestTimeText = bestTimeLabelPrefix + DanteCanvas.instance.textsGet(47);
		defaultDeathsText = deathsLabelPrefix + defaultDeaths;
		timeBuffer = new StringBuffer();
	}

	@Override
	public void load()
	{
		super.load();
		if (!widgetsLoaded)
		{
			widgetsLoaded = true;
			final GobSet gobAndAnimSet = ResourceCache.getGobAndAnimSet(1162);
			if (wheelController == null)
			{
				wheelController = new ScrollWheelMenuController(gobAndAnimSet, 9, 11, 0, 1);
			}
			this.wheelController.load();
			final RichFont primaryFont = ResourceCache.getFont(DanteCanvas.primaryFontId);
			final RichFont secondaryFont = ResourceCache.getFont(DanteCanvas.secondaryFontId);
			this.secondaryFont = secondaryFont;
			final AnimSet animSet = ResourceCache.getGobAndAnimSet(1162).getAnimSet();
			final Frame frame = animSet.getFrame(11);
			this.footerFrame = animSet.getFrame(12);
			// Box 2's y is kept before the buffer is refilled with box 0. itemBottomMargin spans
			// from the top of box 2 to the bottom of box 0: box 2 at y 10 and box 0 at y 30 with
			// height 20 give 40.
			frame.getCollisionBoxesByType(0, collisionBoxes, 2);
			final int box2Y = collisionBoxes[1];
			frame.getCollisionBoxesByType(0, collisionBoxes, 0);
			final int itemBottomMargin = collisionBoxes[3] + collisionBoxes[1] - box2Y;
			// One layout object is shared by all five circle menus and by the selector.
			menuLayout = new FlowMenuLayout(8, 0, 0);
			levelMenus = new SimpleMenu[5];
			// levelNumber is the 1-based level number across all circles. It advances for locked
			// levels too, so it stays aligned with the save data's 0-based index levelNumber - 1.
			int levelNumber = 1;
			for (int i = 0; i < 5; ++i)
			{
				// The count is looked up through circleData[i][0], so circle i takes the level
				// count of the row that entry names.
				final int levelCount = LevelData.circleData[LevelData.circleData[i][0]][1];
				final LevelSelectWheelMenuItem[] levelItems = new LevelSelectWheelMenuItem[levelCount];
				int unlockedCount = 0;
				for (int j = 0; j < levelCount; ++j)
				{
					// isLevelUnlocked takes the 0-based index, hence levelNumber - 1.
					if (InfernoPersistence.isLevelUnlocked(levelNumber - 1))
					{
						// The item id is the 1-based level number; actionPerformed and
						// updateSelectedLevelIndex subtract 1 to get back to the save index.
						levelItems[j] = new LevelSelectWheelMenuItem(String.valueOf(levelNumber), primaryFont, secondaryFont, itemBottomMargin, collisionBoxes, levelNumber);
						++unlockedCount;
					}
					++levelNumber;
				}
				// A circle with no unlocked level gets no menu. Example: a circle of four levels
				// with only its first and third unlocked leaves levelItems as {A, null, C, null},
				// which is compacted to {A, C}.
				if (unlockedCount > 0)
				{
					// keep only the unlocked levels of this circle
					final LevelSelectWheelMenuItem[] unlockedItems = new LevelSelectWheelMenuItem[unlockedCount];
					int unlockedIndex = 0;
					for (int k = 0; k < levelCount; ++k)
					{
						final LevelSelectWheelMenuItem levelSelectWheelMenuItem = levelItems[k];
						if (levelSelectWheelMenuItem != null)
						{
							unlockedItems[unlockedIndex++] = levelSelectWheelMenuItem;
						}
					}
					(levelMenus[i] = new SimpleMenu(unlockedItems)).setDimensions(collisionBoxes[2], unlockedCount * collisionBoxes[3]);
					levelMenus[i].setMenuLayout(this.menuLayout);
					levelMenus[i].setMenuListener(this);
					levelMenus[i].load();
					levelMenus[i].init(0);
				}
			}
			(confirmButton = new LabeledFrameButton(gobAndAnimSet, 14, 18, 14, PointerKeyRegion.createKeyRegion((byte) -34, 0, 0, 0, 0), true, 0, 3, 4, primaryFont, secondaryFont)).setLabelText(DanteCanvas.instance.textsGet(0).toUpperCase());
			confirmButton.load();
			confirmButton.setTriggerListener(new TriggerListener()
			{
				@Override
				public void triggerActivated(final Triggerable triggerable)
				{
					wheelController.activateSelectedMenuItem();
				}
			});
			// The button is placed 26 px from the right edge and 10 px from the bottom of the
			// stage.
			confirmButton.setLocation(Stage.getWidth() - 26 - confirmButton.width, Stage.getHeight() - 10 - confirmButton.height);
			final AnimationData animationData = new AnimationData(1162, 10);
			final SelectorMenuItem[] circleItems = new SelectorMenuItem[5];
			for (int l = 0; l < 5; ++l)
			{
				// Each circle item gets its own key code, from -44 for circle 0 down to -48 for
				// circle 4. Its index is its id, which actionPerformed uses to pick from
				// levelMenus and the music table.
				circleItems[l] = new SelectorMenuItem(primaryFont, secondaryFont, animationData, 0, 3, 4, (byte)(-44 - l), Graphics.BASELINE | Graphics.HCENTER, l);
				// Like the level count, the circle name is looked up through circleData[l][0].
				final String circleName = DanteCanvas.instance.textsGet(LevelData.circleNameTextIds[LevelData.circleData[l][0]]).toUpperCase();
				circleItems[l].setText(circleName);
				// A circle with no built menu is made unselectable here; updateCircleMenu below
				// decides selectability again by a different test.
				if (levelMenus[l] == null)
				{
					circleItems[l].setSelectable(false);
				}
			}
			this.wheelFrame = animSet.getFrame(8);
			// This query overwrites the values that the buffer took from frame 11 above.
			this.wheelFrame.getCollisionBoxesByType(0, collisionBoxes, 0);
			this.menuX = collisionBoxes[0];
			this.menuY = collisionBoxes[1];
			(this.levelSelectorMenu = new SelectorMenu(circleItems)).setMenuListener(this);
			this.levelSelectorMenu.setMenuLayout(this.menuLayout);
			this.levelSelectorMenu.load();
			// The first item's size is used for all five rows.
			this.levelSelectorMenu.setDimensions(circleItems[0].width, circleItems[0].height * circleItems.length);
			this.updateCircleMenu();
			// The band starts 6 px below contentTop and is 12 px taller than frame 8. With frame
			// height h it spans contentTop + 6 to contentTop + h + 18.
			this.overlayHeight = this.wheelFrame.getHeight(0) + 12;
			this.overlayTop = contentTop + 6;
			this.confirmButton.initAndAddButtonRegion();
			this.levelSelectorMenu.doMenuLayout();
			this.levelSelectorMenu.showItem();
			// Centres the selector, a 40 px gap and the wheel as one block: stage 480, selector
			// 200 and wheel 160 give blockX = 40 and the wheel at x 280.
			final int blockX = (Stage.getWidth() - (this.levelSelectorMenu.width + 40 + this.wheelController.foregroundFrame.getWidth(0))) >> 1;
			this.levelSelectorMenu.setLocation(blockX, contentTop + 12);
			this.wheelController.setLocation(blockX + this.levelSelectorMenu.width + 40, contentTop + 12);
			// Rows stack upward from the stage bottom. Stage height 320 and font height 13 give a
			// spacing of 20 and baselines 249, 269, 289 and 309 for time, level, best time and
			// deaths.
			final int rowSpacing = secondaryFont.getHeight() + 7;
			final int bottomY = Stage.getHeight();
			// The footer frame is painted at the stage's bottom edge.
			this.footerY = bottomY;
			this.deathsRowY = bottomY - 11;
			this.bestTimeRowY = this.deathsRowY - rowSpacing;
			this.levelRowY = this.bestTimeRowY - rowSpacing;
			this.timeRowY = this.levelRowY - rowSpacing;
		}
		// Runs on every load, not only the first, so the music and texts match the current
		// selection each time the scene is loaded.
		this.updateSelectedLevelIndex(true);
	}

	/**
	 * Marks each circle selectable when that circle's first level, found by its 0-based save
	 * index, is unlocked, then lays out the selector again; it does nothing before the selector
	 * exists.
	 */
	private void updateCircleMenu()
	{
		if (this.levelSelectorMenu != null)
		{
			final MenuItem[] currentMenuItems = this.levelSelectorMenu.getCurrentMenuItems();
			for (int i = 0; i < this.levelMenus.length; ++i)
			{
				if (currentMenuItems[i] != null)
				{
					currentMenuItems[i].setSelectable(InfernoPersistence.isLevelUnlocked(this.getNLevelIndexForCircle(i, 0)));
				}
			}
			this.levelSelectorMenu.doMenuLayout();
		}
	}

	/**
	 * Returns levelIndex plus the level counts of all circles before circle, giving a 0-based
	 * level index. Counts 4 and 5 with circle = 2 and levelIndex = 0 give 9.
	 */
	private int getNLevelIndexForCircle(final int circle, int levelIndex)
	{
		int j = 0;
		while (j < circle)
		{
			levelIndex += LevelData.circleData[j][1];
			++j;
		}
		return levelIndex;
	}

	@Override
	public void showScene()
	{
		// Re-adds the button region that hideScene removes.
		super.showScene();
		this.levelSelectorMenu.showItem();
		this.confirmButton.initAndAddButtonRegion();
	}

	@Override
	public void hideScene()
	{
		super.hideScene();
		this.levelSelectorMenu.hideItem();
		this.confirmButton.removeButtonRegion();
		// Leaving this scene also unloads it.
		this.unload();
	}

	@Override
	public void paint(final Graphics graphics)
	{
		super.paint(graphics);
		// The band is filled in colour 0 first and everything after it is drawn over it in order,
		// so the text rows land on the footer and the confirm button is on top.
		graphics.setColor(0);
		DanteCanvas.instance.graphicsFillAlphaRect(graphics, 0, this.overlayTop, Stage.getWidth(), this.overlayHeight, 135);
		this.wheelController.paint(graphics);
		this.levelSelectorMenu.paint(graphics);
		this.footerFrame.paint(graphics, 0, this.footerY, 0);
		this.secondaryFont.drawText(graphics, this.timeText, 16, this.timeRowY, Graphics.BASELINE | Graphics.LEFT);
		this.secondaryFont.drawText(graphics, this.levelText, 16, this.levelRowY, Graphics.BASELINE | Graphics.LEFT);
		this.secondaryFont.drawText(graphics, this.bestTimeText, 16, this.bestTimeRowY, Graphics.BASELINE | Graphics.LEFT);
		this.secondaryFont.drawText(graphics, this.deathsText, 16, this.deathsRowY, Graphics.BASELINE | Graphics.LEFT);
		this.confirmButton.paint(graphics);
	}

	@Override
	public void update(final int dt)
	{
		super.update(dt);
		this.levelSelectorMenu.update(dt);
		// The wheel is told whether touch input is accepted; isTouchInputReady makes this false
		// while the confirm button is in any state but 0.
		this.wheelController.update(dt, this.isTouchInputReady());
		// A non-forced refresh rebuilds the texts only when the wheel's selection has changed.
		this.updateSelectedLevelIndex(false);
		this.confirmButton.update();
	}

	@Override
	public void actionPerformed(final MenuItem menuItem)
	{
		// A level item stops the menu music, releases the resources of the MainMenuScene beneath
		// this scene and pushes the taunt scene with the 0-based level index.
		if (menuItem instanceof LevelSelectWheelMenuItem)
		{
			Audio.stopMusic();
			Audio.playFXButtonClicked();
			final LevelSelectWheelMenuItem levelSelectWheelMenuItem = (LevelSelectWheelMenuItem)menuItem;
			this.mainMenuScene = (MainMenuScene)Stage.get().getPreviousScene(this);
			// MainMenuScene.unload clears its background, so its next load builds the menu
			// resources again.
			this.mainMenuScene.unload();
			InfernoPersistence.setDialogDisplayed(false);
			Stage.pushScene(new TauntScene(levelSelectWheelMenuItem.id - 1, 1));
		}
		else if (menuItem instanceof SelectorMenuItem)
		{
			final SelectorMenuItem selectorMenuItem = (SelectorMenuItem)menuItem;
			// A circle item is remembered for the music choice, its menu goes to the wheel, and a
			// forced refresh makes the music and texts follow the new circle.
			this.selectedMenuIndex = selectorMenuItem.id;
			this.wheelController.init(levelMenus[selectorMenuItem.id]);
			this.updateSelectedLevelIndex(true);
		}
	}

	/**
	 * forceRefresh checks the circle's music and rebuilds the texts even if the level is
	 * unchanged.
	 */
	public void updateSelectedLevelIndex(final boolean forceRefresh)
	{
		if (forceRefresh)
		{
			// The music restarts only when the circle's track is not the one played last.
			final int musicId = Audio.circleMusicIds[this.selectedMenuIndex];
			if (Audio.get().getLastPlayedMusicResourceId() != musicId)
			{
				Audio.playMusic(musicId);
			}
		}
		if (this.wheelController.getSelectedMenuItem() != null)
		{
			// Item ids are 1-based level numbers, so subtracting 1 gives the save index.
			final int id = ((LevelSelectWheelMenuItem)this.wheelController.getSelectedMenuItem()).id - 1;
			if (forceRefresh || id != this.selectedLevelIndex)
			{
				final int remainingTime = InfernoPersistence.getRemainingTimeToSaveBeatrice();
				// The remaining-time row does not depend on the level, but it is refreshed
				// together with the others.
				this.timeText = this.timeLabelPrefix + ": " + Timer.get24HourFormattedTimeString(remainingTime, this.timeBuffer);
				this.selectedLevelIndex = id;
				// replace the '#' placeholder with the level number
				final int index = this.levelLabelTemplate.indexOf('#');
				// Expects the template to contain '#': the template LEVEL # with
				// selectedLevelIndex 7 gives LEVEL 8.
				this.levelText = this.levelLabelTemplate.substring(0, index) + String.valueOf(this.selectedLevelIndex + 1) + this.levelLabelTemplate.substring(index + 1);
				// Completed levels show their saved best time and least deaths; other levels show
				// the default texts.
				if (InfernoPersistence.getLevelCompleted(this.selectedLevelIndex))
				{
					final int levelStatBestTime = InfernoPersistence.getLevelStatBestTime(this.selectedLevelIndex);
					this.bestTimeText = this.bestTimeLabelPrefix + Timer.get24HourFormattedTimeString(levelStatBestTime, this.timeBuffer).toString();
					final int levelStatLeastDeaths = InfernoPersistence.getLevelStatLeastDeaths(this.selectedLevelIndex);
					this.deathsText = this.deathsLabelPrefix + levelStatLeastDeaths;
				}
				else
				{
					this.bestTimeText = this.defaultBestTimeText;
					this.deathsText = this.defaultDeathsText;
				}
			}
		}
	}

	@Override
	public boolean isTouchInputReady()
	{
		// Touch counts as ready only while the base scene allows it and the confirm button's state
		// is 0.
		return super.isTouchInputReady() && this.confirmButton.state == 0;
	}
}
