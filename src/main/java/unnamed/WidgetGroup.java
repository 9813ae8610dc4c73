/*
 * Container of menu items that paints and updates them with the group's position added and keeps
 * their input regions in step when the group moves. A Layout set separately positions the items
 * through applyLayout.
 */
package unnamed;

/**
 * A group of widgets
 */
public abstract class WidgetGroup {
    /**
     * Read directly by load, unload, setStyle, releaseRes, setLocation and getFirstHeight, while
     * paint, update and setEnabled use getWidgets(), so a subclass returning another array makes
     * the two sets differ.
     */
    public MenuItem[] widgets;
    public int x;
    public int y;
    public int width;
    public int height;
    public Layout layout;
    protected SelectionListener2 style;

    public WidgetGroup(MenuItem[] widgetsArg) {
        super();
        this.widgets = widgetsArg;
    }


    /**
     * Null entries and items without a body are skipped.
     */
    public void setEnabled(boolean enable) {
        MenuItem[] children = getWidgets();
        if(children == null) {
            return;
        }

        for (MenuItem widget : children) {
            InputRegion region = widget != null ? widget.body : null;
            if (region != null) {
                region.enabled = enable;
            }
        }
    }

    public void load() {
        for (MenuItem widget : widgets) {
            widget.load();
        }
    }

    public void unload() {
        for (MenuItem widget : widgets) {
            widget.unload();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStyle(SelectionListener2 style) {
        this.style = style;
        int count = widgets.length;
        for (int i = 0; i < count; ++i) {
            widgets[i].setStyle(style);
        }
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void releaseRes() {
        for (int i = 0; i < widgets.length; ++i) {
            this.widgets[i].releaseRes();
        }
    }

    public void applyLayout() {
        // layout must be set first.
        this.layout.apply(this);
    }

    public abstract MenuItem[] getWidgets();

    public int getFirstHeight() {
        return this.widgets == null ? 0 : this.widgets[0].height;
    }

    /**
     * bounds holds x, y, width and height in that order.
     */
    public void setBounds(int[] bounds) {
        this.setLocation(bounds[0], bounds[1]);
        this.setSize(bounds[2], bounds[3]);
    }

    public void paint(Painter g) {
        this.paint(g, 0, 0);
    }

    public void paint(Painter g, int ptX, int ptY) {
        for (MenuItem widget : this.getWidgets()) {
            if (widget != null) {
                widget.paint(g, this.x + ptX, this.y + ptY);
            }
        }
    }

    /**
     * Only bodies move, by the difference from the old location: moving from (0, 0) to (10, 5)
     * shifts each body by (10, 5). Widget coordinates stay, since paint adds the group position.
     */
    public void setLocation(int x, int y) {
        int i = 0;
        int count = this.widgets.length;
        while (i < count) {
            if (widgets[i].body != null) {
                MenuItem currentWidget = this.widgets[i];
                currentWidget.body.x = currentWidget.body.x + (x - this.x);
                MenuItem currentWidget2 = this.widgets[i];
                currentWidget2.body.y = currentWidget2.body.y + (y - this.y);
            }

            ++i;
        }

        this.x = x;
        this.y = y;
    }

    public void update(int frameTimeMillis) {
        // The count comes from the first getWidgets() call, and null entries are skipped.
        int count = this.getWidgets().length;
        int i = 0;
        while (i < count) {
            if (this.getWidgets()[i] != null) {
                this.getWidgets()[i].update(frameTimeMillis);
            }
            ++i;
        }
    }
}
