package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import tbs.scene.math.TMath;

/**
 * Base for fading overlays. It tracks time in the current state and derives alphaLevel (0..255)
 * from it; subclasses draw using that alpha.
 */
public abstract class Marquis {
	public int x;

	public int y;

	public int fadeInDuration;

	public int fadeDuration;

	public int elapsedTime;

	/**
	 * The state of the marquis: 0 active, 1 fading in, 2 fading out, 3
	 * disappeared.
	 */
	public int state;

	public int alphaLevel;

	/**
	 * If enabled, causes the Marquis to fade in and out indefinitely;
	 * otherwise a fade in ends in the active state and a fade out ends in
	 * the disappeared state.
	 */
	private boolean pingPongEnabled;

	public Marquis(final int fadeInDuration, final int fadeDuration) {
		this.fadeInDuration = fadeInDuration;
		this.fadeDuration = fadeDuration;
	}

	public abstract Marquis createCopy();

	/**
	 * Initializes the Marquis
	 *
	 * @param state
	 *            Initial state
	 */
	public void init(final int state) {
		this.state = -1;

		setState(state);
	}

	public abstract void load();

	public abstract void paint(Graphics g, int offX, int offY);

	public void update(final int deltaTime) {
		switch (state) {
			case 0: // active
			case 3: // disappeared
				elapsedTime += deltaTime;
				break;

			case 1: // fading in
			case 2: // fading out
				elapsedTime += deltaTime;

				switch (state) {
					case 1:
						// Clamping lets elapsedTime hit the duration exactly so the equality check
						// fires. A zero duration ends the fade at once without dividing by zero.
						elapsedTime = Math.min(fadeInDuration, elapsedTime);

						if (fadeInDuration == elapsedTime) {
							setState(pingPongEnabled ? 2
									: 0);
						}
						else {
							// Linear rise: 500 of 1000 ms gives 127.
							setAlphaLevel(elapsedTime * 255 / fadeInDuration);
						}
						break;

					case 2:
						elapsedTime = Math.min(fadeDuration, elapsedTime);

						if (fadeDuration == elapsedTime) {
							setState(pingPongEnabled ? 1
									: 3);
						}
						else {
							// Linear fall: 250 of 1000 ms gives 191.
							setAlphaLevel((fadeDuration - elapsedTime) * 255
									/ fadeDuration);
						}
						break;
				}
				break;
		}
	}

	public abstract void unload();

	public void setPingPongEnabled(final boolean pingPongEnabled) {
		this.pingPongEnabled = pingPongEnabled;
	}

	public void setState(final int newState) {
		/* update elapsed time according to alpha value */
		switch (newState) {
			case 3: // disappeared
				elapsedTime = 0;
				setAlphaLevel(0);
				break;

			case 2: // fading out
				// Time is derived from the current alpha so a fade reversed midway carries on from
				// the same brightness: alpha 127, 1000 ms gives 502.
				elapsedTime = TMath.roundToNearestInt((255 - alphaLevel) / 255.0D
						* fadeDuration);
				break;

			case 1: // fading in
				// Alpha 127, 1000 ms gives 498.
				elapsedTime = TMath.roundToNearestInt(alphaLevel / 255.0D
						* fadeInDuration);
				break;

			case 0: // active
				elapsedTime = 0;
				setAlphaLevel(255);
				break;
		}

		state = newState;
	}

	/**
	 * Sets the alpha level.
	 */
	public final void setAlphaLevel(final int alphaValue) {
		alphaLevel = alphaValue;
	}

	/**
	 * @return time elapsed in current state
	 */
	public int getTimeElapsedInCurrentState() {
		return elapsedTime;
	}

	public void setLocation(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
}
