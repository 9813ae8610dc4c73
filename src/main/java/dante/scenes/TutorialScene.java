/*
 * Runs the four-page tutorial over a static mock level. load paints a 480 by 320 background once,
 * builds a HUD and two MarquisFrame panels with matching highlights, and opens page 0. update runs
 * a state machine that takes both panels through opening, waiting and closing. When panel 0
 * closes, setTutorial moves to the next page's text. After the last page the scene either pops
 * back to the menu, or marks the tutorial viewed and goes to the taunt scene for the current
 * level. On small screens the 480-wide layout is squeezed horizontally by scale; otherwise it is
 * centred.
 */
package dante.scenes;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.WrapLabelSprite;
import dante.hud.Hud;
import dante.save.InfernoPersistence;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.JgCanvas;
import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;
import jg.io.Resources;

import tbs.graphics.AnimSet;
import tbs.graphics.CollisionBox;
import tbs.graphics.Frame;
import tbs.graphics.Gob;
import tbs.graphics.NinePatch;
import tbs.graphics.Paintable;
import tbs.gui.marquis.MarquisFrame;
import tbs.scene.Scene;
import tbs.scene.Stage;
import tbs.scene.math.TMath;
import tbs.scene.sprite.NinePatchSprite;

public class TutorialScene extends Scene {
	/**
	 * 1 means opening (input switches it to 5), 5 opening after a skip, 0 and 6 waiting for input,
	 * 2 and 4 closing; transitions only look at pageFrames[0].
	 */
	int state;
	Hud hud;
	Image backgroundImage;
	int pageTimer;
	boolean hintShown;
	int page;
	private AnimSet animSet;
	private float scale;
	/**
	 * Row p holds the captions for the two panels of page p; the row count sets the number of
	 * pages.
	 */
	String[][] pages = {
		{
			"COLLECT ALL SOULS IN THE LEVEL TO OPEN THE EXIT GATE",
			"QUICKLY REACH THE EXIT GATE"
		},
		{
			"DEATH COUNTER",
			"COMPLETE THE GAME BEFORE THE TIMER RUNS OUT TO SAVE BEATRICE"
		},
		{
			"PAUSE MENU",
			"REACH THE CHECKPOINT TO SAVE YOUR PROGRESS"
		},
		{
            "CONTROLS CAN BE CHANGED IN OPTIONS",
			"TAP ARROW TO MOVE"
		}
	};

	WrapLabelSprite[] labels = new WrapLabelSprite[2];

	NinePatchSprite[] highlights = new NinePatchSprite[2];
	MarquisFrame[] pageFrames = new MarquisFrame[2];
	/**
	 * A single reusable box that receives the first collision box of each panel frame.
	 */
	CollisionBox[] pageBoxes = {
		new CollisionBox()
	};
	boolean fromMenu;

	public TutorialScene(final boolean fromMenu) {
		this.fromMenu = fromMenu;
		getPointerKeyManager().add(PointerKeyRegion.createKeyRegionCanvas((byte) -22));

	}

