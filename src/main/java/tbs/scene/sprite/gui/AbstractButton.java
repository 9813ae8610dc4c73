/*
 * Turns pointer events into presses and clicks. The button registers itself as its own input
 * listener, and inputEvent records which pointer pressed it and whether a matching event touched
 * it. Each frame, update polls Input for that pointer to release, re-press or fire the click
 * listener.
 */
package tbs.scene.sprite.gui;

import jg.input.PointerEvent;

import tbs.scene.Input;
import tbs.scene.input.InputEventListener;
import tbs.scene.sprite.Sprite;

public abstract class AbstractButton extends Sprite implements InputEventListener {

	private Runnable onClickListener;

	private boolean pressed, buttonDown, touched;

	private byte pointerId = 0;

	boolean locked = false;

	protected AbstractButton() {
		addInputListener(this);
	}

	public void update(int delta) {
		super.update(delta);

		if (pressed && Input.isPointerReleased(pointerId)) {
			pressed = false;
			if (buttonDown) {
				buttonDown = false;
				doReleaseButton();
			}

			if (touched && enabled.get() && onClickListener != null) {
				onClickListener.run();
			}
		} else if (pressed && Input.isPointerDragged(pointerId)) {
			if (touched && enabled.get()) {
				if (!buttonDown) {
					doPressButton();
					buttonDown = true;
				}
			} else {
				if (buttonDown && !touched) {
					doReleaseButton();
					buttonDown = false;
				}
			}
		}

		// Cleared every frame, so touched only means an event reached this button since the
		// previous update; dragging off therefore releases the button, and dragging back presses
		// it again.
		touched = false;
	}

	public abstract void pressButton();

	public abstract void releaseButton();

	public void doPressButton() {
		if (!locked) {
			pressButton();
		}
	}

	public void doReleaseButton() {
		if (!locked) {
			releaseButton();
		}
	}

	public boolean contains(int pointerX, int pointerY) {
		return touched || super.contains(pointerX, pointerY);
	}

	public void inputEvent(PointerEvent pointerEvent) {
		if (pointerEvent.isPressed() && !pressed) {
			pressed = true;
			buttonDown = true;
			touched = true;

			pointerId = pointerEvent.pointerIdIndex;
			doPressButton();
		} else if ((pointerEvent.isDragged() || (pointerEvent.isReleased() && pressed)) && (!pressed || pointerEvent.pointerIdIndex == pointerId)) {
			touched = true;
		}
	}

	public void onClick(Runnable run) {
		this.onClickListener = run;
	}

	/**
	 * Calls the hook directly, bypassing the lock just set, to leave the button in a fixed look.
	 */
	public void lock(boolean simulateButtonDown) {
		locked = true;
		if (simulateButtonDown) {
			pressButton();
		} else {
			releaseButton();
		}
	}

}
