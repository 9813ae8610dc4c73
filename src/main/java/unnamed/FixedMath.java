/*
 * Helpers for 16.16 fixed-point ints, where the high 16 bits hold the integer part and the low 16
 * bits hold the fraction. Conversions either clamp or truncate toward zero. toString hands
 * formatFixed the magnitude and the fraction shifted to fill 32 bits; formatFixed rounds to the
 * requested digits and writes the fraction one digit at a time.
 */
package unnamed;

import java.util.Random;

public class FixedMath {
  
  public static final int PI_FIXED = (int) round(Math.PI * 65536);
  public static final int TWO_PI_FIXED = (int) round(Math.PI * 2 * 65536);
  public static final int HALF_PI_FIXED = (int) round(Math.PI * 0.5 * 65536);
  
  public static final int E_FIXED = (int) round(Math.E * 65536);
  
  private static final int EXTRA_FIXED = (int) round((402.1238596594935 - (TWO_PI_FIXED << 6) / 65536.0) * 65536.0);

  private static final Random random = new Random();

  private FixedMath() {
    super();
  }

  private static String formatFixed(int fixed, int extra, boolean negative, int minFractionDigits, int maxFractionDigits,
                                    boolean commas) {
    int i;
    StringBuffer buffer = new StringBuffer();
    // The fraction is an unsigned 32-bit value over 2^32; adding half of one unit in the last kept
    // digit rounds it, and an overflow carries into the integer part.
    long fraction64 = extra & 0xffffffffL;
    if (maxFractionDigits < 10) {
      long limit = 1;
      for (i = 0; i < maxFractionDigits; i++) {
        limit *= 10;
      }
      fraction64 += 0x80000000L / limit;
      if (fraction64 >= 0x100000000L) {
        fixed++;
      }
    }
    if (commas && fixed != 0) {
      i = 0;
      while (fixed > 0) {
        if (i == 3) {
          buffer.insert(0, ',');
          i = 0;
        }
        buffer.insert(0, (char) ((fixed % 10) + '0'));
        fixed /= 10;
        i++;
      }
      if (negative) {
        buffer.insert(0, '-');
      }
    } else {
      if (negative) {
        buffer.append('-');
      }
      buffer.append(fixed);
    }
    if (maxFractionDigits == 0 || (extra == 0 && minFractionDigits == 0)) {
      return (buffer.toString());
    }
    buffer.append('.');
    i = 0;
    do {
      fraction64 &= 0xffffffffL;
      // Multiplying by 10 moves the next decimal digit above bit 32; for example, 0x80000000 (0.5)
      // times 10 leaves 5 in the high word.
      fraction64 *= 10L;
      if (fraction64 == 0L) {
        buffer.append('0');
      } else {
        buffer.append((char) ('0' + (fraction64 >>> 32) % 10L));
      }
      i++;
    } while (i != maxFractionDigits && (fraction64 != 0L || i < minFractionDigits));
    if (i > minFractionDigits) {
      int extra2 = i - minFractionDigits;
      int k = 0;
      while (k < extra2 && buffer.charAt(buffer.length() - 1) == '0') {
        buffer.setLength(buffer.length() - 1);
        k++;
      }
    }
    return (buffer.toString());
  }

  public static final int abs(int i) {
    return i >= 0 ? i : -i;
  }

  public static final int toInt(int fix) {
    // Truncates toward zero: -1.5 in fixed point floors to -2, but ceilInt gives -1.
    return fix < 0 ? ceilInt(fix) : floorInt(fix);
  }

  public static final int fromInt(int i) {
    // Values outside -32768..32767 saturate to the int extremes instead of overflowing the shift.
    return i > 32767 ? 0x7fffffff : i < -32768 ? 0x80000000 : i << 16;
  }

  public static final int floorInt(int fix) {
    return fix >> 16;
  }

  public static final int ceilInt(int fix) {
    return -floorInt(-fix);
  }

  public static final int fraction(int fix) {
    return abs(fix) & 0xffff;
  }

  public static long round(double d) {
    return (long) Math.floor(d + 0.5d);
  }

  public static final int scale(int n, int numerator, int denominator) {
    // The long product keeps n times numerator from overflowing int before the division.
    return (int) ((long) n * (long) numerator / (long) denominator);
  }

  public static final String toString(int fix, int decimalDigits) {
    return formatFixed(abs(toInt(fix)), fraction(fix) << 16, fix < 0, decimalDigits, decimalDigits, false);
  }

}
