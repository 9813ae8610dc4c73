package unnamed;

class ConfirmQuitButton extends ConfirmScreen {
	final TitleScreen owner;

	ConfirmQuitButton(TitleScreen owner, String prompt, int positionX, int posizionY, int i) {
		super(prompt, positionX, posizionY, i);
		this.owner = owner;
	}

	/**
	 * Yes clears saved progress through GameData.resetProgress and moves on to a fresh
	 * TutorialScreen.
	 */
	@Override
	protected void onYes() {
		Platform.playDefault();
		Game.activeInstance.ticker.input.reset(true, true);
		GameData.resetProgress();
		StateManager.setNextState(new TutorialScreen(false));
	}

	@Override
	protected void onNo() {
		Platform.playDefault();
		Game.activeInstance.ticker.input.reset(true, true);

		StateManager.popState();
	}
}
