package unnamed;

/**
 * Model value handed to AnimatedValue.apply, readable in three numeric widths.
 */
public abstract class Numeric {
  
  public abstract int intValue();
  
  public abstract float floatValue();
  
  public abstract long longValue();

}
