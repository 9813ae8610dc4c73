/*
 * Shows a vertically scrolling list inside a framed sprite and keeps the item at the snap position
 * selected. load measures the content rectangle and paddings from two sprite frames, attach sizes
 * the MotionState from them, step advances it each frame and reselects, and paint draws the bottom
 * tile, the clipped list, then the frame. Call load, then attach, before the rest.
 */
package unnamed;

public class ItemWheel {
  WidgetGroup list;

  MotionState motion = new MotionState();
  public int y;
  int x;
  int[] bounds;
  int bottomPad;
  int topPad;

  int width;
  int height;
  int itemPitch;
  int halfPitch;
  int contentX;
  int contentY;

  public MenuItem selected;

  public TileSprite frameImage;
  TileSprite bottomImage;
  SpriteSequence host;
  int imageRes;
  int frameIndex;
  int bottomIndex;
  int frameFlags;
  int bottomFlags;

  public ItemWheel(SpriteSequence host, int resourceId, int topIndex, int bottomIndex, int bottomFlags, int topFlags) {
    this.bounds = new int[5];
    this.host = host;
    this.imageRes = resourceId;
    this.frameIndex = topIndex;
    this.bottomIndex = bottomIndex;
    this.frameFlags = bottomFlags;
    this.bottomFlags = topFlags;
  }

  public void load() {
    SpriteData res = TextureLibrary.getSprite(this.imageRes);
    res.setPieces(this.host.getTiles());
    this.frameImage = res.getFrame(this.frameIndex);
    this.bottomImage = res.getFrame(this.bottomIndex);
    // The first pick gives the content rectangle; the second, on the bottom tile, gives the top
    // padding, the bottom padding being the rest of the content height; the last leaves bounds as
    // the touch rectangle for setLocation.
    this.frameImage.pick(0, bounds, this.frameFlags);
    this.contentX = this.bounds[0];
    this.contentY = this.bounds[1];
    this.width = this.bounds[2];
    this.height = this.bounds[3];
    this.bottomImage.pick(0, this.bounds, this.frameFlags);
    this.topPad = bounds[1];
    this.bottomPad = this.height - (this.topPad + this.bounds[3]);
    this.frameImage.pick(0, this.bounds, this.bottomFlags);
  }

  public void attach(WidgetGroup targetList) {
    this.list = targetList;
    this.list.applyLayout();
    // The range is list height plus paddings against the content height; a taller list gets a
    // negative minimum offset.
    this.motion.setup(this.list.height + this.topPad + this.bottomPad, this.height, this.bounds);
    // The layout must be a GridLayout; the first item's height plus its spacing is taken as the
    // pitch of every row.
    this.itemPitch = list.getFirstHeight() + ((GridLayout)list.layout).verticalSpacing;
    this.halfPitch = this.itemPitch >> 1;
    MenuItem[] items = this.list.getWidgets();
    for(MenuItem item : items) {
      item.setSelected(false);
    }
    int selectionIndex = this.selectedIndex();
    this.selected = this.list.getWidgets()[selectionIndex];
    if (this.selected.selectable) {
      this.selected.setSelected(true);
    }
    this.setLocation(this.x, this.y);
  }

  public int scrollOffset() {
    return -(this.selectedIndex() * this.itemPitch);
  }

  public int selectedIndex() {
    int l = list.getWidgets().length - 1;
    // Rounds to the nearest row: with pitch 40, an offset of -70 gives 90/40 = 2 and -50 gives
    // 70/40 = 1, clamped to the item range.
    return Math.min(l, Math.max(0, -(this.motion.offset - halfPitch) / this.itemPitch));
  }

  public void activate() {
    if (this.selected != null) {
      this.selected.style.onSelect(this.selected);
    }
  }

  public MenuItem getSelected() {
    return this.selected;
  }

  public void step(int increment, boolean horizontal) {
    motion.step(increment, horizontal);
    int targetOffset = this.scrollOffset();
    int index = this.selectedIndex();
    if (this.selected != null) {
      this.selected.setSelected(false);
    }
    this.selected = this.list.getWidgets()[index];
    if (this.selected.selectable) {
      this.selected.setSelected(true);
    }
    // When free motion has slowed to 3 or less, or a press is still gesturing with velocity, the
    // wheel glides 3 units a step to the row-aligned offset, e.g. -80 for row 2 at pitch 40.
    if (!motion.moving && !horizontal && ((motion.pressed && Game.activeInstance.ticker.gestures.isGesturing() && motion.velocity != 0) || Math.abs(motion.velocity) <= 3)) {
      motion.fling(targetOffset, ((targetOffset > motion.offset ? 1 : -1) * 3));
    }
    if (this.list != null) {
      this.list.update(increment);
    }
  }

  public void paint(CanvasGraphics g) {
    this.bottomImage.drawTile(g, this.x, this.y, 0);
    if (this.list != null) {
      int clipLeft = g.getClipLeft();
      int clipTop = g.getClipTop();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRectRegion(this.x + this.contentX, this.y + this.contentY, this.width, this.height);
      this.list.paint(g, 0, this.motion.offset);
      g.clipRectRegion(clipLeft, clipTop, clipWidth, clipHeight);
    }
    this.frameImage.drawTile(g, this.x, this.y, 0);
  }

  public void setLocation(int x, int y) {
    this.motion.setBounds(bounds[0] + x, bounds[1] + y, bounds[2], bounds[3]);
    this.x = x; //NOTE: you must set location for it to be operated on by the motion state
    this.y = y;
    this.list.setLocation(this.contentX + x, this.topPad + y);
  }

}