	@Override
	public void load() {
		super.load();
		final int oldCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(4);
		backgroundImage = Image.createImage(480, 320);
		final Gob[] bg = Resources.getGobSet(1165).getGobs();
		final Graphics backGraphics = backgroundImage.getGraphics();
		// Fills a 15 by 10 grid of 32-pixel tiles, each picked at random from gobs 1 to 128.
		for (int x = 0; x < 480; x += 32) {
			for (int y = 0; y < 320; y += 32) {
				bg[TMath.nextRandomInt(128) + 1].paint(backGraphics, x, y, 0x00);
			}
		}
		int x;
		// The loop ends with x at 224, where the two end pieces below are drawn.
		for (x = 0; x < 480 - 256; x += 32) {
			bg[156].paint(backGraphics, x, 64, 0x00);
			bg[157].paint(backGraphics, x, 96, 0x00);
		}
		bg[152].paint(backGraphics, x, 64, 0x00);
		bg[154].paint(backGraphics, x, 96, 0x00);
		for (x = 480 - 256; x < 480; x += 32) {
			bg[156].paint(backGraphics, x, 192, 0x00);
			bg[157].paint(backGraphics, x, 224, 0x00);
		}
		bg[133].paint(backGraphics, 192, 192, 0x00);
		bg[153].paint(backGraphics, 192, 224, 0x00);
		final Gob[] doorBase = Resources.getGobSet(1166).getGobs();
		doorBase[8].paint(backGraphics, 192, 128, 0x00);
		ResourceCache.getGobAndAnimSet(1132).getFrame(0).paint(backGraphics, 192, 128, 0x00);
		final Paintable torch = ResourceCache.getGobAndAnimSet(1196).getFrame(0);
		torch.paint(backGraphics, 96, 32, 0x00);
		torch.paint(backGraphics, 160, 32, 0x00);
		torch.paint(backGraphics, 224, 32, 0x00);
		ResourceCache.getGobAndAnimSet(1147).getFrame(3).paint(backGraphics, 448, 272, 0x00);
		ResourceCache.getGobAndAnimSet(1136).getFrame(8).paint(backGraphics, 320, 32, 0x00);
		if (Stage.get().smallScreen) {
			// Only the horizontal axis is scaled, e.g. a 400-pixel stage gives 400 / 480 ≈ 0.83;
			// heights stay unscaled.
			scale = Stage.getWidth() / (float)backgroundImage.getWidth();
		} else {
			scale = 1f;
		}
		animSet = ResourceCache.getGobAndAnimSet(1204).getAnimSet();
		for (int i = 0; i < 2; i++) {
			final NinePatch np = animSet.getGobs()[0].get9PatchFrom3x3Split(16, 16);
			highlights[i] = new NinePatchSprite(np);
			pageFrames[i] = new MarquisFrame(-1, -1, 200, 200);
		}
		hud = new Hud(null, 14400000);
		hud.setBlinking(500, 500);
		hud.load();
		hud.init(true);
		hud.highlightedItem = -1;
		// The panels are forced to state 3 first, so the following setState(1) starts the opening
		// from there with pageTimer reset.
		setTutorial(0);
		setState(3);
		setState(1);
		ResourceCache.setCacheLevel(oldCacheLevel);
	}

	@Override
	public void unload() {
		super.unload();
		hud.unload();
		backgroundImage = null;
		ResourceCache.clearCacheLevel(4);
	}

	@Override
	public void update(final int delta) {
		hud.update(delta);
		// Key 8 pops right away when possible, skipping the state machine and the panel updates
		// for that tick.
		if (Stage.getCanvas().keyIsTyped(8) && Stage.canPopScene()) {
			Stage.popScene();
		} else {
			switch (state) {
				case 0:
					if (touchOrKeyPressed()) {
						setState(2);
					}
					break;
				case 1:
				case 5:
					// On the last page HUD item 1 starts blinking; hintShown makes later setState
					// calls to 1 or 5 re-enable the blinking.
					if (page == pages.length - 1) {
						hud.highlightedItem = 1;
						hintShown = true;
						hud.setBlinkingEnabled(true);
					}
					if (state == 1 && touchOrKeyPressed()) {
						setState(5);
					}
					// While panel 0 sits in state 3, delta accumulates until 200 ms have passed,
					// and then only panel 0 is set to state 1.
					if (pageFrames[0].state == 3) {
						if (pageTimer >= 200) {
							pageFrames[0].setState(1);
							pageTimer = 0;
						} else {
							pageTimer += delta;
						}
					}
					final boolean animFinished = pageFrames[0].state == 0;
					if (animFinished) {
						if (state == 1) {
							setState(0);
						} else if (state == 5) {
							setState(6);
						}
					}
					break;
				case 2:
				case 4:
					final boolean animClosed = pageFrames[0].state == 3;
					if (animClosed) {
						if (page == (pages.length - 1)) {
							if (fromMenu) {
								// Menu music is restarted only when the scene below is the main
								// menu.
								if (Stage.get().getPreviousScene(this).getClass() == MainMenuScene.class) {
									Audio.playMusic(1034);
								}
								Stage.popScene();
							} else {
								InfernoPersistence.setTutorialViewed(true);
								// Outside the menu, finishing marks the tutorial as viewed before
								// moving to the current level's taunt scene.
								GameScene.transitionToTauntScene(InfernoPersistence.getCurrentLevel(), 0x00, false);
							}
						} else {
							setTutorial(page + 1);
							// Path 4, after a skipped opening, reopens through 3 then 5, which
							// opens panels left in state 3 without resetting pageTimer. Path 2
							// reopens through 3 then 1.
							if (state == 4) {
								setState(3);
								setState(5);
							} else if (state == 2) {
								setState(3);
								setState(1);
							}
						}
					}
					break;
				case 6:
					if (touchOrKeyPressed()) {
						setState(4);
					}
					break;
			}
			for (int i = 0x00; i < 2; i++) {
				pageFrames[i].update(delta);
			}
		}
	}

