/*
 * A mutable pointer event record. set overwrites every field, so one instance can be reused from
 * one event to the next.
 */
package tbs.ext.input;

import tbs.ext.sprite.Sprite;

public class PointerInputEvent {

  public Sprite sprite;
  public int x;
  public int y;
  public byte type;
  public byte id;

  public PointerInputEvent() {
    sprite = null;
    x = y = 0;
    type = 0;
    // An id of -1 means no pointer is assigned.
    id = -1;
  }

  public void set(Sprite sprite, int x, int y, byte type, byte id) {
    this.sprite = sprite;
    this.x = x;
    this.y = y;
    this.type = type;
    this.id = id;
  }

  public String toString() {
    return "PointerInputEvent{" +
        "sprite=" + sprite +
        ", x=" + x +
        ", y=" + y +
        ", type=" + type +
        ", id=" + id +
        '}';
  }

  public boolean isPressed() {
    // Type codes are 1 pressed, 2 dragged and 3 released. Any other value matches none of the
    // three tests.
    return type == 1;
  }

  public boolean isReleased() {
    return type == 3;
  }

  public boolean isDragged() {
    return type == 2;
  }
}
