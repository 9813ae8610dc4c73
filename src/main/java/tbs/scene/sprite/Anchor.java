/*
 * Anchor values turn a size into an offset along one axis: START gives 0, CENTER gives half the
 * size and END gives the full size.
 */
package tbs.scene.sprite;

import tbs.lang.EnumType;
import tbs.scene.animatable.property.Fixed;

public final class Anchor extends EnumType {

  public static final Anchor START = new Anchor(0);
  public static final Anchor CENTER = new Anchor(1);
  public static final Anchor END = new Anchor(2);

  public final static Anchor VALUES[] = {START, CENTER, END};

  public Anchor(int ordinal) {
    super(ordinal);
  }

  public int get(int x) {
    // Multiplication binds before the shift, so x = 10 gives 0 for START, 10 >> 1 = 5 for CENTER
    // and 20 >> 1 = 10 for END; odd sizes round down.
    return ordinal() * x >> 1;
  }

  public int get(Fixed x) {
    return get(x.i());
  }

}
