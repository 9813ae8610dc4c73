/*
 * Declares the services game code takes from the host platform: resource streams and path prefix,
 * zlib inflation, garbage collection, idle timer, device id, ad visibility and canvas threads.
 */
package jg.platform;

import java.io.InputStream;

public interface PlatformFacade {
	/**
	 * Appends the resource pack path prefix to the buffer.
	 */
	void appendResourcePackPrefix(StringBuffer buf);

	void debugFatalError(Throwable t);

	InputStream getResourceAsStream(String fileName);

	void inflateZLib(byte[] bytes, int offset, int len, byte[] dest);

	void garbageCollect();

	void executeGarbageCollectAtSafeStackPoint();

	boolean setIdleTimerEnabled(boolean enabled);

	String getUniqueId();

	void setAdVisible(boolean isVisible);

	Thread createCanvasThread(Runnable runnable);
}
