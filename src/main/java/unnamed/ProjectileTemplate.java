/*
 * Shared settings for one projectile type. load fills frameBounds only once from the referenced
 * image frame, loading it at ResourceCache level 10 and restoring the previous level afterward.
 */
package unnamed;

public class ProjectileTemplate {

   public String name;
   private boolean built;
   Effect mainEffect;
   Effect altEffect;
   boolean rotates;
   int soundId;
   int[] frameBounds;
   final ImageRef imageRef;
   public final ParticleEmitter particles;


   public ProjectileTemplate(ImageRef imageRef, Effect mainEffect, Effect altEffect, ParticleEmitter particles, int soundId, boolean rotates, String name) {
      this.imageRef = imageRef;
      this.mainEffect = mainEffect;
      this.altEffect = altEffect;
      this.name = name;
      this.soundId = soundId;
      this.particles = particles;
      this.rotates = rotates;
   }

   public void load() {
      if(!this.built) {
         this.built = true;
         int previousLevel = ResourceCache.getLevel();
         ResourceCache.setLevel(10);
         SpriteData sprite = ResourceCache.getSprite(this.imageRef.animIndex);
         sprite.setPieces(ResourceCache.getTileArray(this.imageRef.setIndex));
         TileSprite frame = sprite.getFrame(this.imageRef.sequenceIndex);
         // The value isVisible returns is used as the number of five-int bounds records that the
         // frame fills.
         int count = frame.isVisible();
         int[] bounds = new int[count * 5];
         this.frameBounds = new int[count * 3];
         frame.fillBounds(0, bounds);

         // Keep the first three of every five values.
         for(int i = 0; i < count; ++i) {
            // For example, with count 2 the ten values in bounds shrink to six, and record 1 at
            // bounds[5..7] lands in frameBounds[3..5].
            this.frameBounds[i * 3 + 0] = bounds[i * 5 + 0];
            this.frameBounds[i * 3 + 1] = bounds[i * 5 + 1];
            this.frameBounds[i * 3 + 2] = bounds[i * 5 + 2];
         }

         ResourceCache.setLevel(previousLevel);
      }
   }
}
