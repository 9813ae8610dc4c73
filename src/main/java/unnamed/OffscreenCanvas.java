/*
 * Keeps an offscreen GameImage the size of the widget and shows it on the Android bridge view.
 * getGraphics rebuilds the buffer when the widget size has changed and returns its graphics, and
 * flushToView hands the buffer to drawFrame. Both call WidgetNotifier.commitSize: getGraphics when
 * no buffer could be made, flushToView after drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.evsazo.android.AndroidBridgeView;

public class OffscreenCanvas extends Widget {
	private GameImage buffer;
	boolean withAlpha;
	
	protected OffscreenCanvas(boolean withAlpha) {
		this.withAlpha = withAlpha;
		PersistenceStore.keepAlive(this);
	}
	
	/**
	 * A buffer of the same size is kept; otherwise the old bitmap is recycled before a new one is
	 * allocated. A zero or negative size leaves no buffer. Slots 1-3 get ARGB_8888 and all others
	 * RGB_565.
	 */
	private void updateBuffer() {
		int w = getWidth();
		int h = getHeight();
		if (buffer != null) {
			if (buffer.getWidth() == w && buffer.getHeight() == h)
				return;
			buffer.getBitmap().recycle();
			buffer = null;
			System.gc();
			System.runFinalization();
		}
		if (w>0 && h>0) {
			Bitmap.Config config = Bitmap.Config.RGB_565; 
			int slot=PersistenceStore.getSlot();
			switch (slot) {
				case 1:case 2:case 3:
					config = Bitmap.Config.ARGB_8888;
					break;
			}
			Log.i("GameCanvas", "creating image "+w+"x"+h+", format:"+config);
			buffer = GameImage.createBlankImage(w, h, config);
		}
	}
	
	protected CanvasGraphics getGraphics() {
		if (buffer == null || buffer.getHeight()!= getHeight() || buffer.getWidth() != getWidth()) {
			updateBuffer();
		}
		CanvasGraphics g = (buffer==null) ?  null : buffer.getGraphics();
		if (g == null) {
			WidgetNotifier.commitSize(this);
		}
		return g;
	}

	public void flushToView() {
		if (buffer != null) {
			AndroidBridgeView view = PersistenceStore.getActivity().getBridgeView();
			if (view!=null) {
				view.drawFrame(buffer);
				WidgetNotifier.commitSize(this);
			}
		}
	}
	
}
