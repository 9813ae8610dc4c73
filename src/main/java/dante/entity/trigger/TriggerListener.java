/*
 * Callback a trigger entity invokes on each registered listener, passing itself as the source.
 */
package dante.entity.trigger;

public interface TriggerListener {
    void triggerActivated(Triggerable trigger);
}
