package tbs.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.Oracle;
import jg.platform.AudioManager;
import jg.util.ArrayList;

import tbs.graphics.Gob;
import tbs.scene.animatable.property.Int;
import tbs.scene.sprite.camera.Camera;

/**
 * A stage contains a stack of {@link Scene} objects. At most one scene is visible.
 */
public class Stage
{
    public static boolean debugEnabled = false;

    public boolean smallScreen;

    private static boolean transitionActive;

    /**
     * Only one stage exists at a time; each constructor call replaces it, and every static
     * accessor goes through it.
     */
    private static Stage instance;

    private Scene currentScene;
    /** stores the stacked Scene objects. */
    private ArrayList sceneStack;

    /**
     * A requested scene change.
     * Types: 1 push, 2 pop, 3 swap, 4 replace, 5 pop to a scene class then push,
     * 6 pop to a scene class, 7 pop a given scene.
     */
    static class SceneChange
    {
        final int type;
        final Scene scene;
        final Class sceneClass;
        final int popCount;

        /** Factory constructor for management operations like push, swap, replace. */
        SceneChange(int type, Scene scene) {
            this(type, scene, null);
        }
        /** Factory constructor for pops.
         * @param popCount excluding the scene on the stack top. */
        SceneChange(int type, int popCount) {
            this(type, null, null, popCount);
        }
        /** Factory constructor for pop to, push to, etc. */
        SceneChange(int type, Scene scene, Class sceneClass) {
            this(type, scene, sceneClass, 0);
        }

        private SceneChange(int type, Scene scene, Class sceneClass, int popCount) {
            this.type = type;
            this.scene = scene;
            this.sceneClass = sceneClass;
            this.popCount = popCount;
        }
    }

    private ArrayList nextEvents;
    private ArrayList permanentJobs;

    /** Pending SceneChange requests. */
    private ArrayList pendingChanges;
    private final SceneCanvas canvas;
    public final Int width, height, halfWidth, halfHeight;

    public Stage(SceneCanvas canvas)
    {
        sceneStack = new ArrayList();
        nextEvents = new ArrayList();
        permanentJobs = new ArrayList();
        pendingChanges = new ArrayList();

        instance = this;
        this.canvas = canvas;
        width = new Int();
        height = new Int();
        halfWidth = new Int();
        halfHeight = new Int();

        // A new stage starts with no camera and with all pointers reset.
        Camera.set(null);
        Input.reset();

        Gob.setFastClipEnabled(false);
        Gob.setFastClip(0, 0, canvas.getWidth(), canvas.getHeight());
        updateSizes();
    }

    public void updateSizes() {
        int width = canvas.canvasGetWidth();
        int height = canvas.canvasGetHeight();

        this.width.set(width);
        this.height.set(height);
        // Halves round down; for example, a width of 481 gives 240.
        halfWidth.set(width >> 1);
        halfHeight.set(height >> 1);

        smallScreen = width < 480;
    }

    public static Stage get() {
        return instance;
    }

    public static SceneCanvas getCanvas() { return instance.canvas; }
    /** Stage width. */
    public static int getWidth()
    {
        return instance.width.get();
    }

    public static int getHeight()
    {
        return instance.height.get();
    }
    public static void setTransitionActive(boolean active) {
        transitionActive = active;
    }

    /** This is the current scene that is the JG stage displays. */
    public static Scene getScene() {
        return instance.currentScene;
    }
    /** Switches to a new Scene. The current one and all stacked scenes are unloaded. */
    public static void setScene(Scene newScene) {
        // Scene operations are only queued here and applied during update(), so they may be
        // requested from inside a scene's update.
        instance.pendingChanges.add(new SceneChange(3, newScene));
    }
    /** Replaces the currently active Scene with a new object. Simply unloads the current one. */
    public static void replaceScene(Scene newScene) {
        instance.pendingChanges.add(new SceneChange(4, newScene));
    }
    /** Asks the stage to push the current Scene and set the new one as current Scene. The previously running scene is
     * hidden, thus no more gameLogic runs until the next pop. In contrast to setScene(),
     * this scene isn't unloaded. */
    public static void pushScene(Scene newScene) {
        instance.pendingChanges.add(new SceneChange(1, newScene));
    }
    /** Pops a single Scene. */
    public static void popScene() {
        popScenes(1);
    }
    /** Pops the given number of scenes. */
    public static void popScenes(int num)
    {
        // popCount excludes the top scene: popScenes(3) stores 2 and popScenes(1) stores 0.
        // popScenes(0) stores -1, which still pops the current scene.
        instance.pendingChanges.add(new SceneChange(2, num - 1));
    }

