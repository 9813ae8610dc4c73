/*
 * Converts packed 0xRRGGBB colours to packed hue, saturation and lightness bytes and back, using
 * integer fixed point, and shifts the three HSL values in between. Subclasses supply mapColor,
 * which mapPixels applies in place over a pixel array. tintColor chains the pieces: rgbToHsl, then
 * adjustColor on the HSL bytes, then hslToRgb. Internally each byte is widened by six bits, so
 * 16384 is a full turn or full scale, and 2730, 5461, 8192 and 10922 mark one sixth, one third,
 * one half and two thirds.
 */
package unnamed;

public abstract class PaletteMapper {

    /**
     * Moves a byte by a percentage: a negative b scales a toward 0, and a positive b moves it
     * toward 255. For a=100, b=-50 gives 50 and b=50 gives 155*50/100+100 = 177.
     */
    private static int adjustValue(int a, int b) {
        if (b < 0) {
            return (100 + b) * a / 100;
        } else {
            return ((255 - a) * b) / 100 + a;
        }
    }

    /**
     * Example: hue 200 shifted by 180 degrees gives 12800+8192 = 20992, minus 16384 is 4608, and
     * shifting back gives 72. Only one wrap is applied, so degrees are expected to stay within one
     * turn.
     */
    private static int rotateHue(int hue, int degrees) {
        int result = (hue << 6) + (16384 * degrees) / 360;
        if (result < 0) {
            result += 16384;
        } else if (result > 16384) {
            result -= 16384;
        }
        result >>= 6;
        return Math.min(255, result);
    }

    /**
     * Each channel becomes c*64, plus 63 when non-zero, so 0 stays 0 and 255 becomes 16383. Any
     * grey (all channels equal) returns -1. Otherwise hue, saturation and lightness take the red,
     * green and blue byte positions.
     */
    public static int rgbToHsl(int rgb) {
        int r = (0xFF0000 & rgb) >> 10;
        int g = (0xFF00 & rgb) >> 2;
        int b = (rgb & 255) << 6;
        if (r != 0) {
            r += 63;
        }
        if (g != 0) {
            g += 63;
        }
        if (b != 0) {
            b += 63;
        }
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int hue;
        if (max == min) {
            hue = -1;
        } else {
            int x;
            if (max == r) {
                x = (2730 * (g - b)) / (max - min);
                if (g < b) {
                    x += 16384;
                }
            } else if (max == g) {
                x = (2730 * (b - r)) / (max - min) + 5461;
            } else {
                x = (2730 * (r - g)) / (max - min) + 10922;
            }

            int l = (max + min) >> 1;
            int y;
            // Dark colours divide the spread by max+min and light ones divide it by its complement
            // from 32768, so full saturation reaches 16384 in both halves.
            if (l < 8192) {
                y = (16384 * (max - min)) / (max + min);
            } else {
                y = (16384 * (max - min)) / (32768 - max - min);
            }

            hue = packRgb(Math.min(255, x >> 6), Math.min(255, y >> 6), Math.min(255, l >> 6));
        }

        return hue;
    }

    public static int hslToRgb(int hsl) {
        int x = (0xFF0000 & hsl) >> 10;
        int y = (0xFF00 & hsl) >> 2;
        int z = (hsl & 255) << 6;
        if (x != 0) {
            x += 63;
        }

        if (y != 0) {
            y += 63;
        }

        if (z != 0) {
            z += 63;
        }

        int w;
        // Below half lightness w = l*(1+s), computed as (s+16384)*l >> 14; otherwise w = l + s -
        // l*s. u = 2l - w is then the lower channel level.
        if (z < 8192) {
            y += 16384;
            w = (y * z) >> 14;
        } else {
            w = z + y - ((y * z) >> 14);
        }

        int u = (32768 * z >> 14) - w;
        int a = hueToChannel(x + 5461, w, u);
        int b = hueToChannel(x, w, u);
        int c = hueToChannel(x - 5461, w, u);
        int r = Math.min(255, a);
        int g = Math.min(255, b);
        int br = Math.min(255, c);
        return packRgbCopy(r, g, br);
    }

    /**
     * Wraps p once into 0..16384. The result ramps from r up to q over the first sixth, holds q
     * until one half, falls back to r by two thirds and holds r after that. The result is then
     * narrowed by six bits.
     */
    private static int hueToChannel(int p, int q, int r) {
        if (p < 0) {
            p += 16384;
        } else if (p > 16384) {
            p -= 16384;
        }

        int result;
        if (p < 2730) {
            result = r + (((q - r) * p * 6) >> 14);
        } else if (p < 8192) {
            result = q;
        } else if (p < 10922) {
            result = r + (((q - r) * (10922 - p) * 6) >> 14);
        } else {
            result = r;
        }

        return result >> 6;
    }

    /**
     * Each argument is masked to eight bits, so out-of-range values wrap rather than clamp; for
     * example, 256 packs as 0.
     */
    public static int packRgb(int r, int g, int b) {
        return ((r & 255) << 16) + ((g & 255) << 8) + (b & 255);
    }

    /**
     * Because rgbToHsl returns -1 for grey input, greys come back unchanged even when only a
     * lightness change is asked for.
     */
    public static int tintColor(int rgb, int hueShift, int satDelta, int lightDelta) {
        int hsl = rgbToHsl(rgb);
        if (hsl != -1) {
            rgb = hslToRgb(adjustColor(hsl, hueShift, satDelta, lightDelta));
        }
        return rgb;
    }

    public static int packRgbCopy(int r, int g, int b) {
        return ((r & 255) << 16) + ((g & 255) << 8) + (b & 255);
    }

    /**
     * rgb here holds packed HSL, with hue in the top byte, saturation in the middle byte and
     * lightness in the low byte.
     */
    public static int adjustColor(int rgb, int hueShift, int satDelta, int lightDelta) {
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        return packRgb(rotateHue(r, hueShift), adjustValue(g, satDelta), adjustBlue(b, lightDelta));
    }

    private static int adjustBlue(int blue, int delta) {
        return adjustValue(blue, delta);
    }

    public abstract int mapColor(int rgb);

    public final void mapPixels(int[] pixels) {
        for (int i = pixels.length - 1; i >= 0; i--) {
            int rgb = pixels[i];
            // Magenta is skipped whatever its alpha.
            if ((rgb & 0xFFFFFF) != 0xFF00FF) {
                pixels[i] = mapColor(rgb);
            }
        }
    }
}
