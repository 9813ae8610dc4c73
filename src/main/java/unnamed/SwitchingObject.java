/*
 * One-tile switch that, when stepped on while off, sends the player toward another switch and then
 * plays through its animation states. Its states are 0 off, 1 active, 2 wait, 3 move, 4 return and
 * 5 on, each showing its own model. tick moves on when the current model's repeats run out, and
 * onNotify from an observed sprite can start a move or a return, queuing it in pendingState while
 * the opposite one plays. init looks up the switch at targetId and caches its pixel position for
 * setTarget.
 */
package unnamed;

public class SwitchingObject extends TriggerSprite {

   Effect returnModel;
   Effect activeModel;
   Effect onModel;
   Effect offModel;
   Effect moveModel;
   Effect waitModel;
   int travelSpeed;
   int startX;
   int startY;
   public int id;
   int targetId;
   int initialState;
   boolean activated;
   int pendingState;
   boolean hasPending;
   int state;

   public SwitchingObject(GameMap map, Player player, StateSetTemplate template, int x, int y, int id, int targetId, int initialState, int travelSpeed, boolean triggerEnabled, int triggerId, int originX, int originY) {
      super(map, player, x, y, pointsFor(map), triggerEnabled, triggerId, originX, originY);
      this.offModel = template.offModel.copy();
      this.offModel.prepare();
      this.activeModel = template.activeModel.copy();
      this.activeModel.prepare();
      this.waitModel = template.waitModel.copy();
      this.waitModel.prepare();
      this.returnModel = template.returnModel.copy();
      this.returnModel.prepare();
      this.moveModel = template.moveModel.copy();
      this.moveModel.prepare();
      this.onModel = template.onModel.copy();
      this.onModel.prepare();
      this.id = id;
      this.targetId = targetId;
      this.initialState = initialState;
      this.travelSpeed = travelSpeed;
      map.markRegion(this.points, false);
      // State -1 makes sure setState does not skip the initial state as unchanged.
      this.state = -1;
      this.setState(initialState);
   }

   // Collision points sized to one tile of the map.
   private static int[] pointsFor(GameMap map) {
      // Indexes 0, 1 and 4 stay 0; indexes 2 and 3 hold one tile's width and height.
      int[] points = new int[5];
      points[2] = map.tileWidth;
      points[3] = map.tileHeight;
      return points;
   }

   public static SwitchingObject read(GameMap map, Player player, int x, int y) {
      int templateIndex = Game.activeInstance.readBits(0);
      int travelSpeed = Game.activeInstance.readBits(2);
      // A set flag gives state 0, otherwise state 5.
      int initialState = Game.activeInstance.readFlag()?0:5;
      int id = Game.activeInstance.readBits(16);
      int targetId = Game.activeInstance.readBits(16);
      boolean triggerEnabled = Game.activeInstance.readFlag();
      int triggerId = Game.activeInstance.readBits(8);
      int originX = Game.activeInstance.readBits(1);
      int originY = Game.activeInstance.readBits(1);
      return new SwitchingObject(map, player, WeaponCatalog.weapons[templateIndex], x, y, id, targetId, initialState, travelSpeed, triggerEnabled, triggerId, originX, originY);
   }

   @Override
   public void onNotify(Subject subject) {
      if(this.triggerEnabled) {
         int action = -1;
         int subjectState = ((ObservableSprite)subject).state;
         if(subjectState == 0) {
            action = this.originX;
         } else if(subjectState == 1) {
            action = this.originY;
         }

         switch(action) {
         case 0:
            // A resting 5 starts returning, and a move in progress queues the return.
            if(this.state != 0) {
               if(this.state == 5) {
                  this.setState(4);
               } else if(this.state == 3) {
                  this.pendingState = 4;
                  this.hasPending = true;
               }
            }
            break;
         case 1:
            // A move starts from states 0, 1 and 2, is queued during a return, and is ignored in
            // states 3 and 5.
            if(this.state != 5 && this.state != 3 && this.state != 4) {
               this.setState(3);
            } else if(this.state == 4) {
               this.pendingState = 3;
               this.hasPending = true;
            }
         }
      }

   }

   @Override
   public void tick(int delta) {
      switch(this.state) {
      case 0:
         // Entering 1 clears sharedActive, so the player is sent only once until it is set again.
         if(this.sharedActive && this.player.stepDone && this.player.overlapsAny(this.points, 0)) {
            this.player.setTarget(this.startX, this.startY, this.travelSpeed, this.targetId);
            this.setState(1);
         }
         break;
      case 1:
      case 2:
         if(this.child.getRepeatsLeft() == 0) {
            // Returns to off if activated is still set, otherwise starts a move; activated is set
            // on entering 0 and cleared on entering 5.
            this.setState(this.activated?0:3);
         }
         break;
      case 3:
         if(this.child.getRepeatsLeft() == 0) {
            if(this.hasPending) {
               // hasPending is cleared before switching so the queued state runs only once.
               this.hasPending = false;
               this.setState(this.pendingState);
            } else {
               this.setState(5);
            }
         }
         break;
      case 4:
         if(this.child.getRepeatsLeft() == 0) {
            if(this.hasPending) {
               this.hasPending = false;
               this.setState(this.pendingState);
            } else {
               this.setState(0);
            }
         }
      }

      // The current model animates every tick, whatever the state.
      this.child.advance2(delta);
   }

   @Override
   public void init() {
      super.init();
      SwitchingObject target = this.engine.findEntryAt(this.targetId);
      if(target != null) {
         // The target's first two point values become a tile column and row, then pixel
         // coordinates plus the engine's pixel offset; without a target, startX and startY keep
         // their old values.
         this.startX = this.engine.tileToPixelX(this.engine.tileColumn(target.points[0])) + this.engine.pixelOffsetX;
         this.startY = this.engine.tileToPixelY(this.engine.tileRow(target.points[1])) + this.engine.pixelOffsetY;
      }

      // Drops any action queued before init.
      this.hasPending = false;
   }

   @Override
   public void paint(CanvasGraphics g, int cameraX, int cameraY) {
      if(this.child.getFrame().intersects(Camera.viewport, this.offsetX, this.offsetY)) {
         this.child.draw(g, this.offsetX - cameraX, this.offsetY - cameraY);
      }

   }

   public void setState(int newState) {
      // Asking for the current state does nothing, so the model is not rewound.
      if(this.state != newState) {
         switch(newState) {
         case 0:
            this.activated = true;
            this.child = this.offModel;
            break;
         case 1:
            this.sharedActive = false;
            this.child = this.activeModel;
            Platform.playMusic(1046);
            break;
         case 2:
            this.child = this.waitModel;
            break;
         case 3:
            this.child = this.moveModel;
            break;
         case 4:
            this.child = this.returnModel;
            break;
         case 5:
            this.activated = false;
            this.child = this.onModel;
         }

         this.child.rewind();
         this.state = newState;
      }

   }
}
