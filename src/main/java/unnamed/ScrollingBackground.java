/*
 * Background image that wraps as it scrolls. The constructor loads the layer at ResourceCache
 * level 10, puts the start offset inside one tile and sets the visible area size. update moves the
 * offset by speed times delta and wraps it back inside one tile width and height. paint clips to
 * the area and draws the layer shifted by the offset.
 */
package unnamed;

public class ScrollingBackground {

   public Effect layer;
   int layerWidth;
   int layerHeight;
   double offsetX;
   double offsetY;
   int width;
   int height;
   double speedX;
   double speedY;


   public ScrollingBackground(GameMap map, ImageSource source, int startX, int startY, boolean inTiles, int width, int height, int speedX, int speedY) {
      int previousLevel = ResourceCache.getLevel();
      ResourceCache.setLevel(10);
      this.layer = source.createElement();
      this.layer.prepare();
      ResourceCache.setLevel(previousLevel);
      this.layerWidth = this.layer.getTileWidth(0);
      this.layerHeight = this.layer.getTileHeight(0);
      // Java's % keeps the sign, so -30 % 100 is -30, which already lies in the range update
      // keeps; a tile size of 0 would throw ArithmeticException here.
      this.offsetX = (double)(startX % this.layerWidth);
      this.offsetY = (double)(startY % this.layerHeight);
      if(inTiles) {
         this.width = map.tileWidth * width;
         this.height = map.tileHeight * height;
      } else {
         this.width = width;
         this.height = height;
      }

      this.speedX = (double)speedX;
      this.speedY = (double)speedY;
      // Without a positive tile width the raw speeds are kept unscaled.
      if(map.tileWidth > 0) {
         this.scaleSpeed(map);
      }

   }

   public static ScrollingBackground read(GameMap map, ImageSource source, int width, int height) {
      boolean present = Game.activeInstance.readFlag();
      // Speeds are read even when the flag is false, so the stream position is the same either
      // way.
      int speedX = Game.activeInstance.readSignedBits(16);
      int speedY = Game.activeInstance.readSignedBits(16);
      ScrollingBackground background;
      if(present) {
         background = new ScrollingBackground(map, source, Geometry.nextRandom(width), Geometry.nextRandom(height), false, width, height, speedX, speedY);
      } else {
         background = null;
      }

      if(background != null) {
         applyFade(background);
      }

      return background;
   }

   // Without alpha, the blue channel becomes the alpha of a white image.
   private static void applyFade(ScrollingBackground background) {
      // Only piece 0's image is read, but every piece is pointed at the faded result.
      ImagePiece[] pieces = background.layer.getData().getPieces();
      GameImage image = pieces[0].image;
      if(!image.hasAlpha()) {
         int imageHeight = image.getHeight();
         int imageWidth = image.getWidth();
         int[] pixels = new int[imageWidth * imageHeight];
         image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

         int i;
         int alpha;
         for(i = 0; i < pixels.length; ++i) {
            // Adding 16 keeps every pixel slightly visible: blue 0 gives alpha 16, while blue 250
            // would give 266 and is capped at 255.
            alpha = (pixels[i] & 255) + 16;
            if(alpha > 255) {
               alpha = 255;
            }

            pixels[i] = alpha << 24 | 16777215;
         }

         GameImage faded = GameImage.createRGBImage(pixels, imageWidth, imageHeight, true);

         for(i = 0; i < pieces.length; ++i) {
            pieces[i].image = faded;
         }
      }

   }

   public void scaleSpeed(GameMap map) {
      // Scales by the map's tile size through scaleRatio, then divides by 3000 to get the rate
      // that update multiplies by delta.
      this.speedX = GameMap.scaleRatio(this.speedX, map.tileWidth, 22) / 3000.0D;
      this.speedY = GameMap.scaleRatio(this.speedY, map.tileHeight, 22) / 3000.0D;
   }

   public void paint(CanvasGraphics g, int x, int y) {
      int screenWidth = StateManager.getWidth();
      int screenHeight = StateManager.getHeight();
      int clipX = Math.max(0, x);
      int clipY = Math.max(0, y);
      int clipWidth = Math.min(screenWidth, this.width);
      int clipHeight = Math.min(screenHeight, this.height);
      int currentLeft = g.getClipLeft();
      int currentTop = g.getClipTop();
      int currentWidth = g.getClipWidth();
      int currentHeight = g.getClipHeight();
      boolean changeClip;
      // The clip is changed only when it differs from the current one; after drawing it is reset
      // to the whole screen, not to the clip read here.
      if(clipX == currentLeft && clipY == currentTop && clipWidth == currentWidth && clipHeight == currentHeight) {
         changeClip = false;
      } else {
         changeClip = true;
      }

      if(changeClip) {
         g.clipRectRegion(clipX, clipY, clipWidth, clipHeight);
      }

      // A positive offset is moved back by one tile so drawing starts at or left of the area edge:
      // layerWidth 100 and offsetX 30 give -70.
      int tileX = Geometry.round(this.offsetX > 0.0D?this.offsetX - (double)this.layerWidth:this.offsetX);
      int tileY = Geometry.round(this.offsetY > 0.0D?this.offsetY - (double)this.layerHeight:this.offsetY);
      this.layer.drawAt(g, tileX + x, tileY + y);
      if(changeClip) {
         g.clipRectRegion(0, 0, screenWidth, screenHeight);
      }

   }

   public void update(int delta) {
      this.offsetX += (double)delta * this.speedX;
      this.offsetY += (double)delta * this.speedY;

      // With width 100, an offset of 250 wraps to 150 and then to 50; exactly 100 or -100 wraps to
      // 0.
      while(this.offsetX >= (double)this.layerWidth) {
         this.offsetX -= (double)this.layerWidth;
      }

      while(this.offsetX <= (double)(-this.layerWidth)) {
         this.offsetX += (double)this.layerWidth;
      }

      while(this.offsetY >= (double)this.layerHeight) {
         this.offsetY -= (double)this.layerHeight;
      }

      while(this.offsetY <= (double)(-this.layerHeight)) {
         this.offsetY += (double)this.layerHeight;
      }

      if(this.layer.getData().getPieceCount(this.layer.getFrameId()) > 0) {
         this.layer.advance(delta);
      }

   }
}
