/*
 * Text screen with a scrolling message band and an exit button that calls setScreen(3). onEnter
 * wraps string 27 to the screen width, sizes the CooldownGauge panel from the text height and
 * builds the button. Each update tells the panel whether the button is idle. paint draws the
 * message clipped to the band and shifted by panel.offset.
 */
package unnamed;

public class QuitScreen extends BaseTextScreen {

	private ImageSprite[] backgroundImages;
	private SpriteButton exitButton;
	private TextBlock messageText;
	private ImageSprite icon;
	public final CooldownGauge panel = new CooldownGauge(1153, 31, 32, 33, 35,
			34, 36, 37, 38);

	private ColorRect overlay = new ColorRect(0, 0);

	public QuitScreen() {
		super(Game.activeInstance.getString(26), true, 60);
	}

	/**
	 * lineLength is the message height plus 10, so 5 lines of 18 give 100. The panel's area is the
	 * band starting at topY with height rowHeight.
	 */
	private void layoutPanel(int lineLength) {
		int[] bounds = new int[4];
		bounds[1] = topY;
		bounds[2] = StateManager.getWidth();
		bounds[3] = rowHeight;
		panel.load();
		panel.configure(lineLength, rowHeight, StateManager.getWidth() - (panel.width + 10),
				StateManager.getHeight() >> 1, rowHeight - 16, bounds, true, 210, 300,
				500, 400);
		panel.setBounds(0, topY, StateManager.getWidth(), rowHeight);
	}

	private void createExitButton() {
		FrameSet frames = new FrameSet(1153);
		FrameSet btnText = new FrameSet(Game.textIdPrimary);
		FrameSet selectedText = new FrameSet(Game.textIdSecondary);
		new FrameSet(Game.textIdPrimary, ColorScheme.DEFAULT_STYLE);
		exitButton = new SpriteButton(frames, 1083, 15, 19, 15,
				InputRegion.create((byte) -51, 0, 0, 0, 0), true,
				0, 3,
				4, btnText, selectedText);
		// Centres the button in a strip 60 high at the bottom: height 320 and a button 40 high
		// give 260 + 10 = 270. The x is (width - preferred width) >> 1.
		int btnY = StateManager.getHeight() - 60 + (60 - TitledButton.getHeight() >> 1);

		exitButton.setLocation(StateManager.getWidth() - TitledButton.getPreferredWidth()
				>> 1, btnY);
		exitButton.setText("EXIT GAME");
		exitButton.load();
		exitButton.setListener(this);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		overlay.setBounds(0, topY, StateManager.getWidth(), rowHeight);
		overlay.setColor(0);
		overlay.setOpacity(155);
		overlay.setState(0);
		int oldLevel = TextureLibrary.getLevel();
		// The message font's sprites are loaded under library level 6, which is switched back
		// before the panel and button are built.
		TextureLibrary.setLevel(6);

		backgroundImages = TextureLibrary.getTileArray(Game.textIdPrimary);
		backgroundImages = TextureLibrary.getTileArray(Game.textIdPrimary);
		icon = TextureLibrary.getTileArray(1154)[0];
		Game.activeInstance.loadSprites(backgroundImages);
		messageText = new TextBlock(Game.activeInstance);
		messageText.wrap(Game.activeInstance.getString(27).toUpperCase(), StateManager
				.getWidth() - 20);
		int lineLength = messageText.getLineHeight()
				* messageText.getLineCount() + 10;
		TextureLibrary.setLevel(oldLevel);
		menuButton.unload();
		layoutPanel(lineLength);
		createExitButton();
	}

	@Override
	public void onExit() {
		super.onExit();
		onKeyEvent(6);
	}

	@Override
	public void onNotify(Event evt) {
		if (evt == exitButton) {
			(Game.activeInstance).setScreen(3);
		}
	}

	@Override
	public boolean isMenuIdle() {
		return exitButton.state == 0;
	}

	@Override
	public void onResume() {
		exitButton.init();
	}

	@Override
	public void onPause() {
		exitButton.onHide();
	}

	@Override
	public void paint(Painter g) {
		super.paint(g);
		overlay.paint(g);
		int oldX = g.getClipLeft();
		int oldY = g.getClipTop();
		int oldWidth = g.getClipWidth();
		int oldHeight = g.getClipHeight();
		// The clip is narrowed to the band so scrolled text stays inside it, and the saved clip is
		// restored before the button is painted.
		g.clipRectRegion(0, topY, StateManager.getWidth(), rowHeight);
		messageText.draw(g, 10, topY + panel.offset + 10, 17);
		g.clipRectRegion(oldX, oldY, oldWidth, oldHeight);
		exitButton.paint(g);
	}

	@Override
	public void update(int delta) {
		exitButton.update();
		panel.update(delta, isMenuIdle());
	}
}
