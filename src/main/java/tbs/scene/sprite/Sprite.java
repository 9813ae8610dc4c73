package tbs.scene.sprite;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerEvent;

import tbs.graphics.CollisionBox;
import tbs.graphics.Point;
import tbs.scene.Scene;
import tbs.scene.animatable.property.Bool;
import tbs.scene.animatable.property.Fixed;
import tbs.scene.animatable.property.Int;
import tbs.scene.animatable.property.Property;
import tbs.scene.animatable.property.PropertyListener;
import tbs.scene.input.InputEventListener;
import tbs.scene.input.InputEventListenerHelper;

/**
 * Base node of the scene graph. It owns animatable location, size, alpha, visibility and enabled
 * properties and is registered as their listener, so their changes reach propertyChange.
 */
public abstract class Sprite implements PropertyListener {

    public static boolean defaultEnabled = true;

    /** If false, all sprites share a single pivot property instead of creating their own. */
    public static boolean lazyFixedEnabled = true;

    /**
     * Read and incremented at each construction without synchronization, so uid values follow
     * creation order.
     */
    private static int nextUid;

    /**
     * One shared instance for all sprites. getAbsoluteLocation overwrites and returns it, so copy
     * x and y before calling it again on any sprite.
     */
    protected static final Point absoluteLocation = new Point();

    protected static final CollisionBox tempCollisionBox = new CollisionBox();

    /**
     * A one-element array around the static scratch box. Its contents hold only until the next
     * sprite writes to it.
     */
    protected static final CollisionBox[] collisionBoxes = { tempCollisionBox };

    /** The location of the sprite along the x axis. */
    public final Fixed locationX = new Fixed(this);

    /** The location of the sprite along the y axis. */
    public final Fixed locationY = new Fixed(this);

    /**
     * -1 means no priority was set. toString prints the priority only when it differs from -1.
     */
    public int priority = -1;

    public Anchor anchorX = Anchor.START;

    public Anchor anchorY = Anchor.START;

    public boolean active = true;

    /** A unique identifier of this sprite. */
    public final int uid = nextUid++;

    /** A flag denoting whether this sprite is enabled. */
    public final Bool enabled = new Bool(this, true);

    /** This sprite's defined size in the x axis. */
    public final Fixed width = new Fixed(this);

    /** This sprite's defined size in the y axis. */
    public final Fixed height = new Fixed(this);

    /** This sprite's alpha (transparency) value. */
    public final Int alpha = new Int(this, 255);

    /** Whether this sprite is visible. */
    public final Bool visible = new Bool(this, true);

    /**
     * The flag is read once, at construction. When it is false, every sprite holds Fixed.SHARED,
     * so setting one sprite's pivot changes all of them.
     */
    public final Fixed pivot = lazyFixedEnabled ? new Fixed(this) : Fixed.SHARED;

    protected Group parent;

    /**
     * Subtracted from this sprite's view location whenever it acts as a translating ancestor in
     * absolute-position calculations.
     */
    protected int originX;

    protected int originY;

    protected InputEventListenerHelper inputListener;

    public boolean focusable;

    public float expandedWidth;

    public float expandedHeight;

    /**
     * If set to true, this sprite's view location is added to the offsets used
     * when drawing and when computing absolute locations.
     */
    public boolean translationUsed;

    /**
     * If set to true, events will be delegated to children <b>BEFORE</b> being
     * delegated to <code>this</code>.
     *
     * @see Sprite#setEventDelegatedToChildren
     */
    boolean eventDelegatedToChildren;

    /**
     * The collision box is the view box shifted by these offsets and grown by the extra size.
     * Negative extras shrink it.
     */
    public int collisionOffsetX;

    public int collisionOffsetY;

    public int collisionExtraWidth;

    public int collisionExtraHeight;

    protected Sprite() {
    }

    public void resetInput() {
    }

    public void resetExpandedSize() {
    }

    /**
     * Returns the defined width of this sprite.
     *
     * @return the sprite's defined width
     * @see Sprite#getCollisionWidth()
     */
    public int getNonExpandedWidth() {
        return width.i();
    }

    /**
     * Returns the defined height of this sprite.
     *
     * @return the sprite's defined height
     * @see Sprite#getCollisionHeight()
     */
    public int getNonExpandedHeight() {
        return height.i();
    }

    /**
     * Returns the parent of this sprite, or <code>null</code> if this sprite does
     * not have a parent.
     *
     * @return the parent group
     */
    public final Group getParent() {
        return parent;
    }

    /**
     * Removes the sprite from its parent group. If this sprite does not have a
     * parent, this method has no effect.
     */
    public void removeFromParent() {
        if (parent != null) {
            parent.remove(this);
        }
    }

