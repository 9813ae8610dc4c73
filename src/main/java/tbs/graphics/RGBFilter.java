package tbs.graphics;

public abstract class RGBFilter {
	public abstract int filterARGB(int ARGB);

	/**
	 * Loop through RGB color buffer and filter each pixel, skipping pixels equal to the color key 0xFF00FF.
	 * 
	 * @param pic
	 *            RGB image with transparency.
	 */
	public final void filterARGB8888(int[] pic) {
		for (int i = pic.length - 1; i >= 0; i--) {
			int v = pic[i];

			// Magenta is skipped whatever its alpha.
			if ((v & 0xFFFFFF) != 0xFF00FF) {
				// Filter image channel.
				pic[i] = filterARGB(v);
			} 
		}
	}

	public static int getARGB(int alpha, int red, int green, int blue) {
		// Each channel is masked to 8 bits, so the additions never overlap and signed bytes work.
		return ((alpha & 255) << 24) + ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
	}

	public static int getARGB(int alpha, int rgb) {
		return ((alpha & 255) << 24) + (rgb & 16777215);
	}

	public static int getAlpha(int value) {
		// Unsigned shift: 0xFF000000 gives 255 rather than -1.
		return value >>> 24;
	}

	public static int getRed(int value) {
		return (value >> 16) & 255;
	}

	public static int getGreen(int value) {
		return (value >> 8) & 255;
	}

	public static int getBlue(int value) {
		return value & 255;
	}
}
