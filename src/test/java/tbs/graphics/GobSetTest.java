package tbs.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.JgCanvas;
import jg.Oracle;
import jg.io.ResourceCache;
import jg.io.resource.ResourcePackChunked;
import jg.io.resource.TestPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.evsazo.android.J2meTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Gob sets, their anim set and a gob font read from a resource pack that the test writes. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GobSetTest
{
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /** PNG of width x height: the left half (or all) in left, the rest in right. */
    static byte[] png(int width, int height, int split, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, x < split ? left : right);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A gob resource in the layout documented in GobSet: all three field groups, 1-byte columns
     * except field 8 (collision width and shape flag), which is 2-byte.
     */
    static byte[] gobs(int imageId, int animSetId, int[][] columns) throws IOException {
        int count = columns[0].length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(imageId & 0x3ff);
        out.writeByte(0);
        out.writeShort(4 + 9 * count + 2 * count);
        out.writeShort(0x7FE0 & ~(1 << 13)); // groups 0-2 present; 1-byte fields but field 8
        out.writeShort(count);
        for (int field = 0; field < 10; field++)
            for (int v : columns[field]) {
                if (field == 8) out.writeShort(v); else out.writeByte(v);
            }
        out.writeShort(animSetId);
        return bytes.toByteArray();
    }

    /** One looping anim of two frames of 100 ms, frame i showing gob i. */
    static byte[] anims() {
        return new byte[] {
            0, 0, 1,          // u8 ignored, one anim
            2, (byte) -1,     // two frames, loops forever
            0, 0,  0, 1,  0, 0,  0, 0, // duration index, frame def, keyX, keyY
            0, 2,  1, 1,      // two frame defs of one part each
            0,                // flips
            0, 1,  0, 0,  0, 0, // gob index, x, y
            0, 0,             // no collision boxes
            0, 1,  100 };     // durations
    }

    GobSet gobSet;

    @Before
    public void writePack() throws IOException {
        int n = 9;
        int[][] font = {
            new int[n],                               // x: high byte of the char code delta
            { 0, 1, 1, 1, 1, 1, 1, 59, 1 },           // y: codes 0..6, then 'A', 'B'
            { 0, 0, 0, 0, 0, 0, 0, 0, 4 },            // regionX
            new int[n],                               // regionY
            { 0, 0, 0, 0, 0, 0, 0, 4, 4 },            // width
            { 0, 0, 0, 0, 0, 0, 0, 8, 8 },            // height
            new int[n], new int[n],                   // glyph offset
            { 0, 0, 0, 0, 0, 0, 0, 5, 7 },            // advance
            { 8, 6, 5, 255, 0, 0, 0, 0, 0 } };        // height, baseline, default advance, marker
        TestPack pack = new TestPack(
            png(16, 8, 8, RED, BLUE),
            gobs(1024, 1026, new int[][] { { 0, 1 }, { 0, -2 }, { 0, 8 }, { 0, 0 }, { 8, 8 }, { 8, 8 },
                { 1, 0 }, { 1, 0 }, { 0x8006, 0 }, { 6, 0 } }),
            anims(),
            png(8, 8, 8, WHITE, WHITE),
            gobs(1027, 0xFFFF, font),
            java.util.Arrays.copyOf(gobs(1024, 0xFFFF, font), 12)); // cut short
        Oracle.setPlatformFacade(pack);
        JgCanvas.resourcePack = new ResourcePackChunked(pack);
        ResourceCache.clear();
        gobSet = ResourceCache.getGobAndAnimSet(1025);
    }

    @Test
    public void gobSetHoldsItsGobsImageAndAnimSet() {
        Gob[] g = gobSet.getGobs();
        assertEquals(2, g.length);
        assertEquals(16, g[0].image.getWidth());
        assertSame(g[0].image, g[1].image);
        assertEquals(1, g[1].x);
        assertEquals(-2, g[1].y);
        assertEquals(8, g[1].regionX);
        assertEquals(8, g[1].width);
        assertEquals(6, g[0].collisionWidth);
        assertEquals(-1, g[0].flags); // bit 15 of field 8
        assertEquals(1026, gobSet.getAnimResourceId());
        assertSame(gobSet, gobSet.getAnimSet().gobSet);
        CollisionBox[] box = { new CollisionBox() };
        assertEquals(1, g[0].getCollisionBoxes(0, box));
        assertEquals(4, box[0].shapeType);
        assertEquals(0, g[1].getCollisionBoxes(0, box));
    }

    @Test(expected = RuntimeException.class) // the test pack's debugFatalError throws
    public void aCutGobResourceIsAFatalError() {
        ResourceCache.getGobSet(1029);
    }

    @Test
    public void animPlayerStepsThroughItsFrames() {
        AnimPlayer player = new AnimPlayer(gobSet.getAnimSet(), 0);
        Image image = Image.createImage(8, 8, true, 0);
        player.paint(image.getGraphics(), 0, 0, 0);
        assertEquals(0, player.getAbsoluteFrameIndex());
        assertEquals(RED, pixel(image, 4, 4));
        player.update(100);
        assertEquals(1, player.getAbsoluteFrameIndex());
        player.paint(image.getGraphics(), -1, 2, 0); // gob 1 is drawn at (1, -2)
        assertEquals(BLUE, pixel(image, 4, 4));
        player.update(100);
        assertEquals(0, player.getAbsoluteFrameIndex()); // loops
    }

    @Test
    public void gobFontMeasuresAndDrawsText() {
        RichFont font = ResourceCache.getFont(1028);
        assertEquals(8, font.getHeight());
        assertEquals(6, font.getBaselinePosition());
        assertEquals(12, font.getWidth("AB"));
        assertEquals(10, font.getWidth("AZ")); // no glyph: default advance
        Image image = Image.createImage(20, 8, true, 0);
        font.drawText(image.getGraphics(), "AB", 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(WHITE, pixel(image, 1, 1));   // A at 0..3
        assertEquals(0, pixel(image, 4, 1));       // gap after A (advance 5)
        assertEquals(WHITE, pixel(image, 6, 1));   // B at 5..8
        assertEquals(0, pixel(image, 10, 1));
    }

    static int pixel(Image image, int x, int y) {
        return image.getBitmap().getPixel(x, y);
    }
}
