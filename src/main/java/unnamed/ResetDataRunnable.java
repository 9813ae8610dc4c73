/*
 * Reset button action: fades a dim panel, created on first use, from 0 to 100 over 250 units, and
 * adds a 250-unit timer that then pushes the confirmation.
 */
package unnamed;

class ResetDataRunnable implements Runnable {
	final OptionsScreen screen;

	ResetDataRunnable(OptionsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		Platform.playDefault();
		if (screen.scrollPanel == null) {
			screen.scrollPanel = new FilledRect(0);
		}
		screen.scrollPanel.alpha.animate(0, 100, 250);
		screen.addChild(screen.scrollPanel);
		screen.addChild(new ResetConfirmTimer(this, 250));
	}

}