    private void unloadAndClearSceneStack(Scene except)
    {
        // Empties the stack from the top down. The excepted scene is removed from the stack but
        // stays loaded.
        while (!sceneStack.isEmpty()) {
            final int last = sceneStack.size() - 1;
            Scene scene = (Scene) sceneStack.get(last);
            if (scene != except) {
                hideAndUnload(scene);
            }
            sceneStack.remove(last);
        }
    }

    public boolean isPendingSceneChange() {
        return pendingChanges.size() > 0;
    }

    /** Applies the next pending scene change. */
    private void installNextPendingScene()
    {
        // Requests are applied in the order they were made.
        final SceneChange sceneChange = (SceneChange) pendingChanges.remove(0);

        if (sceneChange.type == 1)
        {
            // A pushed scene is hidden but stays loaded, so a later pop can show it again without
            // reloading.
            if (currentScene != null)
            {
                // pause this one
                hideScene(currentScene);
                // push it
                sceneStack.add(currentScene);
            }
            currentScene = sceneChange.scene;
        }
        else if (sceneChange.type == 7)
        {
            // A scene below the top is unloaded and removed from the stack, and nothing is
            // re-shown. A scene that is not on the stack is ignored.
            if (currentScene != sceneChange.scene)
            {
                // search for the scene to pop anywhere in the stack. 
                for (int i = 0; i < sceneStack.size(); i++)
                {
                    if (sceneStack.get(i) == sceneChange.scene)
                    {
                        // pop it
                        hideAndUnload(sceneChange.scene);
                        sceneStack.remove(i);
                        return;
                    }
                }

                return;
            }

            // pop this one
            currentScene = performPop(null);
        }
        else if (sceneChange.type == 2)
        {
            // pop current
            currentScene = performPop(null);

            // pop up to #popTo
            for (int i = sceneChange.popCount; i > 0; i--) {
                // Each extra pop unloads the scene just made current. Once the stack is empty,
                // current stays null and further pops do nothing.
                currentScene = performPop(null);
            }
        }
        else if (sceneChange.type == 3)
        {
            // unload and remove current
            if (currentScene != null) {
                hideAndUnload(currentScene);
            }

            // clear the scene stack
            unloadAndClearSceneStack(null);

            // set the new one
            currentScene = sceneChange.scene;
        }
        else if ((sceneChange.type == 5 || sceneChange.type == 6) && currentScene.getClass() != sceneChange.sceneClass)
        {
            // pop up to the given scene class type
            do {
                currentScene = performPop(null);
            }
            while (currentScene.getClass() != sceneChange.sceneClass);

            // if it was "pop till" then also push to given scene type
            if (sceneChange.type == 5) {
                // push the previously popped scene of the given type
                sceneStack.add(currentScene);
                // set this scene as being shown
                currentScene = sceneChange.scene;
            }
        }
        else if (sceneChange.type == 5 || sceneChange.type == 6)
        {
            // the current scene already has the given class type
            if (sceneChange.type == 5) {
                hideScene(currentScene);
                sceneStack.add(currentScene);
                currentScene = sceneChange.scene;
            }
            else {
                // pop-to with the class already on top changes nothing and skips re-showing.
                return;
            }
        }
        else if (sceneChange.type == 4)
        {
            // unload only current
            if (currentScene != null) {
                hideAndUnload(currentScene);
            }
            // set the new one
            currentScene = sceneChange.scene;
        }

        // After popping the last scene, current is null and nothing is shown.
        if (currentScene != null)
        {
            showScene(currentScene);
            debugScene(currentScene, "UPDATE/DRAW");

            // reset everything's input since the scene is captured just now by the user
            currentScene.clearKeyStates();
        }
    }

    /** Unloads the current scene unless it is the given one, and pops the top of the scene stack.
     * @param newScene can also be null
     * @return the popped scene, or null, if no more scenes. */
    private Scene performPop(Scene newScene)
    {
        // unload the current scene
        if (currentScene != newScene) {
            hideAndUnload(currentScene);
        }

        Scene poppedScene = null;
        if (!sceneStack.isEmpty())
        {
            int last = sceneStack.size() - 1;
            poppedScene = (Scene) sceneStack.get(last);
            sceneStack.remove(last);
        }

        return poppedScene;
    }

