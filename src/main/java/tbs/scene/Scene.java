package tbs.scene;

import javax.microedition.lcdui.Graphics;

import jg.util.ArrayList;

import tbs.scene.animatable.timeline.Timeline;
import tbs.scene.animatable.timeline.TimelineEvent;
import tbs.scene.input.InputEventListener;
import tbs.scene.input.InputEventListenerHelper;
import tbs.scene.math.FixedPoint;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.Sprite;

/**
 * <p>A sub-screen of the application is referred to as a scene in this framework.
 * A scene holds its sprites in layers and runs its own timelines.</p>
 *
 * <p>Scenes may be stacked on the {@link Stage}; only the current scene is updated and drawn.</p>
 */
public class Scene extends AbstractScene
{
    private final Group root;
    private InputEventListenerHelper inputListenerHelper;
    /** Number of updates since the last unload. */
    protected int updateCount;
    private boolean painted;
    protected long elapsedTime;
    private boolean clearing;
    private final ArrayList timelines = new ArrayList();
    /**
     * Holds all layers, with root as the first one; the override lets sprites in any layer reach
     * this scene.
     */
    private final Group layers = new Group()
    {
        public Scene getScene()
        {
            return Scene.this;
        }
    };
    /** Controls how fast the contents of the screen change. Default value is 65536 = full speed, one unit = 65536.
     * <br>Example: 32768 = half speed, 98304 = 1.5x speed. */
    public int timeScale = 65536;
    /** Whether input is processed before each update. */
    protected boolean inputEnabled = true;
    public static boolean defaultLayoutOnResize = true;
    private boolean layoutOnResize;

    public Scene()
    {
        root = new Group();
        clearKeyStates();

        layers.add(root);
        // Copied at construction, so later changes to defaultLayoutOnResize affect only scenes
        // created afterwards.
        layoutOnResize = defaultLayoutOnResize;
    }

    /** Clears the entire contents of the scene. After this, a scene can be reused. */
    public void clear()
    {
        // True only while clear() runs.
        clearing = true;
        clearKeyStates();
        removeAllTimelines();
        clearLayers();
        clearing = false;
    }

    /** Clears contents of all layers of the scene. */
    public void clearLayers()
    {
        for (int i = 0, length = layers.size(); i < length; i++) {
            ((Group) layers.get(i)).removeAll();
        }
    }

    public void resetInput()
    {
        for (int i = 0, length = layers.size(); i < length; i++) {
            ((Group) layers.get(i)).resetInput();
        }
    }

    public void addTimeline(Timeline t)
    {
        // Duplicates are ignored, so a timeline is updated at most once per scene update.
        if (!timelines.contains(t)) {
            timelines.add(t);
        }
    }

    public void addInputListener(InputEventListener listener)
    {
        if(inputListenerHelper == null) {
            inputListenerHelper = new InputEventListenerHelper();
        }
        inputListenerHelper.add(listener);
    }

    public InputEventListenerHelper getInputListenerHelper() {
        return inputListenerHelper;
    }

    public void hideScene() {
        super.hideScene();
        resetInput();
    }

    /** Helps to remove all timelines. */
    public void removeAllTimelines()
    {
        timelines.clear();
    }

    public void addEvent(TimelineEvent event)
    {
        Timeline timeline = new Timeline();
        timeline.add(event);
        addTimeline(timeline);
    }

    public void add(Sprite s)
    {
        root.add(s);
    }

    public void unload()
    {
        super.unload();
        // Unloading empties the scene and restarts updateCount, so the same object can be loaded
        // again.
        clear();
        updateCount = 0;
        Stage.getCanvas().getPlatformFacade().garbageCollect();
    }

    public final void updateScene(int delta)
    {
        // updateCount and elapsedTime use the real delta, before time scaling.
        updateCount++;
        elapsedTime += delta;

        if (timeScale != 65536) {
            // Scaled as a fixed-point product; for example, a delta of 40 at timeScale 32768
            // becomes 20.
            delta = FixedPoint.toInt(FixedPoint.multiply(timeScale, FixedPoint.toFixed(delta)));
        }

        // Order per update: layers, then timelines, then the subclass update(), all with the
        // scaled delta.
        layers.update(delta);

        for (int i = 0; i < timelines.size(); i++)
        {
            Timeline t = (Timeline) timelines.get(i);
            t.update(delta);
        }

        // Finished timelines are removed only after all of them have been updated. The i--
        // revisits the element that shifted into the removed slot.
        for (int i = 0; i < timelines.size(); i++)
        {
            Timeline t = (Timeline) timelines.get(i);
            if (t.isFinished())
            {
                timelines.remove(i);
                i--;
            }
        }

        update(delta);
    }

    public void update(int delta) { }

    public void paint(Graphics g)
    {
        layers.draw(g, 0, 0);
        painted = true;
    }

    public void showScene() {
        super.showScene();
        // elapsedTime restarts on every show, while updateCount restarts only on unload.
        elapsedTime = 0;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getClass().getName() + " has " + layers.size() + " layers:\n");

        for (int i = 0, length = layers.size(); i < length; i++) {
            buffer.append("  Layer " + (i + 1) + ") " + layers.get(i));
        }

        return buffer.toString();
    }

    public Scene getPreviousScene() {
        return Stage.get().getPreviousScene(this);
    }

    /** Called when canvas size changes. This is the same as MIDP sizeChanged() method.
     * If enabled, re-applies the layout of this scene and of all scenes below it. */
    public final void canvasSizeChanged() {
        super.canvasSizeChanged();

        if (layoutOnResize) {
            Scene scene = this;
            // Walks down the stack from this scene until no scene is below, so hidden stacked
            // scenes are laid out too.
            do {
                scene.applyLayout();
                scene = scene.getPreviousScene();
            }
            while (scene != null);
        }
    }

    public void applyLayout() {
        layers.applyLayout();
    }

    /** Called from application if phone receives a special system event (aka interrupt) e.g. phone call, message. */
    public void onSystemEventInterrupt() { }

    public Sprite pickEnabledAndVisible(int x, int y) {
        return layers.pickEnabledAndVisible(x, y);
    }
}
