/*
 * Saves the quality choice and, when a Stage is on the state stack, calls updateCamera on its
 * engine so the change takes effect.
 */
package unnamed;

class QualityToggleListener implements ChoiceListener {
	final OptionsScreen screen;

	QualityToggleListener(OptionsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onChoice(boolean state) {
		Platform.playDefault();
		GameData.setHighQuality(state);
		GameData.markDirty();
		Stage game = screen.findGameScreen();
		if (game != null) {
			game.engine.updateCamera();
		}
	}
}
