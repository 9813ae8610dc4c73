/*
 * Builds Effects from index triples; configure sets duration and interval in place and returns the
 * same object so calls can chain.
 */
package unnamed;

public class EffectFactory {
  public static Effect configure(Effect effect, int duration, int interval) {
    effect.duration = duration;
    effect.interval = interval;
    return effect;
  }
  public static Effect create(int animIndex, int setIndex, int sequenceIndex, int duration, int interval) {
    ImageRef ref = new ImageRef(animIndex, setIndex, sequenceIndex);
    Effect fx = new Effect(ref, null);
    return configure(fx, duration, interval);
  }
}
