/*
 * Abstract two-button confirmation dialog. load builds a group from a dialog frame: the No and Yes
 * buttons go on the row given by the frame's type-1 collision box, and the wrapped message goes
 * inside its type-0 box. The group is then moved to (x, y). Button clicks, and key 8 acting as No,
 * call the abstract actions that subclasses implement.
 */
package dante.scenes;

import dante.DanteCanvas;
import dante.animation.WrapLabelSprite;
import dante.menu.button.LabeledButton;

import jg.io.ResourceCache;

import tbs.graphics.CollisionBox;
import tbs.graphics.Frame;
import tbs.graphics.RichFont;
import tbs.scene.Stage;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.paintable.PaintableSprite;

public abstract class YesNoDialog extends SceneDialog {
	/**
	 * Stored for subclasses; stays -1 unless the four-argument constructor sets it.
	 */
	int resultCode = -1;
	private LabeledButton noButton;
	private LabeledButton yesButton;
	/**
	 * These labels are read only in load, so changes must be made before the dialog loads.
	 */
	public String noLabel = "NO";
	public String yesLabel = "YES";
	private int x;
	private int y;
	private String message;

	public YesNoDialog(final String message, final int x, final int y) {
		this.message = message;
		this.x = x;
		this.y = y;
	}

	public YesNoDialog(final String message, final int x, final int y, final int resultCode) {
		this(message, x, y);
		this.resultCode = resultCode;
	}

	@Override
	public void update(final int delta) {
		// Key 8 counts as No and skips the normal update for that tick.
		if (Stage.getCanvas().keyIsTyped(8)) {
			performNoAction();
		} else {
			super.update(delta);
		}
	}

	@Override
	public void load() {
		super.load();
		final int oldCacheLevel = ResourceCache.getCacheLevel();
		ResourceCache.setCacheLevel(6);
		final Frame frame = DanteCanvas.getAnimSet(1162).getFrame(0);
		final PaintableSprite s = new PaintableSprite(frame);
		final Group group = new Group();
		group.add(s);
		final CollisionBox[] cb = { new CollisionBox() };
		frame.getCollisionBoxesByType(0, cb, 1);

		noButton = LabeledButton.getNormal(noLabel);
		noButton.setAnchor(Anchor.START, Anchor.START);
		noButton.setLocation(5, cb[0].y);
		noButton.onClick(new Runnable() {
			@Override
			public void run() {
				performNoAction();
			}
		});
		yesButton = LabeledButton.getNormal(yesLabel);
		yesButton.setAnchor(Anchor.END, Anchor.START);
		yesButton.setLocation(-5, cb[0].y);
		yesButton.onClick(new Runnable() {
			@Override
			public void run() {
				performYesAction();
			}
		});

		// The same one-element array is reused to get the type-0 box that bounds the message text.
		frame.getCollisionBoxesByType(0, cb, 0x00);
		final RichFont font = ResourceCache.getFont(DanteCanvas.primaryFontId);
		final WrapLabelSprite lbl =
			new WrapLabelSprite(
				font,
				message,
				cb[0].x,
				cb[0].y,
				cb[0].width,
				cb[0].height
		);
		lbl.setAnchor(Anchor.START, Anchor.START);
		group.add(lbl);
		group.add(noButton);
		group.add(yesButton);
		yesButton.visible.set(true);
		// Brings the Yes button to the top of the group's order.
		group.moveToTop(yesButton);
		group.setLocation(x, y);
		add(group);
		ResourceCache.setCacheLevel(oldCacheLevel);
	}

	protected abstract void performNoAction();

	protected abstract void performYesAction();

	@Override
	public void unload() {
		super.unload();
		// Clears cache level 6, which TitledScene also uses for its resources.
		ResourceCache.clearCacheLevel(6);
	}

}
