/*
 * Shared description of a sprite type: its animations, optional particle emitters, sound id and
 * layer, plus collision data loaded on demand. load reads the first frame of the sheet from
 * ResourceCache with the cache level set to 10, keeps three values per point in frameData, and
 * takes offsetX and offsetY from the first point of the optional source sheet. SpriteNode copies
 * the animations and uses frameData[2] and the offsets for collision.
 */
package unnamed;

public class SpriteDef {
   private final ImageRef sheet;
   private final ImageRef sourceSheet;
   private boolean loaded;
   String name;
   ParticleEmitter badge;
   ParticleEmitter halo;
   Effect idleAnim;
   Effect walkAnim;
   Effect attackAnim;
   Effect enterAnim;
   Effect exitAnim;
   Effect deadAnim;
   int soundId;
   public boolean noShadow;
   boolean backLayer;
   int offsetX;
   int offsetY;
   int[] frameData;
   /**
    * Static five-int buffer, one point's worth, shared by every instance when reading the source
    * sheet's point.
    */
   static int[] scratch = new int[5];

   /**
    * Idle, walk and attack animations are required; the other three may be null. Every animation
    * given gets the same active flag.
    */
   public SpriteDef(ImageRef sheet, ImageRef sourceSheet, Effect idleAnim, Effect walkAnim, Effect attackAnim, Effect enterAnim, Effect exitAnim, Effect deadAnim, ParticleEmitter badge, ParticleEmitter halo, int soundId, boolean backLayer, boolean active, String name) {
      this.name = name;
      this.backLayer = backLayer;
      this.idleAnim = idleAnim;
      this.idleAnim.setActive(active);
      this.walkAnim = walkAnim;
      this.walkAnim.setActive(active);
      this.attackAnim = attackAnim;
      this.attackAnim.setActive(active);
      if (enterAnim != null) {
         this.enterAnim = enterAnim;
         this.enterAnim.setActive(active);
      }

      if (exitAnim != null) {
         this.exitAnim = exitAnim;
         this.exitAnim.setActive(active);
      }

      if (deadAnim != null) {
         this.deadAnim = deadAnim;
         this.deadAnim.setActive(active);
      }

      this.badge = badge;
      this.halo = halo;
      this.soundId = soundId;
      this.sourceSheet = sourceSheet;
      this.sheet = sheet;
   }

   public void load() {
      // loaded is set first, so the body runs at most once per definition.
      if (!this.loaded) {
         this.loaded = true;
         // The previous cache level is restored at the end so later loads see the level they set.
         int prevLevel = ResourceCache.getLevel();
         ResourceCache.setLevel(10);
         SpriteData data = ResourceCache.getSprite(this.sheet.animIndex);
         data.setPieces(ResourceCache.getTileArray(this.sheet.setIndex));
         TileSprite frame = data.getFrame(this.sheet.sequenceIndex);
         int count = frame.pointCount();
         int[] raw = new int[count * 5];
         this.frameData = new int[count * 3];
         frame.copyPoints(0, raw);

         // Keep the first three of every five values per point.
         for(int n = 0; n < count; ++n) {
            int outIndex = n * 3;
            int inIndex = n * 5;
            this.frameData[outIndex + 0] = raw[inIndex + 0];
            this.frameData[outIndex + 1] = raw[inIndex + 1];
            this.frameData[outIndex + 2] = raw[inIndex + 2];
         }

         if (this.sourceSheet != null) {
            SpriteData sourceData = ResourceCache.getSprite(this.sourceSheet.animIndex);
            sourceData.setPieces(ResourceCache.getTileArray(this.sourceSheet.setIndex));
            TileSprite sourceFrame = sourceData.getFrame(this.sourceSheet.sequenceIndex);
            sourceFrame.copyPoints(0, scratch);
            this.offsetX = scratch[0];
            this.offsetY = scratch[1];
         }

         ResourceCache.setLevel(prevLevel);
      }
   }
}
