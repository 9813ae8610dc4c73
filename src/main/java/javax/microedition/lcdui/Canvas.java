package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.util.Log;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.microedition.lcdui.Displayable;

import jg.input.PointerBuffer;

/**
 * Size is two-phase. surfaceSizeChanged stores pending values, and getWidth and getHeight report
 * only committed ones. Drawing goes to an offscreen buffer of the committed size, which
 * flushGraphics hands to the bridge view.
 */
public abstract class Canvas extends Displayable
{

    private static boolean debugFlag = false;

    /**
     * Surface visibility, set through CanvasAccessor.callSetSurfaceVisible.
     */
    protected volatile boolean surfaceVisible;

    private int pendingHeight;

    private int pendingWidth;

    private int width;

    private int height;

    /**
     * Set when the main loop is asked to exit; CanvasAccessor then drops further events.
     */
    protected volatile boolean mainLoopExitRequested;

    Image buffer;
    boolean withAlpha;

    /**
     * Pointer events from the view, read by tbs.scene.Input each tick: the activity's buffer, which
     * its EventManager fills.
     */
    public final PointerBuffer pointerBuffer = AndroidConfiguration.getActivity() != null
            ? AndroidConfiguration.getActivity().pointerBuffer : new PointerBuffer();

    protected Canvas()
    {
        super();
        return;
    }

    protected Canvas(boolean withAlpha) {
        this();
        this.withAlpha = withAlpha;
        AndroidConfiguration.addDebugReference(this);
    }

    public boolean isMainLoopExitRequested()
    {
        return mainLoopExitRequested;
    }

    protected void keyPressed(int keyCode)
    {
        return;
    }

    protected void keyReleased(int keyCode)
    {
        return;
    }

    public void showNotify()
    {
        return;
    }

    public void hideNotify()
    {
        return;
    }

    void updateCanvasSizeAtomically()
    {
        width = pendingWidth;
        height = pendingHeight;
        return;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    /**
     * Visibility depends on pending size, so a resized but uncommitted canvas can already count as
     * shown.
     */
    @Override
    public boolean isShown()
    {
        return surfaceVisible && pendingWidth > 0 && pendingHeight > 0;
    }

    protected void pointerPressed(int x, int y)
    {
        return;
    }

    protected void pointerReleased(int x, int y)
    {
        return;
    }

    protected void pointerDragged(int x, int y)
    {
        return;
    }

    void surfaceSizeChanged(int width, int height)
    {

        if (pendingWidth != width || pendingHeight != height)
        {
            pendingWidth = width;
            pendingHeight = height;

            // The first size is committed immediately so the canvas never reports zero after
            // sizing. Later changes wait for updateCanvasSizeAtomically.
            if (this.width == 0 || this.height == 0)
            {
                updateCanvasSizeAtomically();

            }

        }
        return;
    }

    public void setFullScreenMode(boolean mode)
    {
        return;
    }

    public boolean hasPointerEvents()
    {
        return true;
    }

	/**
	 * Keeps a same-size buffer. Otherwise the old bitmap is recycled before a new one is
	 * allocated; zero size leaves no buffer.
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
			// ARGB_8888 for 32-bit surfaces, RGB_565 for all others (see AndroidBridgeView).
			Bitmap.Config config = AndroidConfiguration.getSurfaceFormatConfig();
			Log.i("GameCanvas", "creating image "+w+"x"+h+", format:"+config);
			buffer = Image.createBlankImage(w, h, config);
		}
	}
	
	/**
	 * Returns null until the canvas has a positive size.
	 */
	protected Graphics getGraphics() {
		if (buffer == null || buffer.getHeight()!= getHeight() || buffer.getWidth() != getWidth()) {
			updateBuffer();
		}
		Graphics g = (buffer==null) ?  null : buffer.getGraphics();
		if (g == null) {
			updateCanvasSizeAtomically();
		}
		return g;
	}

	public void flushGraphics() {
		if (buffer != null) {
			AndroidBridgeView view = AndroidConfiguration.getActivity().getView();
			if (view!=null) {
				view.drawFrame(buffer);
				updateCanvasSizeAtomically();
			}
		}
	}
}
