/*
 * Base for titled splash screens. onEnter adds a centered background, a title label, a centered
 * label and a progress bar whose action is ResumeTask. Gestures are disabled and touch events
 * enabled while the screen is shown, and onExit turns gestures back on.
 */
package unnamed;

public abstract class SplashScene extends EffectState {
  public TextureSprite progressBar;
  private final String title;

  public SplashScene(String title) {
    this.title = title;
  }

  @Override
  public void onEnter() {
    int level = TextureLibrary.getLevel();
    TextureLibrary.setLevel(6);
    progressBar = new TextureSprite(1153, 25, 28);
    EntryActivity activity = Game.activeInstance;
    activity.ticker.gestures.setEnabled(false, true);
    TouchEventQueue.setEnabled(true);
    TouchEventQueue.setActive(true);
    TileSprite tile = TextureLibrary.loadSprite(1119, 1050).getFrame(0);
    Sprite background = new Sprite(tile);
    background.setLocation(StateManager.getWidth() >> 1, StateManager.getHeight() >> 1);
    addChild(background);
    addChild(new Label(1188, title, 5, 5));
    addChild(new CenteredLabel(60));
    progressBar.setAction(new ResumeTask(this));
    progressBar.setLocation(StateManager.getWidth(), 0);
    progressBar.setAnchor(0.0F, 0.0F);
    addChild(progressBar);
    TextureLibrary.setLevel(level);
  }

  @Override
  public void onExit() {
    super.onExit();
    progressBar = null;
    releaseLevel(6);
    Game.activeInstance.ticker.gestures.setEnabled(true, true);
  }

  @Override
  public void update(int delta) {
    super.update(delta);
    // Key 15 leaves the same way ResumeTask does, but only when a state is stacked below, so this
    // path never creates a LoadScreen.
    if (StateManager.getHost().isKeyPressed((byte) 15) && StateManager.hasStates()) {
      Platform.playDefault();
      StateManager.popState();
    }

    InputState.update();
  }
}
