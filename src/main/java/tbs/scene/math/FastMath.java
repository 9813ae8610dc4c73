/*
 * Float approximations of square root, sine, cosine and arctangent built from low-order
 * polynomials. sin and cos first fold the angle into about one turn, then use quarter-turn and
 * half-turn identities to shift it into [-PI/4, PI/4], where the short Taylor series stays
 * accurate. atan uses odd symmetry and four polynomial pieces over increasing ranges.
 */
package tbs.scene.math;

public final class FastMath {

    public static float invsqrt(float x) {
        float y = Float.NaN;

        if (x != Float.NaN && !(x <= 0)) {
            // The integer bit trick gives a first estimate of 1/sqrt(x), and the next line refines
            // it with one Newton step; zero or negative input leaves NaN.
            y = Float.intBitsToFloat(0x5f375a86 - (Float.floatToIntBits(x) >> 1));
            y = (1.5f - 0.5f * x * y * y) * y;
        }
        return y;
    }

  public static float sqrt(float x) {
    // Zero is handled here because invsqrt(0) would be NaN; sqrt(x) is x times 1/sqrt(x).
    return (x != 0.0f) ? invsqrt(x) * x : 0.0f;
  }

    // brings the angle into the range (-0.75 * PI, 1.25 * PI]
    private static float clampRadians(float x) {

        while (x > 3.926991f) {
            x -= 6.2831855f;
        }

        while (x < -2.3561945f) {
            x += 6.2831855f;
        }

        return x;
    }

    public static float sin(float x) {
        x = clampRadians(x);

        // For example, x = PI/2 shifts to 0, and cosTaylor(0) gives exactly 1.
        if (x > 0.7853982f && x < 2.3561945f) {
            x -= 1.5707964f;
            return cosTaylor(x);
        } else if (x < -0.7853982f) {
            x += 1.5707964f;
            return -cosTaylor(x);
        } else if (x >= 2.3561945f) {
            x -= 3.1415927f;
            return -sinTaylor(x);
        } else {
            return sinTaylor(x);
        }
    }

    private static float sinTaylor(float x) {
        float x2 = x * x;

        // Horner form of x - x^3/6 + x^5/120.
        return (1.0f + (x2 * ((1f / 120f) * x2 - (1f / 6f)))) * x;
    }

    public static float cos(float x) {
        x = clampRadians(x);

        if (x > 0.7853982f && x < 2.3561945f) {
            x -= 1.5707964f;
            return -sinTaylor(x);
        } else if (x < -0.7853982f) {
            x += 1.5707964f;
            return sinTaylor(x);
        } else if (x >= 2.3561945f) {
            x -= 3.1415927f;
            return -cosTaylor(x);
        } else {
            return cosTaylor(x);
        }
    }

    private static float cosTaylor(float x) {
        float x2 = x * x;

        // Horner form of 1 - x^2/2 + x^4/24.
        return 1.0f + x2 * ((1f / 24f) * x2 - 0.5f);
    }

    public static float atan(final float x) {
        final boolean negate = (x < 0);
        final float xa = negate ? -x : x;

        // Beyond 39.85 the result is held at PI/2.
        final float atan = (xa <= 0.5f) ? atan_taylor_1(xa)
                         : (xa <= 2.55f) ? atan_taylor_2(xa)
                         : (xa <= 8.09f) ? atan_taylor_3(xa)
                         : (xa <= 39.85f) ? atan_taylor_4(xa)
                         : 1.5707964f;
        return negate ? -atan : atan;
    }

    private static float atan_taylor_1(final float z) {
        final float z2 = z * z;
        // Series z - z^3/3 + z^5/5, used only for z up to 0.5.
        return (1.0f + (z2 * ((0.2f * z2) - (1f / 3f)))) * z;
    }

    private static float atan_taylor_2(final float z) {
        final float z0 = z - 1.5f;

        final float c3 = 0.0558337f;
        final float c2 = -0.142012f;
        final float c1 = 0.307692f;
        final float c0 = 0.982794f;

        // Cubic expansion around 1.5: c0 is about atan(1.5), and c1 is the slope 1/(1 + 1.5^2),
        // about 0.3077.
        return c0 + z0 * (c1
            + z0 * (c2 + z0 * c3));

    }

    private static float atan_taylor_3(final float z) {
        final float z0 = z - 5.0f;

        final float c3 = 0.00140343f;
        final float c2 = -0.00739645f;
        final float c1 = 0.0384615f;
        final float c0 = 1.3734f;

        return c0 + z0 * (c1
            + z0 * (c2 + z0 * c3));      
    }

    private static float atan_taylor_4(final float z) {
        final float z0 = z - 20.0f;

        final float c3 = 6.19819e-06f;
        final float c2 = -0.000124377f;
        final float c1 = 0.00249377f;
        final float c0 = 1.52084f;

        return c0 + z0 * (c1
            + z0 * (c2 + z0 * c3));     
    }

    private FastMath() {
    }

}
