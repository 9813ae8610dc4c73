/*
 * Drives a group of enemy sprites: one head that follows a polyline path, chases the player or
 * returns along a two-point home path, and children placed on spokes around it that spin or swing
 * with one shared angle. Each update runs the action for the current state, then orbit, which
 * moves the children and updates every SpriteNode, then checkProximity, which may start or end a
 * chase. The group's integer state (0 still, 1 on path, 2 chasing, 3 waiting for nodes to enter, 4
 * waiting for nodes to exit, 5 inactive, 6 returning) is read by each SpriteNode to sync its own
 * state. The group in turn waits on those node states before leaving 3 or 4. A linked switch
 * sprite, observed from init on, can disable or revive the group.
 */
package unnamed;

import java.util.Vector;

public class OrbitGroup implements Observer {
    public static final String[] MODE_NAMES = { "Default", "Disable" };
    /**
     * Set at the end of update from the head and children's own onScreen flags.
     */
    public boolean onScreen;
   GameMap world;
   Player player;
   public SpriteNode head;
   private SpriteNode[] children;
   public int kind;
   public int state;
   /**
    * State to return to once state 3 ends; filled from resolveState, or set to 4 when state 4 is
    * entered from 3.
    */
   public int restoreState;
    final int phase0 = 0;
    final int phase1 = 1;
    final int phase2 = 2;
    final int phase3 = 3;
   /**
    * Current orbit angle in degrees, shared by all children; each spoke is offset from it by a
    * multiple of angleStep.
    */
   private float angle = 0.0F;
    /**
     * Time in dt units spent in chase since the last entry into state 2; a chase can end only once
     * it reaches attackDelay.
     */
    int elapsed;
    int previousState;
   private Polyline path;
   /**
    * Coordinates 0 and 1 hold where the last chase began and 2 and 3 where the return began;
    * retreat advances along it and reset snaps the head to its start.
    */
   Polyline homePath;
   private boolean clockwise;
   private int startAngle;
   private int endAngle;
   /**
    * Degrees per dt unit; its sign flips at each end of a bounded swing.
    */
   private double angularSpeed;
   int switchId;
   double moveSpeed;
    boolean homing;
    /**
     * Squared detection radius; 0 or less means the player is noticed at any distance and a chase
     * never ends by range.
     */
    private final int rangeSquared;
    int attackDelay;
    boolean chasing;
   private int radius;
   /**
    * ringCount is the number of spokes, angleStep = 360 / ringCount degrees apart; perRing is the
    * number of children on each spoke, radiusStep apart going inward from radius.
    */
   private int ringCount;
   private int perRing;
   private int angleStep;
   private int radiusStep;
    boolean linkedToSwitch;
    /**
     * Map the switch's state 0 and 1 to an action: 1 disables the group (state 5), 0 lets it
     * revive; any other switch state gives -1, meaning no action.
     */
    int idleResult;
    int activeResult;
    public boolean hasHead;
    public static int instanceCount;

