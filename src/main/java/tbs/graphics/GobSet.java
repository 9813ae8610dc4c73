package tbs.graphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import jg.JgCanvas;
import jg.io.Resources;

/**
 * A set of gobs cut from one image, read from a gob resource, and the animation set linked to it.
 *
 * Gob resource layout (big-endian; u = unsigned, s = signed):
 * <pre>
 *   u16 imageId     low 10 bits of the image's resource id; the image is
 *                   (gobSetId &amp; 0xFC00) | imageId, i.e. in the same pack
 *   u8  reserved    ignored
 *   u16 length      4 + number of column bytes below
 *   u16 fieldBits   bit g (g = 0..2) CLEAR: field group g is present
 *                     group 0: fields 0-1, group 1: fields 2-5, group 2: fields 6-9
 *                   bits 5.. : one bit per present field, in field order (only for fields of
 *                     present groups): CLEAR = 2-byte values, SET = 1-byte values
 *                   bits 3-4 unused
 *   u16 countBits   low 12 bits: gob count N; top 4 bits ignored
 *   columns         for each present field, in field order 0..9: N values, each 1 or 2 bytes
 *                   (2-byte values big-endian, read as s16; 1-byte values: fields 0, 1, 6, 7
 *                   are s8, the others u8). Absent fields are 0.
 *   u16 animSetId   resource id of the linked AnimSet, 0xFFFF for none
 * </pre>
 * Fields per gob: 0 x, 1 y (drawing offset), 2 regionX, 3 regionY (top-left in the image),
 * 4 width, 5 height (drawn size), 6 collisionX, 7 collisionY (collision box offset from x, y),
 * 8 collisionWidth in bits 0-14 with bit 15 the collision shape flag, 9 collisionHeight.
 * Gob fonts (RichFont.createGobFont) use the same fields: per gob, x and y hold a delta and the
 * char code is the running sum of (x &lt;&lt; 8) + (y &amp; 0xff) over the gobs (so gobs are sorted by
 * char code); collisionX, collisionY are the glyph's drawing offset; collisionWidth its advance.
 * Gobs 0..6 are metrics (not glyphs) by their collisionHeight: 0 line height, 1 baseline,
 * 2 default advance, 3 must be 255 (not yet decoded), 6 monospace advance (0: proportional).
 */
public class GobSet {

	public Gob[] gobs;

	private int resourceId;

	private int animResourceId = 0xFFFF;

	private AnimSet animSet;

	private float stretchFactor = 1;

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getAnimResourceId() {
		return animResourceId;
	}

	public AnimSet getAnimSet() {
		return animSet;
	}

	public void setAnimSet(AnimSet animSet) {
		this.animSet = animSet;
	}

	public Gob[] getGobs() {
		return gobs;
	}

	/** A frame of the linked animation set. */
	public Frame getFrame(int index) {
		return animSet.getFrame(index);
	}

	/**
	 * Reads the gobs of the given resource and their image. The filter (if not null) is applied to
	 * the image, else the palette (if not null) replaces the image's palette.
	 */
	public void readGobs(int resourceId, RGBFilter filter, Palette replacePalette) {
		DataInputStream index = Resources.getStream(resourceId);
		try {
			int imageId = 0xFC00 & resourceId | index.readChar();
			index.readByte();
			int dataLength = index.readShort() - 4;
			char typeInfo = index.readChar();
			char flagBits = index.readChar();
			byte[] data = new byte[dataLength];
			index.readFully(data);
			animResourceId = index.readChar();

			boolean[] flags = new boolean[16];
			// A clear bit in typeInfo sets the flag.
			for (int i = 0; i < 16; i++) {
				flags[i] = (typeInfo >> i & 1) == 0;
			}
			// Kind 0 means absent, 1 a byte, 2 a two-byte value.
			byte[] kinds = new byte[10];
			int flagIndex = 0;
			int extraIndex = 5;
			for (int group = 0; group < 3; group++) {
				int fieldCount = group == 0 ? 2 : 4;
				for (int field = 0; field < fieldCount; field++) {
					kinds[flagIndex++] = (byte) (flags[group] ? (flags[extraIndex++] ? 2 : 1) : 0);
				}
			}

			int count = flagBits & 4095;
			Image image = filter != null ? Resources.getImageFiltered(imageId, filter)
				: Resources.getImage(imageId, replacePalette);
			gobs = new Gob[count];
			short[] values = new short[10];
			for (int i = 0; i < count; i++) {
				int cursor = 0;
				for (int field = 0; field < 10; field++) {
					int value = 0;
					int sizeOrdinal = kinds[field] - 1;
					if (sizeOrdinal >= 0) {
						int offset = cursor + (i << sizeOrdinal);
						if (sizeOrdinal == 0) {
							value = data[offset];
							// Fields 0, 1, 6 and 7 keep the byte's sign; the others read 0 to 255.
							if (field > 1 && field != 6 && field != 7) {
								value &= 255;
							}
						} else {
							value = (255 & data[offset]) << 8 | 255 & data[offset + 1];
						}
						cursor += count << sizeOrdinal;
					}
					values[field] = (short) value;
				}
				gobs[i] = new Gob();
				gobs[i].image = image;
				gobs[i].load(values);
			}
		} catch (Exception e) {
			JgCanvas.debugFatalError(e, "GobSet.readGobs " + resourceId);
		}
	}

	/**
	 * Scales the image and every gob by factor, relative to the size read. Repeated calls with the
	 * same factor change nothing.
	 */
	public void stretch(float factor) {
		if (factor == stretchFactor || gobs == null) {
			return;
		}
		float f = factor / stretchFactor;
		stretchFactor = factor;
		Image stretched = null;
		for (int i = 0; i < gobs.length; i++) {
			Gob g = gobs[i];
			if (i == 0 || g.image != gobs[0].image) {
				stretched = stretchImage(f, g.image);
			}
			g.image = stretched;
			g.x = (short) (g.x * f);
			g.y = (short) (g.y * f);
			g.regionX = (short) (g.regionX * f);
			g.regionY = (short) (g.regionY * f);
			g.width = (short) (g.width * f);
			g.height = (short) (g.height * f);
			g.collisionX = (short) (g.collisionX * f);
			g.collisionY = (short) (g.collisionY * f);
			g.collisionWidth = (short) (g.collisionWidth * f);
			g.collisionHeight = (short) (g.collisionHeight * f);
			g.scaledWidth = g.width;
			g.scaledHeight = g.height;
		}
	}

	/** A copy of image scaled by factor (nearest pixel), or image itself for factor 1. */
	public static Image stretchImage(float factor, Image image) {
		if (factor == 1 || image == null) {
			return image;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int newWidth = Math.max(1, (int) (width * factor));
		int newHeight = Math.max(1, (int) (height * factor));
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		int[] scaled = new int[newWidth * newHeight];
		for (int y = 0; y < newHeight; y++) {
			int row = Math.min(height - 1, (int) (y / factor)) * width;
			for (int x = 0; x < newWidth; x++) {
				scaled[y * newWidth + x] = rgb[row + Math.min(width - 1, (int) (x / factor))];
			}
		}
		return Image.createRGBImage(scaled, newWidth, newHeight, true);
	}
}
