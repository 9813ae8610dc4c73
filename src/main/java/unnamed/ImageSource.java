/*
 * Pairs a name with an image reference and builds a new Effect from it on each createElement call.
 */
package unnamed;

public class ImageSource {

   String name;
   ImageRef imageRef;

   public ImageSource(ImageRef imageRef, String name) {
      this.imageRef = imageRef;
      this.name = name;
   }

   public Effect createElement() {
      return new Effect(this.imageRef);
   }
}
