/*
 * Rounding, angle, distance and rectangle helpers, plus a xorshift generator whose static seed is
 * shared by every caller.
 */
package tbs.scene.math;

import java.util.Date;

public class TMath{

  static final double[] sampleValues=new double[]{104.5546, 55.4894, 2.345345, 1.0, 0.76567, 0.0, -0.76567, -1.0, -2.345345, -55.4894, -104.5546};

  public static int roundToNearestInt(final double d){
    // Halves round away from zero: 2.5 gives 3, and -2.5 gives -3.
    return d>=0?(d-(int)(d)>=0.5?(int)(d+1.0):(int)(d)):(d-(int)(d)<=-0.5?(int)(d-1.0):(int)(d));
  }

  public static int roundUp(final double d){
    // Acts as a ceiling: 2.3 gives 3, while -2.3 is truncated to -2.
    return (int)(d>=0&&(d-(int)(d)>0)?(d+1.0):(d));
  }
  public static double computeAngle(double x1, double y1, double x2, double y2){
    return computeAngle(x2 - x1, y2 - y1);
  }

  /**
   * @param x
   * @param y
   * @return angle in degrees
   */
  public static double computeAngle(final double x, final double y){
    // atan of |y/x| gives the first-quadrant angle, which the branches below map into 0 to 2*PI:
    // (-1, 1) gives PI - PI/4, that is 135 degrees.
    double angle= FastMath.atan((float)Math.abs((y) / (x)));
    if(x<0){
      if(y<0){
        angle+=3.141592653589793;
      }else{
        angle=-angle+3.141592653589793;
      }
    }else{
      if(y<0){
        angle=-angle+6.283185307179586;
      }
    }
    return radiansToDegrees(angle);
  }

  public static double radiansToDegrees(final double radians){
    return 57.29577951308232*radians;
  }

    public static int getMinFromArray(int[] array){
    // Needs at least one element; an empty array throws.
    int minNumber=array[0];
    for(int i=1;i<array.length;i++){
      minNumber=(minNumber>array[i])?array[i]:minNumber;
    }
    return minNumber;
  }

  public static double getDistance(int x0, int y0, int x1, int y1){
    int dx=x1-x0;
    int dy=y1-y0;
    return FastMath.sqrt((float)(square(dx)+square(dy)));
  }
  public static int square(int n){
    return n * n;
  }
    public static float degreesToRadians(float degrees){
	    return 0.017453292f*degrees;
    }

//Random gen
  public static Date startDate= new Date();
  /**
   * Seeded from the time held by startDate.
   */
  public static long seed = startDate.getTime();

  // xorshift step on the seed
  public static int nextRandomInt(int n) {
    seed ^= seed << 21;
    seed ^= seed >>> 35;
    seed ^= seed << 4;
    // n must be nonzero; the result lies from 0 to |n| - 1.
    return (int)Math.abs(seed%n);
  }

  public static boolean isPointWithinRectangle(int[] rectangle, int x, int y){
    int rectangleX=rectangle[0];
    int rectangleY=rectangle[1];
    int rectangleWidth=rectangle[2];
    int rectangleHeight=rectangle[3];
    // Both edges are inclusive, so {0, 0, 10, 10} contains (10, 10).
    return x>=rectangleX&&x<=rectangleX+rectangleWidth&&
      y>=rectangleY&&y<=rectangleY+rectangleHeight;
  }
}
