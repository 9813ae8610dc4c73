/*
 * Confirms a reset from the options screen: yes wipes saved progress and replaces the state with a
 * StartupScene; no pops the dialog.
 */
package unnamed;

class ResetConfirmButton extends ConfirmScreen {
	final ResetConfirmTimer parent;

	ResetConfirmButton(ResetConfirmTimer parent, String prompt, int x, int y,
			int i) {
		super(prompt, x, y, i);
		this.parent = parent;
	}

	@Override
	protected void onYes() {
		Platform.playDefault();
		GameData.resetProgress();
		StateManager.replaceState(new StartupScene());
	}

	@Override
	protected void onNo() {
		Platform.playDefault();
		StateManager.popState();
	}
}
