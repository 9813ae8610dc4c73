package tbs.scene.math;

import java.util.Random;

/**
 * Integer helpers in 16.16 fixed point, with the integer part in the upper 16 bits and the
 * fraction in the lower 16.
 */
public class CoreMath{


  // PI, 2*PI, PI/2 and e in 16.16 fixed point
  public final static int FIXED_PI= (int)round(205887.41614566068);
  public final static int FIXED_TWO_PI= (int)round(411774.83229132136);
  public final static int FIXED_HALF_PI= (int)round(102943.70807283034);
  public final static int FIXED_E= (int)round(178145.31790989198);
  private final static int fixedPointOffset= (int)round((
      Math.PI * 128 -
        (double)
        (FIXED_TWO_PI << 6) / 65536
    )
      * 65536
  );

  private final static Random randomSource= new Random();

  private CoreMath(){
    super();
  }

  // Converts from integer to fixed point format.

  public static final int toFixed(int value){
    // Out-of-range values saturate instead of wrapping; e.g. 3 becomes 196608.
    return value > 32767 ? Integer.MAX_VALUE : value < -32768 ? Integer.MIN_VALUE : value << 16;
  }

  // Converts from fixed point to integer format.
  // Rounds down for positive numbers, and up for negative numbers.

  public static final int toInt(int value){
    // Truncates toward zero, e.g. -98304 (-1.5) gives -1.
    return value < 0 ? toIntCeil(value) : toIntFloor(value);
  }

  // Rounds down.

  public static final int toIntFloor(int value){
    return value >> 16;
  }

  // Rounds up

  public static final int toIntCeil(int value){
    return -toIntFloor(-value);
  }

  //extracts the fractional part of a fixed point number

  public static final int fracPart(int value){
    // Uses the magnitude, so a negative value yields a positive fraction.
    return abs(value) & 0xffff;
  }

  public static final String toString(int value, int fracDigits){
    // The 16-bit fraction is shifted to the top of a 32-bit word, the form formatNumber reads
    // digits from.
    return formatNumber(
      abs(toInt(value)),
      fracPart(value)<<16,
      (value<0),
      fracDigits, fracDigits,
      false);
  }


  // Formats a number into some string presentation.
  //
  // The integer part and the fractional part are passed separately;
  // the fraction digits are produced from the upper 32 bits of a long
  // holding the fraction as a 32 bit value.
  private static String formatNumber(int i, int f, boolean negative, int fmin, int fmax, boolean grouped){
    StringBuffer sb= new StringBuffer();
    // Masking treats f as an unsigned 32-bit value.
    long ff= f & 0x00000000ffffffffL;

    //manually round the result
    if(fmax<10){
      long t= 1;
      for(int n= 0; n < fmax; n++){
        t *= 10;
      }
      // Adds half a unit of the last kept digit, e.g. 2^31/100 for two digits. If this carries
      // past 1.0, the integer part goes up and the loop masks off the carry bit.
      ff += 2147483648L /*half of (1<<32) */ / t;
      if(ff>=4294967296L /* (1<<32) */){
        i++;
      }
    }

    if(grouped&&(i!=0)){
      //add seperators for thousands
      int n= 0;
      while(i>0){
        if(n==3){
          sb.insert(0, ',');
          n= 0;
        }
        int digit= i % 10;
        sb.insert(0, (char)('0'+digit));
        i /= 10;
        n++;
      }
      if(negative){
        sb.insert(0, '-');
      }
    }else{
      //no seperators needed
      if(negative){
        sb.append('-');
      }
      sb.append(i);
    }
    // Skipped when fmax is 0, or when the fraction is zero and no minimum digits are asked for.
    if(fmax != 0 && ( f != 0 || fmin != 0 ) ){

      sb.append('.');
      int index= 0;
      do{
        //multiply the 32 bit fraction by 10
        ff &= 0x00000000ffffffffL;
        // Multiplying by 10 pushes the next decimal digit into the bits above 32.
        ff *= 10;
        if(ff==0){
          sb.append('0'); //pad zero
        }else{
          long t= (ff>>>32)%10;//digit at index+1
          t += '0';//to ascii
          sb.append((char)(int)t);//append
        }
      }while((++index!=fmax)&&((ff!=0)||(index<fmin)));//less than fmax digits
      //trim trailing zeros beyond fmin digits
      if(index>fmin){
        int i2trim= index - fmin;
        for(int n= 0; (n < i2trim) && (sb.charAt(sb.length() - 1) == '0'); n++){
          sb.setLength(sb.length() - 1);
        }
      }
    }
    return sb.toString();
  }

  // Calculates the absolute value of an integer value.

  public static final int abs(int value){
    return value < 0 ? -value : value;
  }

  // Calculates (a * b) / c, avoiding overflows and unnecessary loss of precision for
  // the intermediate result.

  public static final int mulDiv(int a, int b, int c){
    // The long product keeps a*b from overflowing; c of zero throws ArithmeticException.
    return (int)((long)a * b / c);
  }

  public static long round(double x){
    // Halves round upward, negatives included: -2.5 becomes -2.
    return (long)Math.floor(x + 0.5);
  }

}
