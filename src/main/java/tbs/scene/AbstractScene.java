package tbs.scene;

import jg.input.PointerKeyManager;

import tbs.scene.animatable.property.PropertyListener;

/**
 * Base class of Scenes.
 * 
 * Note about Scene life-cycle: <br>
 * A scene is loaded ({@link #load()}), then shown ({@link #showScene()}), then hidden ({@link #hideScene()})
 * and finally unloaded ({@link #unload()}). Showing an unloaded scene or unloading a visible scene throws
 * an exception.
 */

public abstract class AbstractScene
{
    /**
     * Shared by all scenes, so ids are unique per process and start at 1; the first scene
     * constructed gets id 1.
     */
    private static int instanceCount;

    /**
     * Saved in load() and handed back to the stage size properties in unload().
     */
    private PropertyListener /*restore listeners of size properties*/ widthListeners, heightListeners, halfWidthListeners, halfHeightListeners;
    private PointerKeyManager pointerKeyManager;

    private boolean visible;
    private boolean loaded;

    private final int id;

    protected AbstractScene() {
        pointerKeyManager = new PointerKeyManager();
        id = ++instanceCount;
        Stage.get().debugScene(this, "NEW");
    }

    public PointerKeyManager getPointerKeyManager() { return pointerKeyManager; }
    public final boolean isLoaded() { return loaded; }
    private void setLoaded(boolean b) {
        loaded = b;
        Stage.get().debugScene(this, loaded ? "LOAD" : "UNLOAD");

        if(visible && !loaded)
            throw new RuntimeException("Forbidden to unload a visible scene"); // note: this scope is a forbidden state in API
    }
    public final boolean isVisible() { return visible; }
    private void setVisible(boolean b) {
        visible = b;
        Stage.get().debugScene(this, visible ? "SHOW" : "HIDE");

        if(visible && !loaded)
            throw new RuntimeException("Forbidden to show an unloaded scene"); // note: this scope is a forbidden state in API
    }

    /**
     * Resets the key states of the canvas and the pointer key states of this scene.
     * Use after gained focus (e.g. a dialog closed and the original scene is continuing) to avoid getting into invalid states.
     */
    public void clearKeyStates()
    {
        Stage.getCanvas().keyResetStates();
        pointerKeyManager.resetStates();
    }

    public void showScene() {
        // Key states are cleared on both show and hide, so a key held across the switch does not
        // carry into the next scene.
        clearKeyStates();
        setVisible(true);
    }
    public void hideScene() {
        clearKeyStates();
        setVisible(false);
    }

    public void load() {
        // Sets the flag first, then saves the listener sets of the four stage size properties as
        // they stand before this scene adds its own.
        setLoaded(true);
        Stage stage = Stage.get();
        widthListeners = stage.width.saveListeners();
        heightListeners = stage.height.saveListeners();
        halfWidthListeners = stage.halfWidth.saveListeners();
        halfHeightListeners = stage.halfHeight.saveListeners();
    }
    public void unload() {
        // Throws if the scene is still visible, so callers must hide it before unloading.
        setLoaded(false);
        Stage stage = Stage.get();
        stage.width.restoreListeners(widthListeners);
        stage.height.restoreListeners(heightListeners);
        stage.halfWidth.restoreListeners(halfWidthListeners);
        stage.halfHeight.restoreListeners(halfHeightListeners);
    }

    /**
     * Stage calls these right after each life-cycle call, so an override that skips the super call
     * fails at once.
     */
    public final void checkShown() {
        if(!visible)
            throw new RuntimeException("visible must be true after calling showScene()");
    }
    public final void checkHidden() {
        if(visible)
            throw new RuntimeException("visible must be false after calling hideScene()");
    }
    public final void checkLoaded() {
        if(!loaded)
            throw new RuntimeException("loaded must be true after calling load()");
    }
    public final void checkUnloaded() {
        if(loaded)
            throw new RuntimeException("loaded must be false after calling unload()");
    }
    /** Called in case the user interrupted us and went away from the application, due to e.g. incoming message or phone call. */
    public final void audioInterrupt() {
        Stage.getAudioManager().stopMusic();
    }
    /** Called on audio resume. Audio was interrupted before. */
    public final void audioResume() {
        Stage.getAudioManager().resumeLastPlayedMusic();
    }
    /** Called on canvas size change (aka MIDP sizeChanged()) */
    public void canvasSizeChanged() {
        // Refreshes the stage width, height and half sizes from the canvas.
        Stage.get().updateSizes();
    }
}