   public OrbitGroup(GameMap world, Player player, SpriteDef headDef, SpriteDef childDef, int x, int y, int pathMs, boolean loop, int[] coords, int radius, boolean clockwise, int startAngle, int endAngle, int angularSpeedMs, int ringCount, int perRing, boolean hasHead, int timeout, int reviveDelay, boolean homing, boolean chasing, int rangeRadius, int attackDelay, int moveSpeedMs, int kind, boolean linkedToSwitch, int switchId, int idleResult, int activeResult) {
      this.world = world;
      this.player = player;
      this.homing = homing;
      this.chasing = chasing;
      this.rangeSquared = rangeRadius * rangeRadius;
      this.attackDelay = attackDelay;
      this.kind = kind;
      this.linkedToSwitch = linkedToSwitch;
      this.idleResult = idleResult;
      this.activeResult = activeResult;
      this.switchId = switchId;
      // The three ...Ms inputs are read as thousandths: 1500 becomes 1.5.
      double pathSeconds = (double)pathMs / 1000.0D;
      int[] pathCoords = Polyline.buildCoords(world, x, y, coords, loop);
      this.path = new Polyline(pathCoords, pathSeconds);
      // Four zeros; setState fills the start point when a chase begins (2) and the end point when
      // a return begins (6).
      int[] homeCoords = new int[4];
      this.homePath = new Polyline(homeCoords, pathSeconds);
      this.moveSpeed = (double)moveSpeedMs / 1000.0D;
      this.radius = radius;
      this.clockwise = clockwise;
      this.startAngle = startAngle;
      this.endAngle = endAngle;
      this.angularSpeed = (double)angularSpeedMs / 1000.0D;
      this.ringCount = ringCount;
      this.perRing = perRing;
      this.angle = (float)startAngle;
      // Guards avoid division by zero; with no spokes or no children per spoke the steps stay 0
      // and no children are built.
      if (ringCount > 0) {
         this.angleStep = 360 / ringCount;
      }

      if (perRing > 0) {
         this.radiusStep = radius / perRing;
      }

      this.hasHead = hasHead;
      headDef.load();
      childDef.load();
      // Every node gets initState 0, since state is still 0 here; SpriteNode.init may turn that
      // into 5 when a timeout and revive delay are both set.
      this.head = new SpriteNode(this, headDef, x, y, this.state, timeout, reviveDelay);
      Vector list = new Vector();
      int r = 0;

      int definedCount;
      // Children are laid out spoke by spoke: index r * perRing + n sits at angle angleStep * r
      // and radius radius - radiusStep * n. E.g. ringCount 4, perRing 3, radius 60 gives spokes at
      // 0, 90, 180 and 270 degrees with children at 60, 40 and 20; updateRing relies on this same
      // order.
      for(definedCount = 0; r < ringCount; ++r) {
         for(int n = 0; n < perRing; ++n) {
            int a = this.angleStep * r;
            int ringRadius = radius - this.radiusStep * n;
            float rad = Geometry.toRadians((float)a + this.angle);
            int dx = (int)((float)ringRadius * FastMath.cos(rad));
            int spawnX = (int)this.head.posX + dx;
            int dy = (int)((float)ringRadius * FastMath.sin(rad));
            int spawnY = (int)this.head.posY + dy;
            SpriteNode child = new SpriteNode(this, childDef, spawnX, spawnY, this.state, timeout, reviveDelay);
            list.addElement(child);
         }
      }

      this.children = new SpriteNode[list.size()];
      definedCount = this.children.length;

      for(int m = 0; m < definedCount; ++m) {
         this.children[m] = (SpriteNode)list.elementAt(m);
      }

   }

   /**
    * Advances the given polyline by distance and copies its resulting point into the head;
    * children follow on the next updateRing.
    */
   private void moveAlong(double distance, Polyline line, boolean updateLast) {
      line.advance(distance, updateLast);
      this.head.posX = (double)line.x;
      this.head.posY = (double)line.y;
   }

   /**
    * The order and bit widths of these reads make up the record format; moving any read shifts
    * every later field. pathMs goes through scaleX, radius is rescaled with the map's tileWidth
    * and 22, and the 5-bit set ids index EnemyTypes.allEnemies.
    */
   public static OrbitGroup read(GameMap world, Player player, int offsetX, int offsetY) {
      int headSetId = LevelReader.activeInstance.readBits(5);
      int childSetId = LevelReader.activeInstance.readBits(5);
      int pathMs = (int)world.scaleX(LevelReader.activeInstance.readBits(16));
      boolean loop = LevelReader.activeInstance.readFlag();
      int pointCount = LevelReader.activeInstance.readSignedBits(16);
      int[] coords = new int[pointCount];
      int i = pointCount;

      int angularSpeedMs;
      for(angularSpeedMs = 0; angularSpeedMs < i; ++angularSpeedMs) {
         coords[angularSpeedMs] = LevelReader.activeInstance.readSignedBits(16);
      }

      int radius = (int)GameMap.scaleRatio((double)LevelReader.activeInstance.readBits(16), world.tileWidth, 22);
      boolean clockwise = LevelReader.activeInstance.readFlag();
      int startAngle = LevelReader.activeInstance.readSignedBits(16);
      int endAngle = LevelReader.activeInstance.readSignedBits(16);
      // The loop counter above is reused to hold the angular speed.
      angularSpeedMs = LevelReader.activeInstance.readSignedBits(16);
      int ringCount = LevelReader.activeInstance.readBits(16);
      int perRing = LevelReader.activeInstance.readBits(16);
      int timeout = LevelReader.activeInstance.readBits(16);
      int reviveDelay = LevelReader.activeInstance.readBits(16);
      boolean hasHead = LevelReader.activeInstance.readFlag();
      boolean homing = LevelReader.activeInstance.readFlag();
      boolean chasing = LevelReader.activeInstance.readFlag();
      int rangeRadius = LevelReader.activeInstance.readBits(16);
      int attackDelay = LevelReader.activeInstance.readBits(16);
      int moveSpeedMs = LevelReader.activeInstance.readBits(16);
      int kind = LevelReader.activeInstance.readBits(8);
      boolean linkedToSwitch = LevelReader.activeInstance.readFlag();
      int switchId = LevelReader.activeInstance.readBits(8);
      int idleResult = LevelReader.activeInstance.readBits(1);
      int activeResult = LevelReader.activeInstance.readBits(1);
      SpriteDef headDef = EnemyTypes.allEnemies[headSetId];
      SpriteDef childDef = EnemyTypes.allEnemies[childSetId];
      return new OrbitGroup(world, player, headDef, childDef, offsetX + world.originX, offsetY + world.originY, pathMs, loop, coords, radius, clockwise, startAngle, endAngle, angularSpeedMs, ringCount, perRing, hasHead, timeout, reviveDelay, homing, chasing, rangeRadius, attackDelay, moveSpeedMs, kind, linkedToSwitch, switchId, idleResult, activeResult);
   }

