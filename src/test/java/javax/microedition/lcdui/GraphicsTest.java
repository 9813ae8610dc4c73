/*
 * Checks the J2ME Graphics drawn onto Android bitmaps, pixel by pixel. The tests cover clipped and
 * translated fills, alpha fills and alpha image draws, drawRegion anchoring and mirroring,
 * rotation and scaling, and text. Each test paints into a fresh opaque black image made by blank
 * and reads ARGB values back with px.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evsazo.android.J2meTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	private static Image blank(int w, int h) {
		// Any pixel the test has not painted reads back as 0xff000000.
		return Image.createImage(w, h, true, 0xff000000);
	}

	private static int px(Image image, int x, int y) {
		return image.getBitmap().getPixel(x, y);
	}

	@Test
	public void fillRespectsClipAndTranslation() {
		Image image = blank(20, 20);
		Graphics g = image.getGraphics();
		// The colour is given as RGB with no alpha, but it reads back as opaque 0xffff0000.
		g.setColor(0xff0000);
		g.fillRect(0, 0, 10, 10);
		assertEquals(0xffff0000, px(image, 5, 5));
		assertEquals(0xff000000, px(image, 15, 15));

		g.translate(10, 10);
		// The clip is given in translated coordinates, so it covers the absolute pixels 10 to 14
		// on each axis.
		g.setClip(0, 0, 5, 5);
		g.setColor(0x0000ff);
		g.fillRect(-10, -10, 30, 30);
		// The fill asked for the whole image but only the clip square turns blue: (12,12) is
		// inside it, (5,5) keeps the earlier red, and (17,17) lies past the clip and stays black.
		assertEquals(0xff0000ff, px(image, 12, 12));
		assertEquals(0xffff0000, px(image, 5, 5));
		assertEquals(0xff000000, px(image, 17, 17));
		// getClipX is relative to the translation, so adding translateX gives back the absolute
		// 10.
		assertEquals(10, g.getClipX() + g.getTranslateX());
		assertEquals(5, g.getClipWidth());
	}

	@Test
	public void alphaBlendsFillAndImage() {
		Image image = blank(10, 10);
		Graphics g = image.getGraphics();
		g.setAlphaColor(0x80ffffff);
		g.fillRect(0, 0, 5, 10);
		// An alpha of 0x80 white over black gives about 128 in each channel, and the range 100 to
		// 156 allows for rounding.
		int grey = px(image, 2, 2) & 0xff;
		assertTrue("half white over black: " + grey, grey > 100 && grey < 156);

		Image white = Image.createImage(5, 10, true, 0xffffffff);
		// An alpha of 64 is about a quarter of 255, so white over black comes out near 64, checked
		// as 40 to 90.
		g.setAlpha(64);
		g.drawImage(white, 5, 0, Graphics.TOP | Graphics.LEFT);
		int quarter = px(image, 7, 2) & 0xff;
		assertTrue("quarter white over black: " + quarter, quarter > 40 && quarter < 90);
		// the alpha draw clips to the image only while it draws
		g.setColor(0xff0000);
		g.fillRect(0, 8, 10, 2);
		// The point (2,9) lies left of the image's area, which spans x 5 to 9, so the red fill
		// reaching it shows that the clip was restored.
		assertEquals(0xffff0000, px(image, 2, 9));
	}

	@Test
	public void drawRegionMirrorsAndAnchors() {
		Image src = Image.createImage(2, 1, true, 0xffff0000);
		Graphics sg = src.getGraphics();
		sg.setColor(0x00ff00);
		sg.fillRect(1, 0, 1, 1);
		// src: red, green

		Image image = blank(6, 3);
		Graphics g = image.getGraphics();
		// With a RIGHT anchor at x 4, the 2-pixel region ends at x 4 and so covers x 2 to 3,
		// unmirrored: red at 2 and green at 3.
		g.drawRegion(src, 0, 0, 2, 1, 0, 4, 0, Graphics.TOP | Graphics.RIGHT);
		assertEquals(0xffff0000, px(image, 2, 0));
		assertEquals(0xff00ff00, px(image, 3, 0));
		// TRANS_MIRROR swaps the two pixels in place
		g.drawRegion(src, 0, 0, 2, 1, 2, 0, 2, Graphics.TOP | Graphics.LEFT);
		assertEquals(0xff00ff00, px(image, 0, 2));
		assertEquals(0xffff0000, px(image, 1, 2));
	}

	@Test
	public void rotationAndScalingTransformImages() {
		Image dot = Image.createImage(2, 2, true, 0xffffffff);
		Image image = blank(20, 20);
		Graphics g = image.getGraphics();
		g.setRotationAndScaling(0, 0, 0, 3, 3);
		g.drawImage(dot, 1, 1, Graphics.TOP | Graphics.LEFT);
		// Returns to no rotation and unit scale so that the next draw is not transformed.
		g.setRotationAndScaling(0, 0, 0, 1, 1);
		// 2x2 at (1,1) scaled by 3 covers 3..8
		assertEquals(0xffffffff, px(image, 7, 7));
		assertEquals(0xff000000, px(image, 10, 10));

		// 180 degrees about (15, 15): a dot drawn at (15,15)..(17,17) lands at (13,13)..(15,15)
		g.setRotationAndScaling(15, 15, 180, 1, 1);
		g.drawImage(dot, 15, 15, Graphics.TOP | Graphics.LEFT);
		g.setRotationAndScaling(0, 0, 0, 1, 1);
		// (14,14) is inside the landing square, and (16,16), where the unrotated dot would have
		// been, stays black.
		assertEquals(0xffffffff, px(image, 14, 14));
		assertEquals(0xff000000, px(image, 16, 16));
	}

	@Test
	public void drawCharsPaintsInTheCurrentColour() {
		Image image = blank(60, 30);
		Graphics g = image.getGraphics();
		// 64, 1 and 16 are the standard J2ME FACE_PROPORTIONAL, STYLE_BOLD and SIZE_LARGE.
		Font font = Font.getFont(64, 1, 16);
		g.setFont(font);
		g.setColor(0xffffff);
		char[] text = "HW".toCharArray();
		g.drawChars(text, 0, 2, 2, 2, Graphics.TOP | Graphics.LEFT);
		int lit = 0;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 60; x++) {
				// Only the blue channel is tested: the text is white on black, so any bright pixel
				// counts as lit.
				if ((px(image, x, y) & 0xff) > 128) {
					lit++;
				}
			}
		}
		// More than 10 lit pixels shows that glyphs were painted, though not their shapes.
		assertTrue("text pixels: " + lit, lit > 10);
		assertTrue(font.charsWidth(text, 0, 2) > 0);
		assertEquals(font, g.getFont());
	}
}
