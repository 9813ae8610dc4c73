/*
 * Base for menu scenes that have a title, a full-screen background, a back button, and a top and
 * optional bottom edge frame. load must run before update or paint. It fetches resources at cache
 * level 6, places the back button, and derives the scroll area (scrollY, scrollHeight, scrollRect)
 * that subclasses lay their content in. unload releases level 6 again. The scene is left by key 8
 * or by the back button, both through popScene; only the button falls back to the main menu when
 * nothing can be popped.
 */
package dante.scenes.base;

import dante.Audio;
import dante.GameCanvas;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.menu.button.AnimPlayerButton;
import dante.scenes.MainMenuLoadScene;

import javax.microedition.lcdui.Graphics;

import jg.AnimSet;
import jg.Frame;
import jg.Gob;
import jg.ResourceCache;
import jg.input.PointerInputKeyRegion;
import jg.util.text.RichFont;

import tbs.gui.GobScrollbar;
import tbs.scene.Scene;
import tbs.scene.Stage;

public abstract class TitledScene extends Scene implements TriggerListener {

	/**
	 * Static and shared by every instance; load reads index 3 as the edge frame's height.
	 */
	private static int[] collisionBoxBuffer = new int[5];
	
	protected AnimPlayerButton backButton;
	
	protected RichFont titleFont;
	protected GobScrollbar scrollbar;
	protected Frame edgeFrame;
	protected Frame backgroundFrame;
	/**
	 * Zero until load computes them.
	 */
	protected int topY, bottomY, scrollHeight, scrollY;
	protected int[] scrollRect;
	protected String title;	
	protected int bottomMargin;
	protected boolean hasBottomFrame;

	// Define constructors
	
	public TitledScene(int menuNameTextID, boolean hasBottomFrame_, int bottomMargin_) {
		// Set title text.
		title = GameCanvas.texts.textsGet(menuNameTextID);
		bottomMargin = bottomMargin_;
		hasBottomFrame = hasBottomFrame_;
	}

	public TitledScene(String menuName, boolean hasBottomFrame_, int bottomMargin_) {
		// Set title text.
		title = menuName;
		bottomMargin = bottomMargin_;
		hasBottomFrame = hasBottomFrame_;
	}

	@Override
	public void load() {
		final int oldCacheLevel = ResourceCache.getCacheLevel();
		// Resources fetched while level 6 is set are the ones unload frees with
		// clearCacheLevel(6).
		ResourceCache.setCacheLevel(6);

		// Background frame.
		backgroundFrame = ResourceCache.getGobAndAnimSet(1119, 1050).getFrame(0);

		// Special title fonts.
		titleFont = ResourceCache.getFont(1188);

		// Scrollbar.
		scrollbar = new GobScrollbar(1153, 31, 32, 33, 35, 34, 36, 37, 38);
		
		// Buttons.
		backButton =
			new AnimPlayerButton(1153,
							   1083,
							   0,
							   1, 2, 3,
							   PointerInputKeyRegion.createKeyRegion((byte) -23, 0, 0, 1, 1),
							   true);
		backButton.load();
		backButton.setTriggerListener(this);
		backButton.setLocation(Stage.getWidth(), 0);

		Gob[] gobs = ResourceCache.getGobs(1153);
		AnimSet anims = ResourceCache.getAnimSet(1083);
		// Gobs are attached before the edge frame is taken from this anim set.
		anims.setGobs(gobs);

		// Edge frames.
		edgeFrame = anims.getFrame(3);
		edgeFrame.getCollisionBoxes(0, collisionBoxBuffer);
		final int h2 = collisionBoxBuffer[3];
		topY = 59;
		scrollY = topY + h2;
		// Example: h2 = 20, stage height 320, bottomMargin 10 gives scrollY 79, bottomY 290, and
		// scrollHeight 211 with a bottom frame or 241 without one.
		bottomY = Stage.getHeight() - (h2 + bottomMargin);
		scrollHeight = hasBottomFrame ? (bottomY - scrollY) : (Stage.getHeight() - scrollY);
		// scrollRect[0], the x, stays 0, so the area spans the full stage width.
		scrollRect = new int[4];
		scrollRect[1] = scrollY;
		scrollRect[2] = Stage.getWidth();
		scrollRect[3] = scrollHeight;

		ResourceCache.setCacheLevel(oldCacheLevel);
	}
	
	@Override
	public void showNotify() {
		backButton.showNotify();
	}
	
	@Override
	public void hideNotify() {
		backButton.hideNotify();
	}
	
	@Override
	public void unload() {
		titleFont = null;
		edgeFrame = null;
		backgroundFrame = null;

		backButton.unload();
		
		// Must match the level set in load, or the scene's cached resources stay loaded.
		clearCacheLevel(6);
	}
	
	@Override
	public void update(int time) {
		backButton.update(time);

		// Unlike the back button, key 8 does nothing when no scene can be popped.
		if (Stage.getCanvas().keyIsTyped(8) && Stage.canPopScene()) {
			Audio.playFXButtonClicked();
			Stage.popScene();
		}
	}
	
	@Override
	public void paint(Graphics g) {
		// Stage centre, shared by the background and both edge frames.
		int x = (Stage.getWidth() >> 1);
		int y = (Stage.getHeight() >> 1);
		backgroundFrame.paint(g, x, y, 0);

		titleFont.drawText(g, title, 12, 50, 68);

		backButton.paint(g);
		
		// Paint edges.
		edgeFrame.paint(g, x, topY, 0);
		if (hasBottomFrame) {
			edgeFrame.paint(g, x, bottomY, 0);
		}
	}

	@Override
	public void triggerActivated(Triggerable gob) {
		if (gob == backButton) {
			if (Stage.canPopScene()) {
				Audio.playFXButtonClicked();
				Stage.popScene();
			} else {
				Audio.playFXButtonClicked();
				// With nothing to pop, the whole stack is replaced by the main menu loader.
				Stage.setScene(new MainMenuLoadScene(null));
			}
		}
	}

	public boolean isTouchInputReady() {
		return (backButton.state == 0) ? true : false;
	}
	
}