   /**
    * Repositions every child around the head at the current angle, walking the array in the
    * constructor's spoke-major order: a grows by angleStep per spoke and n by radiusStep per
    * child. Children without an animation keep their position but are still updated.
    */
   private void updateRing(int dt) {
      int cx = (int)this.head.posX;
      int cy = (int)this.head.posY;
      int index = 0;
      int a = 0;

      for(int r = 0; r < this.ringCount; ++r) {
         int rn = 0;
         int n = 0;

         while(true) {
            if (rn >= this.perRing) {
               a += this.angleStep;
               break;
            }

            SpriteNode node = this.children[index++];
            Effect anim = node.anim;
            if (anim != null) {
               float baseDeg = this.angle + (float)a;
               float rad = Geometry.toRadians(baseDeg);
               int ringRadius = this.radius - n;
               int nx = (int)((float)ringRadius * FastMath.cos(rad));
               node.posX = (double)(cx + nx);
               int ny = (int)((float)ringRadius * FastMath.sin(rad));
               node.posY = (double)(cy + ny);
               if (anim.active) {
                  // Active animations face along the circle, 90 degrees from the spoke and
                  // reversed when clockwise; SpriteNode.update may replace this with the movement
                  // direction after a move of more than 5 units.
                  int rot = this.clockwise ? -90 : 90;
                  anim.setRotation(baseDeg + (float)rot);
               }
            }

            n += this.radiusStep;
            node.update(dt);
            ++rn;
         }
      }

   }

   // True when the shown head or any child is currently in the given state.
   private boolean childrenInState(int stateId) {
      boolean all = false;
      if (this.hasHead && this.head.state == stateId) {
         all = true;
      }

      int number = this.children.length;

      for(int m = 0; !all && m < number; ++m) {
         if (this.children[m].state == stateId) {
            all = true;
         } else {
            all = false;
         }
      }

      return all;
   }

   /**
    * Moves the head straight toward the player by dt * moveSpeed. Axis-aligned offsets skip atan2;
    * otherwise the absolute cosine and sine split the step between the axes and the signs of dx
    * and dy restore direction. E.g. dx 3, dy 4 and a rate of 2 move the head by (1.2, 1.6).
    * elapsed grows even when chasing is false.
    */
   private void chase(int dt) {
      this.elapsed += dt;
      if (this.chasing) {
         double rate = (double)dt * this.moveSpeed;
         float dx = (float)(this.player.posX - this.head.posX);
         float dy = (float)(this.player.posY - this.head.posY);
         double moveX = 0.0D;
         double moveY = 0.0D;
         if (dy != 0.0F && dx == 0.0F) {
            moveX = 0.0D;
            moveY = 1.0D;
         } else if (dy == 0.0F && dx != 0.0F) {
            moveX = 1.0D;
            moveY = 0.0D;
         } else if (dy == 0.0F && dx == 0.0F) {
            moveX = 0.0D;
            moveY = 0.0D;
            rate = 0.0D;
         } else {
            float ratio = (float)Math.atan2((double)dy, (double)dx);
            moveX = Math.abs((double)FastMath.cos(ratio));
            moveY = Math.abs((double)FastMath.sin(ratio));
         }

         moveX = Math.abs(moveX * rate);
         moveY = Math.abs(moveY * rate);
         this.head.posX += dx >= 0.0F ? moveX : -moveX;
         this.head.posY += dy >= 0.0F ? moveY : -moveY;
      }

   }

