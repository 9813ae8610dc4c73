package com.evsazo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evsazo.android.microedition.lcdui.LcduiActivity;
import com.evsazo.android.microedition.lcdui.texteditor.TextBox;
import com.evsazo.danteinferno.R;

import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import jg.debug.ErrorReporter;
import jg.input.PointerBuffer;
import jg.platform.impl.HeyzapAndroid;
import jg.platform.android.AndroidScreen;

/**
 * Hosts the game's MIDlet: builds the bridge view inside layout main, passes input to the canvas
 * through the EventManager, and turns pause and resume into hide and show of the canvas.
 */
public class AndroidBridgeActivity extends Activity {

    /**
     * Shared by the EventManager, which writes touches into it, and the canvas, which reads them.
     */
    public final PointerBuffer pointerBuffer = new PointerBuffer();

    private final Properties properties = new Properties();

    private EventManager eventManager;

    private ScreenSizeManager screenSizeManager;

    private GLViewRenderer glViewRenderer;

    private AndroidBridgeView view;

    private volatile Canvas canvas;

    private MIDlet midlet;

    private boolean idleTimerEnabled = true;

    /** Ads start visible, as PlatformFacadeAndroid assumes. */
    private boolean adVisible = true;

    public static void syncLog(String tag, String message) {
        Log.i(tag, message);
    }

    public void log(String message) {
        syncLog("AndroidBridgeActivity", message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidConfiguration.setActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AndroidScreen.setDpi(metrics.densityDpi);
        AndroidScreen.setSmallSize(Math.min(metrics.widthPixels, metrics.heightPixels));
        AndroidScreen.setLargeSize(Math.max(metrics.widthPixels, metrics.heightPixels));
        AndroidScreen.setLowPixelDensity(metrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM);
        AndroidScreen.adjustScreenSize();

        ErrorReporter.getInstance().init(this);
        new HeyzapAndroid().onCreate(this);

        eventManager = new EventManager(this, pointerBuffer);
        screenSizeManager = new ScreenSizeManager(true, metrics, eventManager);
        glViewRenderer = new GLViewRenderer(this, screenSizeManager);

        view = new AndroidBridgeView(this);
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.main, null);
        layout.addView(view);
        setContentView(layout);
        view.requestFocus();

        midlet = createMIDlet();
    }

    protected MIDlet createMIDlet() {
        return new dante.DanteMIDlet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        midlet.startApp();
        view.setVisible(true, "onResume");
    }

    @Override
    protected void onPause() {
        log("onPause");
        view.setVisible(false, "onPause");
        midlet.pauseApp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        log("onDestroy");
        midlet.destroyApp(true);
        ErrorReporter.getInstance().restore();
        super.onDestroy();
    }

    public AndroidBridgeView getView() {
        return view;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Called by Display.setCurrent: the canvas made current gets the surface's size and
     * visibility.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            view.processSizeChanged(view.getWidth(), view.getHeight(), "setCurrent");
        }
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public ScreenSizeManager getScreenSizeManager() {
        return screenSizeManager;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Logs calls made off the UI thread.
     */
    public void checkSystemThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            log("not on the system thread: " + Thread.currentThread().getName());
        }
    }

    public boolean requestIdleTimerEnabled(final boolean enabled) {
        idleTimerEnabled = enabled;
        runOnUiThread(new Runnable() {
            public void run() {
                // The screen stays on while the idle timer is disabled.
                view.setKeepScreenOn(!enabled);
            }
        });
        return true;
    }

    public String requestUniqueId() {
        return AndroidUID.getUniqueId();
    }

    /**
     * No ad SDK is in the program: the request is only recorded and logged.
     */
    public void requestToUpdateAdVisibility(boolean visible) {
        adVisible = visible;
        log("ad visibility requested: " + visible);
    }

    public boolean isAdVisibilityRequested() {
        return adVisible;
    }

    /**
     * Opens LcduiActivity with the text box; the request code is the text box's pending flag,
     * which Display later passes to requestToFinishActivity.
     */
    public void requestToStartActivity(TextBox textBox) {
        LcduiActivity.displayable = textBox;
        Intent intent = new Intent(this, LcduiActivity.class);
        intent.putExtra("activityRequestCode", textBox.pendingFlag);
        startActivityForResult(intent, textBox.pendingFlag);
    }

    public void requestToFinishActivity(int requestCode) {
        finishActivity(requestCode);
    }

}
