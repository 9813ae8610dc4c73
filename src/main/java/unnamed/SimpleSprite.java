/*
 * Point source that also holds an Effect built from the same image reference.
 */
package unnamed;

public class SimpleSprite extends CachedPointSource {

   public Effect frame;

   public SimpleSprite(ImageRef imageRef) {
      super(imageRef);
      this.frame = new Effect(imageRef, null);
   }
}
