/*
 * Static helpers for rounding, angles, distances and bounds tests. They also include a shared
 * pseudo-random generator whose 64-bit state is seeded from the class-load time and advanced on
 * every nextRandomInt call.
 */
package tbs.ext.math;

import java.util.Date;

import jg.math.FastMath;

public class TMath {
  static final double[] ANGLE_SAMPLES = new double[]{104.5546, 55.4894, 2.345345, 1.0, 0.76567, 0, -0.76567, -1.0,
      -2.345345, -55.4894, -104.5546};
  public static Date START_DATE = new Date();
  public static long randomState = START_DATE.getTime();

  public static int roundToNearestInt(double var) {
    double delta;

    // Rounds halves away from zero: 2.5 gives 3, -2.5 gives -3, and 2.4 gives 2.
    if (var >= 0) {
      delta = var - (int) var;
      if (delta >= 0.5) {
        var = var + 1d;
      }
    } else {
      delta = var - (int) var;
      if (delta <= -0.5) {
        var = var - 1d;
      }
    }
    return (int) var;
  }

  public static int roundUp(double var) {
    // Acts as a ceiling: positive fractions step up while negatives truncate toward zero, so 1.2
    // gives 2 and -1.5 gives -1.
    double v2 = var >= 0 && var - (int) var > 0 ? var + 1 : var;
    return (int) v2;
  }

  public static double computeAngle(double x1, double y1, double x2, double y2) {
    return computeAngle(x2 - x1, y2 - y1);
  }

  /**
   * The result is in degrees, from 0 up to but not including 360. For example, dx -1 and dy 1 give
   * atan 1 = PI/4, which is mirrored to 3PI/4, or 135.
   */
  public static double computeAngle(double dx, double dy) {
    double angle = FastMath.atan((float) Math.abs(dy / dx));
    if (dx < 0d) {
      if (dy < 0d) {
        angle += Math.PI;
      } else {
        angle = Math.PI - angle;
      }
    } else {
      if (dy < 0d) {
        angle = 2 * Math.PI - angle;
      }
    }
    return radiansToDegrees(angle);
  }

  public static double radiansToDegrees(double radians) {
    return 180 / Math.PI * radians;
  }

  public static int getMinFromArray(int[] arr) {
    // The array must hold at least one element.
    int min = arr[0];
    for (int ii = 1; ii < arr.length; ii++) {
      min = (min > arr[ii]) ? arr[ii] : min;
    }
    return min;
  }

  public static double getDistance(int x1, int y1, int x2, int y2) {
    return FastMath.sqrt(square(x2 - x1) + square(y2 - y1));
  }

  public static int square(int i) {
    return i * i;
  }

  /**
   * Converts Degrees to Radians.
   */
  public static float degreesToRadians(float degrees) {
    return (float) (Math.PI / 180) * degrees;
  }

  public static int nextRandomInt(int bound) {
    // A xorshift step with shifts 21, 35 and 4. Taking the absolute value of the remainder keeps
    // the result in [0, bound), and a bound of 0 throws ArithmeticException.
    randomState ^= (randomState << 21);
    randomState ^= (randomState >>> 35);
    randomState ^= (randomState << 4);

    return (int) Math.abs(randomState % bound);
  }

  public static boolean isPointWithinRectangle(int[] rect, int x, int y) {
    // rect holds x, y, width and height. Both edges are inclusive, so a width of w spans w + 1
    // columns.
    int bx = rect[0], by = rect[1], bw = rect[2], bh = rect[3];
    return (x >= bx && x <= (bx + bw) && y >= by && y <= (by + bh));
  }

}
