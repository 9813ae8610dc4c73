/*
 * Integer animated value that equals other IntProperty objects or Integer values with the same
 * number and prints as zero-padded hexadecimal.
 */
package unnamed;

public class IntProperty extends AnimatedValue {
    public IntProperty() {
        this(null, 0);
    }

    public IntProperty(Observer2 owner) {
        this(owner, 0);
    }

    public IntProperty(Observer2 owner, int initialValue) {
        super(owner, initialValue);
    }

    @Override
    protected void apply(Numeric value) {
        setValue(value.intValue());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntProperty) {
            return get() == ((IntProperty) other).get();
        }
        if (other instanceof Integer) {
            return get() == ((Integer) other).intValue();
        }
        return false;
    }

    public int get() {
        return super.getValue();
    }

    @Override
    public int hashCode() {
        return get();
    }

    public void set(int newValue) {
        setValue(newValue);
        setAnimation((Advanceable) null);
    }

    @Override
    public String toString() {
        String x = Integer.toHexString(get());
        // Pads to eight hex digits, e.g. 255 prints as 0x000000ff; negative values already have
        // eight digits, so -1 prints as 0xffffffff.
        while (x.length() < 8) {
            x = '0' + x;
        }
        return "0x" + x;
    }
}
