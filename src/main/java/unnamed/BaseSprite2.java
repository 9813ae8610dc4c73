/*
 * Abstract base for sprites that can be drawn, updated and hit-tested. Position, size, anchor,
 * rotation, alpha and the two flags are animated value objects, and each one is given this sprite
 * as its owner. update advances all of them by the same delta and then calls the onUpdate hook.
 * draw shifts the painter by the rounded position when positionRelative is set, then calls the
 * subclass paint. SpriteContainer sets the parent link, and getRoot follows these links up to find
 * the host lock that containers synchronize on.
 */
package unnamed;

public abstract class BaseSprite2 implements Observer2 {
   private SpriteContainer parent;
   /**
    * SpriteContainer.addChild uses this for insertion order; -1 means the sprite is appended after
    * all others with no ordering.
    */
   public int priority;
   public final Flag enabled = new Flag(this, true);
   public final Coordinate x = new Coordinate(this);
   public final Coordinate y = new Coordinate(this);
   public final Coordinate width = new Coordinate(this);
   public final Coordinate height = new Coordinate(this);
   public final Coordinate anchorX = new Coordinate(this);
   public final Coordinate anchorY = new Coordinate(this);
   public final Coordinate rotation = new Coordinate(this);
   public final Fader alpha = new Fader(this, 255);
   public final Flag visible = new Flag(this, true);
   /**
    * When false, draw does not translate, so paint draws in the parent's coordinate space and
    * ignores x/y.
    */
   public boolean positionRelative = true;
   private InputHandler handler = null;

   public final void setAnchor(float x, float y) {
      anchorX.setFloat(x);
      anchorY.setFloat(y);
   }

   protected abstract void paint(Painter painter);

   @Override
   public void handleEvent(AnimatedValue value) {
   }

   public void handleInput(PointerInputEvent input) {
   }

   /**
    * Package-private, so only container code in this package links or unlinks a parent.
    */
   final void setParent(SpriteContainer s) {
      if(parent != s)
         parent = s;
   }

   public final void draw(Painter g) {
      // Skipped when invisible or at alpha 0. enabled is not checked here. The same rounded offsets
      // are undone after paint so the painter origin is restored for siblings.
      if(visible.get() && alpha.get() > 0) {
         if(positionRelative)
            g.translate(x.getRoundedInt(), y.getRoundedInt());
         paint(g);
         if(positionRelative)
            g.translate(-x.getRoundedInt(), -y.getRoundedInt());
      }
   }

   public boolean contains(int x1, int y1) {
      // anchorX/anchorY are size fractions. For example, x=100, width 40 and anchorX 0.5 give
      // a hit range of 80..119.
      int x = x1 - this.x.getInt() + (int)(anchorX.get() * width.get());
      int y = y1 - this.y.getInt() + (int)(anchorY.get() * height.get());
      return x >= 0 && x < width.getInt() && y >= 0 && y < height.getInt();
   }

   protected void onUpdate(int delta) {
   }

   public final SpriteContainer getParent() {
      return parent;
   }

   /**
    * Returns the topmost ancestor container, or null when the sprite has no parent; a container
    * with no parent also gets null, not itself.
    */
   public final SpriteContainer getRoot() {
      SpriteContainer s = parent;

      SpriteContainer temp;
      for(temp = null; s != null; s = s.getParent())
         temp = s;

      return temp;
   }

   /**
    * Null while detached; SpriteContainer then locks on itself instead.
    */
   public SpriteHost getRootLock() {
      SpriteContainer node = getRoot();
      return node != null?node.getRootLock():null;
   }

   @Override
   public boolean equals(Object o) {
      // Identity equality, so SelectorClickHandler matches buttons by instance, never by equal
      // position or size.
      return this == o;
   }

   @Override
   public int hashCode() {
      // Identity-based, so the hash stays stable when position or size changes.
      byte result = 0;
      int hash = 31 * result + x.getInt();
      hash = 31 * hash + y.getInt();
      hash = 31 * hash + width.getInt();
      hash = 31 * hash + height.getInt();
      hash = 31 * hash + result;
      return System.identityHashCode(this);
   }

   public void setLocation(int x, int y) {
      this.x.set(x);
      this.y.set(y);
   }

   public void setSize(int width, int height) {
      this.width.set(width);
      this.height.set(height);
   }

   @Override
   public String toString() {
      // The number shown is the identity hash, so two sprites with the same geometry still print
      // differently.
      return "Sprite" + hashCode() + "[x=" + x.getInt() + ",y=" + y.getInt() + ",w=" + width.getInt() + ",h=" + height.getInt() + "]";
   }

   /**
    * The animated values advance first and onUpdate runs last, so the hook sees this frame's
    * values; the overrides in SpriteContainer and TextureSprite call this before their own work.
    */
   public void update(int delta) {
      x.update(delta);
      y.update(delta);
      width.update(delta);
      height.update(delta);
      anchorX.update(delta);
      anchorY.update(delta);
      alpha.update(delta);
      rotation.update(delta);
      visible.update(delta);
      enabled.update(delta);
      onUpdate(delta);
   }
}
