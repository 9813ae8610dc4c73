/*
 * Holds a tile set, an array of image sprites, a frame index and a step count. Its setters cast
 * ints to short, so values outside the short range wrap.
 */
package unnamed;

public class SpriteSequence {
    SpriteData tileSet;
    ImageSprite[] tiles;
    short frameIndex;
    short stepCount;

    public void setTileSet(SpriteData tileSet) {
        this.tileSet = tileSet;
    }

    public void setTiles(ImageSprite[] tiles) {
        this.tiles = tiles;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = (short) frameIndex;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = (short) stepCount;
    }

    public SpriteData getTileSet() {
        return tileSet;
    }

    public ImageSprite[] getTiles() {
        return tiles;
    }

    public int getFrameIndex() {
        return frameIndex;
    }
}
