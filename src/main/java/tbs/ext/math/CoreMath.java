package tbs.ext.math;

import java.util.Random;

/**
 * Provides common used functions for Fixed number calculation.
 * Fixed number is 16.16 number format where 16 bits are integer part
 * and 16 bits are fraction part.
 */
public class CoreMath {

  private static final Random RANDOM = new Random();
  /*
   * Int for PI.
   * PI is round((2^16) * PI).
   */
  public static final int PI = (int) round(CoreMath.toFixed(1) * Math.PI);
  /*
	* Represents The value of TWO_PI.
	* TWO_PI represent angle for full round.
	*/
  public static final int TWO_PI = (int) round(CoreMath.toFixed(2) * Math.PI);
  /**
   * Represents the value of half Pi.
   */
  public static final int HALF_PI = (int) round(CoreMath.PI / 2.0);
  /**
   * Represents the value of E.
   */
  public static final int E = (int) round(CoreMath.toFixed(1) * Math.E);
  private static final int TWO_PI_CORRECTION =
      (int) round((Math.PI * 2 * 64 - (TWO_PI << 6) / 65536.0) * 65536);

  private CoreMath() {
    // non-instantiable
  }

  // Convert

  /**
   * Converts an integer in the range [-32768,32767] to a fixed-point number. Values outside the
   * valid range are clamped to min/max value.
   *
   * @param i the value to convert
   * @return fixed-point number which is equivalent to the given int.
   */
  public static final int toFixed(int i) {
    // Clamps instead of wrapping. For example, 3 becomes 196608 (3 << 16), and 40000 becomes
    // Integer.MAX_VALUE.
    return i > 32767 ? Integer.MAX_VALUE : i < -32768 ? Integer.MIN_VALUE : i << 16;
  }

  /**
   * Converts this fixed number to integer number, truncating towards zero.
   *
   * @param i is number to return as integer
   * @return int from this fixed number.
   */
  public static final int toInt(int i) {
    // Truncates toward zero. For example, -1.5 (-98304) floors to -2, so the ceiling path gives
    // -1.
    return (i < 0) ? toIntCeil(i) : toIntFloor(i);
  }

  /**
   * Converts this fixed number to integer number.
   *
   * @param i is number to return as integer
   * @return floor integer of this fixed
   */
  public static final int toIntFloor(int i) {
    // The arithmetic shift rounds toward negative infinity: -98304 >> 16 is -2.
    return i >> 16;
  }

  /**
   * Converts this fixed number to integer number.
   *
   * @param i is number to return as integer
   * @return integer of this fixed
   */
  public static final int toIntCeil(int i) {
    // Uses ceil(x) = -floor(-x).
    return -toIntFloor(-i);
  }

  /**
   * Strips the integer part of an int of fixed point number.
   *
   * @param i number to handle fraction
   * @return fraction part of the absolute value of i.
   */
  public static final int fracPart(int i) {
    // The sign is dropped first. For example, -1.25 (-81920) gives 0x4000, which is 0.25.
    return abs(i) & 0xFFFF;
  }

  /**
   * Returns fixed number as String.
   *
   * @param i            number to convert to string
   * @param flocatPrecis maximum number of digits in fraction part.
   * @return String representation of this number.
   */
  public static final String toString(int i, int flocatPrecis) {
    // The 16 fraction bits are moved to the top, so formatNumber reads them as a fraction of 2^32.
    // Min and max are equal, so exactly flocatPrecis digits are printed. For example, 0x18000 with
    // 2 digits gives "1.50".
    return formatNumber(abs(toInt(i)), fracPart(i) << 16, i < 0, flocatPrecis, flocatPrecis,
        false);
  }

  /**
   * fpPart is an unsigned binary fraction, fpPart / 2^32. intPart must already be the magnitude,
   * with the sign passed in negative.
   */
  private static String formatNumber(int intPart,
                                     final int fpPart,
                                     final boolean negative,
                                     int minFraction,
                                     int maxFraction,
                                     boolean useThousandsSeparator) {
    final StringBuffer buffer = new StringBuffer();
    // The mask reads fpPart as unsigned, because its top bit is set for fractions of 0.5 and
    // above.
    final long longMask = 0xFFFFFFFFL;
    long fpPartLong;

    fpPartLong = fpPart & longMask;

    // round values because just truncating instead
    // of rounding can make you unhappy
    // it's like 2.99999999 fmt'ed to a #.# = 2.9 uhh
    if (maxFraction < 10) {
      long amount = 1;

      // 10^maxFraction
      for (int i = 0; i < maxFraction; i++) {
        amount *= 10;
      }

      // half of 2^32 / 10^maxFraction; round it and
      // add it onto the fppart and adjust.
      fpPartLong += ((longMask + 1) / 2 / amount);

      // adjust if needed
      if (fpPartLong >= longMask + 1) {
        intPart++;
      }
    }

    // integer portion
    if (useThousandsSeparator && (intPart != 0)) {
      int count = 0;

      // Digits are prepended from least significant, with a comma before every fourth digit.
      while (intPart > 0) {
        // add comma every 3 digits
        if (count == 3) {
          buffer.insert(0, ',');
          count = 0;
        }

        buffer.insert(0, (char) ('0' + (intPart % 10)));
        intPart /= 10;
        count++;
      }

      if (negative) {
        buffer.insert(0, '-');
      }
    } else {
      if (negative) {
        buffer.append('-');
      }
      buffer.append(intPart);
    }
    // fractional portion
    if ((maxFraction != 0) && ((fpPart != 0) || (minFraction != 0))) {
      buffer.append('.');
      int counter = 0;

      do {
        // Keep only the remaining fraction, times 10. The bits above 32 are the next decimal
        // digit.
        fpPartLong &= longMask;
        fpPartLong *= 10;

        if (fpPartLong == 0) {
          buffer.append('0');
        } else {
          buffer.append((char) ('0' + ((fpPartLong >>> 32) % 10)));
        }

        counter++;
      }
      // Stops at maxFraction digits, or earlier once the remainder is zero and minFraction digits
      // have been written.
      while ((counter != maxFraction) &&
          ((fpPartLong != 0) || (counter < minFraction)));
      // Trailing zeros beyond minFraction are trimmed.
      if (counter > minFraction) {
        int toKill = counter - minFraction;

        for (int i = 0; i < toKill; i++) {
          if (buffer.charAt(buffer.length() - 1) == '0') {
            buffer.setLength(buffer.length() - 1);
          } else {
            break;
          }
        }
      }
    }

    return buffer.toString();
  }

  // Number operations

  /**
   * Absolute value |x|.
   *
   * @param x the value of which to calculate the absolute value
   * @return the absolute value of the given fixed-point.
   */
  public static final int abs(int x) {
    return x < 0 ? -x : x;
  }

  /**
   * Multiplies and divides two fixed-point numbers
   *
   * @param a   first number to use for calculation.
   * @param b   second number to use for calculation.
   * @param div is divisor to divide product of a*b.
   * @return product of a*b divided by div.
   */
  public static final int mulDiv(int a, int b, int div) {
    // 64-bit intermediate product keeps a*b from overflowing
    return (int) ((long) a * (long) b / (long) div);
  }

  /**
   * Rounds a double to a long.
   *
   * @param d the double to round
   * @return the rounded long value
   */
  public static long round(double d) {
    // Halves round toward positive infinity: 2.5 gives 3, and -2.5 gives -2.
    return (long) Math.floor(0.5 + d);
  }
}
