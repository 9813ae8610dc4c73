/*
 * Enumeration of size calculation modes, each an EnumType with a fixed ordinal from 0 to 4.
 */
package tbs.scene.sprite;

import tbs.lang.EnumType;

public final class SizeCalculation extends EnumType {

  public static final SizeCalculation NONE = new SizeCalculation(0);

  public static final SizeCalculation FIXED = new SizeCalculation(1);

  public static final SizeCalculation WRAP = new SizeCalculation(2);

  public static final SizeCalculation FILL = new SizeCalculation(3);

  public static final SizeCalculation STRETCH = new SizeCalculation(4);

  /**
   * VALUES holds only NONE, FIXED and WRAP, so FILL and STRETCH can only be reached through their
   * constants.
   */
  public final static SizeCalculation VALUES[] = {NONE, FIXED, WRAP};

  public SizeCalculation(int ordinal) {
    super(ordinal);
  }

}
