/*
 * Animated value stored as a fixed-point integer with 16 fraction bits, which the integer
 * comparisons here shift by. Setters convert ints or floats to the raw form and drop any
 * animation; getters return the float, the integer part or the rounded integer. Equality works
 * across FixedProperty, CounterProperty and boxed numbers, and hashCode matches Float's hash of
 * the same value.
 */
package unnamed;

public final class FixedProperty extends AnimatedValue {
    private int lastRaw = Integer.MAX_VALUE;
    private int cachedInt = Integer.MAX_VALUE;
    private float cachedFloat = Float.MAX_VALUE;

    public FixedProperty() {
        this(null, 0);
    }

    public FixedProperty(Observer2 owner) {
        this(owner, 0);
    }

    public FixedProperty(Observer2 owner, int value) {
        super(owner, FixedPoint.fromInt(value));
    }

    @Override
    protected void apply(Numeric value) {
        // Numeric inputs pass through float, so they are rounded to float precision before
        // conversion.
        setValue(FixedPoint.fromFloat(value.floatValue()));
    }

    public boolean sameValue(FixedProperty other) {
        return getRaw() == other.getRaw();
    }

    public void setRaw(int value) {
        if (value != this.lastRaw) {
            this.cachedFloat = Float.MAX_VALUE;
            this.cachedInt = Integer.MAX_VALUE;
        }
        setValue(value);
        setAnimation((Advanceable) null);
    }

    public int getRaw() {
        return value;
    }

    public int getInt() {
        return FixedPoint.toInt(value);
    }

    @Override
    public boolean equals(Object other) {
        boolean z = true;
        if (other instanceof FixedProperty) {
            return sameValue((FixedProperty) other);
        }
        if (other instanceof CounterProperty) {
            long another = (long) ((CounterProperty) other).get();
            // A counter of 2 matches raw 131072, which is 2 shifted left 16 bits.
            if (getRaw() != (another << 16)) {
                z = false;
            }
            return z;
        } else if (other instanceof Double) {
            double another2 = ((Double) other).doubleValue();
            // Boxed Double and Float compare against the float value, e.g. 1.5 matches when get
            // returns 1.5, a raw value of 98304.
            if (((double) get()) != another2) {
                z = false;
            }
            return z;
        } else if (other instanceof Float) {
            float another3 = ((Float) other).floatValue();
            if (get() != another3) {
                z = false;
            }
            return z;
        } else if (!(other instanceof Byte) && !(other instanceof Short) && !(other instanceof Integer) && !(other instanceof Long)) {
            return false;
        } else {
            long another4 = ((Number) other).longValue();
            if (getRaw() != (another4 << 16)) {
                z = false;
            }
            return z;
        }
    }

    public final int getWholeInt() {
        return getInt();
    }

    public int getRoundedInt() {
        // The value is rounded before conversion, unlike getInt and getWholeInt.
        return FixedPoint.toInt(FixedPoint.roundFixed(value));
    }

    public float get() {
        return FixedPoint.toFloat(value);
    }

    @Override
    public int hashCode() {
        // Float hashes are floatToIntBits of the value, so this agrees with
        // Float.valueOf(get()).hashCode().
        return Float.floatToIntBits(FixedPoint.toFloat(super.getValue()));
    }

    public void setFloat(float newValue) {
        setRaw(FixedPoint.fromFloat(newValue));
    }

    public void set(int newValue) {
        setRaw(FixedPoint.fromInt(newValue));
    }

    @Override
    public String toString() {
        return FixedMath.toString(super.getValue(), 7);
    }
}
