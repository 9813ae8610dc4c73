/*
 * Yes/no dialog over a TitleScreen: yes calls setScreen(3); no plays the default sound, resets
 * input and pops this dialog off the state stack.
 */
package unnamed;

class BackToMenuButton extends ConfirmScreen {
	final TitleScreen owner;

	BackToMenuButton(TitleScreen owner, String prompt, int posizionX, int posizionY, int i) {
		super(prompt, posizionX, posizionY, i);
		this.owner = owner;
	}

	@Override
	protected void onYes() {
		Game.activeInstance.setScreen(3);
	}

	@Override
	protected void onNo() {
		Platform.playDefault();
		Game.activeInstance.ticker.input.reset(true, true);
		StateManager.popState();
	}
}