    /**
     * Returns the root of this sprite's Scene Graph, or <code>null</code> if this
     * sprite does not have a parent.
     *
     * @return the root group
     */
    public final Group getRoot() {
        // Climbs parents to the topmost group. A sprite without a parent returns null, even a
        // group that is itself a root.
        Group root = parent;
        if (root != null) {
            while (root.getParent() != null) {
                root = root.getParent();
            }
        }

        return root;
    }

    /**
     * Null whenever getRoot is null, that is, whenever this sprite has no parent.
     */
    public Scene getScene() {
        Group root = getRoot();
        return root != null ? root.getScene() : null;
    }

    /**
     * Sets the parent of this sprite.
     *
     * @param parent the parent group
     */
    final void setParent(Group parent) {
        this.parent = parent;
    }

    /**
     * Sets the anchor points of this sprite.
     *
     * @param x anchor at x axis
     * @param y anchor at y axis
     * @see Anchor
     */
    public final void setAnchor(Anchor x, Anchor y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * The properties advance before updateSprite, so subclasses see this frame's values.
     */
    public void update(int time) {
        locationX.update(time);
        locationY.update(time);
        width.update(time);
        height.update(time);
        alpha.update(time);
        pivot.update(time);
        visible.update(time);
        enabled.update(time);

        updateSprite(time);

        if (isDragAndDropEnabled()) {
            Scene scene = getScene();
            if (scene != null) {
                scene.addInputListener((InputEventListener) this);
            }
        }
    }

    protected void updateSprite(int time) {
    }

    public boolean isDragAndDropEnabled() {
        return false;
    }

    public void propertyChange(Property property) {
    }

    /**
     * Draws this sprite if it is visible and not fully transparent.
     *
     * @param graphics the graphics object to use for rendering
     * @param offsetX the x offset in pixels
     * @param offsetY the y offset in pixels
     * @see Sprite#drawSprite
     */
    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        // Hidden sprites, and those with alpha 0 or below, skip drawSprite entirely, including any
        // children drawn there.
        if (visible.get() && alpha.get() > 0) {
            // The view location is added on top of the incoming offset. With offsetX 10 and viewX
            // 5, drawSprite receives 15.
            if (isTranslationUsed()) {
                offsetX += getViewX();
                offsetY += getViewY();
            }

            drawSprite(graphics, offsetX, offsetY);
        }
    }

    protected abstract void drawSprite(Graphics graphics, int offsetX, int offsetY);

    /**
     * Determines if the specified coordinate (pointer event) is inside of this
     * sprite's collision box.
     *
     * @param pointerX the x axis value of the pointer's current location in the
     *                 parent {@link Group}
     * @param pointerY the y axis value of the pointer's current location in the
     *                 parent {@link Group}
     * @return <code>true</code> if the coordinates are inside of this sprite's local
     *         collision box; <code>false</code> otherwise
     * @see Sprite#getCollisionX
     */
    public boolean contains(int pointerX, int pointerY) {
        // The box is half-open. With collision x 10 and width 20, pointer x values 10 to 29 hit
        // and 30 misses.
        int collisionIndex = pointerX - getCollisionX();
        int collisionIndy = pointerY - getCollisionY();
        return collisionIndex >= 0 && collisionIndex < getCollisionWidth() && collisionIndy >= 0
                && collisionIndy < getCollisionHeight();
    }

    /**
     * Like contains, but each translating ancestor shifts the box by its viewX minus originX. A
     * parent at viewX 50 with originX 10 moves the box right by 40.
     */
    public boolean containsAbsolute(int pointerX, int pointerY) {
        int collisionX = getCollisionX();
        int collisionY = getCollisionY();

        Sprite parent = this;
        while ((parent = parent.getParent()) != null) {
            if (parent.isTranslationUsed()) {
                int translateX = parent.getViewX() - parent.originX;
                int translateY = parent.getViewY() - parent.originY;
                collisionX += translateX;
                collisionY += translateY;
            }
        }

        int collisionIndex = pointerX - collisionX;
        int collisionIndy = pointerY - collisionY;
        return collisionIndex >= 0 && collisionIndex < getCollisionWidth() && collisionIndy >= 0
                && collisionIndy < getCollisionHeight();
    }

    /**
     * Returns the shared static Point, not a new one. The sprite's own view location is the start,
     * and each translating ancestor adds viewX minus originX.
     */
    public final Point getAbsoluteLocation() {
        Sprite parent = this;
        int accumulatedX = getViewX();
        int accumulatedY = getViewY();

        while ((parent = parent.getParent()) != null) {
            if (parent.isTranslationUsed()) {
                int translateX = parent.getViewX() - parent.originX;
                int translateY = parent.getViewY() - parent.originY;
                accumulatedX += translateX;
                accumulatedY += translateY;
            }
        }

        absoluteLocation.setLocation(accumulatedX, accumulatedY);
        return absoluteLocation;
    }

