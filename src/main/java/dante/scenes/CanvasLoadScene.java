/*
 * Drives the startup loading screen. Each update performs one step: persistence, audio and touch
 * setup, then every sound, then eighteen permanent resource batches, then the main menu build
 * handed to MainMenuLoadScene. Meanwhile paint draws a logo and a bar filled in proportion to step
 * over totalSteps. The step counter is shared by update and paint, and menuLoadScene keeps
 * painting this scene after the handover. When the menu reports ready, goToNextScene switches the
 * stage and installs a full-screen touch region.
 */
package dante.scenes;

import constants.AchievementConstants;

import dante.Audio;
import dante.GameCanvas;
import dante.save.InfernoPersistence;
import dante.story.model.StoryModel;

import javax.microedition.lcdui.Graphics;

import jg.AnimSet;
import jg.Frame;
import jg.Gob;
import jg.ResourceCache;
import jg.Resources;
import jg.input.PointerInputKeyManager;
import jg.input.PointerInputKeyRegion;
import jg.platform.iphone.audio.Session;
import jg.util.text.RichFont;

import org.json.me.JSONException;

import tbs.input.KeyInputHandler;
import tbs.scene.Scene;
import tbs.scene.Stage;

public class CanvasLoadScene extends Scene {
	
	private static final int soundCount = Audio.SOUND_COUNT;
	/**
	 * Total number of update calls: 4 for the idle first step plus the three init steps, one per
	 * sound, 18 image batches and 5 menu-load steps. With 10 sounds it is 37, and the last menu
	 * step leaves step equal to it, so the bar ends full.
	 */
	private static final int totalSteps = 0 + 4 + soundCount + 18 + 5;

	//Logo
	Frame logoFrame;
	
	//Loading bar
	Frame barBackFrame;
	Frame barFillFrame;
	
	//Loading steps
    MainMenuLoadScene menuLoadScene;
	
	int step;
	/**
	 * Subtracted from step to turn the global counter into a zero-based index inside the current
	 * phase; it moves forward on the last step of each phase.
	 */
	int stepOffset;
	
	@Override
	public void unload() {
		// Frees only the level-1 logo and bar frames; resources loaded under level 7 by
		// loadPermanentImages are not released here.
		clearCacheLevel(1);
	}
	
	@Override
	public void load() {
		
		int oldCacheLevel = ResourceCache.getCacheLevel();
		// Level 1 tags the logo and bar resources so unload can release them; restoring the old
		// level afterwards keeps later loads untagged.
		ResourceCache.setCacheLevel(1);
		
		AnimSet set;
		//Logo
		logoFrame = ResourceCache.getGobAndAnimSet(1160, 1089).getFrame(0);
		
		//Loading bar
		set = ResourceCache.getGobAndAnimSet(1161, 1090);
		barBackFrame = set.getFrame(0);
		barFillFrame = set.getFrame(1);	
				
		ResourceCache.setCacheLevel(oldCacheLevel);
		
		// Created here, but its steps are only driven from update once the image phase is over.
		menuLoadScene = new MainMenuLoadScene(this);
		
		step = 0;
	}
	
	@Override
	public void paint(Graphics g) {
		int w = Stage.getWidth();
		int h = Stage.getHeight();
		int w2 = w >> 1;
		int h2 = h >> 1;
		
		g.setColor(0x0c0c0c);
		g.fillRect(0, 0, w, h);
		
		
		logoFrame.paint(g, w2, h2, 0);
		
		int barW = 160;
		
		// Fill width per side scales linearly: with totalSteps 37 and step 18, amount is 18*160/37
		// = 77.
		int amount = (step * barW) / totalSteps;
		barBackFrame.paint(g, w2, h2, 0);
		// The clip grows symmetrically from the centre, revealing amount pixels of the fill frame
		// on each side of w2; the reset afterwards keeps later painting unclipped.
		g.setClip(w2 - amount, 0, amount * 2 , h);
		barFillFrame.paint(g, w2, h2, 0);
		Stage.getCanvas().canvasResetClip(g);
	}
	
	@Override
	public void update(int delta) {
		
		// steps 1-3: init, then sounds, then 18 image steps, then the main menu
		if(step == 0) stepOffset = 1;
		else if(step <= 3) {
			// step 1..3 map to init indices 0..2 because step 0 set the offset to 1.
			init(step - stepOffset);
			// The next phase starts at step 4, so the first sound index is 4-4 = 0.
			if(step == 3) stepOffset = step + 1;
		}
		else if(step <= soundCount + 3) {
			Audio.loadSoundPermanently(step - stepOffset);
			// Image batches then index from 0 at step soundCount+4.
			if(step == soundCount + 3) stepOffset = step + 1;
		}
		else if(step <= soundCount + 3 + 18) {
			loadPermanentImages(step - stepOffset);
			if(step == soundCount + 3 + 18) stepOffset = step + 1;
		}
		else {
			// loadStep returns true only on the call that runs its step 4, which is the fifth
			// call, so step reaches totalSteps right after the scene switch.
			if(menuLoadScene.loadStep()) {
				goToNextScene();
			}
		}
		
		step++;
	}
	
