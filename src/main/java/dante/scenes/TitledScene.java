/*
 * Base for titled menu screens. load fetches the backdrop, title font, scrollbar, close button and
 * a frame strip under the title, then derives the vertical content area that subclasses read from
 * contentTop, contentBottom and contentBounds. Both the close button and key 8 in update pop the
 * scene. When nothing can be popped, the close button sets a new MainMenuScene instead. Resources
 * load at cache level 6, which unload clears.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.menu.button.AnimPlayerButton;
import dante.menu.scroll.GobScrollbar;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.Frame;
import tbs.graphics.RichFont;
import tbs.scene.Scene;
import tbs.scene.Stage;

public abstract class TitledScene extends Scene {

	/**
	 * Shared scratch array that getCollisionBoxes fills; index 3 is read as the strip height.
	 */
	private static int[] boxBuffer = new int[5];
	protected AnimPlayerButton closeButton;
	protected Frame backdrop;
	protected Frame topFrame;
	protected RichFont titleFont;
	protected String title;
	protected int titleY;
	protected int bottomY;
	protected int bottomMargin;
	protected boolean hasBottomFrame;
	/**
	 * Despite its name this holds a height, so contentBounds reads as x, y, width, height.
	 */
	protected int contentTop;
	protected int contentBottom;
	protected int[] contentBounds;
	protected GobScrollbar scrollbar;

	public TitledScene(final int titleId, final boolean hasBottomFrame, final int bottomMargin) {
		title = DanteCanvas.instance.textsGet(titleId);
		this.bottomMargin = bottomMargin;
		this.hasBottomFrame = hasBottomFrame;
	}

	public TitledScene(final String title, final boolean hasBottomFrame, final int bottomMargin) {
		this.title = title;
		this.bottomMargin = bottomMargin;
		this.hasBottomFrame = hasBottomFrame;
	}

	@Override
	public void load() {
		super.load();
		final int oldCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(6);
		backdrop = ResourceCache.getGobAndAnimSet(1127).getAnimSet().getFrame(0);
		titleFont = ResourceCache.getFont(1199);
		scrollbar =
			new GobScrollbar(
				1162,
				0x0000001F,
				0x00000020,
				0x00000021,
				0x00000023,
				0x00000022,
				0x00000024,
				0x00000025,
				0x00000026
			);
		closeButton =
			new AnimPlayerButton(
				1162,
				1,
				0,
				2,
				3,
				PointerKeyRegion.createKeyRegion((byte) -23),
				true
			);
		closeButton.load();
		closeButton.setTriggerListener(new TriggerListener() {
				@Override
				public void triggerActivated(final Triggerable t) {
					if (t == closeButton) {
						// With nothing to pop, a fresh main menu is set so the button still leaves
						// this screen.
						if (Stage.canPopScene()) {
							Audio.playFXButtonClicked();
							Stage.popScene();
						} else {
							Audio.playFXButtonClicked();
							Stage.setScene(new MainMenuScene());
						}
					}
				}
			});
		// Anchored at the stage's right edge on the top row.
		closeButton.setLocation(Stage.getWidth(), 0);
		topFrame = ResourceCache.getGobAndAnimSet(1162).getAnimSet().getFrame(3);
		topFrame.getCollisionBoxes(0, TitledScene.boxBuffer);
		final int endHeight = TitledScene.boxBuffer[3];
		titleY = 59;
		contentTop = titleY + endHeight;
		// Example: a stage height of 320, strip height 20 and bottomMargin 10 give contentTop 79
		// and bottomY 290. The content height is then 211 with a bottom frame, or 241 without one.
		bottomY = Stage.getHeight() - (endHeight + bottomMargin);
		if (hasBottomFrame) {
			contentBottom = bottomY - contentTop;
		} else {
			contentBottom = Stage.getHeight() - contentTop;
		}
		contentBounds = new int[] { 0, contentTop, Stage.getWidth(), contentBottom };
		ResourceCache.setCacheLevel(oldCacheLevel);
	}

	@Override
	public void showScene() {
		super.showScene();
		closeButton.showButton();
	}

	@Override
	public void hideScene() {
		super.hideScene();
		closeButton.hideButton();
	}

	@Override
	public void unload() {
		super.unload();
		titleFont = null;
		topFrame = null;
		backdrop = null;
		closeButton.unload();
		ResourceCache.clearCacheLevel(6);
	}

	/**
	 * Ready only while the close button is in state 0.
	 */
	public boolean isTouchInputReady() {
		return closeButton.state == 0;
	}

	@Override
	public void update(final int delta) {
		closeButton.update(delta);
		// Key 8 pops only when a scene lies below; unlike the close button it has no main-menu
		// fallback.
		if (Stage.getCanvas().keyIsTyped(8) && Stage.canPopScene()) {
			Audio.playFXButtonClicked();
			Stage.popScene();
		}
	}

	@Override
	public void paint(final Graphics graphics) {
		final int centerX = Stage.getWidth() >> 1;
		final int centerY = Stage.getHeight() >> 1;
		// The backdrop is drawn first, then the title, close button and strips on top; the same
		// top frame is reused for the bottom strip at bottomY.
		backdrop.paint(graphics, centerX, centerY, 0);
		titleFont.drawText(graphics, title, 12, 50, Graphics.BASELINE | Graphics.LEFT);
		closeButton.paint(graphics);
		topFrame.paint(graphics, centerX, titleY, 0);
		if (hasBottomFrame) {
			topFrame.paint(graphics, centerX, bottomY, 0);
		}
	}
}
