/*
 * Strategy that positions a WidgetGroup's items; TableLayout implements it.
 */
package unnamed;

public interface Layout {
  public void apply(WidgetGroup group);
}