    /**
     * The location minus the anchor's offset into the width, which gives the left edge used for
     * drawing.
     */
    public final int getViewX() {
        return locationX.getAsInt() - anchorX.get(width);
    }

    public final int getViewY() {
        return locationY.getAsInt() - anchorY.get(height);
    }

    /**
     * The view location plus collisionOffsetX. This must stay in step with getViewX and
     * convertSpriteBoxToCollisionBox.
     */
    public int getCollisionX() {
        return locationX.getAsInt() - anchorX.get(width) + collisionOffsetX;
    }

    public int getCollisionY() {
        return locationY.getAsInt() - anchorY.get(height) + collisionOffsetY;
    }

    public int getCollisionWidth() {
        return width.getAsInt() + collisionExtraWidth;
    }

    public int getCollisionHeight() {
        return height.getAsInt() + collisionExtraHeight;
    }

    /**
     * Sets the sprite's location based on its current anchor point.
     *
     * @param x the x axis location of the sprite's anchor point
     * @param y the y axis location of the sprite's anchor point
     * @see Anchor
     */
    public void setLocation(int x, int y) {
        locationX.set(x);
        locationY.set(y);
    }

    /**
     * Sets the sprite's size.
     *
     * @param width  the width
     * @param height the height
     */
    public void setSize(int width, int height) {
        this.width.set(width);
        this.height.set(height);
    }

    /**
     * Identity only. hashCode is left as Object's, so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * Null events, and sprites with no listeners or an empty helper, are ignored.
     */
    public void processEvent(PointerEvent pointerEvent) {
        if (hasInputListener() && pointerEvent != null) {
            inputListener.processEvent(pointerEvent);
        }
    }

    public boolean hasInputListener() {
        return inputListener != null && !inputListener.isEmpty();
    }

    public void addInputListener(InputEventListener inputListener) {
        // The helper is created on the first add, so sprites that never listen allocate nothing.
        if (this.inputListener == null) {
            this.inputListener = new InputEventListenerHelper();
        }

        this.inputListener.add(inputListener);
    }

    public boolean isTranslationUsed() {
        return translationUsed;
    }

    /**
     * If set to true, events will be delegated to children <b>BEFORE</b> being
     * delegated to <code>this</code>.
     *
     * @param b if true, events will be delivered to children first and then to this
     *          {@link Sprite}
     */
    public void setEventDelegatedToChildren(boolean b) {
        this.eventDelegatedToChildren = b;
    }

    /**
     * Stores this sprite's bounding box in relation to the entire scene, not just
     * its parent {@link Group}, by climbing up the parent hierarchy.
     *
     * @param temp the box to store the sprite's absolute bounds
     * @see Sprite#getAbsoluteLocation
     */
    public void getAbsoluteSpriteBox(CollisionBox temp) {
        Point location = getAbsoluteLocation();

        temp.x = location.x;
        temp.y = location.y;
        temp.width = width.i();
        temp.height = height.i();
    }

    public void getAbsoluteCollisionBox(CollisionBox temp) {
        getAbsoluteSpriteBox(temp);
        convertSpriteBoxToCollisionBox(temp);
    }

    /**
     * Adjusts the box in place. Calling it twice applies the offsets and extras twice.
     */
    public void convertSpriteBoxToCollisionBox(CollisionBox temp) {
        temp.x += collisionOffsetX;
        temp.y += collisionOffsetY;
        temp.width += collisionExtraWidth;
        temp.height += collisionExtraHeight;
    }

    public String toString() {
        // Keeps only the simple class name after the last dot.
        String name = getClass().toString();
        int index;
        if ((index = name.lastIndexOf('.')) != -1) {
            name = name.substring(index + 1);
        }

        // This also overwrites the shared absoluteLocation Point.
        Point absoluteLocation = getAbsoluteLocation();

        StringBuilder b = new StringBuilder();

        b.append(name);
        b.append(" uid:");
        b.append(uid);
        b.append("");
        b.append(" [x,y=");
        b.append(locationX.getAsInt());
        b.append(",");
        b.append(locationY.getAsInt());
        b.append(", wXh=");
        b.append(width.getAsInt());
        b.append("x");
        b.append(height.getAsInt());
        b.append(", anchorX,Y:");
        b.append(anchorX);
        b.append(",");
        b.append(anchorY);
        b.append(", viewX,Y:");
        b.append(getViewX());
        b.append(",");
        b.append(getViewY());
        b.append(", absX,Y:");
        b.append(absoluteLocation.x);
        b.append(",");
        b.append(absoluteLocation.y);
        b.append(!enabled.get() ? ", enabled:false" : "");
        b.append(!visible.get() ? ", visible:false" : "");
        b.append(priority != -1 ? ", priority:" + priority : "");
        b.append(alpha.get() != 255 ? ", alpha:" + alpha.get() : "");
        b.append("]");

        return b.toString();
    }

}
