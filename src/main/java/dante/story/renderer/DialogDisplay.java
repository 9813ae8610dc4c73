/*
 * Drives the story screen between levels as a small state machine. setDialog finds the dialog,
 * lays out every message as paged rich text and starts the first one. On each tick, tickLogic
 * advances the opening and closing animations, and in the text state it passes touches and elapsed
 * time to the renderer. paint draws the background, a darkened text box, the character and the
 * current page. setMessage moves between messages and, past the last one, starts the final
 * closing. tickLogic returns true only on the tick when that closing finishes and the actor
 * resources are freed.
 */
package dante.story.renderer;

import dante.Audio;
import dante.scenes.GameScene;
import dante.scenes.YesNoDialog;
import dante.story.model.ActorMessageModel;
import dante.story.model.DialogModel;
import dante.story.model.StoryModel;
import dante.story.resources.ActorResource;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;

import tbs.graphics.AnimPlayer;
import tbs.graphics.RichFont;
import tbs.gui.marquis.MarquisText;
import tbs.scene.Stage;

/**
 * Displays the dialog story (text and base graphics) between two levels
 */
public class DialogDisplay {

	/**
	 * For each message the cycle is OPENING (entry animations), then TEXT (pages typed and
	 * turned), then CLOSING, which leads either into the next actor's OPENING or back to
	 * NOT_DISPLAYED.
	 */
	private static final int STATE_NOT_DISPLAYED = 0;
	private static final int STATE_TEXT = 1;
	private static final int STATE_OPENING = 2;
	private static final int STATE_CLOSING = 3;

	private JgCanvas canvas;
	private StoryModel story;

	private int messageIndex;
	DialogModel dialog;

	private int state;
	private ActorResource nextResource;
	private ActorResource currentResource;

	private AnimPlayer character;
	private AnimPlayer background;
	private boolean hasBackgroundTransition;

	private int headingX;
	private int headingY;
	private int bodyX;
	private int bodyY;

	private DialogRenderer renderer;
	private RichFont[] fonts;
	private String speakerName;
	/**
	 * Set by endDialog so that isAnimationDone treats every pending animation as finished.
	 * setDialog clears it.
	 */
	private boolean skipAll;
	private MarquisText continueHint;
	/**
	 * On a small screen this is how many pixels narrower than 480 the stage is. Text width shrinks
	 * by it, and paint shifts the art left for the hero and right for others.
	 */
	private int shift = 0; //shift for Story elements
	
	
	public DialogDisplay(JgCanvas canvas, StoryModel story) {
		this.canvas = canvas;
		this.story = story;
	}

	/**
	 * If no dialog matches the level and trigger, nothing beyond clearing skipAll is set up.
	 */
	public void setDialog(int level, boolean triggeredWhenLevelCompleted) {
		skipAll = false;
		if (story != null) {
			
			dialog = story.getDialogModel(level, triggeredWhenLevelCompleted);
			if (dialog != null) {
				continueHint = new MarquisText(-1, Graphics.BASELINE | Graphics.HCENTER, 800, 800);
				continueHint.setText("TOUCH TO CONTINUE");
				continueHint.setPingPongEnabled(true);
				continueHint.setState(1);
					
				DialogParser parser = new DialogParser();
				StringBuffer buff = new StringBuffer();

				final int length = dialog.messages.length;
				for (int i = 0; i < length; i++) {
					ActorMessageModel message = dialog.messages[i];
					ActorResource actor = ActorResource.get(message.actor, canvas);
					// The fonts come from the first message's actor and are reused for every
					// message, so all actors' text is laid out with the same heading and body
					// fonts.
					if (fonts == null) {
						RichFont headingFont = actor.getTextHeadingFont();
						fonts = new RichFont[] { headingFont, actor.getTextBodyFont() };
						continueHint.font = actor.getTextHeadingFont();
					}
					actor.getBackground();
					RichFont font = fonts[1];
					int[] box = actor.getTextBodyArea();
					int width = box[2];
					int heightProvided = box[3];
					// The layout height adds the body font's baseline position to the area height.
					// For example, a 100-pixel area with a 12-pixel baseline gives 112. setMessage
					// raises bodyY by the same amount.
					int height = heightProvided + font.getBaselinePosition();
					if (Stage.get().smallScreen) {
						// For example, a 360-pixel-wide stage gives a shift of 120, so the text
						// width shrinks by 120.
						shift = 480 - Stage.getWidth();
						width -= shift;
					}

					parser.width = width;
					parser.height = height;
					parser.fonts = fonts;
					parser.typematicMillis = 20;
					parser.fontId = 1;

					String[] texts = message.texts;
					int textCount = texts.length;

					// All texts of one message go into a single xml document. appendDialogPages
					// puts a page break before each text after the first, so every text starts a
					// new page.
					buff.setLength(0);
					buff.append("<xml>");
					for (int j = 0; j < textCount; j++) {
						parser.appendDialogPages(buff, texts[j], j);
					}
					buff.append("</xml>");
					message.richText = buff.toString();
					message.richTextData = parser.getRichTextControlData(
							message.richText, width, height, fonts, null);
				}
				renderer = new DialogRenderer();
				// Starting at -1 keeps setMessage(0) from clearing another message's layout.
				// Resetting the key states afterwards drops any touch registered earlier.
				messageIndex = -1;
				setMessage(0);
				Stage.getCanvas().keyResetStates();
			}
		}
	}