	private boolean touchOrKeyPressed() {
		return DanteCanvas.input.keyIsPressed((byte) -22) || DanteCanvas.instance.keyIsAnyTyped();
	}

	@Override
	public void paint(final Graphics graphics) {
		final JgCanvas canvas = Stage.getCanvas();
		graphics.setColor(0x000000);
		final int canvasWidth = canvas.getWidth();
		graphics.fillRect(0, 0, canvasWidth, canvas.getHeight());
		// For example, a 560-wide canvas gives a margin of 80 and a 40-pixel shift that centres
		// the 480-wide layout.
		final int marginX = canvasWidth - 480;
		if (Stage.get().smallScreen) {
			graphics.setRotationAndScaling(0, 0x00, 0x00, scale, 1.0f);
		} else {
			graphics.translate(marginX / 2, 0);
		}
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		hud.paint(graphics, 480, 320);
		for (int i = 0x00; i < 2; i++) {
			pageFrames[i].paint(graphics);
		}
		if (Stage.get().smallScreen) {
			graphics.setRotationAndScaling(0, 0x00, 0x00, 1.0f, 1.0f);
		}
		// Highlights and labels are drawn after the scaling is reset, because setTutorial already
		// scaled their x positions and widths. Their alpha follows each panel's alphaLevel, so
		// they fade together with it.
		for (int i = 0x00; i < 2; i++) {
			highlights[i].alpha.setValue(pageFrames[i].alphaLevel);
			highlights[i].draw(graphics, 0x00, 0x00);
			labels[i].alpha.setValue(pageFrames[i].alphaLevel);
			labels[i].draw(graphics, 0x00, 0x00);
		}
		if (!Stage.get().smallScreen) {
			graphics.translate(-marginX / 2, 0);
		}
	}

	public void setState(final int state) {
		// The chosen state is applied to both panels; this.state ends with the passed value.
		for (int i = 0x00; i < 2; i++) {
			switch (state) {
				case 0:
					pageFrames[i].setState(0);
					break;
				case 1:
					pageTimer = 0;
					pageFrames[i].setState(1);
					if (hintShown) {
						hud.setBlinkingEnabled(true);
					}
					break;
				case 2:
				case 4:
					pageFrames[i].setState(2);
					break;
				case 3:
					pageFrames[i].setState(3);
					break;
				case 5:
					if (pageFrames[i].state == 3) {
						pageFrames[i].setState(1);
					}
					if (hintShown) {
						hud.setBlinkingEnabled(true);
					}
					break;
			}
			this.state = state;
		}
	}

	public void setTutorial(final int page) {
		this.page = page;
		for (int i = 0x00; i < 2; i++) {
			// Panel i of page p uses frame 2p + i, so page 2 uses frames 4 and 5.
			final Frame frame = animSet.getFrame((page * 2) + i);
			frame.getCollisionBoxes(0x00, pageBoxes);
			final CollisionBox box = pageBoxes[0x00];
			// Only x and width are scaled; y and height stay in layout units because the vertical
			// scale stays 1.
			box.width *= scale;
			labels[i] = new WrapLabelSprite(ResourceCache.getFont(DanteCanvas.primaryFontId), pages[page][i], 0x00, 0x00, box.width - 8);
			final int textHeight = labels[i].getWrapHeight();
			// Centres the label vertically inside a 4-pixel inset: box y 100, height 68 and text
			// height 20 give 100 + (30 - 10) = 120, so the label sits at 124.
			final int posy = box.y + (((box.height - 8) / 2) - (textHeight / 2));
			labels[i].setLocation((int)((box.x + 4) * scale), (posy + 4));
			highlights[i].setLocation((int)(box.x * scale), box.y);
			highlights[i].setSize(box.width, box.height);
			pageFrames[i].frame = frame;
		}
	}
}
