/*
 * Runs the main menu. load builds its resources with MainMenuLoader, running every step at once
 * whenever background is null, which is the case on the first load and after unload. Selections
 * are deferred: actionPerformed stores the item and plays the click, and the next update passes it
 * to actionPerformedPostTransition, which pushes the chosen scene or a yes/no dialog. createMenu
 * picks the menu items according to saved progress. unload drops the resources and clears cache
 * level 6, and LevelSelectScene calls it before starting a level.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.menu.MainMenuItem;
import dante.menu.button.AnimPlayerButton;
import dante.save.InfernoPersistence;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimPlayer;
import tbs.graphics.GobSet;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuItemListener;
import tbs.gui.menu.ext.FlowMenuLayout;
import tbs.gui.menu.ext.SimpleMenu;
import tbs.scene.Stage;
import tbs.scene.sprite.paintable.PaintableSprite;

public class MainMenuScene extends GetMoreGamesButtonScene implements MenuItemListener
{
	private SimpleMenu mainMenu;
	MainMenuItem tauntItem;
	MainMenuItem newGameItem;
	MainMenuItem optionsItem;
	MainMenuItem achievementsItem;
	MainMenuItem tutorialItem;
	MainMenuItem exitItem;
	MainMenuItem levelSelectItem;
	Image background;
	AnimPlayer animPlayer;
	public GobSet decorGobSet;
	/**
	 * Item chosen but not yet acted on; while it is set, further selections are ignored.
	 */
	MenuItem pendingItem;
	private AnimPlayerButton exitButton;
	private PaintableSprite overlaySprite;

	public MainMenuScene()
	{
		this.getPointerKeyManager().add(PointerKeyRegion.createKeyRegionCanvas((byte) -22));
	}

	@Override
	public void load()
	{
		super.load();
		if (this.background == null)
		{
			final MainMenuLoader mainMenuLoader = new MainMenuLoader(this);
			// Each call runs one step; the loop ends after the fifth call, once createMenu has
			// run.
			while (!mainMenuLoader.loadNextStep())
			{
			}
		}
		this.loadHeyzapCheckinButton(0, Stage.getHeight(), "I am having a hell of good time playing 'Dante The Inferno'. Come and Check it out!");
		this.loadGetMoreGamesButton(Stage.getWidth(), Stage.getHeight());
		final int cacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(6);
		ResourceCache.setCacheLevel(cacheLevel);
		// 1034 is the menu track, and showScene and the dialogs use the same id, so returning to
		// the menu replays it only when another track was played last.
		Audio.playMusic(1034);
		(this.exitButton = new AnimPlayerButton(1162, 1, 0, 2, 3, PointerKeyRegion.createKeyRegion((byte) -23), true)).load();
		this.exitButton.setLocation(Stage.getWidth(), 0);
		this.exitButton.setTriggerListener(new TriggerListener()
		{
			@Override
			public void triggerActivated(final Triggerable triggerable)
			{
				// The corner exit button takes the same deferred path as choosing the exit item.
				MainMenuScene.this.actionPerformed(exitItem);
			}
		});
	}

	@Override
	public void showScene()
	{
		super.showScene();
		this.updateInAppMenu();
		this.mainMenu.setTouchKeyRegionsEnabled(true);
		this.mainMenu.doMenuLayout();
		this.mainMenu.init(0);
		if (Audio.get().getLastPlayedMusicResourceId() != 1034)
		{
			Audio.playMusic(1034);
		}
		this.exitButton.showButton();
	}

	@Override
	public void hideScene()
	{
		super.hideScene();
		this.mainMenu.hideItem();
		this.exitButton.hideButton();
	}

	@Override
	public void unload()
	{
		super.unload();
		// Clearing background makes the next load run MainMenuLoader again.
		this.background = null;
		this.animPlayer = null;
		this.decorGobSet = null;
		this.mainMenu.unload();
		this.overlaySprite = null;
		ResourceCache.clearCacheLevel(6);
		this.exitButton = null;
		Audio.stopAll();
	}

	@Override
	public void update(final int dt)
	{
		super.update(dt);
		// The selection stored by actionPerformed is handled at the start of the next update and
		// then cleared, so it runs only once.
		if (this.pendingItem != null)
		{
			this.actionPerformedPostTransition(this.pendingItem);
			this.pendingItem = null;
		}
		this.animPlayer.update(dt);
		this.mainMenu.update(dt);
		// Typing key 8 also opens the exit prompt.
		if (Stage.getCanvas().keyIsTyped(8))
		{
			this.showExitGamePrompt();
		}
		this.exitButton.update(dt);
	}

	public void updateInAppMenu()
	{
	}

	@Override
	public void paint(final Graphics graphics)
	{
		final int centerX = Stage.getWidth() >> 1;
		final int centerY = Stage.getHeight() >> 1;
		// The background is centred on screen.
		graphics.drawImage(this.background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		// The animation is drawn at x -20 on small screens or x 0 otherwise, and is vertically
		// centred.
		this.animPlayer.paint(graphics, Stage.get().smallScreen ? -20 : 0, centerY, 0);
		// The first decor gob is drawn at the top centre of the screen.
		this.decorGobSet.getGobs()[0].paint(graphics, centerX, 0, 0);
		this.mainMenu.paint(graphics);
		// The base class's extra buttons are painted only when they exist.
		if (this.moreGamesButton != null)
		{
			this.moreGamesButton.paint(graphics);
		}
		if (this.heyzapButton != null)
		{
			this.heyzapButton.paint(graphics);
			this.heyzapFrame.paint(graphics);
		}
		this.exitButton.paint(graphics);
	}

	@Override
	public void actionPerformed(final MenuItem pendingItem)
	{
		// Only the first selection is kept until update handles it, so two quick taps give one
		// action and one click sound.
		if (this.pendingItem == null)
		{
			this.pendingItem = pendingItem;
			Audio.playFXButtonClicked();
		}
	}

	public void actionPerformedPostTransition(final MenuItem menuItem)
	{
		if (menuItem == this.newGameItem)
		{
			// With saved progress, a new game first asks whether to reset the save; without
			// progress, the data is reset and the tutorial starts at once.
			if (InfernoPersistence.getCurrentLevel() != 0)
			{
				this.showResetGameDataPrompt();
			}
			else
			{
				InfernoPersistence.resetGameData();
				Stage.pushScene(new TutorialScene(false));
			}
		}
		else if (menuItem == this.tauntItem)
		{
			GameScene.transitionToTauntScene(InfernoPersistence.getCurrentLevel(), 0, false);
		}
		else if (menuItem == this.achievementsItem)
		{
			Stage.pushScene(new AchievementsScene());
		}
		else if (menuItem == this.levelSelectItem)
		{
			Stage.pushScene(new LevelSelectScene());
		}
		else if (menuItem == this.optionsItem)
		{
			Stage.pushScene(new OptionsScene(1034));
		}
		else if (menuItem == this.tutorialItem)
		{
			Stage.pushScene(new TutorialScene(true));
		}
		else if (menuItem == this.exitItem)
		{
			this.showExitGamePrompt();
		}
	}

	private void showResetGameDataPrompt()
	{
		// Yes resets the save and replaces the dialog with the tutorial; No just closes the
		// dialog.
		Stage.pushScene(new YesNoDialog(DanteCanvas.instance.textsGet(16).toUpperCase(), Stage.getWidth() >> 1, 65, 1034)
		{
			@Override
			protected void performYesAction()
			{
				Audio.playFXButtonClicked();
				InfernoPersistence.resetGameData();
				Stage.replaceScene(new TutorialScene(false));
			}
			
			@Override
			protected void performNoAction()
			{
				Audio.playFXButtonClicked();
				Stage.popScene();
			}
		});
	}

	private void showExitGamePrompt()
	{
		Stage.pushScene(new YesNoDialog(DanteCanvas.instance.textsGet(14).toUpperCase(), Stage.getWidth() >> 1, 65, 1034)
		{
			@Override
			protected void performYesAction()
			{
				// Yes posts system event 3; No closes the dialog.
				DanteCanvas.instance.postSystemEvent(3);
			}
			
			@Override
			protected void performNoAction()
			{
				Audio.playFXButtonClicked();
				Stage.popScene();
			}
		});
	}

	public void createMenu()
	{
		// Progress means a current level other than 0; with progress the menu offers taunt and
		// level select in place of new game. The exit item is in neither list and is reached
		// through the exit button or the key checked in update.
		final boolean hasProgress = InfernoPersistence.getCurrentLevel() != 0;
		final MenuItem[] items = hasProgress ? new MenuItem[] { this.tauntItem, this.levelSelectItem, this.achievementsItem, this.optionsItem, this.tutorialItem } : new MenuItem[] { this.newGameItem, this.achievementsItem, this.optionsItem, this.tutorialItem };
		this.newGameItem.setVisible(!hasProgress);
		this.tauntItem.setVisible(hasProgress);
		this.levelSelectItem.setVisible(hasProgress);
		ResourceCache.clearCacheLevel(6);
		// The first two values are offsets from the screen centre: on a 480 by 320 stage the array
		// becomes {140, 100, 200, 260}.
		final int[] location = { -100, -60, 200, 260 };
		location[0] += Stage.getWidth() >> 1;
		location[1] += Stage.getHeight() >> 1;
		(this.mainMenu = new SimpleMenu(items)).setMenuListener(this);
		this.mainMenu.setLocationWithCollisionBox(location);
		this.mainMenu.setMenuLayout(new FlowMenuLayout(4, 10, 2));
		this.mainMenu.load();
	}
}