	/**
	 * Jumping past the last message starts the final closing, and with skipAll set the next
	 * tickLogic completes it at once. Nothing happens when no dialog is active.
	 */
	public void endDialog() {
		//performs actions until display is uninitialized
		skipAll = true;
		if (dialog != null) {
			setMessage(dialog.messages.length);
		}
	}

	/**
	 * Frees the layout of the message being left, then either ends the dialog or prepares the
	 * message at index. Leaving the text of one message closes the current actor, and tickLogic
	 * opens the next one. The background transitions only when the hero flag changes: Virgil to
	 * Cerberus keeps it, while Dante to Virgil swaps it. From any other state the next actor opens
	 * directly.
	 */
	private void setMessage(int index) {
		if (messageIndex >= 0) {
			ActorMessageModel message = dialog.messages[messageIndex];
			message.richText = null;
			message.richTextData = null;
		}
		if (index >= dialog.messages.length) {
			nextResource = null;
			messageIndex = -1;
			dialog = null;
			renderer = null;
			fonts = null;
			// The closing runs only if something is on screen, and currentResource is used for its
			// animations.
			if (state != STATE_NOT_DISPLAYED) {
				state = STATE_CLOSING;
				hasBackgroundTransition = true;
				background = currentResource.getClosingBackground();
				character = currentResource.getClosingCharacter();
			}
			
		} else {
			messageIndex = index;
			ActorMessageModel message = dialog.messages[index];
			nextResource = ActorResource.get(message.actor, canvas);
			if (state == STATE_TEXT) {
				state = STATE_CLOSING;
				hasBackgroundTransition = currentResource.getActor().hero != nextResource
						.getActor().hero;
				if (hasBackgroundTransition) {
					background = currentResource.getClosingBackground();
				}
				character = currentResource.getClosingCharacter();
			} else {
				state = STATE_OPENING;
				hasBackgroundTransition = true;
				background = nextResource.getOpeningBackground();
				character = nextResource.getOpeningCharacter();
			}
			int[] headingArea = nextResource.getTextHeadingArea();
			headingX = headingArea[0];
			headingY = headingArea[1];
			speakerName = nextResource.getActor().name;
			int[] bodyArea = nextResource.getTextBodyArea();
			bodyX = bodyArea[0];
			bodyY = bodyArea[1] - fonts[1].getBaselinePosition();
			renderer.setText(message.richText, message.richTextData, fonts,
					null);

			renderer.reset();
			// When closing, currentResource still holds the departing actor, and tickLogic swaps
			// in nextResource once the closing animation ends.
			if (state == STATE_OPENING) {
				currentResource = nextResource;
				nextResource = null;
			}
		}
	}

	public boolean isDisplayed() {
		return state != STATE_NOT_DISPLAYED;
	}

