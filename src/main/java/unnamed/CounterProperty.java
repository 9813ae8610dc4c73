/*
 * Integer animated value that can be set outright or tweened between two integers over a duration,
 * and that compares equal by numeric value to other counters, fixed-point properties and boxed
 * Java numbers.
 */
package unnamed;

public class CounterProperty extends AnimatedValue {
    public CounterProperty() {
        this(null, 0);
    }

    public CounterProperty(Observer2 owner) {
        this(owner, 0);
    }

    public CounterProperty(Observer2 owner, int initialValue) {
        super(owner, initialValue);
    }

    public void animateTo(int max, int duration) {
        // The tween starts from the current value, while animateFrom takes an explicit start.
        setAnimation(new Tween(get(), max, duration));
    }

    @Override
    protected void apply(Numeric value) {
        setValue(value.intValue());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof CounterProperty) {
            return get() == ((CounterProperty) other).get();
        }
        if (other instanceof FixedProperty) {
            // A FixedProperty keeps 16 fraction bits, so a count of 3 matches raw 196608; widening
            // to long first keeps the shift from overflowing int.
            if ((((long) get()) << 16) == ((FixedProperty) other).getRaw()) {
                return true;
            }
            return false;
        } else if (other instanceof Double) {
            double another = ((Double) other).doubleValue();
            if (((double) get()) == another) {
                return true;
            }
            return false;
        } else if (other instanceof Float) {
            float another2 = ((Float) other).floatValue();
            if (get() == another2) {
                return true;
            }
            return false;
        } else if (!(other instanceof Byte) && !(other instanceof Short) && !(other instanceof Integer) && !(other instanceof Long)) {
            return false;
        } else {
            long another3 = ((Number) other).longValue();
            if (((long) get()) == another3) {
                return true;
            }
            return false;
        }
    }

    public int get() {
        return super.getValue();
    }

    @Override
    public int hashCode() {
        return get();
    }

    public void animateFrom(int min, int max, int duration) {
        setAnimation(new Tween(min, max, duration));
    }

    public void set(int newValue) {
        setValue(newValue);
        // Setting a value directly drops any running tween.
        setAnimation((Advanceable) null);
    }

    @Override
    public String toString() {
        return Integer.toString(get());
    }
}
