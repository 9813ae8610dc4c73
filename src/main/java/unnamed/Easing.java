/*
 * Maps elapsed time to eased time for a duration: ease turns the time into a fraction, reshapes it
 * with curve according to the direction type, blends it with the linear fraction when strength is
 * not 1, and scales it back to a rounded time.
 */
package unnamed;

public class Easing {
  
  public static final Easing IN_LINEAR = new Easing(0, 0);
  
  public static final Easing IN_QUAD = new Easing(0, 1);
  public static final Easing OUT_QUAD = new Easing(1, 1);
  public static final Easing IN_OUT_QUAD = new Easing(2, 1);

  public static final Easing IN_QUART = new Easing(0, 3);
  public static final Easing OUT_QUART = new Easing(1, 3);
  public static final Easing IN_OUT_QUART = new Easing(2, 3);
  
  public static final Easing IN_QUINT = new Easing(0, 4);
  public static final Easing OUT_QUINT = new Easing(1, 4);
  public static final Easing IN_OUT_QUINT = new Easing(2, 4);
  
  public static final Easing IN_ELASTIC = new Easing(0, 6);
  public static final Easing OUT_ELASTIC = new Easing(1, 6);
  public static final Easing IN_OUT_ELASTIC = new Easing(2, 6);
  
  // 0: ease in, 1: ease out, 2: ease in and out
  private final int type;
  private final int power;
  private final float strength;

  protected Easing() {
    this(0, 0);
  }

  private Easing(int easeIn, int power) {
    this(easeIn, power, 1);
  }

  private Easing(int easeIn, int power, double strength) {
    this.type = easeIn;
    this.power = power;
    this.strength = (float) strength;
  }

  public final int ease(int currentTime, int duration) {
    // Zero or negative time, or a non-positive duration, gives 0; time at or past the duration
    // comes back unchanged.
    if (currentTime > 0 && duration > 0) {
      if (currentTime < duration) {
        double per = (double) currentTime / (double) duration;
        double easedPer;
        switch (type) {
          case 0:
            easedPer = curve(per);
            break;
          case 1:
            // Ease out mirrors the curve: with power 1 and per 0.25, the result is 1 - 0.75² =
            // 0.4375.
            easedPer = 1 - curve(1 - per);
            break;
          case 2:
            // In-out runs the curve on each half at double speed and halves it, so both halves
            // meet at 0.5.
            if (per < 0.5) {
              easedPer = curve(2 * per) / 2.0d;
            } else {
              easedPer = 1 - (curve(2 - 2 * per) / 2.0d);
            }
            break;
          default:
            easedPer = per;
            break;
        }
        if (strength != 1) {
          double scaledPer = easedPer * (double) strength;
          easedPer = scaledPer + (per * (1.0f - strength));
        }
        // For example, IN_QUAD at 250 of 1000 gives 0.25² = 0.0625, which rounds to 63.
        currentTime = (int) FixedMath.round(easedPer * (double) duration);
      }
    } else {
      currentTime = 0;
    }
    return currentTime;
  }

  protected double curve(double per) {
    // Power 1 squares, 2 cubes, 3 raises to the fourth and 4 to the fifth; 0 and other unlisted
    // powers return per unchanged, which keeps IN_LINEAR linear.
    switch (power) {
      case 1:
        per *= per;
        break;
      case 2:
        per = per * per * per;
        break;
      case 3:
        per *= per;
        per *= per;
        break;
      case 4:
        {
          double sq = per * per;
          per = sq * sq * per;
          break;
        }
      case 5:
        double per2 = per * per;
        per = per2 + per2 * per - per;
        break;
      case 6:
        {
          double sq = per * per;
          per = sq * (sq * per * 2.0d + sq - 4.0d * per + 2.0d) * -(float) Math.sin(3.5d * per * Math.PI);
          break;
        }
      default:
    }
    return per;
  }

}
