package unnamed;

public abstract class RunnableTimeline extends Timeline implements Runnable {
	
	private boolean finished = false;
	
	/**
	 * Zero duration, with the start clamped to at least 1, so the first move past that time runs
	 * it as one step.
	 */
	public RunnableTimeline(int startTime) {
		// The start time is at least 1
		super(0, null, Math.max(1, startTime)); 
	}
	
	/**
	 * run() executes on every update; finished is set once under the monitor and one waiting
	 * thread is woken.
	 */
	protected void onUpdate(int time) {
		run();
		// Was our first time running?
		if (!finished) {
			// Yes
			synchronized (this) {
				// Set the finished boolean to true
				finished = true;
				// notify any blocked threads on this runnable
				notify();
			}
		}
	}
	
	/* Run the code and can be paused and woken by a TimelineGroup assuming it is wrapped inside one */
	public abstract void run();

}
