/*
 * After its delay, pushes the reset confirmation with string 18, centred horizontally at y 65,
 * passing on the options screen's returnIndex.
 */
package unnamed;

class ResetConfirmTimer extends RunnableTimeline {
	final ResetDataRunnable parent;

	ResetConfirmTimer(ResetDataRunnable parent, int d) {
		super(d);
		this.parent = parent;
	}

	@Override
	public void run() {
		StateManager.pushState(new ResetConfirmButton(this, (Game.activeInstance
				.getString(18)).toUpperCase(),
				StateManager.getWidth() / 2, 65, parent.screen.returnIndex));
	}
}
