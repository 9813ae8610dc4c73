package jg.graphics;

/**
 * Colour filters over packed ARGB pixels, plus fixed-point conversion between RGB and packed HSL
 * (h, s, l in bits 16, 8 and 0). Internally each component is widened to a 14-bit scale where
 * 16384 means 1.0, a full hue circle or full channel. The modulate methods convert to HSL, adjust,
 * and convert back. Grayscale yields -1 and passes through unchanged.
 */
public abstract class RGBFilter {
	
	public abstract int filterARGB(int argb);
	
	public final void filterARGB8888(int[] argb) {
		// Rewrites the array in place.
		for (int i = argb.length - 1; i >= 0; --i) {
			int color = argb[i];
			// Magenta is left untouched.
			if ((color & 0xFFFFFF) != 0xFF00FF) {
				argb[i] = filterARGB(color);
			}
		}
	}

	public static int convertRGBToHSL(int rgb) {
		// R, G, B values are divided by 255 to change the range from 0..255
		// to 0..1:
		final int r = (rgb & (255 << 16)) >> 10;
		final int g = (rgb & (255 << 8)) >> 2;
		final int b = (rgb & 255) << 6;
		// Each channel is now value*64; adding 63 to nonzero ones maps 255 to 16383, just under
		// 1.0.
		final int r_ = r + ( r == 0 ? 0 : 63 );
		final int g_ = g + ( g == 0 ? 0 : 63 );
		final int b_ = b + ( b == 0 ? 0 : 63 );
		int cmax = Math.max(r_, Math.max(g_, b_)); // cmax: 2 decimals
		int cmin = Math.min(r_, Math.min(g_, b_)); // cmin: 2 decimals
		int h;
		int s;
		int l;
		// Equal max and min means r = g = b, so hue is undefined and -1 is returned.
		if (cmax == cmin) { // grayscale
			h = -1;
		} else { // not grayscale
			int x;
			if (cmax == r_) {
				// 2730, 5461 and 10922 are one sixth, one third and two thirds of 16384. A
				// negative red-dominant hue wraps by a full circle.
				x = ((g_ - b_) * 2730) / (cmax -cmin); // 1 decimal
				if (g_ < b_) {
					x += 16384;
				}
			} else if (cmax == g_) {
				x = ((b_ - r_) * 2730) / (cmax -cmin); // 1 decimal
				x += 5461;
			} else {
				x = ((r_ - g_) * 2730) / (cmax -cmin); // 1 decimal
				x += 10922;
			}
			// h: 1 decimals
			final int sum = cmax + cmin; // 2 decimals
			l = sum >> 1; // 2 decimals
			// s = (max-min)/sum below half lightness, else /(2-sum). Pure red 0xFF0000 gives sum
			// 16383, l 8191, s 16384, and packs to h 0, s 255, l 127.
			s = ((cmax - cmin) << 14) / (l < 8192? sum : 32768 - (sum)); // 4 decimals
			h = Math.min(255, (x >> 6));
			s = Math.min(255, (s >> 6));
			l = Math.min(255, (l >> 6));
			// Reuses h as the packed result.
			h = getHSL(h, s, l);
		}
		return h; // packed HSL, or -1 for grayscale
	}
	
	public static int convertHSLToRGB(int hsl) {
        final int h = (hsl & (255 << 16)) >> 10;

        final int s = (hsl & (255 << 8)) >> 2;

        final int l = (hsl & (255)) << 6;

        final int h_ = h + ( h == 0 ? 0 : 63 );
        final int s_ = s + ( s == 0 ? 0 : 63 );
        final int l_ = l + ( l == 0 ? 0 : 63 );

		final int q, p;
        // q depends on whether lightness is below one half; p = 2l - q.
        if (l_ < 8192) { // 2 decimals
			q = l_ * (s_ + 16384) >> 14; // 2 decimals
		} else{
			q = l_ + s_ - (l_ * s_ >> 14); // 2 decimals
		}
		p = (l_ * 32768 >> 14) - q; // 2 decimals
		// Red and blue read the hue shifted by plus and minus one third of the circle.
		int r = hueToColor(h_ + 5461, q, p); // decimals depend on q, p
		int g = hueToColor(h_, q, p); // decimals depend on q, p
		int b = hueToColor(h_ - 5461, q, p); // decimals depend on q, p
		r = Math.min(255, r);
		g = Math.min(255, g);
		b = Math.min(255, b);
		return getRGB(r, g, b);
	}
	/**
	 * Wraps hue into 0..16384, then ramps from p to q over the first sixth, holds q to one half,
	 * ramps back down until two thirds, and holds p after that. The result is shifted back to 8
	 * bits.
	 */
	private static int hueToColor(int hue, int q, int p) {
		if (hue < 0) {
			hue += 16384;
		} else if (hue > 16384) {
			hue -= 16384;
		}
		if (hue < 2730) { // 1 decimal
				hue = p + (hue * 6 * (q - p) >> 14); // 2 decimals
		} else if (hue < 8192) { // 1 decimal
				hue = q; // 2 decimals
		} else if (hue < 10922) { // 1 decimal
				hue = p + ((10922 - hue) * 6 * (q - p) >> 14); // 2 decimals
		} else {
				hue = p; // 2 decimals
		}
		return hue >> 6;
	}

	public static int modulateHSLFromRGB(int color, int h, int s, int l) {
		int hsl = RGBFilter.convertRGBToHSL(color);
		if (hsl == -1) {
			// Pure grayscale.
			return color;
		} else {
			color = RGBFilter.modulateHSLFromHSL(hsl, h, s, l);
			color = RGBFilter.convertHSLToRGB(color);
			return color;
		}
	}
	
	public static int modulateHSLFromHSL(int color, int h, int s, int l) {
		h = RGBFilter.modulateHue((color >> 16) & 0xFF, h);
		s = RGBFilter.modulateSaturation((color >> 8) & 0xFF, s);
		l = RGBFilter.modulateLightness((color)& 0xFF, l);
		color = RGBFilter.getHSL(h, s, l);
		return color;
	}
	
	public static int modulateLightness(int startL, int factor) {
		return modulateSaturation(startL, factor);
	}
	
	public static int modulateSaturation(int startS, int factor) {
		// Factor is a percentage. Negative scales toward 0 (-50 on 200 gives 100); positive moves
		// toward 255 (50 on 100 gives 177).
		return (factor < 0) ? ((factor + 100) * startS / 100): (startS + (((255 - startS) * factor) / 100));
	}
	
	public static int modulateHue(int startH, int factor) {
		// Factor is in degrees. For example, 90 adds 4096, and h 200 becomes 16896, which wraps to
		// 512 and ends as 8.
		int t = (startH << 6) + (factor * 16384 / 360);
		if (t < 0) {
			t += 16384;
		} else if (t > 16384) {
			t -= 16384;
		}
		t = t >> 6;
		return Math.min(255, t);
	}
	
	public static int getHSL(int h, int s, int l) {
		// Each part is masked to 8 bits, so out-of-range values wrap rather than clamp.
		return ((h & 255) << 16) + ((s & 255) << 8) + (l & 255);
	}
	
	public static int getRGB(int r, int g, int b) {
		return ((r & 255) << 16) + ((g & 255) << 8) + (b & 255);
	}
	
}
