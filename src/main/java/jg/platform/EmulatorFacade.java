package jg.platform;

/**
 * Wrapper for device-specific methods used for debugging and profiling. This implementation only
 * provides empty methods.
 */
public class EmulatorFacade {

  /**
   * This hook does nothing here, so calling it every frame has no side effect.
   */
  public void updateHeap() {}

  public void setActualMsElapsed(long millis) {}

}
