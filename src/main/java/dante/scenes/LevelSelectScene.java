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
	 * Scratch buffer for getCollisionBoxesByType, shared by all instances. Each call overwrites
	 * it, so a value must be read out before the next call. Indices 0 to 3 are read as x, y, width
	 * and height.
	 */
	static int[] collisionBoxes;

	static
	{
		collisionBoxes = new int[5];
	}

	MainMenuScene mainMenuScene;
	LabeledFrameButton confirmButton;
	SelectorMenu levelSelectorMenu;
	Frame wheelFrame;
	Frame footerFrame;
	RichFont titleFont2;
	int menuX;
	int menuY;
	int overlayTop;
	int overlayHeight;
	String timeText;
	String levelText;
	String bestTimeText;
	String deathsText;
	int timeRowY;
	int levelRowY;
	int bestTimeRowY;
	int deathsRowY;
	int bottomY2;
	private int selectedLevelIndex;
	SimpleMenu[] levelMenus;
	MenuLayout menuLayout;
	ScrollWheelMenuController wheelController;
	private int selectedMenuIndex;
	private boolean loaded2;
	final String timeLabelPrefix;
	final String levelLabelTemplate;
	final String bestTimeLabelPrefix;
	final String deathsLabelPrefix;
	final String defaultBestTimeText;
	final String defaultDeathsText;
	StringBuffer timeBuffer;

	public LevelSelectScene()
	{
		super(5, false, 0);
		timeLabelPrefix = DanteCanvas.instance.textsGet(221).toUpperCase();
		levelLabelTemplate = DanteCanvas.instance.textsGet(220).toUpperCase();
		bestTimeLabelPrefix = DanteCanvas.instance.textsGet(44).toUpperCase();
		deathsLabelPrefix = DanteCanvas.instance.textsGet(45).toUpperCase();
		// The default stats lines pair the best-time prefix with text 47 and the deaths prefix
		// with text 46. They are shown for levels not yet completed.
		final String s = DanteCanvas.instance.textsGet(46);
		defaultBestTimeText = bestTimeLabelPrefix + DanteCanvas.instance.textsGet(47);
		defaultDeathsText = deathsLabelPrefix + s;
		timeBuffer = new StringBuffer();
	}

	@Override
	public void load()
	{
		super.load();
		// The widgets are built only on the first load. updateSelectedLevelIndex(true) below still
		// runs on every load, so texts and music are refreshed each time.
		if (!loaded2)
		{
			loaded2 = true;
			final GobSet gobAndAnimSet = ResourceCache.getGobAndAnimSet(1162);
			// An existing controller is reused and only reloaded.
			if (wheelController == null)
			{
				wheelController = new ScrollWheelMenuController(gobAndAnimSet, 9, 11, 0, 1);
			}
			this.wheelController.load();
			final RichFont titleFont1 = ResourceCache.getFont(DanteCanvas.primaryFontId);
			final RichFont titleFont2 = ResourceCache.getFont(DanteCanvas.secondaryFontId);
			this.titleFont2 = titleFont2;
			final AnimSet animSet = ResourceCache.getGobAndAnimSet(1162).getAnimSet();
			final Frame frame = animSet.getFrame(11);
			this.footerFrame = animSet.getFrame(12);
			// Box 2's y is kept before the buffer is refilled with box 0. n2 spans from the top of
			// box 2 to the bottom of box 0: box 2 at y 10 and box 0 at y 30 with height 20 give
			// 40.
			frame.getCollisionBoxesByType(0, collisionBoxes, 2);
			final int n = collisionBoxes[1];
			frame.getCollisionBoxesByType(0, collisionBoxes, 0);
			final int n2 = collisionBoxes[3] + collisionBoxes[1] - n;
			menuLayout = new FlowMenuLayout(8, 0, 0);
			levelMenus = new SimpleMenu[5];
			// n3 is the 1-based level number across all circles. It advances for locked levels
			// too, so it stays aligned with the save data's 0-based index n3 - 1.
			int n3 = 1;
			for (int i = 0; i < 5; ++i)
			{
				// The count is looked up through circleInfo[i][0], so circle i takes the level
				// count of the row that entry names.
				final int n4 = LevelData.circleData[LevelData.circleData[i][0]][1];
				final LevelSelectWheelMenuItem[] array = new LevelSelectWheelMenuItem[n4];
				int n5 = 0;
				for (int j = 0; j < n4; ++j)
				{
					if (InfernoPersistence.isLevelUnlocked(n3 - 1))
					{
						array[j] = new LevelSelectWheelMenuItem(String.valueOf(n3), titleFont1, titleFont2, n2, collisionBoxes, n3);
						++n5;
					}
					++n3;
				}
				// A circle with no unlocked level keeps levelMenus[i] null, and its selector item
				// is made unselectable below.
				if (n5 > 0)
				{
					// keep only the unlocked levels of this circle
					final LevelSelectWheelMenuItem[] array2 = new LevelSelectWheelMenuItem[n5];
					int n6 = 0;
					for (int k = 0; k < n4; ++k)
					{
						final LevelSelectWheelMenuItem levelSelectWheelMenuItem = array[k];
						if (levelSelectWheelMenuItem != null)
						{
							array2[n6++] = levelSelectWheelMenuItem;
						}
					}
					(levelMenus[i] = new SimpleMenu(array2)).setDimensions(collisionBoxes[2], n5 * collisionBoxes[3]);
					levelMenus[i].setMenuLayout(this.menuLayout);
					levelMenus[i].setMenuListener(this);
					levelMenus[i].load();
					levelMenus[i].init(0);
				}
			}
			(confirmButton = new LabeledFrameButton(gobAndAnimSet, 14, 18, 14, PointerKeyRegion.createKeyRegion((byte) -34, 0, 0, 0, 0), true, 0, 3, 4, titleFont1, titleFont2)).setLabelText(DanteCanvas.instance.textsGet(0).toUpperCase());
			confirmButton.load();
			confirmButton.setTriggerListener(new TriggerListener()
			{
				@Override
				public void triggerActivated(final Triggerable triggerable)
				{
					wheelController.activateSelectedMenuItem();
				}
			});
			// Bottom-right corner, 26 px from the right edge and 10 px from the bottom.
			confirmButton.setLocation(Stage.getWidth() - 26 - confirmButton.width, Stage.getHeight() - 10 - confirmButton.height);
			final AnimationData animationData = new AnimationData(1162, 10);
			final SelectorMenuItem[] array3 = new SelectorMenuItem[5];
			for (int l = 0; l < 5; ++l)
			{
				// Each circle gets its own key code, -44 down to -48, and its index as id;
				// actionPerformed uses that id to pick levelMenus.
				array3[l] = new SelectorMenuItem(titleFont1, titleFont2, animationData, 0, 3, 4, (byte)(-44 - l), Graphics.BASELINE | Graphics.HCENTER, l);
				final String upperCase = DanteCanvas.instance.textsGet(LevelData.circleNameTextIds[LevelData.circleData[l][0]]).toUpperCase();
				array3[l].setText(upperCase);
				if (levelMenus[l] == null)
				{
					array3[l].setSelectable(false);
				}
			}
			this.wheelFrame = animSet.getFrame(8);
			// From here on the shared buffer holds box 0 of the wheel frame.
			this.wheelFrame.getCollisionBoxesByType(0, collisionBoxes, 0);
			this.menuX = collisionBoxes[0];
			this.menuY = collisionBoxes[1];
			(this.levelSelectorMenu = new SelectorMenu(array3)).setMenuListener(this);
			this.levelSelectorMenu.setMenuLayout(this.menuLayout);
			this.levelSelectorMenu.load();
			// Height assumes all five items are as tall as the first.
			this.levelSelectorMenu.setDimensions(array3[0].width, array3[0].height * array3.length);
			// Must follow the assignment of levelSelectorMenu, because updateCircleMenu does
			// nothing while it is null.
			this.updateCircleMenu();
			this.overlayHeight = this.wheelFrame.getHeight(0) + 12;
			this.overlayTop = contentTop + 6;
			this.confirmButton.initAndAddButtonRegion();
			this.levelSelectorMenu.doMenuLayout();
			this.levelSelectorMenu.showItem();
			// Centres the selector, a 40 px gap and the wheel as one block: stage 480, selector
			// 200 and wheel 160 give n7 = 40 and the wheel at x 280.
			final int n7 = (Stage.getWidth() - (this.levelSelectorMenu.width + 40 + this.wheelController.foregroundFrame.getWidth(0))) >> 1;
			this.levelSelectorMenu.setLocation(n7, contentTop + 12);
			this.wheelController.setLocation(n7 + this.levelSelectorMenu.width + 40, contentTop + 12);
			// Stats rows stack upward from 11 px above the bottom, one font height plus 7 apart.
			// Font 20 on a 320 px stage puts them at 309, 282, 255 and 228.
			final int n8 = titleFont2.getHeight() + 7;
			final int bottomY = Stage.getHeight();
			this.bottomY2 = bottomY;
			this.deathsRowY = bottomY - 11;
			this.bestTimeRowY = this.deathsRowY - n8;
			this.levelRowY = this.bestTimeRowY - n8;
			this.timeRowY = this.levelRowY - n8;
		}
		this.updateSelectedLevelIndex(true);
	}

	/**
	 * A circle is selectable only when its first level is unlocked.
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
	 * Returns i plus the level counts of all circles before n, giving a 0-based level index.
	 * Counts 4 and 5 with n = 2 and i = 0 give 9.
	 */
	private int getNLevelIndexForCircle(final int n, int i)
	{
		int j = 0;
		while (j < n)
		{
			i += LevelData.circleData[j][1];
			++j;
		}
		return i;
	}

	@Override
	public void showScene()
	{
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
		// Hiding the scene also unloads it.
		this.unload();
	}

	@Override
	public void paint(final Graphics graphics)
	{
		super.paint(graphics);
		graphics.setColor(0);
		// Translucent black band (alpha 135), drawn first so the wheel and selector stay on top of
		// it.
		DanteCanvas.instance.graphicsFillAlphaRect(graphics, 0, this.overlayTop, Stage.getWidth(), this.overlayHeight, 135);
		this.wheelController.paint(graphics);
		this.levelSelectorMenu.paint(graphics);
		this.footerFrame.paint(graphics, 0, this.bottomY2, 0);
		this.titleFont2.drawText(graphics, this.timeText, 16, this.timeRowY, Graphics.BASELINE | Graphics.LEFT);
		this.titleFont2.drawText(graphics, this.levelText, 16, this.levelRowY, Graphics.BASELINE | Graphics.LEFT);
		this.titleFont2.drawText(graphics, this.bestTimeText, 16, this.bestTimeRowY, Graphics.BASELINE | Graphics.LEFT);
		this.titleFont2.drawText(graphics, this.deathsText, 16, this.deathsRowY, Graphics.BASELINE | Graphics.LEFT);
		this.confirmButton.paint(graphics);
	}

	@Override
	public void update(final int n)
	{
		super.update(n);
		this.levelSelectorMenu.update(n);
		// Touch reaches the wheel only while the confirm button is in state 0.
		this.wheelController.update(n, this.isTouchInputReady());
		// With false, the texts are rebuilt only when the wheel selection changes.
		this.updateSelectedLevelIndex(false);
		this.confirmButton.update();
	}

	@Override
	public void actionPerformed(final MenuItem menuItem)
	{
		if (menuItem instanceof LevelSelectWheelMenuItem)
		{
			Audio.stopMusic();
			Audio.playFXButtonClicked();
			final LevelSelectWheelMenuItem levelSelectWheelMenuItem = (LevelSelectWheelMenuItem)menuItem;
			// Assumes this scene sits directly above MainMenuScene; any other previous scene makes
			// the cast throw. Item ids are 1-based, and TauntScene gets the 0-based index.
			this.mainMenuScene = (MainMenuScene)Stage.get().getPreviousScene(this);
			this.mainMenuScene.unload();
			InfernoPersistence.setDialogDisplayed(false);
			Stage.pushScene(new TauntScene(levelSelectWheelMenuItem.id - 1, 1));
		}
		else if (menuItem instanceof SelectorMenuItem)
		{
			final SelectorMenuItem selectorMenuItem = (SelectorMenuItem)menuItem;
			this.selectedMenuIndex = selectorMenuItem.id;
			// levelMenus[id] is null only for a circle with no unlocked level, whose item was made
			// unselectable.
			this.wheelController.init(levelMenus[selectorMenuItem.id]);
			this.updateSelectedLevelIndex(true);
		}
	}

	/**
	 * b forces a refresh: it checks the circle's music and rebuilds the texts even if the level is
	 * unchanged.
	 */
	public void updateSelectedLevelIndex(final boolean b)
	{
		if (b)
		{
			final int n = Audio.circleMusicIds[this.selectedMenuIndex];
			// Music restarts only when a different track is requested, so circles sharing a track
			// do not restart it.
			if (Audio.get().getLastPlayedMusicResourceId() != n)
			{
				Audio.playMusic(n);
			}
		}
		// Nothing changes while the wheel has no selection, and the previous texts stay.
		if (this.wheelController.getSelectedMenuItem() != null)
		{
			final int id = ((LevelSelectWheelMenuItem)this.wheelController.getSelectedMenuItem()).id - 1;
			if (b || id != this.selectedLevelIndex)
			{
				final int n2 = InfernoPersistence.getRemainingTimeToSaveBeatrice();
				// timeBuffer is shared by both time strings.
				this.timeText = this.timeLabelPrefix + ": " + Timer.get24HourFormattedTimeString(n2, this.timeBuffer);
				this.selectedLevelIndex = id;
				// replace the '#' placeholder with the level number
				final int index = this.levelLabelTemplate.indexOf(35);
				// The template must contain '#'. Otherwise indexOf returns -1 and substring(0, -1)
				// throws.
				this.levelText = this.levelLabelTemplate.substring(0, index) + String.valueOf(this.selectedLevelIndex + 1) + this.levelLabelTemplate.substring(index + 1);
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
		return super.isTouchInputReady() && this.confirmButton.state == 0;
	}
}
