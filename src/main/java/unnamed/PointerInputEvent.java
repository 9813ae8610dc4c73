/*
 * Mutable pointer event reused through set(); as the is-methods test, type 1 is a press, 2 a drag
 * and 3 a release, and pointerId stays -1 until set is called.
 */
package unnamed;

public class PointerInputEvent {

  public BaseSprite2 sprite = null;

  public int x = 0;

  public int y = 0;

  public byte type = 0;

  public byte pointerId = -1;

  public void set(BaseSprite2 sprite, int x, int y, byte type, byte pointerId) {
    this.sprite = sprite;
    this.x = x;
    this.y = y;
    this.type = type;
    this.pointerId = pointerId;
  }

  public boolean isReleased() {
    return this.type == 3;
  }

  public boolean isDragged() {
    return this.type == 2;
  }

  public boolean isPressed() {
    return this.type == 1;
  }

  public String toString() {
    return "PointerInputEvent{" + "sprite=" + sprite + ", x=" + x + ", y=" + y + ", type=" + type + ", id=" + pointerId + '}';
  }

}
