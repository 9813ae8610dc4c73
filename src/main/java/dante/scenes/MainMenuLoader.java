/*
 * Loads the main menu's resources in steps, one step per call of loadNextStep, and stores each
 * result in a field of the scene it was given. The step counter starts at 0. Steps 0 to 2 load the
 * background image, the decor gobs and the animation player. Step 3 builds the menu items, and
 * step 4 calls the scene's createMenu, which needs those items. Each step runs with the resource
 * cache level set to 6 and restores the previous level afterwards.
 */
package dante.scenes;

import dante.DanteCanvas;
import dante.animation.AnimationData;
import dante.entity.base.FrameType;
import dante.menu.MainMenuItem;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;
import jg.io.Resources;

import tbs.graphics.AnimPlayer;
import tbs.graphics.GobSet;
import tbs.gui.marquis.Marquis;
import tbs.gui.marquis.MarquisFrame;
import tbs.gui.marquis.MarquisText;

public class MainMenuLoader
{
	/**
	 * Index of the next step to run; it stops at 5, after which calls load nothing and return
	 * true.
	 */
	int step;
	/**
	 * Five-value copy of the title frame's collision box, shared by the key regions of all seven
	 * menu items.
	 */
	int[] keyRegionBox;
	/**
	 * The new-game item uses this marquee itself; the other items get copies of it.
	 */
	Marquis titleMarquis;
	/**
	 * Template text whose copies carry each item's label.
	 */
	MarquisText marquisText;
	final MainMenuScene scene;

	public MainMenuLoader(final MainMenuScene scene)
	{
		this.scene = scene;
	}

	/**
	 * Loads one part of the main menu resources; returns true once the menu has been created.
	 */
	public boolean loadNextStep()
	{
		// Starts as true, so a call after the last step reports the menu as created.
		boolean menuCreated = true;
		final int cacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(6);
		if (this.step != 5)
		{
			switch (this.step)
			{
				case 0:
				{
					scene.background = Resources.getImage(1259);
					menuCreated = false;
					break;
				}
				case 1:
				{
					scene.decorGobSet = Resources.getGobSet(1180);
					menuCreated = false;
					break;
				}
				case 2:
				{
					final GobSet gobAndAnimSet = Resources.getGobAndAnimSet(1174);
					scene.animPlayer = new AnimPlayer(gobAndAnimSet.getAnimSet());
					scene.animPlayer.setAnimIndex(0);
					menuCreated = false;
					break;
				}
				case 3:
				{
					marquisText = new MarquisText(DanteCanvas.primaryFontId, Graphics.BASELINE | Graphics.HCENTER, 120, 350);
					marquisText.load();
					final FrameType frameType = new FrameType(new AnimationData(1179, 0));
					this.keyRegionBox = new int[5];
					final int[] collisionBox = frameType.getCollisionBox();
					final int length = this.keyRegionBox.length;
					// Copies only as many values as keyRegionBox holds, which is five.
					for (int i = 0; i < length; ++i)
					{
						this.keyRegionBox[i] = collisionBox[i];
					}
					titleMarquis = new MarquisFrame(1179, 0, 80, 300);
					titleMarquis.load();
					// Every item shares the font ids, anchor flags and keyRegionBox; the items
					// differ only in their label text and key code.
					scene.newGameItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis, marquisText.createCopy(DanteCanvas.instance.textsGet(1).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -31, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					scene.tauntItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(173).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -12, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					scene.exitItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(13).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -35, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					// The exit item is made visible here; createMenu sets the visibility of the
					// new-game, taunt and level-select items.
					scene.exitItem.setVisible(true);
					scene.optionsItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(2).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -13, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					scene.achievementsItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(3).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -14, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					scene.tutorialItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(4).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -15, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					scene.levelSelectItem = new MainMenuItem(DanteCanvas.primaryFontId, DanteCanvas.secondaryFontId, titleMarquis.createCopy(), marquisText.createCopy(DanteCanvas.instance.textsGet(5).toUpperCase()), PointerKeyRegion.createKeyRegion((byte) -16, this.keyRegionBox), Graphics.BASELINE | Graphics.HCENTER, -1);
					menuCreated = false;
					break;
				}
				case 4:
				{
					// This step needs the items built in step 3, so the steps must run in this
					// order.
					scene.createMenu();
					menuCreated = true;
					break;
				}
				default:
				{
					menuCreated = false;
					break;
				}
			}
			// The counter advances after each step that runs, whatever its case.
			++this.step;
			ResourceCache.setCacheLevel(cacheLevel);
		}
		return menuCreated;
	}
}