	/**
	 * YES ends the whole story. NO resets the canvas's elapsed-time count before closing the
	 * prompt.
	 */
	private void askIfUserWantsToSkipAllDialogs() {
		Stage.pushScene(new YesNoDialog("DO YOU WANT TO SKIP THE STORY", Stage
				.getWidth() >> 1, 48) {
			protected void performYesAction() {
				endDialog();
				Audio.playFXButtonClicked();
				Stage.popScene();
			}

			protected void performNoAction() {
				Audio.playFXButtonClicked();
				JgCanvas.instance.frameTimingResetElapsedMillisSinceLastTick();
				Stage.popScene();
			}
		});
	}

	public boolean tickLogic() {
		boolean shouldReturn = false;
		if (isDisplayed()) {
			int elapsed = canvas.frameTimingGetElapsedMillisSinceLastTick();
			background.update(elapsed);
			character.update(elapsed);
			switch (state) {
			case STATE_CLOSING:
				if (isAnimationDone()) {
					currentResource = nextResource;
					nextResource = null;
					if (currentResource == null) {
						background = null;
						character = null;
						state = STATE_NOT_DISPLAYED;
						ActorResource.freeAll();
						shouldReturn = true;
					} else {
						if (hasBackgroundTransition) {
							background = currentResource.getOpeningBackground();
						}
						character = currentResource.getOpeningCharacter();
						state = STATE_OPENING;
					}
				}
				break;
			case STATE_OPENING:
				if (isAnimationDone()) {
					background = currentResource.getBackground();
					character = currentResource.getCharacter();
					state = STATE_TEXT;
				}
				break;
			case STATE_TEXT:
				// Key states are reset on every text tick so that one touch acts only once. A
				// touch mid-page shows the rest of the page at once and asks whether to skip the
				// story. A touch at the page end turns the page, and turning past the last page
				// marks the dialog complete, which moves on to the next message below.
				boolean touched = canvas.keyIsAnyTyped();
				Stage.getCanvas().keyResetStates();
				if (touched) {
					if (!renderer.isCurrentPageEndReached()) {
						renderer.setCurrentMillisElapsed(Integer.MAX_VALUE);
						askIfUserWantsToSkipAllDialogs();
					} else {
						renderer.incrementPage();
					}
				} else {
					elapsed = canvas.frameTimingGetElapsedMillisSinceLastTick();
					renderer.incrementMillisElapsed(elapsed);
				}
				if (renderer.isDialogComplete()) {
					setMessage(messageIndex + 1);
				}
				break;
			}
		}
		return shouldReturn;
	}

	/**
	 * The check passes once the character has no loops left and, when the background transitions,
	 * the background has none either. skipAll overrides both.
	 */
	private boolean isAnimationDone() {
		return skipAll||(character.getLoopsRemaining() == 0 && (!hasBackgroundTransition || background
				.getLoopsRemaining() == 0));
	}

	public void paint(Graphics g) {
		if (isDisplayed()) {
			boolean hero = currentResource.getActor().hero;
			
			int xShift = (hero ? -1 : 1) * shift;
			
			background.paint(g, xShift, 0 , 0);
			int[] box = currentResource.getDialogBoxArea();
			// The box is offset by the background's x and the side shift, and for non-hero actors
			// it is moved a further canvas width left.
			box[0] += background.getX() + xShift;
			if (!hero) {
				box[0] -= canvas.canvasGetWidth();
			}

			darkenArea(g, box);
			character.paint(g);
			if (state == STATE_TEXT && fonts != null) {
				if(speakerName != null){

				int offset = hero ? 0 : xShift;
				fonts[0].drawText(g, speakerName, headingX + offset,
						headingY, Graphics.BASELINE | Graphics.LEFT);
				renderer.paint(g, bodyX + offset, bodyY);
				// The continue hint appears only when GameScene is the top scene, so it is hidden
				// while the skip prompt is pushed.
				if(renderer.isCurrentPageEndReached() && Stage.getScene().getClass() == GameScene.class) {
					continueHint.update(canvas.frameTimingGetElapsedMillisSinceLastTick());
					continueHint.paint(g, Stage.getWidth()>>1, Stage.getHeight() - 4);
				}
				}
			}
		}

	}

	/**
	 * Darkens the area for text.
	 */
	private void darkenArea(Graphics g, int[] box) {
		int darkness = 204;
		canvas.graphicsFillAlphaRect(g, box[0], box[1],
				box[2], box[3], darkness);
	}

}
