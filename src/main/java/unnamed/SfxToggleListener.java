/*
 * Effects are enabled before the click plays so that the click is heard; turning them off plays
 * nothing. The choice is saved.
 */
package unnamed;

class SfxToggleListener implements ChoiceListener {
	final OptionsScreen screen;

	SfxToggleListener(OptionsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onChoice(boolean state) {
		if (state) {
			Platform.getEngine().setSfxEnabled(true);
			Platform.playDefault();
		} else {
			Platform.getEngine().setSfxEnabled(false);
		}
		GameData.setSfxOn(state);
		GameData.markDirty();
	}
}
