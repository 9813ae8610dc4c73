/*
 * Sixteen-slot row of key cells; cellAt gives null outside the array, and size reports count as
 * the iteration bound.
 */
package unnamed;

public class KeyCellRow {
  KeyCell[] cells;
  int count;

  public KeyCellRow() {
    this.cells = new KeyCell[16];
    this.count = 0;
  }

  public KeyCell cellAt(int index) {
    return (index < 0 || index >= this.cells.length ? null : this.cells[index]);
  }

  public int size() {
    return this.count;
  }
}
