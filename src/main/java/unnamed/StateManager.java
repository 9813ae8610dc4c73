/*
 * Stack-based state machine, reached through a static singleton set by the constructor. Static
 * requests (push, pop, pop two, replace, set next) only record a pending state and an action code.
 * update applies that request first and then updates the current state, so a later request before
 * the next update overwrites an earlier one. Paused states are kept in a Vector under the current
 * one. The class also keeps static screen metrics that updateScreenMetrics reads from the host.
 */
package unnamed;

import java.util.Vector;

public class StateManager {
    private static StateManager instance;
    public static boolean isSmallScreen;
    public static boolean isHighDensity;
    public static int height;
    public static int width;
    /**
     * Set by pops so that a state coming back from the stack gets only onResume, not onEnter; it
     * is cleared after each applied transition.
     */
    public static boolean skipEnter = false;
    private Dialogs dialogs;
    private GameState current;
    private GameState pending;
    private Vector stack = new Vector();
    /**
     * 0 means no request, 1 push, 2 pop, 3 replace and clear the stack, 4 replace only the current
     * state, 5 pop twice.
     */
    private int pendingAction = 0;
    private final GameActivity host;

    public StateManager(GameActivity host) {
        // Every static method works on the most recently constructed manager.
        instance = this;
        this.host = host;
        this.updateScreenMetrics();
        ValueSet.reset();
    }

    public static void setDialogs(Dialogs dialogs) {
        instance.dialogs = dialogs;
    }

    public static void replaceState(GameState state) {
        instance.pending = state;
        instance.pendingAction = 3;
    }

    public static void setNextState(GameState state) {
        instance.pending = state;
        instance.pendingAction = 4;
    }

    public static void pushState(GameState state) {
        instance.pending = state;
        instance.pendingAction = 1;
    }

    private void enterState(GameState state) {
        state.onEnter();
    }

    private void exitState(GameState state) {
        state.onExit();
    }

    public static GameState getCurrentState() {
        return instance.current;
    }

    private void resumeState(GameState state) {
        state.onResume();
    }

    private void pauseState(GameState state) {
        state.onPause();
    }

    public static Dialogs getDialogs() {
        return instance.dialogs;
    }

    public static boolean hasStates() {
        return !instance.stack.isEmpty();
    }

    /**
     * With an empty stack the request is ignored, and any pending request stays as it was.
     */
    public static void popState() {
        if (!instance.stack.isEmpty()) {
            instance.pending = null;
            instance.pendingAction = 2;
        }

    }

    /**
     * Requires at least two stacked states; otherwise nothing is recorded.
     */
    public static void popTwoStates() {
        if (instance.stack.size() >= 2) {
            instance.pending = null;
            instance.pendingAction = 5;
        }

    }

    public static GameState peekState() {
        GameState state;
        if (instance.stack.isEmpty()) {
            state = null;
        } else {
            int lastIndex = instance.stack.size() - 1;
            state = (GameState) instance.stack.elementAt(lastIndex);
        }

        return state;
    }

    /**
     * Exits stacked states from the top down; they get onExit only, because they were already
     * paused when pushed.
     */
    private void clearStates() {
        while (!this.stack.isEmpty()) {
            int lastIndex = this.stack.size() - 1;
            GameState state = (GameState) this.stack.elementAt(lastIndex);
            this.stack.removeElementAt(lastIndex);
            this.exitState(state);
        }

    }

    /**
     * On the first call, the host supplies the initial state; an exception there is printed and
     * swallowed, and false comes back if no state resulted. Later calls return false when nothing
     * is pending. After any applied change, the new current state is entered (unless skipEnter is
     * set) and resumed, and the host's keys are cleared so that input held from before does not
     * reach the new state.
     */
    private boolean applyPendingTransition() {
        if (this.current == null) {
            try {
                this.current = this.host.createInitialState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (this.current == null) {
                return false;
            }
        } else {
            if (this.pendingAction == 0) {
                return false;
            }

            if (this.pendingAction == 1) {
                // suspend + push
                this.pauseState(this.current);
                this.stack.addElement(this.current);
                this.current = this.pending;
            } else if (this.pendingAction == 2 || this.pendingAction == 5) {
                // pop
                this.popStackTop();
                if (this.pendingAction == 5) {
                    this.popStackTop();
                }

                skipEnter = true;
            } else if (this.pendingAction == 3) {
                // replace
                this.exitCurrentState();
                this.clearStates();
                this.current = this.pending;
            } else if (this.pendingAction == 4) {
                // force
                this.exitCurrentState();
                // The stack is kept; only the current state changes.
                this.current = this.pending;
            }
        }

        this.pending = null;
        this.pendingAction = 0;
        if (this.current != null) {
            if (!skipEnter) {
                this.enterState(this.current);
            }

            this.resumeState(this.current);
        }

        this.host.clearKeys();
        skipEnter = false;
        return true;
    }

    private void popStackTop() {
        this.exitCurrentState();
        if (this.stack.isEmpty()) {
            this.current = null;
        } else {
            int lastIndex = this.stack.size() - 1;
            this.current = (GameState) this.stack.elementAt(lastIndex);
            this.stack.removeElementAt(lastIndex);
        }
    }

    /**
     * onPause always runs before onExit, matching a state that was resumed when it became current.
     */
    private void exitCurrentState() {
        this.pauseState(this.current);
        this.exitState(this.current);
    }

    public static StateManager getInstance() {
        return instance;
    }

    // host getter for other classes to use
    public static GameActivity getHost() {
        return instance.host;
    }

    public static int getHeight() {
        return height;
    }

    public static int getWidth() {
        return width;
    }

    public void paintCurrent(CanvasGraphics canvasGraphics) {
        this.current.paint(canvasGraphics);
    }

    /**
     * Indices outside the stack give null, so getTopState on an empty stack, which asks for -1,
     * returns null.
     */
    public GameState getStateAt(int index) {
        GameState state;
        if (index >= 0 && index < this.stack.size()) {
            state = (GameState) this.stack.elementAt(index);
        } else {
            state = null;
        }

        return state;
    }

    public GameState getTopState() {
        return this.getStateAt(this.stack.size() - 1);
    }

    public int getStackSize() {
        return this.stack.size();
    }

    public void updateScreenMetrics() {
        width = this.host.getCachedWidth();
        height = this.host.getCachedHeight();
        // Example: a width of 320 sets isSmallScreen, and 480 or more clears it.
        isSmallScreen = width < 480;
        isHighDensity = this.host.getDrawSpeed() >= 15;
    }

    /**
     * Paints the topmost stacked state, the one just beneath the current state, if there is one.
     */
    public void paintTop(CanvasGraphics canvasGraphics) {
        GameState top = getInstance().getTopState();
        if (top != null) {
            top.paint(canvasGraphics);
        }

    }

    /**
     * Applying the transition first lets a request made during the last update take effect before
     * the current state updates again.
     */
    public void update(int deltaTime) {
        this.applyPendingTransition();
        this.current.update(deltaTime);
    }
}
