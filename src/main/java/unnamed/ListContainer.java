package unnamed;

public class ListContainer extends WidgetGroup {

  public ListContainer(Widget2[] widgets) {
    super(widgets);
  }

  @Override
  public void releaseRes() {
    for (int i = 0; i < this.widgets.length; i++) {
      this.widgets[i].releaseRes();
    }
  }

  @Override
  public Widget2[] getWidgets() {
    return this.widgets;
  }

  public void init(int param) {
    Widget2[] items = getWidgets();
    int numItems = items.length;
    for (int i = 0; i < numItems; i++) {
      if (items[i] != null) {
        items[i].init(param);
      }
    }
  }
}
