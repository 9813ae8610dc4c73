/*
 * Fixed turret that fires pooled projectiles at the player or along a set direction. Its states
 * are 0 idle, 1 aiming while the player is in trigger range, 2 cooling down after a shot, and 3
 * held by a trigger. update moves between them, and setState swaps the shown model, taking the
 * next cooldown from the delays cycle on entering 2. The constructor builds a ring of Projectile
 * objects and registers each as a map overlay, and fireShot reuses them in turn. onNotify lets an
 * observed ObservableSprite move the turret between idle and held.
 */
package unnamed;

public class ShooterObject implements Observer {

   Effect current;
   int shotIndex;
   int burstIndex;
   int cooldown;
   int state;
   GameMap map;
   Player player;
   BoundsData bounds;
   int x;
   int y;
   int centerX;
   int centerY;
   int spawnX;
   int spawnY;
   ProjectileTemplate shotTemplate;
   int[] delays;
   /**
    * Square of the trigger range; a 16-bit signed range squares to at most 2^30, so it fits an
    * int, and a range of 0 makes inRange always true.
    */
   private final int rangeSq;
   int range;
   boolean stopsOnBlock;
   boolean triggerEnabled;
   int triggerId;
   int originX;
   int originY;
   Projectile[] shots;
   Effect idleModel;
   Effect aimModel;
   Effect fireModel;

   public ShooterObject(GameMap map, Player player, BoundsData bounds, ProjectileTemplate shotTemplate, int x, int y, int[] delays, int triggerRange, int range, int speed, boolean stopsOnBlock, boolean solid, boolean triggerEnabled, int triggerId, int originX, int originY) {
      this.map = map;
      this.player = player;
      this.bounds = bounds;
      this.x = x;
      this.y = y;
      this.triggerEnabled = triggerEnabled;
      this.triggerId = triggerId;
      this.originX = originX;
      this.originY = originY;
      bounds.loadBounds();
      this.centerX = bounds.centerOffsetX + x;
      this.centerY = bounds.centerOffsetY + y;
      this.spawnX = bounds.spawnOffsetX + x;
      this.spawnY = bounds.spawnOffsetY + y;
      this.shotTemplate = shotTemplate;
      this.delays = delays;
      this.rangeSq = triggerRange * triggerRange;
      this.range = range;
      this.stopsOnBlock = stopsOnBlock;
      // Sets the passable entry of the tile under the center to the inverse of solid.
      map.passable[map.tileColumn(this.centerX)][map.tileRow(this.centerY)] = !solid;
      this.idleModel = bounds.idleModel.copy();
      this.idleModel.prepare();
      this.current = this.idleModel;
      this.aimModel = bounds.aimModel.copy();
      this.aimModel.prepare();
      this.fireModel = bounds.fireModel.copy();
      this.fireModel.prepare();
      double speedScale = map.scaleX(speed);
      // Flight time plus end effect, divided by the shortest delay, gives the shots alive at once.
      int lifetime = (int)(range * 1000.0D / speedScale) + (shotTemplate.altEffect == null?0:shotTemplate.altEffect.duration);
      // For example, range 300 at scaled speed 150 gives 2000, and an end effect lasting 500
      // brings it to 2500; with a shortest delay of 1000 that is 2 plus 1, so 3 projectiles.
      this.shots = new Projectile[(int)((double)lifetime / Geometry.min(delays)) + 1];
      int count = this.shots.length;

      for(int i = 0; i < count; ++i) {
         this.shots[i] = new Projectile(map, player, shotTemplate, range, speedScale, stopsOnBlock);
         map.addOverlay(this.shots[i]);
      }

   }

   private void fireShot() {
      // A slot that is still flying or ending is forced idle and restarted, which cuts its flight
      // short.
      if(this.shots[this.shotIndex].state != 0) {
         this.shots[this.shotIndex].setState(0);
      }

      // Aim mode 4 aims at the player's current position; any other value indexes
      // Directions.angles.
      this.shots[this.shotIndex].start(this.spawnX, this.spawnY, this.bounds.aimMode == 4?this.angleTo(this.player):Directions.angles[this.bounds.aimMode]);
      if(this.shotIndex >= this.shots.length - 1) {
         this.shotIndex = 0;
      } else {
         ++this.shotIndex;
      }

   }

   private boolean inRange(Player target) {
      return this.rangeSq <= 0 || target.isNearSq(this.centerX, this.centerY, this.rangeSq);
   }

