package constants;

public interface Keys {

  //
  // General input abstractions
  //
  byte[] UP = new byte[]{1, -6};
  /**
   * The four sets in MOVE_KEYS pair one positive code with one negative code each.
   */
  byte[] DOWN = new byte[]{4, -7};
  byte[] LEFT = new byte[]{2, -8};
  byte[] RIGHT = new byte[]{3, -9};
  /**
   * This set holds the positive code from each of the four sets.
   */
  byte[] MOVE_CODES = new byte[]{1, 4, 2, 3};
  byte[][] MOVE_KEYS = new byte[][]{UP, DOWN, LEFT, RIGHT};
  /**
   * The first four entries are the grouped sets. The rest each hold a single code.
   */
  byte[][] ALL_KEYS = new byte[][]{UP, DOWN, LEFT, RIGHT,
          new byte[]{-10},
          new byte[]{-28},
          new byte[]{-12},
          new byte[]{-13},
          new byte[]{-14},
          new byte[]{-15},
          new byte[]{-16},
          new byte[]{-17},
          new byte[]{-18},
          new byte[]{-19},
          new byte[]{-20},
          new byte[]{-21},
          new byte[]{-23},
          new byte[]{-30}
  };
}
