/*
 * Keeps a shooter's three animation models and aim mode, and works out two anchor offsets from
 * image frames on first use. loadBounds runs its body only once: it switches ResourceCache to
 * level 10, loads the sprite for each ImageRef, gives that sprite its tile array, takes the x and
 * y of the chosen frame's first bounds record, then restores the earlier level.
 */
package unnamed;

public class BoundsData {

   public String name;
   private boolean loaded;
   int spawnOffsetX;
   int spawnOffsetY;
   int centerOffsetX;
   int centerOffsetY;
   private final ImageRef spawnRef;
   private final ImageRef centerRef;
   /**
    * Static buffer of five ints that fillBounds writes into; every instance shares it, and only
    * the first two values are read.
    */
   static int[] scratch = new int[5];
   int aimMode;
   Effect idleModel;
   Effect aimModel;
   Effect fireModel;

   public BoundsData(ImageRef spawnRef, ImageRef centerRef, Effect idleModel, Effect aimModel, Effect fireModel, int aimMode, String name) {
      this.name = name;
      this.spawnRef = spawnRef;
      this.centerRef = centerRef;
      this.aimMode = aimMode;
      this.idleModel = idleModel;
      this.aimModel = aimModel;
      this.fireModel = fireModel;
   }

   public void loadBounds() {
      if(!this.loaded) {
         this.loaded = true;
         int previousLevel = ResourceCache.getLevel();
         ResourceCache.setLevel(10);
         SpriteData sprite = ResourceCache.getSprite(this.spawnRef.animIndex);
         sprite.setPieces(ResourceCache.getTileArray(this.spawnRef.setIndex));
         TileSprite frame = sprite.getFrame(this.spawnRef.sequenceIndex);
         frame.fillBounds(0, scratch);
         this.spawnOffsetX = scratch[0];
         this.spawnOffsetY = scratch[1];
         sprite = ResourceCache.getSprite(this.centerRef.animIndex);
         sprite.setPieces(ResourceCache.getTileArray(this.centerRef.setIndex));
         frame = sprite.getFrame(this.centerRef.sequenceIndex);
         frame.fillBounds(0, scratch);
         this.centerOffsetX = scratch[0];
         this.centerOffsetY = scratch[1];
         ResourceCache.setLevel(previousLevel);
      }

   }
}