   private float angleTo(Player target) {
      return (float)Geometry.angleBetween(this.spawnX, this.spawnY, target.posX, target.posY);
   }

   /**
    * Fields are read in a fixed order and width; originX and originY are one-bit action codes that
    * onNotify uses.
    */
   public static ShooterObject read(GameMap map, Player player, int x, int y) {
      int boundsIndex = Game.activeInstance.readBits(4);
      int templateIndex = Game.activeInstance.readBits(2);
      int delayCount = Game.activeInstance.readBits(16);
      int[] delays = new int[delayCount];
      int count = delays.length;

      for(int i = 0; i < count; ++i) {
         delays[i] = Game.activeInstance.readSignedBits(16);
      }

      int triggerRange = Game.activeInstance.readSignedBits(16);
      int range = (int)GameMap.scaleRatio((double)Game.activeInstance.readBits(16), map.tileWidth, 22);
      int speed = Game.activeInstance.readSignedBits(16);
      boolean stopsOnBlock = Game.activeInstance.readFlag();
      boolean solid = Game.activeInstance.readFlag();
      boolean triggerEnabled = Game.activeInstance.readFlag();
      int triggerId = Game.activeInstance.readBits(8);
      int originX = Game.activeInstance.readBits(1);
      int originY = Game.activeInstance.readBits(1);
      return new ShooterObject(map, player, ShooterCatalog.allSprites[boundsIndex], ProjectileCatalog.projectiles[templateIndex], x, y, delays, triggerRange, range, speed, stopsOnBlock, solid, triggerEnabled, triggerId, originX, originY);
   }

   @Override
   public void onNotify(Subject subject) {
      if(this.triggerEnabled) {
         int action = -1;
         // The cast throws ClassCastException unless the subject is an ObservableSprite; subject
         // state 0 picks originX as the action, 1 picks originY, and any other state leaves -1 so
         // nothing happens.
         int subjectState = ((ObservableSprite)subject).state;
         if(subjectState == 0) {
            action = this.originX;
         } else if(subjectState == 1) {
            action = this.originY;
         }

         // Action 0 releases a held turret to idle; action 1 holds it from any other state.
         switch(action) {
         case 0:
            if(this.state == 3) {
               this.setState(0);
            }
            break;
         case 1:
            if(this.state != 3) {
               this.setState(3);
            }
         }
      }

   }

   public void paint(CanvasGraphics g, int cameraX, int cameraY) {
      if(this.current != null && this.current.getFrame().intersects(Camera.viewport, this.x, this.y)) {
         this.current.draw(g, this.x - cameraX, this.y - cameraY);
      }

   }

   public void update(int delta) {
      boolean animate = false;
      switch(this.state) {
      case 0:
         if(this.inRange(this.player)) {
            this.setState(1);
         } else {
            animate = true;
         }
         break;
      case 1:
         if(this.inRange(this.player)) {
            // A shot is fired only once the aim animation has no repeats left, so the aim model
            // sets the wind-up time.
            if(this.current != null && this.current.getRepeatsLeft() == 0) {
               this.fireShot();
               this.setState(2);
            } else {
               animate = true;
            }
         } else {
            this.setState(0);
         }
         break;
      case 2:
         // The cooldown never drops below 0; on reaching 0 the turret goes idle and checks range
         // again on the next update.
         this.cooldown = Math.max(0, this.cooldown - delta);
         if(this.cooldown <= 0) {
            this.setState(0);
         } else {
            animate = true;
         }
         break;
      case 3:
         // Held turrets only animate; they leave state 3 only through onNotify.
         animate = true;
      }

      // On a state change animate stays false, so the new model starts from its rewound first
      // frame on the next update.
      if(animate && this.current != null) {
         this.current.advance2(delta);
      }

   }

   private void setState(int newState) {
      this.state = newState;
      switch(this.state) {
      case 0:
      case 3:
         this.current = this.idleModel;
         break;
      case 1:
         this.current = this.aimModel;
         break;
      case 2:
         this.current = this.fireModel;
         // Delays are used in a cycle: with {500, 1500} the cooldowns go 500, 1500, 500 and so on.
         this.cooldown = this.delays[this.burstIndex];
         if(this.burstIndex >= this.delays.length - 1) {
            this.burstIndex = 0;
         } else {
            ++this.burstIndex;
         }
      }

      if(this.current != null) {
         this.current.rewind();
      }

   }
}
