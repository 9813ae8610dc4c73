package unnamed;

public class ColorScheme extends PaletteMapper {

  // Next palette index to be assigned
  private static byte nextIndex;

  // Default color scheme for the game
  public static final ColorScheme DEFAULT_STYLE = new ColorScheme(0, 0, -100, -40);
  
  int minValue, maxValue, stepValue;
  
  int id;
  
  public byte index;

  private ColorScheme(int id, int hue, int sat, int bright) {
    configure(id, hue, sat, bright);
    // Each instance takes the next byte index, starting at 0 for DEFAULT_STYLE; a byte counter
    // wraps past 127.
    index = nextIndex++;
  }

  /**
   * The alpha byte is kept as it is; only the low 24 RGB bits are tinted.
   */
  public int mapColor(int color) {
    // Tint the color and apply the alpha again
    return (color & 0xff000000) | tintColor(color & 0x00ffffff, minValue, maxValue, stepValue);
  }
  
  public void configure(int id, int hue, int sat, int bright) {
    this.id = id;
    this.minValue = hue;
    this.maxValue = sat;
    this.stepValue = bright;
  }

}
