package dante;

import com.evsazo.android.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

public class DanteMIDlet extends MIDlet
{
    private DanteCanvas canvas;

    @Override
    public void startApp()
    {
        // The first start builds the canvas and makes it current; later starts only show it
        // again.
        if(canvas == null)
        {
            canvas = new DanteCanvas(this);
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Hiding reaches the canvas through its hideNotify.
     */
    @Override
    public void pauseApp()
    {
    }

    /**
     * The canvas ends its loop on system event 3, which also finishes the activity.
     */
    @Override
    public void destroyApp(final boolean unconditional)
    {
        canvas.postSystemEvent(3);
    }
}
