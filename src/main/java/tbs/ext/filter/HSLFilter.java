/*
 * A colour filter that stores alpha, hue, saturation and lightness values. filterARGB keeps each
 * pixel's alpha byte and replaces the RGB bits with the inherited HSL modulation of them.
 */
package tbs.ext.filter;

import jg.graphics.RGBFilter;

public class HSLFilter extends RGBFilter {
	private static byte nextId;
	public static final HSLFilter GRAYSCALE = new HSLFilter(0, 0, -100, -40);
	
	int saturation;
	int lightness;
	int hue;
	int alpha;
	public byte id;
	
	private HSLFilter(int alpha, int hue, int saturation, int lightness) {
		setAHSL(alpha, hue, saturation, lightness);
		// Each instance takes the next byte id from a shared counter, so GRAYSCALE gets 0.
		this.id = nextId++;
	}

	@Override
	public int filterARGB(int srcARGB) {
		return ((~0x00FFFFFF) & srcARGB)
				| modulateHSLFromRGB(0x00FFFFFF & srcARGB, hue, saturation, lightness);
	}
	
	public void setAHSL(int alpha, int hue, int saturation, int lightness) {
		this.alpha = alpha;
		this.hue = hue;
		this.saturation = saturation;
		this.lightness = lightness;
	}
}
