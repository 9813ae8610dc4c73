/*
 * Marker type with no methods; a trigger passes itself as this type to its listeners.
 */
package dante.entity.trigger;

public interface Triggerable {
}
