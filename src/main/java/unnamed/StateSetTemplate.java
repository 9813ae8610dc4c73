/*
 * Named set of six models that SwitchingObject copies for each instance, one per state; the
 * constructor takes them in the order off, active, wait, return, move, on.
 */
package unnamed;

public class StateSetTemplate {

   Effect returnModel;
   String name;
   Effect activeModel;
   Effect onModel;
   Effect offModel;
   Effect moveModel;
   Effect waitModel;

   public StateSetTemplate(Effect offModel, Effect activeModel, Effect waitModel, Effect returnModel, Effect moveModel, Effect onModel, String name) {
      this.name = name;
      this.offModel = offModel;
      this.activeModel = activeModel;
      this.waitModel = waitModel;
      this.returnModel = returnModel;
      this.moveModel = moveModel;
      this.onModel = onModel;
   }
}
