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
 * Script lines: {@code tap X Y}, {@code key CODE} (an Android key code), {@code wait MS},
 * {@code shot NAME}, {@code pause}, {@code resume}, {@code restart}; {@code #} starts a comment.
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
                idle(80);
                touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                idle(120);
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
                controller.pause().stop().destroy();
                start();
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

    private void touch(int action, int x, int y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        controller.get().getView().dispatchTouchEvent(event);
        event.recycle();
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
