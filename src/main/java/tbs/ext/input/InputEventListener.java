/*
 * A callback that receives pointer input events, one call per event.
 */
package tbs.ext.input;

public interface InputEventListener {

  void inputEvent(PointerInputEvent e);
}
