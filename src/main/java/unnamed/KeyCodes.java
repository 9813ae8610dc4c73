package unnamed;

public interface KeyCodes {

  //
  // General input abstractions
  //
  byte[] codeSetA = new byte[]{1, -6};
  /**
   * The four sets in codeGroups pair one positive code with one negative code each.
   */
  byte[] codeSetB = new byte[]{6, -7};
  byte[] codeSetC = new byte[]{2, -8};
  byte[] codeSetD = new byte[]{5, -9};
  /**
   * This set holds the positive code from each of the four sets.
   */
  byte[] codeSetE = new byte[]{1, 6, 2, 5};
  byte[][] codeGroups = new byte[][]{codeSetA, codeSetB, codeSetC, codeSetD};
  /**
   * The first four entries are the grouped sets. The rest each hold a single code.
   */
  byte[][] allCodes = new byte[][]{codeSetA, codeSetB, codeSetC, codeSetD,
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
