/*
 * Builds the main menu over five calls to loadStep, each filling part of a shared MainMenuScene:
 * image, logo, chain animation, seven buttons, then createMenu. CanvasLoadScene makes these calls
 * while it shows progress. After the handover, this scene's own update calls loadStep again, and
 * at step 5 it either shows the menu or resumes a saved game. Paint draws the load scene so the
 * bar stays on screen meanwhile.
 */
package dante.scenes;

import dante.GameCanvas;
import dante.entity.base.FrameType;
import dante.menu.MainMenuItem;
import dante.save.InfernoPersistence;

import javax.microedition.lcdui.Graphics;

import jg.AnimPlayer;
import jg.GobSet;
import jg.ResourceCache;
import jg.Resources;

import tbs.gui.animation.AnimationData;
import tbs.gui.marquis.Marquis;
import tbs.gui.marquis.MarquisFrame;
import tbs.gui.marquis.MarquisText;
import tbs.input.touch.TouchManager;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class MainMenuLoadScene extends Scene {

	CanvasLoadScene loadScene;
	MainMenuScene mainMenuScene = null;
	
	Marquis marquisFrame;
	MarquisText marquisText;
	int collisionBox[];
	
	int startStep;
	int step;
	
	/**
	 * Standalone form: there is no loading bar, update alone drives every step, and the resume
	 * shortcut at step 5 never applies.
	 */
	public MainMenuLoadScene() {
		this(null);
	}
	
	public MainMenuLoadScene(CanvasLoadScene loadScene) {
		this.loadScene = loadScene;
		if(loadScene == null) {
			startStep = 0;
		}
		else {
			startStep = loadScene.step;
		}
		// Created eagerly because steps 0..4 write straight into its fields.
		mainMenuScene = new MainMenuScene();
	}
	
	@Override
	public void update(int delta) {
		loadStep();
	}
	
	/**
	 * Returns true only on the call that runs step 4. step stops advancing at 5, so every later
	 * call repeats the step-5 scene change. All work here is tagged with cache level 6, which
	 * unload clears.
	 */
	public boolean loadStep() {
		int oldCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(6);
		
		boolean addScene = false;
		
		if (step == 5) {
			//Coming from the canvas load with a game in progress: resume it directly
			if (loadScene != null && (InfernoPersistence.getCurrentLevel() > 0 || InfernoPersistence.isLevelInProgress())) {
				mainMenuScene.actionPerformedPostTransition(mainMenuScene.resumeItem);
			}
			else {
				// Standalone loads, and saves with no level in progress, always land on the menu
				// itself.
				Stage.setScene(mainMenuScene);
			}
		}
		else {
			switch(step) {
				case 0:
				{
					//Dante
					mainMenuScene.danteImage = Resources.getImage(1247);
					break;
				}
				case 1:
				{
					//Logo + background
					mainMenuScene.logoGobSet = Resources.getGobSet(1171);			
					break;
				}
				case 2:
				{
					//Chains
					GobSet gobSet = Resources.getGobSetAndAnimSet(1165, 1093);
					mainMenuScene.chainsPlayer = new AnimPlayer(gobSet.getAnimSet());
					mainMenuScene.chainsPlayer.setAnimIndex(0);				
					break;
				}
				case 3:
				{
					// Text offsets shared by every button; marginX is also passed as each item's
					// x.
					int marginX = 65;
					int marginY = 120;
					
					marquisText = new MarquisText(GameCanvas.gameFont, marginX, marginY, 350);
					marquisText.load();
					
					
					//First, copy the collision box of the frame texture
					AnimationData aData = new AnimationData(1170, 1094, 0);
					FrameType frameType = new FrameType(aData);
					collisionBox = new int[5];
					int realCollisionBox[] = frameType.getCollisionBox();
					int l = collisionBox.length;
					for(int i=0; i<l; i++) {
						collisionBox[i] = realCollisionBox[i];
					}
					// The first item uses this frame directly; the others receive copies of it.
					marquisFrame = new MarquisFrame(1170, 1094, 0, 80, 300);
					marquisFrame.load();
					
					//Then, the main buttons
					String text;
					text = GameCanvas.instance.textsGet(1);
					// The buttons differ only in their text, fetched by id and upper-cased, and in
					// the key code of their touch region, such as -31 here and -12 for resumeItem.
					mainMenuScene.playItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame,
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -31, collisionBox), 
									marginX, -1);
					
					text = GameCanvas.instance.textsGet(173);
					mainMenuScene.resumeItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -12, collisionBox), 
									marginX, -1);
					
					text = GameCanvas.instance.textsGet(13);
					mainMenuScene.levelSelectItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -35, collisionBox), 
									marginX, -1);
					
					// levelSelectItem is the only item made visible explicitly here.
					mainMenuScene.levelSelectItem.setVisible(true);
					
					text = GameCanvas.instance.textsGet(2);
					mainMenuScene.infoItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -13, collisionBox), 
									marginX, -1);
					
					text = GameCanvas.instance.textsGet(3);
					mainMenuScene.challengesItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -14, collisionBox), 
									marginX, -1);
					
					text = GameCanvas.instance.textsGet(4);
					mainMenuScene.awardsItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -15, collisionBox), 
									marginX, -1);
					
					text = GameCanvas.instance.textsGet(5);
					mainMenuScene.optionsItem = new MainMenuItem(GameCanvas.gameFont, GameCanvas.boosterFont,
							marquisFrame.createCopy(),
							marquisText.createCopy(text.toUpperCase()), 
							TouchManager.createKeyRegion((byte) -16, collisionBox), 
									marginX, -1);
					
					break;
				}
				case 4:
				{
					// The last setup step; addScene tells the caller the menu is ready.
					mainMenuScene.createMenu();
					addScene = true;
					break;
				}
			}
			step++;
		}
		ResourceCache.setCacheLevel(oldCacheLevel);
		
		return addScene;
	}
	
	@Override
	public void paint(Graphics g) {
		//Paint the canvas load scene as well
	  	if(loadScene != null) {
	  		loadScene.paint(g);
	  	}
		// Draws nothing of its own.
		return;
	}
	
	@Override
	public void unload() {
		// Releases everything that loadStep loaded under level 6.
		clearCacheLevel(6);
	}
}
