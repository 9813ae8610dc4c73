/*
 * Acts only when the pick differs from the selector's current state: it saves the control mode
 * and, when peekState returns a GameMenuScreen, passes the mode to that menu's hud through
 * setDifficulty.
 */
package unnamed;

class ControlsListener implements SelectionListener {
	final OptionsScreen screen;

	ControlsListener(OptionsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onSelected(int newState) {
		if (newState != screen.controlsSelector.state) {
			Platform.playDefault();
			GameData.setControlMode(newState);
			GameState s = StateManager.peekState();
			if (s instanceof GameMenuScreen) {
				((GameMenuScreen) s).game.hud.setDifficulty(newState, false);
			}
			GameData.markDirty();
		}
	}
}
