/*
 * Abstract canvas host that drives GameStates through a StateManager. changeState(0) registers
 * this object with Platform and calls initialize, which creates the InputHandler and StateManager.
 * updateFrame, render and the lifecycle codes depend on both, so code 0 must come first. Each
 * frame, updateFrame passes the frame delay to the ticker and then to the state manager, and
 * render paints whatever state the manager holds. Subclasses supply the first state through
 * createInitialState, and getString works only after loadStrings.
 */
package unnamed;

public abstract class GameActivity extends GameCanvas {
    protected StateManager stateManager;
    private Strings strings;
    public InputHandler ticker;
    Callback keys = new Callback();
    public GameApp context;

    protected GameActivity(GameApp context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void changeState(int state) {
        if (state == 0) {
            Platform.setEngine(this);
            this.initialize();
        } else {
            GameState currentState = StateManager.getCurrentState();

            if (currentState != null) {
                // Resuming calls the state's hook first and the platform step second; pausing runs
                // the same two steps in the opposite order.
                if (state == 2) {
                    currentState.onResume();
                    currentState.resumePlatform();
                } else if (state == 1) {
                    currentState.suspendPlatform();
                    currentState.onPause();
                } else if (state == 4) {
                    currentState.refreshScreen();
                } else if (state == 3) {
                    Platform.shutdown();
                }
            }
        }

        super.changeState(state);
    }

    @Override
    protected void onIndexChanged(int index) {
        super.onIndexChanged(index);
        this.keys.onFrame(index);
    }

    @Override
    protected void onItemChanged(int item) {
        super.onItemChanged(item);
        this.keys.onComplete(item);
    }

    /**
     * loadStrings must have run first, or strings is still null.
     */
    public final String getString(int key) {
        return this.strings.get(key);
    }

    public final void loadStrings(int resourceId) {
        this.strings = new Strings(resourceId);
    }

    @Override
    public void updateFrame() {
        // The same delay goes to input and then to states, so a state's update sees input already
        // advanced for this frame.
        int frameDelay = this.getFrameDelay();
        this.ticker.update(frameDelay);
        this.stateManager.update(frameDelay);
    }

    public void pauseActivity() {
        this.clearKeys();
    }

    public void resumeActivity() {
        this.swapKeyBuffers();
    }

    @Override
    public void render(CanvasGraphics canvasGraphics) {
        this.stateManager.paintCurrent(canvasGraphics);
    }

    public void renderOverlay(CanvasGraphics canvasGraphics) {
        this.fillScreen(canvasGraphics);
    }

    public boolean handleKey(byte key) {
        return this.isKeyHeld(key);
    }

    protected void initialize() {
        this.ticker = new InputHandler(this);
        this.stateManager = new StateManager(this);
        // An update with zero time makes the manager create, enter and resume the initial state
        // before the first real frame.
        this.stateManager.update(0);
    }

    public abstract GameState createInitialState();
}
