/*
 * Makes itself the selection listener of each widget it holds; onSelect deselects every other
 * widget, then passes the choice on to the listener given by setStyle, which must be set first.
 */
package unnamed;

public class SelectionGroup extends WidgetGroup implements SelectionListener2 {
  boolean needsSelection;

  public SelectionGroup(MenuItem[] widgets) {
    super(widgets);
    for (int i = 0; i < widgets.length; i++) {
      MenuItem current = widgets[i];
      current.setStyle(this);
    }
    needsSelection = true;
  }

  @Override
  public void onSelect(MenuItem selection) {
    MenuItem[] widgets = getWidgets();
    for (int i = 0; i < widgets.length; i++) {
      if (selection != widgets[i])
        widgets[i].setSelected(false);
    }
    this.style.onSelect(selection);
  }

  @Override
  public void setStyle(SelectionListener2 selector) {
    this.style = selector;
  }

  public void resolveSelection() {
    // The local flag records whether a widget has been chosen in this pass; the field limits
    // choosing to the first call, so later calls only reset widgets. The first visible, selectable
    // widget whose state is not 4 gets selected.
    boolean needsSelection = true;
    for (int i = 0; i < this.widgets.length; i++) {
      this.widgets[i].reset();
      if (this.needsSelection) {
        this.widgets[i].setSelected(false);
        if (widgets[i].visible && widgets[i].selectable) {
          if (needsSelection && (widgets[i].state != 4)) {
            if (widgets[i].selectable) {
              widgets[i].setSelected(true);
              needsSelection = false;
            }
          }
        }
      }
    }
    this.needsSelection = false;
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
}