    /** Hides and unloads a Scene. */
    static void hideAndUnload(Scene s) {
        hideScene(s);
        unloadScene(s);
    }
    static void loadScene(Scene s) {
        // Acts only when the state differs, so repeated calls do nothing.
        if (!s.isLoaded()) {
            s.load();
            s.checkLoaded();
        }
    }
    static void unloadScene(Scene s) {
        if (s.isLoaded()) {
            s.unload();
            s.checkUnloaded();
        }
    }
    /** Loads the scene if needed and shows it. */
    static void showScene(Scene s) {
        // The scene is loaded first, because showing an unloaded scene throws.
        loadScene(s);
        if (!s.isVisible())
        {
            s.showScene();
            s.checkShown();
        }
    }
    static void hideScene(Scene s) {
        if (s.isVisible()) {
            s.hideScene();
            s.checkHidden();
        }
    }

    public void update(int delta)
    {
        // Order per update: queued scene changes, then one-shot events, then permanent jobs, then
        // the current scene.
        processChangeSceneQueue();
        processNextSceneEvents();
        processPermanentUpdateJobs();
        // update current
        do
        {
            // Repeats while the scene update queued changes, so a newly installed scene is updated
            // in the same frame with the same delta.
            if (currentScene != null) {
                update(currentScene, delta);
            }
        }
        while (processChangeSceneQueue());
    }

    /** Applies all pending scene changes.
     * @return whether any change was applied. */
    private boolean processChangeSceneQueue()
    {
        boolean changeApplied = false;

        // if there're scene operations, execute them all
        while (!pendingChanges.isEmpty())
        {
            installNextPendingScene();
            changeApplied = true;
        }

        return changeApplied;
    }

    /** Runs the queued one-shot events until a scene change is pending. */
    private void processNextSceneEvents()
    {
        while (!nextEvents.isEmpty() && !isPendingSceneChange())
        {
            // One-shot events run first-in first-out; any scene change they request is applied
            // before the next event runs.
            Runnable firstEvent = (Runnable) nextEvents.remove(0);
            firstEvent.run();
            // if the "next" task requested a scene change, then process it!
            processChangeSceneQueue();
        };
    }

    /** Runs every permanent job, applying scene changes after each one. */
    private void processPermanentUpdateJobs()
    {
        // executed from the last registered job to the first
        for (int i = permanentJobs.size() - 1; i >= 0; i--)
        {
            Runnable job = (Runnable) permanentJobs.get(i);
            job.run();
            processChangeSceneQueue();
        }
    }

    /** Shows the scene if needed and updates it. */
    public static void update(Scene scene, int delta)
    {
        // Makes sure the scene is loaded and visible before each update.
        showScene(scene);
        scene.updateScene(delta);
    }

    /** Draws the current scene and its children. */
    public void draw(Graphics graphics)
    {
        // Requires a current scene.
        currentScene.paint(graphics);
    }

    /** Draws the current scene into a new image of the stage size. */
    public static Image getScreenshot()
    {
        // Alpha-enabled image filled with 0, so areas the scene does not draw stay transparent.
        Image image = Image.createImage(getWidth(), getHeight(), true, 0);
        instance.draw(image.getGraphics());
        return image;
    }

    /** Returns the scene stacked below the given one, or null. */
    public final Scene getPreviousScene(Scene refScene)
    {
        // The current scene sits above the stack, so its index counts as the stack size. For
        // example, with 2 stacked scenes the current one maps to stack index 1. A scene that is
        // not on the stack gives -1, so the result is null.
        int refSceneSceneIndex = refScene == currentScene ? sceneStack.size() : sceneStack.indexOf(refScene);
        return getScene(refSceneSceneIndex - 1);
    }

    /** @return the stacked {@link Scene} at the given index, or null. */
    public final Scene getScene(int refIndex)
    {
        if (refIndex >= 0 && refIndex < sceneStack.size())
        {
            return (Scene) sceneStack.get(refIndex);
        }
        return null;
    }

    /** The number of elements in the scene stack. */
    public final int getStackedSceneCount() {
        return sceneStack.size();
    }

    public static boolean canPopScene() {
        return !instance.sceneStack.isEmpty();
    }

    public static AudioManager getAudioManager() { return Oracle.getAudioManager(); }

    /** Hook for tracing scene life-cycle changes; does nothing. */
    public final void debugScene(AbstractScene scene, String extraInfo) {
    }
}
