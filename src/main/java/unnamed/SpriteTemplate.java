/*
 * Region source carrying the four models for off, on and the two switching transitions, which
 * ToggleObject copies for each instance.
 */
package unnamed;

public class SpriteTemplate extends RegionSource {

   String name;
   Effect offModel;
   Effect onModel;
   Effect switchOnModel;
   Effect switchOffModel;


   public SpriteTemplate(ImageRef imageRef, Effect offModel, Effect onModel, Effect switchOnModel, Effect switchOffModel, String name) {
      super(imageRef);
      this.name = name;
      this.offModel = offModel;
      this.onModel = onModel;
      this.switchOnModel = switchOnModel;
      this.switchOffModel = switchOffModel;
   }
}
