/*
 * Widget group that hands out its own array; init forwards the value to each non-null item, while
 * releaseRes calls every slot and so needs all of them filled.
 */
package unnamed;

public class ListContainer extends WidgetGroup {

  public ListContainer(MenuItem[] widgets) {
    super(widgets);
  }

  @Override
  public void releaseRes() {
    for (int i = 0; i < this.widgets.length; i++) {
      this.widgets[i].releaseRes();
    }
  }

  @Override
  public MenuItem[] getWidgets() {
    return this.widgets;
  }

  public void init(int param) {
    MenuItem[] items = getWidgets();
    int numItems = items.length;
    for (int i = 0; i < numItems; i++) {
      if (items[i] != null) {
        items[i].init(param);
      }
    }
  }
}
