/*
 * Turning music off calls the engine's pause(false). Turning it on first restarts the sound
 * platform when needed and then calls pause(true). The choice is saved either way.
 */
package unnamed;

class MusicToggleListener implements ChoiceListener {
	final OptionsScreen screen;

	MusicToggleListener(OptionsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onChoice(boolean state) {
		if (!state) {
			Platform.getEngine().pause(false);
		} else {
			screen.resetGameData();
			Platform.getEngine().pause(true);
			screen.resumePlatform();
		}
		GameData.setMusicOn(state);
		GameData.markDirty();
	}
}
