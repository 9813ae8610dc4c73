/*
 * Forwards platform events to a Canvas from inside its package. Each forwarder drops the event
 * when the canvas is null, and all but callSetSurfaceVisible also drop it once the canvas has
 * asked its main loop to exit.
 */
package javax.microedition.lcdui;

import com.evsazo.android.AndroidConfiguration;

public class CanvasAccessor {

	public static void callKeyPressed(Canvas canvas, int keyCode) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			canvas.keyPressed(keyCode);
		}
	}

	public static void callKeyReleased(Canvas canvas, int keyCode) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			canvas.keyReleased(keyCode);
		}
	}

	public static void callSizeChanged(Canvas canvas, int newWidth, int newHeight) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			canvas.surfaceSizeChanged(newWidth, newHeight);
		}
	}

	public static void callShowNotify(Canvas canvas) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			// Logs the call through the activity before forwarding it.
			AndroidConfiguration.getActivity().log("########## ########## canvas.showNotify()");
			canvas.showNotify();
		}
	}

	public static void callHideNotify(Canvas canvas) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			AndroidConfiguration.getActivity().log("########## ########## canvas.hideNotify()");
			canvas.hideNotify();
		}
	}

	/**
	 * Unlike the other forwarders, this ignores the exit request and writes the field directly.
	 */
	public static void callSetSurfaceVisible(Canvas canvas, boolean visible) {
		if (canvas != null){
			canvas.surfaceVisible = visible;
		}
	}

	public static void callUpdateCanvasSizeAtomically(Canvas canvas) {
		if (canvas != null && !canvas.isMainLoopExitRequested()){
			canvas.updateCanvasSizeAtomically();
		}
	}

}