   /**
    * Walks the home path by t; once t reaches what remains of it, the group switches to state 1
    * and spends the leftover on the main path. E.g. 15 remaining and t 20 set state 1 and advance
    * the main path by 5.
    */
   private void retreat(int t) {
      if (this.chasing) {
         if (t >= this.homePath.getRemaining()) {
            this.setState(1);
            int excess = (int)(t - this.homePath.getRemaining());
            this.moveAlong((double)excess, this.path, true);
         } else {
            this.moveAlong((double)t, this.homePath, false);
         }
      }

   }

   /**
    * Runs on every update whatever the state, so the head keeps animating and the children keep
    * turning even while the group is inactive.
    */
   private void orbit(int dt) {
      if (this.hasHead) {
         this.head.update(dt);
      }

      // With radius 0 the children are neither moved nor updated, and draw skips them too.
      if (this.radius > 0) {
         int direction = this.clockwise ? -1 : 1;
         this.angle = (float)((double)this.angle + (double)(direction * dt) * this.angularSpeed);
         // Equal start and end angles mean a full spin kept within 0 to 360; otherwise the angle
         // swings. E.g. start 0, end 90: the angle rises to 90 or more, angularSpeed flips, it
         // falls below 0 and flips again.
         if (this.startAngle == this.endAngle) {
            if (this.angle > 360.0F) {
               this.angle -= 360.0F;
            } else if (this.angle < 0.0F) {
               this.angle += 360.0F;
            }
         } else if ((float)this.startAngle < this.angle && this.angle >= (float)this.endAngle) {
            this.angularSpeed *= -1.0D;
         } else if ((float)this.startAngle > this.angle && this.angle <= (float)this.endAngle) {
            this.angularSpeed *= -1.0D;
         }

         this.updateRing(dt);
      }

   }

   /**
    * State 4 ends only once neither the shown head nor any child is still exiting (node state 4).
    */
   private void checkEnd() {
      if (!this.childrenInState(4)) {
         this.setState(5);
      }

   }

   /**
    * State 3 lasts until no node is still entering (node state 3).
    */
   private void resumeFromState() {
      if (!this.childrenInState(3)) {
         this.setState(this.restoreState);
      }

   }

   /**
    * Base state is 1 when the path has more than two coordinates, else 0; a linked switch whose
    * mapped result is 1 forces 5. A missing switch or a switch state mapped to 0 or -1 keeps the
    * base state, since case 1 falls through to the shared return.
    */
   public int resolveState() {
      int resolved = this.path.coords.length > 2 ? 1 : 0;
      if (this.linkedToSwitch) {
         ObservableSprite switchSprite = this.world.findSpriteById(this.switchId);
         switch (switchSprite == null ? -1 : (switchSprite.state == 0 ? this.idleResult : (switchSprite.state == 1 ? this.activeResult : -1))) {
            case 1:
               resolved = 5;
            default:
               return resolved;
         }
      } else {
         return resolved;
      }
   }

   /**
    * Only homing groups react. A still or path-following group starts a chase when the player is
    * not hidden and is in range or range is unlimited. A chase ends in state 6 only after
    * attackDelay has passed and the player is outside a limited range. The head's position is
    * rounded before the distance test.
    */
   public void checkProximity() {
      if (this.homing) {
         int tileX;
         int tileY;
         switch (this.state) {
            case 0:
            case 1:
               tileX = Geometry.round(this.head.posX);
               tileY = Geometry.round(this.head.posY);
               if (!this.player.hidden && (this.rangeSquared <= 0 || this.player.isNearSq(tileX, tileY, this.rangeSquared))) {
                  this.setState(2);
               }
               break;
            case 2:
               tileX = Geometry.round(this.head.posX);
               tileY = Geometry.round(this.head.posY);
               if (this.rangeSquared > 0 && this.elapsed >= this.attackDelay && !this.player.isNearSq(tileX, tileY, this.rangeSquared)) {
                  this.setState(6);
               }
         }
      }

   }

