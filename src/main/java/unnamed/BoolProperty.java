/*
 * Holds a boolean as the integer 0 or 1 inside an animated value, reading any nonzero value as
 * true, and compares equal to other BoolProperty objects or Boolean values.
 */
package unnamed;

public final class BoolProperty extends AnimatedValue {
    public BoolProperty() {
        this(null, false);
    }

    public BoolProperty(Observer2 owner, boolean initialValue) {
        super(owner, initialValue ? 1 : 0);
    }

    @Override
    protected void apply(Numeric z) {
        // Any nonzero numeric result reads as true through get.
        setValue(z.intValue());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof BoolProperty) {
            return get() == ((BoolProperty) other).get();
        }
        if (other instanceof Boolean) {
            return get() == ((Boolean) other).booleanValue();
        }
        return false;
    }

    public boolean get() {
        return getValue() != 0;
    }

    @Override
    public int hashCode() {
        // These are the same hash values that Boolean uses for true and false.
        return get() ? 1231 : 1237;
    }

    public void set(boolean value) {
        setValue(value ? 1 : 0);
        setAnimation((Advanceable) null);
    }

    @Override
    public String toString() {
        return get() ? "true" : "false";
    }
}
