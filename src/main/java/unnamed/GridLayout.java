/*
 * Arranges a group's menu items into top-to-bottom columns of the group's height. countColumns
 * predicts how many columns the items need, maxItemWidth gives the common column width, and apply
 * places each item with setPosition column by column; only modes 4 and 8 do anything, other modes
 * leave positions unchanged.
 */
package unnamed;

public class GridLayout implements Layout {
  public int mode;
  public int horizontalSpacing;
  public int verticalSpacing;

  public GridLayout(int mode, int horizontalSpacing, int verticalSpacing) {
    this.mode = mode;
    this.horizontalSpacing = horizontalSpacing;
    this.verticalSpacing = verticalSpacing;
  }

  private int countColumns(WidgetGroup widgets) {
    MenuItem[] items = widgets.getWidgets();
    int length = items.length;
    int columnCount = 1;
    int colHeight = 0;
    // Each visible item takes its height plus verticalSpacing, hidden items take none, null slots
    // are skipped; with group height 100 and three 40-high items spaced 10, heights run 50, 100,
    // then 150 overflows, giving 2 columns. An empty group still reports 1.
    for (int i = 0; i < length; i++) {
      if (items[i] != null) {
        int itemHeight = (items[i].visible ? (items[i].height + verticalSpacing) : 0);
        if (colHeight + itemHeight > widgets.height) {
          columnCount++;
          colHeight = itemHeight;
        } else {
          colHeight += itemHeight;
        }
      }
    }
    return columnCount;
  }

  /**
   * Hidden items still count toward the width.
   */
  private int maxItemWidth(WidgetGroup widgets) {
    MenuItem[] items = widgets.getWidgets();
    int length = items.length;
    int width = 0;
    for (int i = 0; i < length; i++) {
      width = Math.max(width, items[i] == null ? 0 : items[i].width);
    }
    return width;
  }

  @Override
  public void apply(WidgetGroup grid) {
    MenuItem[] widgets = grid.getWidgets();
    int y;
    int x;
    switch (mode) {
      case 4:
      case 8: {
        int columns = countColumns(grid);
        int maxWidth = maxItemWidth(grid);
        x = (grid.width >> 1);
        // mode 4 centres the columns, mode 8 starts at the left edge
        int startX = (mode == 4 ? x-((columns - 1) * (maxWidth>>1)) : 0);
        int currentColumn = 0;
        x = startX;
        y = 0;
        int widgetCount = widgets.length;
        for (int i = 0; currentColumn < columns; ) {
          boolean firstFilled = true;
          for (int total = 0; i < widgetCount && firstFilled == true; i++) {
            MenuItem widget = widgets[i];
            firstFilled = ((widget == null) || ((widget.height + total) <= grid.height));
            if (widget != null) {
              widget.setPosition(x, y);
              total += widget.height + verticalSpacing;
              y += verticalSpacing + widget.height;
            }
          }
          currentColumn++;
          // Horizontal spacing is added while another column follows.
          int right = x + maxWidth + ((currentColumn >= columns)? 0 : horizontalSpacing);
          x = right;
          y = 0; // start over the top
        }
        break;
      }
      default:
        break;
    }
  }
}
