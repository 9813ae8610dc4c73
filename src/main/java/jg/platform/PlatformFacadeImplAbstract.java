/*
 * Provides defaults shared by platform facades: a chunked resource pack bound to this facade, a
 * canvas thread named "PW-Canvas", a tick that runs completed HTTP user callbacks before game
 * logic, and one EmulatorFacade kept per facade instance.
 */
package jg.platform;

import jg.JgCanvas;
import jg.io.resource.ResourcePack;
import jg.io.resource.ResourcePackChunked;

/**
 * Partial implementation shared among specific platform facades.
 */
public abstract class PlatformFacadeImplAbstract implements PlatformFacade {

  protected int frameCounter = 0;

  private final EmulatorFacade emulatorFacade = new EmulatorFacade();

  @Override
  public ResourcePack createResourcePack() {
    return new ResourcePackChunked(this);
  }

  @Override
  public Thread createCanvasThread(Runnable runnable) {
    return new Thread(runnable, "PW-Canvas");
  }

  @Override
  public void callMainLoopTickLogic(JgCanvas canvas) {
    // Call user callbacks and tick game logic
    canvas.callCompletedHttpTransactionUserCallbacks();
    canvas.tickGameLogic();
  }

  @Override
  public EmulatorFacade getEmulatorFacade() {
    return emulatorFacade;
  }

}
