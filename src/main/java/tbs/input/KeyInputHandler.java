package tbs.input;

import jg.JgCanvas;

import tbs.input.touch.TouchManager;
import tbs.scene.Stage;

/**
 * KeyInputHandler - Handles keyboard and touch input for the game.
 * Wraps the canvas key input system and manages touch input.
 */
public class KeyInputHandler {
	public TouchManager touchManager;
	public JgCanvas canvas;

	public KeyInputHandler(JgCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Initializes the touch manager for touch input handling.
	 */
	public void initTouchManager() {
		// Until this is called touchManager is null. update then skips touch, but ScrollBehavior
		// reads it without a check.
		this.touchManager = new TouchManager();
	}

	/**
	 * Checks if a key was just typed.
	 * 
	 * @param keyCode The key code to check
	 * @return true if key was typed
	 */
	public boolean keyIsTyped(byte keyCode) {
		return this.canvas.keyIsTyped(keyCode);
	}

	/**
	 * Checks if a key is currently pressed.
	 * 
	 * @param keyCode The key code to check
	 * @return true if key is pressed
	 */
	public boolean keyIsPressed(byte keyCode) {
		return this.canvas.keyIsPressed(keyCode);
	}

	/**
	 * Checks if a key was just released.
	 * 
	 * @param keyCode The key code to check
	 * @return true if key was released
	 */
	public boolean keyIsReleased(byte keyCode) {
		return this.canvas.keyIsReleased(keyCode);
	}

	/**
	 * Checks if any of the specified keys were just typed.
	 * 
	 * @param keyCodes Array of key codes to check
	 * @return true if any key was typed
	 */
	public boolean keyIsTyped(byte[] keyCodes) {
		int count = keyCodes.length;
		boolean result = false;

		// Stops at the first match. An empty array yields false.
		for (int i = 0; !result && i < count; ++i) {
			result |= this.canvas.keyIsTyped(keyCodes[i]);
		}

		return result;
	}
	
	/**
	 * Checks if any of the specified keys are currently pressed.
	 * 
	 * @param keyCodes Array of key codes to check
	 * @return true if any key is pressed
	 */
	public boolean keyIsPressed(byte[] keyCodes) {
		int count = keyCodes.length;
		boolean result = false;

		for (int i = 0; !result && i < count; ++i) {
			result |= this.canvas.keyIsPressed(keyCodes[i]);
		}

		return result;
	}

	/**
	 * Updates the input handler state: key states and touch input.
	 * 
	 * @param deltaTime Delta time
	 * @param stage The stage
	 */
	public void update(int deltaTime, Stage stage) {
		// Key states refresh every frame, whatever the scene.
		this.canvas.keyUpdateStates();
		// Scene2D, whose touch the older version did not poll, is not in this version.
		if (this.touchManager != null) {
			this.touchManager.update();
		}
	}
}
