/*
 * Loading screen between levels. onEnter draws a background, a frame and the wrapped level text
 * once into a full-screen image, which paint only copies, and plays a sound picked at random from
 * stagePool. update builds the Stage in phase 0 and lets Stage.advance step through phases 1 to 4.
 * In phase 5 it hands the Stage to StateManager after 3000 units or when key -22 is pressed.
 */
package unnamed;

public class LoadingScreen extends GameState {

	public static final int[] stagePool = { 1042, 1043, 1044, 1045 };
	int elapsed;
	Stage game;
	int textX;
	int textY;

	int phase;
	private GameImage frame;
	int level;
	int stage;
	int bgIndex;

	public LoadingScreen(int level, int stage) {
		this.level = level;
		this.stage = stage;
		bgIndex = stagePool[Geometry.nextRandom(stagePool.length)];
	}

	@Override
	public void onEnter() {
		int oldSlot = TextureLibrary.getLevel();
		TextureLibrary.setLevel(5);
		// The raised frame limit is set back to 60 in onExit.
		Game.activeInstance.setFrameLimit(3000);
		Effect effect1 = new Effect(1119, 1050, 0, 10000, -1);
		effect1.load();
		SpriteLayer layer = new SpriteLayer(new ImageRef(1176, 1099, 0));
		Effect immortal = layer.frame;
		immortal.load();
		ImageSprite[] tiles = TextureLibrary.getTileArray(Game.textIdPrimary);
		Game.activeInstance.loadSprites(tiles);
		String loadingText = Game.activeInstance
				.getString(level + 48).toUpperCase();
		TextBlock textParser = new TextBlock(Game.activeInstance);
		textParser.setMaxLines(8);
		textParser.wrap(loadingText, layer.getBounds()[2]);
		textX = (StateManager.getWidth() >> 1) + layer.getBounds()[0];
		textY = (StateManager.getHeight() >> 1) + layer.getBounds()[1];
		// Centres the text block vertically in the layer box. The subtraction binds before >> 1,
		// so a box 100 high with 3 lines of 20 adds 20.
		textY += layer.getBounds()[3] - textParser.getLineHeight()
				* textParser.getLineCount() >> 1;
		frame = GameImage.createImage(StateManager.getWidth(), StateManager
				.getHeight());
		effect1.advance2(0);
		immortal.advance2(0);
		Painter g = frame.getGraphics();
		int x = StateManager.getWidth() >> 1;
		int y = StateManager.getHeight() >> 1;
		effect1.draw(g, x, y);
		immortal.draw(g, x, y);
		textParser.draw(g, textX, textY, 17);
		onKeyEvent(5);
		TextureLibrary.setLevel(oldSlot);
		System.gc();
		TextureLibrary.clearSlot(6);
		phase = 0;
		elapsed = 0;
		if (bgIndex > 0) {
			Platform.playSound(bgIndex);
		}
	}

	@Override
	public void onExit() {
		frame = null;
		Game.activeInstance.setFrameLimit(60);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void paint(Painter g) {
		g.drawImage(frame, 0, 0, 20);
	}

	@Override
	public void update(int delta) {
		elapsed += delta;
		switch (phase) {
		// Phase 0 creates the Stage and falls through, so its first advance runs in the same
		// frame; advance returns the next phase.
		case 0:
			game = new Stage(stage);
			if (stage == 1) {
				game.selectLevel(level);
			}
			game.started = false;
			game.camera = Camera.instance;
			game.camera.setSmooth(true);
			game.camera.setTransitTime(400);
			// falls through to the loading steps
		case 1:
		case 2:

		case 3:
		case 4:
			phase = game.advance(phase);
			break;
		case 5:
			if (elapsed < 3000
					&& !Game.activeInstance.ticker.isKeyPressed((byte) -22)) {
				break;
			}
			StateManager.setNextState(game);
		}

	}
}
