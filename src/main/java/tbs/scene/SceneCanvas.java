package tbs.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import jg.JgCanvas;

import tbs.input.KeyInputHandler;

public abstract class SceneCanvas extends JgCanvas
{
    protected Stage stage;
    /** Used to smoothen ticks by splitting bigger ticks into smaller ones. */
    protected int maxStepMillis;
    public KeyInputHandler keyInputHandler;
    
    public MIDlet midlet;

    protected SceneCanvas(MIDlet midlet)
    {
        super(midlet);
        // Integer.MAX_VALUE means a tick is never split unless a subclass lowers this.
        maxStepMillis = Integer.MAX_VALUE;
        this.midlet = midlet;
    }

    // event types: 0 start, 1 hide notify, 2 show notify, 4 canvas size changed
    public void onSystemEvent(int eventType) {
        if (eventType == 0) {
            systemEventStart();
        }
        else
        {
            Scene scene = Stage.getScene();
            if (scene != null)
            {
                if (eventType == 2)
                {
                    scene.audioResume();
                    // On both show and hide, keys and all pointers are reset, so a press from
                    // before the interruption does not stay down.
                    scene.clearKeyStates();
                    Input.reset();
                }
                else if (eventType == 1)
                {
                    scene.audioInterrupt();
                    scene.clearKeyStates();
                    Input.reset();
                    scene.onSystemEventInterrupt();
                }
                else if (eventType == 4)
                {
                    scene.canvasSizeChanged();
                }
            }
        }
        // Runs after the scene handling for every event type, including start.
        super.onSystemEvent(eventType);
    }

    protected void systemEventStart()
    {
        stage = new Stage(this);
        Scene initialScene = createFirstScene();
        Stage.setScene(initialScene);
        // Update 0 applies the queued setScene, so the first scene is loaded and shown before the
        // first tick or paint.
        stage.update(0);
    }

    /** Creates the scene that is shown at start. */
    public abstract Scene createFirstScene();

    /**
     * Handles input and updates the logic for the elapsed time, in steps of at most maxStepMillis.
     */
    public void tickGameLogic()
    {
        int deltaMillis = frameTimingGetElapsedMillisSinceLastTick();

        // Runs at least once, so a zero-length tick still updates with delta 0. With maxStepMillis
        // 30, 70 ms gives steps of 30, 30 and 10.
        do
        {
            final int stepMillis = Math.min(maxStepMillis, deltaMillis);

            updateInputAndLogic(stepMillis);
            deltaMillis -= stepMillis;
        }
        while (deltaMillis > 0);
    }

    private void updateInputAndLogic(int delta) {
        // When input is disabled, the pointer buffer is not read during this step.
        if(Stage.getScene().inputEnabled) {
            Input.update();
            keyUpdateStates();
        }
        stage.update(delta);
        // Clears the pointer ready flags only after the stage has updated.
        Input.postStageUpdate();
    }

    /**
     * Draws the current scene of the stage.
     */
    public void paintGameView(Graphics g) {
        stage.draw(g);
    }
}
