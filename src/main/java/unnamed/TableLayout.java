/*
 * Places each widget from five ints per widget in bounds: left, top, a value whose half is added
 * to x, and a value added to y; the body gets the unshifted left and top.
 */
package unnamed;

public class TableLayout implements Layout {
  int[] bounds;

  public TableLayout(int[] b) {
    bounds = b;
  }

  public void apply(WidgetGroup group) {
    MenuItem[] widgets = group.getWidgets();
    int n = widgets.length;
    for (int i = 0; i < n; ++i) {
      // Entry {10, 20, 100, 4, …} puts the widget at (60, 24) and its body at (10, 20).
      int col = bounds[i * 5 + 2] >> 1;
      int left = bounds[i * 5 + 0];
      int row = bounds[i * 5 + 3];
      int top = bounds[i * 5 + 1];
      MenuItem widget = widgets[i];
      widget.x = left + col;
      widget.y = row + top;
      if(widget.body != null) {
        widget.body.x = left;
        widget.body.y = top;
      }
    }
  }
}
