package tbs.lang;

/**
 * Base of the constant classes that stand in for enums: each constant holds its ordinal.
 */
public abstract class EnumType {

  private final int ordinal;

  protected EnumType(int ordinal) {
    this.ordinal = ordinal;
  }

  public final int ordinal() {
    return ordinal;
  }

}