	/**
	 * Setup indexed 0..2, in a required order: case 1 reads the audio preferences loaded in case
	 * 0.
	 */
	private void init(int step) {
		switch(step) {
			case 0:
			{				
				InfernoPersistence.init();
				InfernoPersistence.loadData();
				GameCanvas.version = "1.1.8";
				break;
			}
			case 1:
			{
				// Audio follows the saved preferences: session 3 when music is on; otherwise music
				// is disabled and session 2 is used.
				if (!InfernoPersistence.isSfxEnabled()) {
					Audio.get().setSoundEnabled(false);
				}
				if (InfernoPersistence.isMusicEnabled()) {
					Session.setAudioSession(3);
				}
				else {
					Audio.get().setMusicEnabled(false);
					Session.setAudioSession(2);
				}
				break;
			}
			case 2:
			{
				PointerInputKeyManager.setMultitouchEnabled(true);	
				KeyInputHandler inputHandler = GameCanvas.instance.keyInputHandler;
				// The touch manager is created before it is enabled.
				inputHandler.initTouchManager();
				inputHandler.touchManager.enable(true);
				break;
			}
		}
	}
	
	/**
	 * Loads one resource batch per index 0..17 under cache level 7, then restores the previous
	 * level; an index outside 0..17 loads nothing.
	 */
	private void loadPermanentImages(int step) {
		int cacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(7);
		
		switch(step) {
			//Fonts
			case 0:
			{
				//Decaf
				ResourceCache.getGobSetAndAnimSet(1129, 1060);
				break;
			}
			case 1:
			{
				//Menu
				ResourceCache.getGobSetAndAnimSet(1153, 1083);
				break;
			}
			case 2:
			{
				//Message1
				ResourceCache.getGobSetAndAnimSet(1139, 1070);
				break;
			}
			case 3:
			{
				//Game
				ResourceCache.getGobSetAndAnimSet(1175, 1098);
				break;
			}
			case 4:
			{
				//CaptionsBlue
				ResourceCache.getGobSetAndAnimSet(1155, 1085);
				break;
			}
			case 5:
			{
				//Message2
				ResourceCache.getGobSetAndAnimSet(1140, 1071);
				break;
			}
			case 6:
			{
				//Credits
				ResourceCache.getGobSetAndAnimSet(1130, 1061);
				break;
			}
			case 7:
			{
				//Decaf white
				ResourceCache.getGobSetAndAnimSet(1131, 1062);
				break;
			}
			case 8:
			{
				//Pause
				ResourceCache.getGobSetAndAnimSet(1172, 1096);
				break;
			}
			case 9:
			{	
				//Text resources
				GameCanvas.instance.textsActivateResource(1399);
				break;
			}
			//Achievements textures
			case 10:
			{
				int l = AchievementConstants.ACHIEVEMENTS.length;
				for(int i=0; i<l; i++) {
					// Null slots in the achievements table are skipped.
					if(AchievementConstants.ACHIEVEMENTS[i] != null) {
						AchievementConstants.ACHIEVEMENTS[i].load();
					}
				}
				break;
			}
			case 11:
			{
		        try {
					byte[] storyModelBytes = Resources.getBytes(1277);
			        // Bytes are decoded with the platform default charset. On a parse error the
			        // trace is printed, no story model is set, and loading continues with the next
			        // step.
			        StoryModel storyModel = StoryModel.parse(new String(storyModelBytes));
			        Stage.setStoryModel(storyModel);
		        } 
		        catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 12:
			{
				//Booster font (CaptionsBlue)
		        RichFont font = ResourceCache.getRichFont(GameCanvas.boosterFont);
		        // Same CaptionsBlue set as case 4; it must hold at least 17 gobs, since gobs 14 to
		        // 16 become the booster-font glyphs for '>', '<' and '|'.
		        Gob gobs[] = ResourceCache.getGobSetAndAnimSet(1155, 1085).getGobs();
		        font.addMappingCharToGob('<', gobs[15]);
		        font.addMappingCharToGob('>', gobs[14]);
		        font.addMappingCharToGob('|', gobs[16]);
		        break;
			}
			case 13:
			{
				//Game font (CaptionsBlue)
				ResourceCache.getRichFont(GameCanvas.gameFont);
				break;
			}
			case 14:
			{
				//Stages
				ResourceCache.getGobSetAndAnimSet(1187, 1110);
				break;
			}
			case 15:
			{
				//Sprites
				ResourceCache.getGobSetAndAnimSet(1125, 1056);
				ResourceCache.getGobSetAndAnimSet(1138, 1069);
				break;
			}
			case 16:
			{
				//Screen Texture set
				ResourceCache.getGobSetAndAnimSet(1170, 1094);
				//Decaf white font
				ResourceCache.getRichFont(GameCanvas.decafWhiteFont);
				break;
			}
			case 17:
			{
				//Utils
				ResourceCache.getGobSetAndAnimSet(1124, 1055);
				break;
			}
		}
		
		ResourceCache.setCacheLevel(cacheLevel);
	}

	private void goToNextScene() {
		
		// When this property equals "1", PiracyScene becomes the scene. Otherwise the startup
		// flags are set and the menu loader takes over, finishing its last step in its own update.
		String removeAdProperty = System.getProperty("com.evsazo.decaf.hal.iPhone.h");
		
		if (removeAdProperty != null && removeAdProperty.equals("1")) {
			System.out.println("Setting the new scene");
            PiracyScene scene = new PiracyScene();
            Stage.setScene(scene);
		}
		else {
			GameCanvas.startupFlag = false;
			GameCanvas.startupMode = 5;
			Stage.setScene(menuLoadScene);
		}

		
		// This full-screen region with key code -22 is registered in both branches.
		PointerInputKeyManager.addKeyRegion(PointerInputKeyRegion.createKeyRegion((byte) -22, 0, 0, Stage.getWidth(), Stage.getHeight()));
	}
}
