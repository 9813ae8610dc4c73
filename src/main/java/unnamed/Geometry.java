/*
 * Static helpers for angles in degrees, distances, rectangle hits, rounding and pseudo-random
 * numbers. The random seed starts at the class-load time in milliseconds, and each nextRandom call
 * changes it with xorshift steps: left 21, right 35, then left 4.
 */
package unnamed;

import java.util.Date;

public class Geometry {

  static final double[] sampleTable;
  static {
    double[] sample = new double[11];
    sample[0] = 104.5546;
    sample[1] = 55.4894;
    sample[2] = 2.345345;
    sample[3] = 1;
    sample[4] = 0.76567;
    sample[5] = 0;
    sample[6] = -0.76567;
    sample[7] = -1;
    sample[8] = -2.345345;
    sample[9] = -55.4894;
    sample[10] = -104.5546;
    sampleTable = sample;
  }

  public static Date startDate = new Date();

  public static long seed = startDate.getTime();

  public static double angleOf(double dx, double dy) {
    // atan of the absolute slope gives a first-quadrant angle, and the signs of dx and dy move it
    // into place within 0 to 360 degrees; for example, dx -1 and dy -1 turn 45 into 180 + 45 =
    // 225.
    double angle = (double) FastMath.atan((float) Math.abs(dy / dx));
    if (dx < 0) {
      if (dy < 0) {
        angle = Math.PI + angle;
      } else {
        angle = Math.PI - angle;
      }
    } else {
      if (dy < 0) {
        angle = Math.PI * 2 - angle;
      }
    }
    return Geometry.toDegrees(angle);
  }

  public static double angleBetween(double x1, double y1, double x2, double y2) {
    return angleOf(x2 - x1, y2 - y1);
  }

  public static boolean inRect(int[] rect, int x, int y) {
    int rectX = rect[0];
    int rectY = rect[1];
    int rectW = rect[2];
    int rectH = rect[3];
    // Both edges are inclusive, so a rect at x 0 with width 10 accepts x from 0 to 10.
    return (x >= rectX && x <= rectX + rectW && y >= rectY && y <= rectY + rectH);
  }

  public static int square(int value) {
    return value * value;
  }

  public static int nextRandom(int i) {
    seed ^= (seed << 21);
    seed ^= (seed >>> 35);
    seed ^= (seed << 4);
    return (int) Math.abs(seed % i);
  }

  public static int round(double num) {
    if (num >= 0) {
      // Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
      if ((num - (int) num) >= 0.5d) {
        num++;
      }
    } else {
      if ((num - (int) num) <= -0.5d) {
        num--;
      }
    }
    return ((int) num);
  }

  public static int min(int[] is) {
    int lastValue = is[0];
    int i = 1;
    while (i < is.length) {
      if (lastValue > is[i]) {
        lastValue = is[i];
      }
      i++;
    }

    return lastValue;
  }

  public static int roundUp(double num) {
    if (num >= 0) {
      // Only positive fractions are raised, so 1.2 gives 2 while -1.2 truncates to -1.
      if ((num - (int) num) > 0) {
        num++;
      }
    }
    return ((int) num);
  }

  public static double toDegrees(double rad) {
    return 180 / Math.PI * rad;
  }

  public static float toRadians(float degrees) {
    return 0.017453292F * degrees;
  }

  public static double distance(int currentX, int currentY, int pointerX, int pointerY) {
    return (double) FastMath.sqrt(Geometry.square((pointerX - currentX)) + Geometry.square((pointerY - currentY)));
  }

}
