/*
 * Scrolling background pinned to a world position: read decodes its settings from the active
 * game's bit stream, and paint shifts that position by the camera before the base class draws it.
 */
package unnamed;

public class OffsetBackground extends ScrollingBackground {

   int x;
   int y;

   public OffsetBackground(GameMap map, ImageSource source, int x, int y, int startX, int startY, int width, int height, int speedX, int speedY) {
      super(map, source, startX, startY, true, width, height, speedX, speedY);
      this.x = x;
      this.y = y;
   }

   public static OffsetBackground read(GameMap map, int x, int y) {
      // Three bits pick one of up to eight BackgroundCatalog.circles entries; width and height are
      // tile counts, since super receives inTiles as true.
      int sourceIndex = Game.activeInstance.readBits(3);
      int width = Game.activeInstance.readBits(16);
      int height = Game.activeInstance.readBits(16);
      int startX = Game.activeInstance.readSignedBits(16);
      int startY = Game.activeInstance.readSignedBits(16);
      int speedX = Game.activeInstance.readSignedBits(16);
      int speedY = Game.activeInstance.readSignedBits(16);
      return new OffsetBackground(map, BackgroundCatalog.circles[sourceIndex], x, y, startX, startY, width, height, speedX, speedY);
   }

   @Override
   public void paint(CanvasGraphics g, int cameraX, int cameraY) {
      super.paint(g, this.x - cameraX, this.y - cameraY);
   }
}
