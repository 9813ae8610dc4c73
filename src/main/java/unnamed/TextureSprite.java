/*
 * Button sprite that draws an optional back texture, then a main texture whose alpha comes from
 * the fade Fader. Pressing animates fade to 255 and releasing animates it back to 0. Size and hit
 * box come from a bounds rectangle taken from the back texture when there is one, otherwise from
 * the main texture.
 */
package unnamed;

public class TextureSprite extends ButtonBase {
   public final Fader fade = new Fader(this, 0);
   protected final TextureRegion mainTexture;
   protected final TextureRegion backTexture;
   protected final Rect2 bounds;

   public TextureSprite(int tileSetId, int backTileIndex, int mainTileIndex) {
      this(TextureLibrary.getTileArray(tileSetId), backTileIndex, mainTileIndex);
   }

   public TextureSprite(TextureRegion[] textures, int backIndex, int foreIndex) {
      mainTexture = textures[foreIndex];
      // -1 means there is no back texture, so bounds come from the main texture.
      if(backIndex == -1) {
         backTexture = null;
         // A positive frameWidth means the frame rectangle is used; otherwise the origin and full
         // bounds size are used.
         if(mainTexture.frameWidth > 0)
            bounds = new Rect2(mainTexture.frameOffsetX, mainTexture.frameOffsetY, mainTexture.frameWidth, mainTexture.frameHeight);
         else
            bounds = new Rect2(mainTexture.originX, mainTexture.originY, mainTexture.boundsWidth, mainTexture.boundsHeight);
      } else {
         backTexture = textures[backIndex];
         if(backTexture.frameWidth > 0)
            bounds = new Rect2(backTexture.frameOffsetX + backTexture.originX, backTexture.frameOffsetY + backTexture.originY, backTexture.frameWidth, backTexture.frameHeight);
         else
            bounds = new Rect2(backTexture.originX, backTexture.originY, backTexture.boundsWidth, backTexture.boundsHeight);
      }
      // width and height take the bounds size, so anchors scale by it.
      setSize(bounds.width, bounds.height);
   }

   @Override
   protected void paint(Painter g) {
      if(backTexture != null)
         backTexture.drawTile(g, 0, 0, 0);
      int alpha = g.getAlpha();
      // The main texture's alpha is replaced by the fade value alone, and the painter's previous
      // alpha is put back afterwards.
      g.setAlpha(fade.get());
      mainTexture.drawTile(g, 0, 0, 0);
      g.setAlpha(alpha);
   }

   @Override
   public void onPress() {
      fade.animateTo(255, 100);
   }

   @Override
   public void onRelease() {
      fade.animateTo(0, 100);
   }

   @Override
   public boolean contains(int x1, int y1) {
      // The hit box is the bounds rectangle, shifted by the sprite position, the bounds offset and
      // the anchor times the size.
      int x = x1 - this.x.getInt() - bounds.x + (int)(anchorX.get() * width.get());
      int y = y1 - this.y.getInt() - bounds.y + (int)(anchorY.get() * height.get());
      // Example: x 50, bounds.x -10, anchorX 0: point 40 maps to 40-50+10 = 0, the left edge of
      // the box.
      return x >= 0 && x < bounds.width && y >= 0 && y < bounds.height;
   }

   @Override
   public void update(int delta) {
      super.update(delta);
      // fade is not among the values the base update advances, so it is advanced here after super.
      fade.update(delta);
   }
}
