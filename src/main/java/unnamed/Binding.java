/*
 * Copies one animated value into another: the binding observes its target and, whenever the target
 * changes while the binding is still the source's animation, writes the target's value into the
 * source. getValue converts between integer and fixed-point forms depending on the pair of
 * property types, and the binding never finishes on its own.
 */
package unnamed;

final class Binding implements Observer2, Advanceable {
    private final AnimatedValue source;
    private final AnimatedValue target;
    private final boolean inverted;
    private final ValueSource supplier;
    private final int mode;

    Binding(AnimatedValue source2, AnimatedValue target2, boolean invert) {
        this.source = source2;
        this.target = target2;
        this.inverted = invert;
        this.supplier = null;
        // The conversion mode comes from the concrete types, e.g. a CounterProperty source bound
        // to a FixedProperty target gets mode 1; any other pair copies the value unchanged.
        if ((source2 instanceof CounterProperty) && (target2 instanceof FixedProperty)) {
            this.mode = 1;
        } else if ((source2 instanceof FixedProperty) && (target2 instanceof CounterProperty)) {
            this.mode = 2;
        } else {
            this.mode = 0;
        }
        // A value bound to itself gets no observer registration, so it never receives onChange.
        if (target2 != source2) {
            target2.addTarget((Observer2) this);
        }
    }

    @Override
    public void onChange(AnimatedValue source2) {
        // Once another animation has replaced this binding on the source, the binding unregisters
        // from the target and stops copying.
        if (this.source.getAnimation() != this) {
            this.target.removeTarget(this);
        } else {
            this.source.setValue(getValue());
        }
    }

    @Override
    public boolean advance(int tickDelta) {
        return true;
    }

    public boolean isInverted() {
        return this.inverted;
    }

    public AnimatedValue getTarget() {
        return this.target;
    }

    public AnimatedValue getSource() {
        return this.source;
    }

    // Mode 1 converts fixed-point to int, mode 2 int to fixed-point.
    @Override
    public int getValue() {
        switch (this.mode) {
            case 1:
                return FixedMath.toInt(this.target.getValue());
            case 2:
                return FixedMath.fromInt(this.target.getValue());
            case 3:
                this.source.apply(this.supplier.getValue());
                return this.source.getValue();
            default:
                return this.target.getValue();
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
