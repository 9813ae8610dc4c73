/*
 * Conversions and arithmetic on 16.16 fixed-point ints, with long intermediates for multiply and
 * divide.
 */
package tbs.scene.math;

public final class FixedPoint {

    private FixedPoint() {
    }

    public static int toInt(int x) {
        // Adding 65535 first makes negatives round toward zero: -1.5 (-98304) gives -1.
        return (x >= 0) ? x >> 16 : (65535 + x) >> 16;
    }

    public static int toFixed(int x) {
        return x << 16;
    }

    public static float toFloat(int x) {
        return x / 65536.0f;
    }

    public static int toFixed(float x) {
        return (int) (x * 65536.0f);
    }

    public static int multiply(int a, int b) {
        return (int) (((long) a * (long) b) >> 16);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 16) / (long) b);
    }
}
