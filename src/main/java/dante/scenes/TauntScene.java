/*
 * Shows a level's taunt screen. load draws a background animation, a text box and the wrapped
 * taunt text once into an offscreen image, picks an optional check-in message from where the level
 * sits among the circles, and starts a random music track. update builds the next GameScene over
 * several frames through its phase-based loader. It replaces this scene with that game scene only
 * after loading reaches phase 5 and the canvas key region is pressed. The share and check-in
 * buttons are painted only from that point, and the ad is visible while the scene is shown.
 */
package dante.scenes;

import constants.LevelData;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.camera.Camera;
import dante.entity.base.FrameType;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.JgCanvas;
import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;
import jg.platform.PlatformFacade;
import jg.util.FastRandom;

import tbs.graphics.RichFont;
import tbs.graphics.WrappedText;
import tbs.scene.Stage;
import tbs.scene.math.TMath;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.gui.HudButton;

public final class TauntScene extends GetMoreGamesButtonScene {
	private final PlatformFacade platformFacade = JgCanvas.instance.getPlatformFacade();

    public static final int[] tauntMusicIds = {
        1045,
        1046,
        1047,
        1048,
        1049,
        1050
    };

	GameScene gameScene;
	int levelIndex;

	/**
	 * Passed to the new GameScene; the level index is applied to it only when mode is 1.
	 */
	int mode;

    int music;
    /**
     * 0 creates the game scene, 1 to 4 are load steps returned by loadGameSceneLogic, and 5 means
     * loaded and waiting for input.
     */
    int phase;
    private HudButton shareButton;
	int timeSinceLoad;
	int textX;
	int textY;
	private Image backgroundImage;
	private static FastRandom random = new FastRandom();

	public TauntScene(final int levelIndex, final int mode) {
		this.levelIndex = levelIndex;
		this.mode = mode;
		// A random entry of tauntMusicIds is played once at the end of load.
		music = TauntScene.tauntMusicIds[TMath.nextRandomInt(TauntScene.tauntMusicIds.length)];
		// This canvas-wide region reports key -22, which update polls in phase 5 to leave the
		// scene.
		getPointerKeyManager().add(PointerKeyRegion.createKeyRegionCanvas((byte) -22));
	}

	@Override
	public void load() {
		super.load();

		final int oldCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(5);
		// Loading can make single ticks long, so the per-tick cap is raised here and set back to
		// 60 in unload.
		DanteCanvas.instance.frameTimingSetMaxMillisPerTick(3000);
		final AnimPlayerWrapper background = new AnimPlayerWrapper(1127, 0, 10000, -1);
		background.load();
		final FrameType textBox = new FrameType(new AnimationData(1185, 0));
		textBox.animPlayer.load();
		final RichFont textFont = ResourceCache.getFont(DanteCanvas.primaryFontId);
		final String taunt = DanteCanvas.instance.textsGet(48 + levelIndex).toUpperCase();
		final WrappedText t = new WrappedText();
		t.setLeading(8);
		t.wrapText(textFont, taunt, textBox.getCollisionBox()[2]);
		textX = (Stage.getWidth() >> 1) + textBox.getCollisionBox()[0];
		// Centres the wrapped text vertically in the box: a box height of 100, line height 20 and
		// 3 lines give an offset of (100 - 60) >> 1 = 20 below the box top.
		textY =
			(Stage.getHeight() >> 1) + textBox.getCollisionBox()[1]
					+ ((textBox.getCollisionBox()[3] - t.getLineHeight() * t.getLineCount()) >> 1);
		// Everything static is composited once into this stage-sized image, so paint only has to
		// blit it.
		backgroundImage = Image.createImage(Stage.getWidth(), Stage.getHeight());
		background.render(0); //IMPORTANT to assure that the current frame index is rendered
		textBox.animPlayer.render(0);
		final Graphics backBufferGraphics = backgroundImage.getGraphics();
		int x = Stage.getWidth() >> 1;
		int y = Stage.getHeight() >> 1;
		background.draw(backBufferGraphics, x, y);
		textBox.animPlayer.draw(backBufferGraphics, x, y);
		t.paint(backBufferGraphics, textX, textY, Graphics.HCENTER | Graphics.TOP);
		// The level-5 resources were needed only to build the image, so they are released before
		// the previous cache level is restored.
		ResourceCache.clearCacheLevel(5);
		ResourceCache.setCacheLevel(oldCacheLevel);
		System.gc();
		ResourceCache.clearCacheLevel(6);
		String heyzapCustomMessage = null;
        System.err.println("");
		// The first level of any circle other than circle 0 gets the circle message; otherwise
		// each positive level divisible by 3 gets one of two random texts; every other level
		// passes null.
		if (isFirstLevelOfCircle(levelIndex) && getCircle(levelIndex) > 0) {
			heyzapCustomMessage = "I just completed the " + getCircleName(levelIndex) + " circle in Dante The Inferno. Can you do it?";
		} else if (levelIndex > 0 && levelIndex % 3 == 0) {
			if (random.nextBoolean()) {
				heyzapCustomMessage =
					"I just passed the level " + levelIndex + " in Dante The Inferno. HELP ME save Beatrice before it's too late!";
			} else {
				heyzapCustomMessage = "I just passed the level " + levelIndex + " in Dante The Inferno. Check it out. It's fun and free!";
			}
		}
		loadHeyzapCheckinButton(-10, Stage.getHeight() + 10, heyzapCustomMessage);
		shareButton = new HudButton(1162, 25, 28);
		shareButton.setAnchor(Anchor.END, Anchor.END);
		shareButton.frame = 2;
		phase = 0;
		timeSinceLoad = 0;
		if (music > 0) {
			Audio.playMusicOnce(music);
		}
	}

