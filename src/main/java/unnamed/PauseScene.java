/*
 * Draws the current background dimmed by a half-transparent black fill, then its own children at
 * full opacity, and polls InputState after each update.
 */
package unnamed;

public class PauseScene extends EffectState {
  @Override
  public void paint(CanvasGraphics graphics)
  {
    StateManager.getInstance().paintBackground(graphics);
    graphics.setColor(0);
    graphics.setAlpha(128);
    graphics.fillRect(0, 0, StateManager.getWidth(), StateManager.getHeight());
    graphics.setAlpha(255);
    super.paint(graphics);
  }

  @Override
  public void update(int delta)
  {
    super.update(delta);
    InputState.update();
  }
}
