package com.evsazo.danteinferno;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.CanvasBuffer;

import dante.DanteCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.J2meTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program in its host here, Robolectric: creates DanteInfernoActivity through its life
 * cycle, lets the game's own thread run, passes the input script's taps and key presses to the
 * activity's surface view and saves what the screen shows as PNG files under target/screens.
 * The test suite does not run it (README: Start).
 * <p>
 * Script lines: {@code tap X Y}, {@code drag X1 Y1 X2 Y2}, {@code key CODE} (an Android key code),
 * {@code wait MS}, {@code shot NAME}, {@code pause}, {@code resume}, {@code restart}; {@code #} starts a
 * comment.
 * The script is the file named by -Dscript, or the lines of -Dinput separated by ';'.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Launcher
{
    private ActivityController<DanteInfernoActivity> controller;

    @Test
    public void run() throws Exception
    {
        List<String> lines = new ArrayList<String>();
        String script = System.getProperty("script");
        if (script != null)
        {
            lines.addAll(Files.readAllLines(Paths.get(script)));
        }
        String input = System.getProperty("input");
        if (input != null)
        {
            lines.addAll(Arrays.asList(input.split(";")));
        }
        start();
        boolean ended = false;
        for (String line : lines)
        {
            String[] w = line.trim().split("\\s+");
            if (w[0].length() == 0 || w[0].startsWith("#"))
            {
                continue;
            }
            System.out.println("launcher: " + line.trim());
            if (w[0].equals("tap"))
            {
                touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            }
            else if (w[0].equals("drag"))
            {
                int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]);
                int x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
                touch(MotionEvent.ACTION_DOWN, x1, y1);
                for (int i = 1; i <= 5; i++)
                {
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
                    idle(40);
                }
                touch(MotionEvent.ACTION_UP, x2, y2);
            }
            else if (w[0].equals("key"))
            {
                View view = controller.get().getView();
                int code = Integer.parseInt(w[1]);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                idle(80);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                idle(120);
            }
            else if (w[0].equals("wait"))
            {
                idle(Integer.parseInt(w[1]));
            }
            else if (w[0].equals("shot"))
            {
                shot(w[1]);
            }
            else if (w[0].equals("pause"))
            {
                controller.pause().stop();
            }
            else if (w[0].equals("resume"))
            {
                controller.restart().resume();
            }
            else if (w[0].equals("restart"))
            {
                // As on a device, the new start comes once the old game's loop has ended and finished its activity.
                DanteInfernoActivity old = controller.get();
                controller.pause().stop().destroy();
                for (int i = 0; i < 150 && !old.isFinishing(); i++)
                {
                    idle(20);
                }
                start();
                ended = false;
            }
            if (!ended && controller.get().isFinishing())
            {
                ended = true;
                System.out.println("launcher: the game has ended");
            }
        }
        if (!controller.get().isFinishing())
        {
            controller.pause().stop().destroy();
        }
    }

    /** The host's part of a start: the activity's life cycle, and the surface that a device creates. */
    private void start()
    {
        // Robolectric plays no sound: its media player only needs to know each track's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(DanteInfernoActivity.class).setup();
        AndroidBridgeView view = controller.get().getView();
        view.surfaceCreated(view.getHolder());
    }

    /** A press or release held until the game's loop has seen it, however slow its frames are. */
    private void touch(int action, int x, int y) throws InterruptedException
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        controller.get().getView().dispatchTouchEvent(event);
        event.recycle();
        if (action != MotionEvent.ACTION_MOVE)
        {
            boolean down = action == MotionEvent.ACTION_DOWN;
            for (int i = 0; i < 100 && DanteCanvas.input != null
                && DanteCanvas.input.touchManager.isScreenPressed() != down; i++)
            {
                idle(10);
            }
            idle(down ? 80 : 120);
        }
    }

    /** Runs the main looper while the game's thread goes on, for the given real time. */
    private static void idle(long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        while (System.currentTimeMillis() < end);
    }

    /**
     * Saves the frame that the canvas hands to the surface: the game's thread draws into it, so a
     * frame that stays the same for a few milliseconds is taken as a whole one.
     */
    private void shot(String name) throws Exception
    {
        // The canvas has no buffer until it draws its first frame.
        for (int i = 0; i < 500
            && (controller.get().getCanvas() == null || CanvasBuffer.of(controller.get().getCanvas()) == null); i++)
        {
            idle(20);
        }
        Bitmap buffer = CanvasBuffer.of(controller.get().getCanvas()).getBitmap();
        Bitmap frame = buffer.copy(Bitmap.Config.ARGB_8888, false);
        for (int i = 0; i < 50; i++)
        {
            Thread.sleep(5);
            Bitmap again = buffer.copy(Bitmap.Config.ARGB_8888, false);
            boolean whole = again.sameAs(frame);
            frame = again;
            if (whole)
            {
                break;
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
