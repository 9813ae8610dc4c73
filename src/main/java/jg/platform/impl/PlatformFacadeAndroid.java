/*
 * Android platform facade that sends idle-timer, unique-ID and ad-visibility requests to the
 * activity held by AndroidConfiguration. It also inflates zlib data into a buffer sized by the
 * caller and maps resource names into the raw resource directory. Fatal errors go to ErrorReporter
 * rather than to the inherited form report. Creating an instance installs a new EmulatorFacade in
 * EmulatorBridge.
 */
package jg.platform.impl;

import com.evsazo.android.AndroidConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import jg.JgCanvas;
import jg.debug.ErrorReporter;
import jg.emulator.EmulatorBridge;
import jg.emulator.EmulatorFacade;
import jg.io.resource.ResourcePack;

public final class PlatformFacadeAndroid extends PlatformFacadeImplAbstract {

    /**
     * Shared prefix for resource lookups and resource pack names, so both resolve to the same
     * directory; it is lowercase, which lets it match the lowercased names in getResourceAsStream.
     */
    private static String resourceDir = "/res/raw";

    /**
     * Starts true, so a first setAdVisible(true) sends nothing to the activity.
     */
    private boolean adVisible = true;

    public PlatformFacadeAndroid() {
        EmulatorBridge.setEmulatorFacade(new EmulatorFacade());
    }

    @Override
    public boolean setIdleTimerEnabled(boolean enabled) {
        return AndroidConfiguration.getActivity().requestIdleTimerEnabled(enabled);
    }

    /**
     * Filled on the first getUniqueId call; later calls return the cached value without asking the
     * activity again.
     */
    private String uniqueId;

    @Override
    public String getUniqueId() {
        // Example: an activity ID of "12345" is cached and returned as "A12345".
        if (uniqueId == null) {
            uniqueId = AndroidConfiguration.getActivity().requestUniqueId();
            // prefix with a letter so the ID is never purely numeric
            uniqueId = new StringBuffer(uniqueId.length() + 1).append('A').append(uniqueId).toString();
        }
        return uniqueId;
    }

    @Override
    public void garbageCollect() {
        System.gc();
        System.runFinalization();
        // Resets the canvas frame timer's elapsed count once the collection and finalization pause
        // is over.
        JgCanvas.instance.frameTimingResetElapsedMillisSinceLastTick();
    }

    /**
     * Fills output from the front until it is full or the stream ends, so output.length sets how
     * much is inflated; if the data runs out early, the tail of output is left untouched.
     */
    @Override
    public void inflateZLib(byte[] input, int inputOff, int length, byte[] output) {
        InputStream is = new ByteArrayInputStream(input, inputOff, length);
        Inflater inflater = new Inflater();
        InflaterInputStream iis = new InflaterInputStream(is, inflater);
        int destOff = 0;
        try {
            int remaining = output.length;
            do {
                // A single read may return fewer bytes than asked for, so the offset and remaining
                // count advance until the buffer is full or -1 signals the end.
                int nread = iis.read(output, destOff, remaining);
                if (nread == -1) {
                    break;
                }
                destOff += nread;
                remaining -= nread;
            }
            while (remaining > 0);

            iis.close();
        } catch (IOException e) {
            // IOException is rethrown unchecked, and the finally block still releases the
            // Inflater.
            throw new RuntimeException(e);
        } finally {
            inflater.end();
        }
    }

    @Override
    public InputStream getResourceAsStream(String s) {
        // The lowercased name is what gets looked up, so resources must be stored under lowercase
        // names. Example: "Data/Map.bin" becomes "/res/raw/data/map.bin", and "/x" becomes
        // "/res/raw/x" without a doubled slash.
        String tmp = s.toLowerCase();
        if (!tmp.startsWith(resourceDir)) {
            // Reuses ResourcePack.nameBuffer, which is cleared first so earlier contents don't
            // leak into the path.
            StringBuffer tmpBuffer = ResourcePack.nameBuffer;
            tmpBuffer.setLength(0);
            tmpBuffer.append(resourceDir);
            if (!tmp.startsWith("/")) {
                tmpBuffer.append('/');
            }
            tmpBuffer.append(tmp);
            tmp = tmpBuffer.toString();
        }
        return this.getClass().getResourceAsStream(tmp);
    }

    @Override
    public void appendResourcePackPrefix(StringBuffer stringBuffer) {
        stringBuffer.append(resourceDir);
    }

    @Override
    public void debugFatalError(Throwable paramThrowable) {
        if (paramThrowable != null) {
            paramThrowable.printStackTrace();
        }

        // Replaces the parent's form submission; ErrorReporter is called even when the throwable
        // is null.
        ErrorReporter.handleException(paramThrowable);
    }

    @Override
    public void setAdVisible(boolean visible) {
        // Only real changes reach the activity, so repeated calls with the same value cost
        // nothing.
        if (adVisible != visible) {
            adVisible = visible;
            AndroidConfiguration.getActivity().requestToUpdateAdVisibility(adVisible);
        }
    }

}
