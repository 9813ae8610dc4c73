/*
 * Supplies a Numeric value on demand through its single method.
 */
package unnamed;

public interface ValueSource {
    Numeric getValue();
}
