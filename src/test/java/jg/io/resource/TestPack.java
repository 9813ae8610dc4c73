/*
 * Builds a two-part resource pack in memory from the given byte arrays and serves it through the
 * platform facade. Part 0 holds the pack head with an RPHe and an FSLM chunk, and part 1 holds the
 * resources back to back. getResourceAsStream finds either part by its bare file name, and most
 * other facade methods do nothing or return fixed values.
 */
package jg.io.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jg.platform.PlatformFacade;

/**
 * Writes a resource pack of pack 1 (%RP% version 4, chunks RPHe and FSLM, one data part) and serves
 * its files, by name, as a platform facade.
 */
public class TestPack implements PlatformFacade {

    /**
     * Filled once by the constructor and only read after that, keyed by bare file name.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    /** resources[i] becomes resource id 1024 + i. */
    public TestPack(byte[]... resources) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeByte(1); // sizes are u32
        h.writeShort(resources.length);
        for (byte[] r : resources) {
            h.writeInt(r.length);
            // Resources are joined in argument order, so one of 3 bytes followed by one of 5 bytes
            // puts the second at offset 3 of part 1.
            data.write(r);
        }
        for (int i = 0; i < resources.length; i++) {
            h.writeByte(0);
        }
        ByteArrayOutputStream fslm = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(fslm);
        // The total data size is written on both sides of the 1, so with resources of 3 and 5
        // bytes both ints are 8.
        f.writeInt(data.size());
        f.writeInt(1);
        f.writeInt(data.size());

        ByteArrayOutputStream base = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(base);
        b.writeInt(Chunk.ID_RP);
        b.writeShort(4);
        // This 2 equals the number of writeChunk calls that follow.
        b.writeShort(2);
        writeChunk(b, Chunk.ID_RPHE, header.toByteArray());
        writeChunk(b, Chunk.ID_FSLM, fslm.toByteArray());
        files.put("rp1part0000.rp", base.toByteArray());
        files.put("rp1part0001.rp", data.toByteArray());
    }

    /**
     * Each chunk is a 12-byte head (id, body length, a zero int) followed by its body.
     */
    private static void writeChunk(DataOutputStream out, int id, byte[] body) throws IOException {
        out.writeInt(id);
        out.writeInt(body.length);
        out.writeInt(0);
        out.write(body);
    }

    public InputStream getResourceAsStream(String fileName) {
        // Everything up to the last '/' is dropped, so "/res/raw/rp1part0000.rp" finds the same
        // bytes as "rp1part0000.rp", and an unknown name gives null.
        byte[] file = files.get(fileName.substring(fileName.lastIndexOf('/') + 1));
        return file == null ? null : new ByteArrayInputStream(file);
    }

    public void appendResourcePackPrefix(StringBuffer buf) {
        buf.append("/res/raw");
    }

    public void debugFatalError(Throwable t) {
        // Rethrows unchecked, so a fatal error reaches the calling test as a RuntimeException.
        throw new RuntimeException(t);
    }

    public void inflateZLib(byte[] bytes, int offset, int len, byte[] dest) {
        throw new UnsupportedOperationException();
    }

    public void garbageCollect() {
    }

    public void executeGarbageCollectAtSafeStackPoint() {
    }

    public boolean setIdleTimerEnabled(boolean enabled) {
        return true;
    }

    public String getUniqueId() {
        return "test";
    }

    public void setAdVisible(boolean isVisible) {
    }

    /**
     * The thread is returned unstarted.
     */
    public Thread createCanvasThread(Runnable runnable) {
        return new Thread(runnable, "test-canvas");
    }
}
