/*
 * Floor switch with two resting states and a transition into each. State 1 shows onModel and waits
 * for the player; stepping on it plays switchOnModel as state 2 and then rests in state 0 with
 * offModel, while state 3 plays switchOffModel and returns to 1. Observers are notified only when
 * a resting state, 0 or 1, is entered.
 */
package unnamed;

public class ToggleObject extends ObservableSprite {

   boolean armed;
   Effect onModel;
   Effect offModel;
   Effect switchOnModel;
   Effect switchOffModel;
   int id;
   int initialState;

   public ToggleObject(GameMap map, Player player, SpriteTemplate template, int initialState, int x, int y, int id) {
      super(map, player, x, y, template.getPoints());
      this.offModel = template.offModel.copy();
      this.offModel.prepare();
      this.onModel = template.onModel.copy();
      this.onModel.prepare();
      this.switchOnModel = template.switchOnModel.copy();
      this.switchOnModel.prepare();
      this.switchOffModel = template.switchOffModel.copy();
      this.switchOffModel.prepare();
      // State -1 keeps the first setState from being skipped, so observers are notified of the
      // starting state.
      this.state = -1;
      this.setState(initialState);
      this.id = id;
      this.initialState = initialState;
      this.armed = true;
      map.markRegion(this.points, false);
      this.onInit();
   }

   public static ToggleObject read(GameMap map, Player player, int x, int y) {
      int templateIndex = Game.activeInstance.readBits(0);
      // A set flag gives state 0, otherwise state 1.
      int initialState = Game.activeInstance.readFlag()?0:1;
      int id = Game.activeInstance.readBits(16);
      return new ToggleObject(map, player, TrapCatalog.traps[templateIndex], initialState, x, y, id);
   }

   /**
    * Empty hooks; onInit runs at the end of the constructor.
    */
   public void onInit() {}

   public void onReset() {}

   @Override
   public void onNotify(Subject subject) {}

   public int getId() {
      return this.id;
   }

   @Override
   public void tick(int delta) {
      switch(this.state) {
      case 1:
         if(this.sharedActive && this.player.stepDone && this.player.overlapsAny(this.points, 0)) {
            this.setState(2);
            this.armed = false;
         }
         break;
      case 2:
         // A transition ends when its model's repeats reach 0.
         if(this.child.getRepeatsLeft() == 0) {
            this.setState(0);
         }
         break;
      case 3:
         if(this.child.getRepeatsLeft() == 0) {
            this.setState(1);
         }
      }

   }

   public void setState(int newState) {
      if(this.state != newState) {
         switch(newState) {
         case 0:
         case 1:
            switch(newState) {
            case 0:
               this.child = this.offModel;
               break;
            case 1:
               this.child = this.onModel;
            }
            break;
         case 2:
            this.child = this.switchOnModel;
            Platform.playMusic(1047);
            break;
         case 3:
            this.child = this.switchOffModel;
            Platform.playMusic(1047);
         }

         this.child.rewind();
         this.state = newState;
         // Notification comes after state is stored, so observers that read the subject's state,
         // as the onNotify methods of SwitchingObject and ShooterObject do, see the new value.
         switch(newState) {
         case 0:
         case 1:
            this.notifyObservers();
         }
      }
   }
}
