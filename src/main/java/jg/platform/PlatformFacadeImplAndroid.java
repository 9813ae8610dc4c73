/*
 * Implements the platform facade on Android. Idle-timer and device-ID requests go to the activity
 * held by AndroidConfiguration. Resources are read from the /res/raw class-path folder, and zlib
 * data is inflated into an array whose size the caller chooses. Fatal errors are reported through
 * ACRA, and the Android persistence and audio managers are created here.
 */
package jg.platform;

import com.evsazo.android.AndroidConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.microedition.midlet.MIDlet;

import jg.io.DataPersistence;
import jg.io.DataPersistenceImplAndroid;
import jg.io.resource.ResourcePack;
import jg.media.AudioManagerImplAbstract;
import jg.media.AudioManagerImplAndroid;

import org.acra.ErrorReporter;

/**
 * PlatformFacade implementation for Android.
 */
public class PlatformFacadeImplAndroid extends PlatformFacadeImplAbstract {

  /**
   * Cached device ID with the "A" prefix; stays null until the first getUniqueId call.
   */
  private String uniqueId;

  public PlatformFacadeImplAndroid() {}

  @Override
  public final boolean setIdleTimerEnabled(boolean enabled) {
    return AndroidConfiguration.getActivity().requestIdleTimerEnabled(enabled);
  }

  @Override
  public final String getUniqueId() {
    // The activity is asked only once per facade instance, and later calls return the cached
    // value. For example, an activity ID "123" is returned as "A123".
    if (uniqueId == null) {
      uniqueId = AndroidConfiguration.getActivity().requestUniqueId();
      // Prefix the ID with "A"
      uniqueId = new StringBuffer(uniqueId.length() + 1).append('A').append(uniqueId).toString();
    }
    return uniqueId;
  }

  @Override
  public final void garbageCollect() {
    // Run garbage collection followed by finalization
    System.gc();
    System.runFinalization();
  }

  @Override
  public final void inflateZLib(byte[] bytesCompressed, int bytesCompressedOffset, int bytesCompressedSize, byte[] bytesUncompressed) {
    final ByteArrayInputStream bais = new ByteArrayInputStream(bytesCompressed, bytesCompressedOffset, bytesCompressedSize);
    final Inflater inflater = new Inflater();
    final InputStream iis = new InflaterInputStream(bais, inflater);

    try {
      // Read as much as possible until all entire uncompressed array is filled by the continuous blocks
      int toRead = bytesUncompressed.length;
      int readTotal = 0;
      while(true) {
        final int read = iis.read(bytesUncompressed, readTotal, toRead);

        if (read == -1) {
          break;
        }

        readTotal += read;
        toRead -= read;

        if (toRead <= 0) {
          // bytesUncompressed filled with entire data
          break;
        }
      }

      iis.close();
    } catch (IOException e) {
      // Read failures, including corrupt zlib data, surface as an unchecked RuntimeException
      // wrapping the IOException.
      throw new RuntimeException(e);
    } finally {
      // Frees the inflater's native zlib memory. It runs in finally so this also happens when
      // reading fails, because closing an InflaterInputStream built with an explicit Inflater does
      // not end that inflater.
      inflater.end();
    }
  }

  @Override
  public final InputStream getResourceAsStream(String name) {
    // The name is lowercased before the prefix check and the prefix is added only once. For
    // example, "Pack.bin" becomes "/res/raw/pack.bin" and "/Img.png" becomes "/res/raw/img.png".
    name = name.toLowerCase(); // all resources are loaded lower-case
    // add the "/res/raw" prefix if it is missing
    if (!name.startsWith("/res/raw")) {
      final StringBuffer sb = ResourcePack.sharedStringBuffer;
      // The buffer is shared through ResourcePack, so it must be cleared before use.
      sb.setLength(0);
      sb.append("/res/raw");
      if (!name.startsWith("/")) {
        sb.append('/');
      }
      sb.append(name);
      name = sb.toString();
    }
    return this.getClass().getResourceAsStream(name);
  }

  @Override
  public final void appendResourcePackPrefix(StringBuffer sb) {
    // Same folder prefix that getResourceAsStream adds, with no trailing slash.
    sb.append("/res/raw");
  }

  @Override
  public final void debugFatalError(MIDlet midlet, Throwable t, String message) {
    ErrorReporter.handleException(t); // report the exception via ACRA
    t.printStackTrace();
  }

  @Override
  public final DataPersistence createDataPersistence() {
    return new DataPersistenceImplAndroid();
  }

  @Override
  public final AudioManagerImplAbstract createAudioManager() {
    return new AudioManagerImplAndroid();
  }
}
