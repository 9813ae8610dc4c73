package javax.microedition.lcdui;

/**
 * Lets tests outside this package read the offscreen buffer that a canvas flushes to the view.
 */
public class CanvasBuffer {
	public static Image of(Canvas canvas) {
		return canvas.buffer;
	}
}
