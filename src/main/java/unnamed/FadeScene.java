/*
 * Shows a localized text that waits, then scrolls upward over a darkened background, and finally
 * hands over to a LevelIntroScreen. onEnter builds the text, background and scroller, and onResume
 * places the background and overlay for the current screen size. update counts idle time while the
 * overlay is in state 3, then switches the overlay to state 1 and starts the scroll. After that it
 * advances the overlay, the scroller and the optional top panel until the scroll stops.
 */
package unnamed;

public class FadeScene extends GameState {
  int waitTime;
  TextureRegion[] images;
  int margin;
  int textY;
  GameImage background;
  int bgX;
  int bgY;
  ColorRect overlay;
  private final boolean fullscreen;
  final int textKey;
  Scroller scroller;
  TextBlock textBox;
  OptionsPanel topScene;
  OptionsPanel nextScene;

  public FadeScene(boolean fullscreen, OptionsPanel topScene, OptionsPanel nextScene) {
    this.overlay = new ColorRect(600, 400);
    this.overlay.setColor(0);
    this.overlay.setOpacity(100);
    this.fullscreen = fullscreen;
    if (fullscreen) {
      this.textKey = 42;
    } else {
      this.textKey = 43;
    }

    this.scroller = new Scroller();
    this.textBox = new TextBlock(Game.activeInstance);
    this.topScene = topScene;
    this.nextScene = nextScene;
  }

  @Override
  public void onEnter() {
    // Textures loaded here go into level 6, which onExit releases; the previous level is restored
    // at the end so the caller keeps its own level.
    int level = TextureLibrary.getLevel();
    TextureLibrary.setLevel(6);
    this.images = TextureLibrary.getTileArray(Game.textIdSecondary);
    int width = StateManager.getWidth();
    // The side margin is one sixty-fourth of the width, e.g. 8 px on a 512 px screen, and the text
    // wraps to the width minus both margins.
    this.margin = width >> 6;
    int height = StateManager.getHeight();
    this.textY = height;
    Game.activeInstance.useFontTiles(this.images);
    this.textBox.setText(Game.activeInstance.getString(this.textKey).toUpperCase(), width - (this.margin << 1));
    this.overlay.init(3);
    if (this.fullscreen) {
      this.background = TextureLibrary.getImage(1217);
    } else {
      this.background = GameImage.createImage(width, height);
      CanvasGraphics graphics = this.background.getGraphics();
      StateManager.getHost().fillGradient(graphics, 0, 0, width, height, -15329758, -14800322);
      graphics.drawImage(ResourceLoader.loadTileArray(1180)[0].image, width, 0, 24);
    }


    // The scroll extent is the text height plus two screen heights; e.g. 12 lines of 20 px on a
    // 320 px screen give 240 + 640 = 880.
    this.scroller.resetTo(this.textBox.getLineHeight() * this.textBox.getLineCount() + (height << 1), height);
    if (this.topScene != null) {
      EffectGame.particles.add(this.topScene);
    }

    TextureLibrary.setLevel(level);
  }

  @Override
  public void onExit() {
    this.background = null;
    this.topScene = null;
    this.nextScene = null;
    releaseLevel(6);
  }

  @Override
  public void onResume() {
    this.overlay.setBounds(0, 0, StateManager.getWidth(), StateManager.getHeight());
    if (this.fullscreen) {
      this.bgX = 0;
      this.bgY = StateManager.getHeight() - this.background.getHeight();
    } else {
      this.bgX = StateManager.getWidth() - this.background.getWidth();
      this.bgY = 0;
    }

  }

  @Override
  public void paint(CanvasGraphics graphics) {
    graphics.drawImage(this.background, this.bgX, this.bgY, 20);
    this.overlay.paint(graphics);
    // Font tiles are shared through Game.activeInstance, so they are selected again before each
    // draw in case another state changed them.
    Game.activeInstance.useFontTiles(this.images);
    this.textBox.draw(graphics, this.margin, this.scroller.offset + this.textY, 17);
    if (this.topScene != null) {
      this.topScene.paint(graphics);
    }

  }

  @Override
  public void update(int delta) {
    // State 3 is the hold phase set in onEnter: it lasts until 1600 ms of delta have accumulated,
    // or ends at once when gestures stop reporting idle.
    if (this.overlay.state == 3) {
      if (this.waitTime < 1600 && Game.activeInstance.ticker.gestures.isIdle()) {
        this.waitTime += delta;
      } else {
        this.overlay.setState(1);
        this.scroller.startScroll(-this.scroller.viewSize + this.textY, 0.016F, 0);
      }
    } else {
      if (this.topScene != null) {
        this.topScene.update(delta);
      }

      this.overlay.update(delta);
      if (this.scroller.moving) {
        this.scroller.update(delta);
      } else {
        // The next screen is entered only when the scroller is no longer moving after the scroll
        // started in the hold phase.
        StateManager.replaceState(new LevelIntroScreen(this.nextScene, -1));
      }
    }

  }
}