   /**
    * Result 0 revives a group in state 5 when resolveState no longer keeps it at 5; result 1
    * starts an exit unless the group is already in 3, 4 or 5. The source is cast to
    * ObservableSprite, so only such sprites may notify.
    */
   @Override
   public void onNotify(Observable source) {
      if (this.linkedToSwitch) {
         ObservableSprite linked = (ObservableSprite)source;
         switch (linked.state == 0 ? this.idleResult : (linked.state == 1 ? this.activeResult : -1)) {
            case 0:
               if (this.state == 5 && this.resolveState() != 5) {
                  this.restoreState = this.resolveState();
                  this.setState(3);
               }
               break;
            case 1:
               if (this.state != 5 && this.state != 4 && this.state != 3) {
                  this.setState(4);
               }
         }
      }

   }

   /**
    * depthMode is passed on as the node draw layer (0 halo, 1 body, 2 badge); backLayer selects
    * which nodes draw in this pass by their SpriteDef flag.
    */
   public void draw(Renderer g, int camGx, int camGy, boolean backLayer, int depthMode) {
      if (this.hasHead && this.head.onScreen) {
         boolean layer = this.head.def.backLayer;
         if (layer == backLayer) {
            this.head.draw(g, camGx, camGy, depthMode);
         }
      }

      if (this.radius > 0) {
         int count = this.children.length;

         for(int index = 0; index < count; ++index) {
            SpriteNode child = this.children[index];
            if (child.onScreen) {
               boolean childLayer = child.def.backLayer;
               if (childLayer == backLayer) {
                  child.draw(g, camGx, camGy, depthMode);
               }
            }
         }

      }
   }

   public void init() {
      // The switch is looked up by id here; if it isn't in the world yet, no observer is added and
      // onNotify is never called.
      if (this.linkedToSwitch) {
         ObservableSprite linked = this.world.findSpriteById(this.switchId);
         if (linked != null) {
            linked.addObserver(this);
         }
      }

      // The group state is set before the nodes init; each node then applies its own initState.
      this.setState(this.resolveState());
      this.head.init();
      int count = this.children.length;

      for(int i = 0; i < count; ++i) {
         this.children[i].init();
      }

   }

   /**
    * A chasing or returning head snaps back to where its chase began before the state is
    * recomputed.
    */
   public void reset() {
      if (this.state == 2 || this.state == 6) {
         this.head.posX = (double)this.homePath.coords[0];
         this.head.posY = (double)this.homePath.coords[1];
      }

      this.setState(this.resolveState());
   }

   /**
    * Side effects run only on a real change. Entry to 2 is accepted only from 0 or 1, zeroing
    * elapsed and storing the chase start; from other states the request is dropped. Entry to 3
    * recomputes restoreState, entry to 4 from 3 sets it to 4, and entry to 6 stores the return
    * start point.
    */
   public void setState(int next) {
      if (this.state != next) {
         switch (next) {
            case 0:
            case 1:
            default:
               break;
            case 2:
               if (this.state == 1 || this.state == 0) {
                  this.elapsed = 0;
                  this.previousState = this.state;
                  this.homePath.coords[0] = (int)this.head.posX;
                  this.homePath.coords[1] = (int)this.head.posY;
                  break;
               }

               next = this.state;
               break;
            case 3:
               this.restoreState = this.resolveState();
               break;
            case 4:
               if (this.state == 3) {
                  this.restoreState = 4;
               }
               break;
            case 6:
               this.homePath.coords[2] = (int)this.head.posX;
               this.homePath.coords[3] = (int)this.head.posY;
         }

         this.state = next;
      }

   }

   public void update(int dt) {
      switch (this.state) {
         case 1:
            this.moveAlong((double)dt, this.path, true);
            break;
         case 2:
            this.chase(dt);
            break;
         case 3:
            this.resumeFromState();
            break;
         case 4:
            this.checkEnd();
            break;
         case 5:
         default:
            break;
         case 6:
            this.retreat(dt);
      }

      // The state action runs before orbit, so children are placed around the head's new position
      // in the same update.
      this.orbit(dt);
      this.checkProximity();
      int count = this.children.length;
      // With no children, only a shown head makes the group visible. Otherwise a shown head
      // counts too, and the loop stops at the first visible child.
      if (count == 0) {
         this.onScreen = this.hasHead && this.head != null && this.head.onScreen;
      } else {
         this.onScreen = this.hasHead && this.head != null && this.head.onScreen;

         for(int n = 0; !this.onScreen && n < count; ++n) {
            this.onScreen |= this.children[n].onScreen;
         }
      }

   }

}
