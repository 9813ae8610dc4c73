/*
 * Runs when the splash progress bar is triggered: plays the default sound, then returns to the
 * previous state or, if there is none, opens a new LoadScreen.
 */
package unnamed;

class ResumeTask implements Runnable {
  final SplashScene owner;

  ResumeTask(SplashScene splash)
  {
    this.owner = splash;
  }

  @Override
  public void run() {
    Platform.playDefault();
    if (StateManager.hasStates()) {
      StateManager.popState();
    } else {
      StateManager.replaceState(new LoadScreen(null));
    }
  }
}
