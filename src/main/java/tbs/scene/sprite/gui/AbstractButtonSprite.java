/*
 * Nine-patch group that acts as a pressable button. A press event marks it pressed, a release
 * while pressed goes to clickButton, and update cancels the press once the pressing pointer leaves
 * the sprite. Its enabled and alpha properties drive the alpha of its children, dimming them to
 * alphaDisabled when disabled.
 */
package tbs.scene.sprite.gui;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerEvent;

import tbs.scene.Input;
import tbs.scene.animatable.property.Property;
import tbs.scene.input.InputEventListener;
import tbs.scene.sprite.NinePatchGroup;

public class AbstractButtonSprite extends NinePatchGroup implements InputEventListener {

	public int alphaEnabled = 255;

	public int alphaDisabled = 112;

	public int mode;

	private byte pressPointerId;

	private boolean pressed;

	public AbstractButtonSprite() {
		// Ensures the shared look-and-feel instance exists.
		LookAndFeelFactory.get();
		mode = 0;
		LookAndFeelFactory.get();

		addInputListener(this);
	}

	public void update(int delta) {
		super.update(delta);

		/**
		 * Reset button press if pointer moves out of button range.
		 */
		if (pressed && !Input.isInside(pressPointerId, this)) {
			setPressed(false);
		}
	}

	protected void drawSprite(Graphics graphics, int offsetX, int offsetY) {
		super.drawSprite(graphics, offsetX, offsetY);

		if (pressed) {
			drawPressedSprite(graphics, offsetX, offsetY);
		}
	}

	protected void drawPressedSprite(Graphics graphics, int offsetX, int offsetY) {
		if (this == null) {
			super.drawChildren(graphics, offsetX, offsetY);
		}
	}

	public void inputEvent(PointerEvent pointerEvent) {
		if (pointerEvent.isPressed()) {
			setPressed(true);
			// Recorded after setPressed, so pressedStateChanged still sees the previous pointer
			// id.
			pressPointerId = pointerEvent.pointerIdIndex;
		} else if (pressed && pointerEvent.isReleased()) {
			clickButton(pointerEvent);
		}
	}

	/**
	 * The default click only clears the press; subclasses override it to act on the click.
	 */
	public void clickButton(PointerEvent pointerEvent) {
		setPressed(false);
	}

	public boolean isPressed() {
		return pressed;
	}

	void setPressed(boolean pressed) {
		// Only a real change reaches pressedStateChanged, so repeated press events do not trigger
		// it again.
		boolean setState = isPressed() != pressed;

		if (setState) {
			this.pressed = pressed;
			pressedStateChanged(pressed);
		}
	}

	public void pressedStateChanged(boolean pressed) {
	}

	public void propertyChange(Property property) {
		super.propertyChange(property);

		// Toggling enabled switches children between alphaEnabled (255) and alphaDisabled (112 by
		// default), while an explicit alpha change is copied to the children as is.
		if (property == enabled) {
			updateAlpha();
		} else if (property == alpha) {
			setChildrenAlpha(alpha.get());
		}
	}

	protected void updateAlpha() {
		setChildrenAlpha(enabled.get() ? alphaEnabled : alphaDisabled);
	}

	protected void updateNinePatch() {
	}

	public String toString() {
		StringBuffer b = new StringBuffer(super.toString());

		if (pressed) {
			b.append(" pressed:true,");
		}
		if (alphaDisabled != 255) {
			b.append(" alphaValueDisabled:");
			b.append(alphaDisabled);
			b.append(',');
		}
		if (alphaEnabled != 255) {
			b.append(" alphaValueEnabled:");
			b.append(alphaEnabled);
			b.append(',');
		}

		return b.toString();
	}

}
