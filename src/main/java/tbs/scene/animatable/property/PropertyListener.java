package tbs.scene.animatable.property;

/**
 * Told when the value of a property changes.
 */
public interface PropertyListener
{
    void propertyChange(Property property);
}
