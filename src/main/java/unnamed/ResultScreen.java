/*
 * Shows an information screen over a dark overlay in the content area. The text is string 41 with
 * "$v" replaced by Game.statusText, followed by density and draw-speed lines. onEnter builds and
 * wraps the text and sizes the scrollbar to it, and paint draws it at the scrollbar offset inside
 * the content clip.
 */
package unnamed;

public class ResultScreen extends BaseTextScreen {
  TextureRegion[] images;
  int margin;
  int bottomY;
  TextBlock textBox;
  ColorRect overlay;

  public ResultScreen()
  {
    super(6, true, 20);
    textBox = new TextBlock(Game.activeInstance);
    overlay = new ColorRect(0, 0);
  }

  @Override
  public void onEnter()
  {
    super.onEnter();
    int level = TextureLibrary.getLevel();
    TextureLibrary.setLevel(6);
    overlay.setBounds(0, contentTop, StateManager.getWidth(), contentHeight);
    overlay.setColor(0);
    overlay.setOpacity(155);
    overlay.setState(0);
    images = TextureLibrary.getTileArray(Game.textIdPrimary);
    int width = StateManager.getWidth();
    // The horizontal margin is one thirty-second of the width, e.g. 7 px at 240 px, which leaves
    // 226 px for the wrapped text.
    margin = width >> 5;
    int verticalMargin = StateManager.getHeight() >> 5;
    bottomY = contentTop + verticalMargin;
    int textWidth = width - (margin << 1);
    EntryActivity activity = Game.activeInstance;
    activity.useFontTiles(images);
    String headline = TextUtil.replace(activity.getString(41), "$v", Game.statusText).toUpperCase();
    String text = new StringBuilder(String.valueOf(headline)).append("\n\nDEVICE INFO\nDENSITY: ")
      .append(activity.isActive() ? "LOW" : "NORMAL").append("\n")
      .append("PERFORMANCE: ")
      .append((activity.getDrawSpeed())).append(" MP").toString();
    textBox.setText(text, textWidth);
    scrollBar.reset();
    // The scrollable height is the text height plus one vertical margin above and one below.
    scrollBar.configure(
      (verticalMargin << 1) + textBox.getLineHeight() * textBox.getLineCount(),
      contentHeight, StateManager.getWidth() - (scrollBar.width + 10), contentTop + (contentHeight >> 1),
      contentHeight - 16, scrollMode, true, 210, 300, 500, 400);
    scrollBar.setViewport(0, contentTop, StateManager.getWidth(), contentHeight);
    TextureLibrary.setLevel(level);
  }

  @Override
  public void onExit()
  {
    super.onExit();
    images = null;
    scrollBar.release();
    textBox.reset();
    releaseLevel(6);
  }

  @Override
  public void paint(CanvasGraphics graphics)
  {
    super.paint(graphics);
    overlay.paint(graphics);
    // The previous clip is saved and restored, so the scrollbar draws with the clip that was in
    // effect before the text.
    int clipLeft = graphics.getClipLeft();
    int clipTop = graphics.getClipTop();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.setClip(0, contentTop, StateManager.getWidth(), contentHeight);
    textBox.draw(graphics, margin, scrollBar.offset + bottomY,
      17);
    graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    scrollBar.paint(graphics);
  }

  @Override
  public void update(int delta)
  {
    super.update(delta);
    scrollBar.scroll(delta, super.isMenuIdle());
  }
}
