/*
 * Options screen with music, SFX and quality switches, a controls selector and a reset-data
 * button, all built in onEnter and each wired to a listener class that holds this screen. The
 * listeners reach the running game through findGameScreen. They also use returnIndex and
 * scrollPanel; ResetDataRunnable creates scrollPanel as the fade behind the reset confirmation.
 */
package unnamed;

public class OptionsScreen extends SplashScene {
	Overlay scrollPanel;
	public ChoicePanel musicToggle;
	public ChoicePanel sfxToggle;
	public ChoicePanel qualityToggle;
	SelectorBar controlsSelector;
	int returnIndex;

	public OptionsScreen() {
		super("OPTIONS");
	}

	public OptionsScreen(int previousState) {
		this();
		returnIndex = previousState;
	}

	/**
	 * Scans the stack from index 0 and returns the first Stage found, or null when there is none.
	 */
	final Stage findGameScreen() {
		Stage game = null;
		for (int i = 0; i < StateManager.getInstance().getStackSize(); ++i) {
			GameState temp = StateManager.getInstance().getStateAt(i);
			if (temp instanceof Stage) {
				game = (Stage) temp;
				break;
			}
		}
		return game;
	}

	private void disableMusic() {
		applyMusicSetting(false);
	}

	private void enableMusic() {
		applyMusicSetting(true);
	}

	/**
	 * Only when platform sound is disabled does this shut the platform down, reattach the host as
	 * engine and preload the sounds again.
	 */
	final void resetGameData() {
		if (PlatformFeatures.isSoundDisabled()) {
			Platform.shutdown();
			PlatformFeatures.hasFeature(3);
			Platform.setEngine(StateManager.getHost());
			Platform.preloadSounds();
		}
	}

	private void applyMusicSetting(boolean state) {
		Stage game = findGameScreen();
		if (game != null) {
			game.engine.setPaused(state);
		}
	}

	@Override
	public void onEnter() {
		// While the options are shown, the running Stage's engine gets setPaused(true); onExit
		// passes false.
		enableMusic();
		super.onEnter();
		int savedSlot = TextureLibrary.getLevel();
		TextureLibrary.setLevel(6);
		musicToggle = new ChoicePanel("GAME MUSIC", "ON", "OFF");
		sfxToggle = new ChoicePanel("GAME SFX", "ON", "OFF");
		qualityToggle = new ChoicePanel("QUALITY", "HIGH", "NORMAL");
		controlsSelector = new SelectorBar("CONTROLS", new String[] { "<", "|",
				">" }, GameData.getControlMode());
		musicToggle.set(GameData.isMusicOn());
		sfxToggle.set(GameData.isSfxOn());
		qualityToggle.set(GameData.isHighQuality());
		controlsSelector.set(GameData.getControlMode());
		musicToggle.setListener(new MusicToggleListener(this));
		sfxToggle.setListener(new SfxToggleListener(this));
		qualityToggle.setListener(new QualityToggleListener(this));
        controlsSelector.setListener(new ControlsListener(this));
        ButtonBase resetButton = TitledButton.createTertiary("RESET GAME DATA");
		resetButton.setOnClick(new ResetDataRunnable(this));
		// Rows sit 48 apart starting at y 74. The label and the reset button are anchored to the
		// bottom-left and bottom-right corners.
		musicToggle.setLocation(0, 74);
		sfxToggle.setLocation(0, 122);
		qualityToggle.setLocation(0, 170);
		controlsSelector.setLocation(0, 218);
		Label savedLabel = new Label(Game.textIdPrimary,
				"SAVED PROGRESS");
		int bottom = StateManager.getHeight() - 10;

		savedLabel.setLocation(10, bottom - 10);
		savedLabel.setAnchor(0.0f, 1.0f);
		resetButton.setLocation(StateManager.getWidth() - 10, bottom);
		resetButton.setAnchor(1.0f, 1.0f);
		addChild(musicToggle);
		addChild(sfxToggle);
		addChild(qualityToggle);
		addChild(controlsSelector);
		addChild(savedLabel);
		addChild(resetButton);
		TextureLibrary.setLevel(savedSlot);
	}

	@Override
	public void onExit() {
		super.onExit();
		disableMusic();
		scrollPanel = null;
		musicToggle = null;
		sfxToggle = null;
		controlsSelector = null;
		qualityToggle = null;
		onKeyEvent(6);
	}

	@Override
	public void onResume() {
		StateManager.getInstance().updateScreenMetrics();
		// Fades out the dim panel left by a reset request when this screen resumes, for instance
		// after the confirmation is popped.
		if (scrollPanel != null) {
			scrollPanel.alpha.fadeTo(0, 500);
		}
	}
}