	/**
	 * Walks the first five circleData entries and subtracts each entry's level count [1] while the
	 * remaining index still reaches it. It returns the index of the last entry subtracted, or 0 if
	 * none was. With counts of 10 each, index 23 goes 23 to 13 (circle 0), then 13 to 3 (circle
	 * 1), then stops, so the result is 1.
	 */
	private int getCircle(final int levelIndex) {
		int l = levelIndex;
		int circle = 0;
		for (int i = 0; i < 5; ++i) {
			final int circleMax = LevelData.circleData[i][1];
			if (l >= circleMax) {
				l -= circleMax;
				circle = i;
			}
		}
		return circle;

	}

	private String getCircleName(final int levelIndex) {
		final int circle = getCircle(levelIndex);
		final int nameId = LevelData.circleNameTextIds[circle];
		return DanteCanvas.instance.textsGet(nameId);
	}

	/**
	 * Same subtraction walk as getCircle, returning what is left over: 3 for the index-23 example;
	 * 0 marks the first level of a circle.
	 */
	private int getLevelOffsetWithinCircle(final int levelIndex) {
		int l = levelIndex;
		for (int i = 0; i < 5; ++i) {
			final int circleMax = LevelData.circleData[i][1];
			if (l >= circleMax) {
				l -= circleMax;
			}
		}
		return l;
	}

	private boolean isFirstLevelOfCircle(final int levelIndex) {
		return getLevelOffsetWithinCircle(levelIndex) == 0;
	}

	@Override
	public void showScene() {
		super.showScene();
		platformFacade.setAdVisible(true);
	}

	@Override
	public void hideScene() {
		super.hideScene();
		platformFacade.setAdVisible(false);
	}

	@Override
	public void update(final int delta) {
		super.update(delta);
		timeSinceLoad += delta;
		switch (phase) {
			case 0:
				// Creating the game scene here lets its loading run across the following update
				// calls while the taunt stays on screen.
				gameScene = new GameScene(mode);
				if (mode == 1) {
					gameScene.setLevelIndex(levelIndex);
				}
				gameScene.cameraBoundEnabled = false;
				// The game scene uses the shared camera singleton, so these soft-panning settings
				// apply to that shared instance.
				gameScene.camera = Camera.instance;
				gameScene.camera.setSoftPanning(true);
				gameScene.camera.setSoftPanningSpeed(600);
				// falls through to load the game scene step by step
			case 1:
			case 2:
			case 3:
			case 4:
				// Each call performs one load step and returns the next phase; once it returns 5,
				// the next case waits for input.
				phase = gameScene.loadGameSceneLogic(phase);
				break;
			case 5:
				// The game starts only when key -22 is pressed and key -30 is not pressed in the
				// same tick.
				if (DanteCanvas.input.keyIsPressed((byte) -22) && !DanteCanvas.input.keyIsPressed((byte) -30)) {
					Stage.replaceScene(gameScene);
				}
				break;

		}
	}

	@Override
	public void paint(final Graphics graphics) {

		graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// The buttons stay hidden until loading is done, which is the same moment input starts
		// being accepted.
		if (phase >= 5) {
			if (heyzapButton != null) {
				heyzapButton.paint(graphics);
				heyzapFrame.paint(graphics);
			}
			if (shareButton != null) {
				shareButton.draw(graphics, Stage.getWidth() - 30, Stage.getHeight() - 35);
			}
		}
	}

	@Override
	public void unload() {
		super.unload();
		backgroundImage = null;
		// Restores the tick cap raised in load.
		DanteCanvas.instance.frameTimingSetMaxMillisPerTick(60);
	}
}
