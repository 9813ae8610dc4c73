/*
 * Keeps a lazily created list of distinct listeners and forwards each non-null pointer event to
 * all of them; before the first add, dispatch does nothing.
 */
package tbs.scene.input;

import jg.input.PointerEvent;
import jg.util.ArrayList;

public class InputEventListenerHelper{

  private ArrayList listeners;

  public void processEvent(PointerEvent pointerEvent){
    if(pointerEvent!=null&&listeners!=null){
      // Walks backwards, so the most recently added listener gets the event first.
      for(int i=listeners.size()-1;i>=0;i--){
        InputEventListener listener=(InputEventListener) listeners.get(i);
        listener.inputEvent(pointerEvent);
      }
    }
  }

  public boolean isEmpty(){
    return listeners == null || listeners.isEmpty();
  }

  public void add(InputEventListener listener){
    if(listeners==null){
      listeners=new ArrayList();
    }
    if(!listeners.contains(listener)){
      listeners.add(listener);
    }
  }
}
