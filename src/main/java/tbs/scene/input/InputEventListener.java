/*
 * Callback that receives each pointer event a helper dispatches to it.
 */
package tbs.scene.input;

import jg.input.PointerEvent;

public interface InputEventListener{

  public void inputEvent(PointerEvent pointerEvent);
}
