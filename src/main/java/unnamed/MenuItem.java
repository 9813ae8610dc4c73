/*
 * Base for menu entries with an optional input region, body, that is registered with
 * SoftKeyManager. init registers the body again and clears selection, releaseRes removes
 * registrations carrying the body's key code, and setPosition moves the body along with the item.
 */
package unnamed;

public abstract class MenuItem {
    public InputRegion body;
    public boolean visible;
    public int state;
    public boolean selectable;
    public int x;
    public int y;
    public int width;
    public int height;
    public SelectionListener2 style;
    protected boolean selected;

    public MenuItem() {
        super();
    }

    public abstract void load();

    public abstract void unload();


    public void reset() {
    }

    public void releaseRes() {
        if (this.body != null && SoftKeyManager.countByCode(this.body.keyCode) > 0) {
            SoftKeyManager.removeByCode(this.body.keyCode);
        }
    }

    public void setStyle(SelectionListener2 style) {
        this.style = style;
    }

    public void init(int state) {
        if (this.body != null) {
            SoftKeyManager.removeSoftKey(this.body);
            SoftKeyManager.addSoftKey(this.body);
        }

        this.setSelected(false);
    }

    public abstract void paint(Painter g, int x, int y);

    public void setPosition(int newX, int newY) {
        if (this.body != null) {
            // The body shifts by the same delta as the item: moving an item from x 10 to 30 moves
            // its body by 20.
            this.body.x = this.body.x + (newX - this.x);
            this.body.y = this.body.y + (newY - this.y);
        }

        this.x = newX;
        this.y = newY;
    }

    public void setSelectable(boolean value) {
        this.selectable = value;
    }

    public void setSelected(boolean value) {
        // Selection holds only for selectable items; an unselectable item always reads false.
        this.selected = this.selectable && value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public abstract void update(int elapsed);
}
