package unnamed;

/**
 * Fabricates input regions from type codes.
 */
public class RegionFactory {
  /**
   * Passes the first four bounds entries in order, so bounds must hold at least four.
   */
  public static InputRegion create(byte region, int[] bounds) {
    return InputRegion.create(region, bounds[0], bounds[1], bounds[2], bounds[3]);
  }
}
