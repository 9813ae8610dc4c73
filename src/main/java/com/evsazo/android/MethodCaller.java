package com.evsazo.android;

/**
 * Runs executeMethod() on the main UI thread and waits for it to finish.
 */
public abstract class MethodCaller {

    public abstract void executeMethod();

    public volatile boolean done;

    /**
     * Blocks the calling thread until executeMethod has run on the UI thread. If called on the UI
     * thread itself, runOnUiThread runs the task at once, so done is already true and no wait
     * happens.
     */
    public void postAndWait() {
        done = false;
        // create a runnable that posts on UI thread
        Runnable runner = new Runnable() {

            public void run() {
                try {
                    try {
                        AndroidConfiguration.getActivity().checkSystemThread();
                        executeMethod();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } finally {
                    // Set in finally so the caller is released even when executeMethod throws.
                    done = true;
                    // Inside the anonymous class `this` is the runner, which is the same monitor
                    // the caller waits on.
                    synchronized (this) {
                        this.notifyAll();
                    }
                }
            }
        };

        AndroidConfiguration.getActivity().runOnUiThread(runner);
        // block until UI thread done (maintain synchronicity)
        synchronized (runner) {
            // Looping on done covers spurious wakeups and a run that finishes before the wait
            // starts. Interrupts are swallowed and the wait goes on.
            while (!done) {
                try {
                    runner.wait();
                } catch (InterruptedException ex) { }
            }
        }
    }

}
