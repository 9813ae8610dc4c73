/*
 * Wraps another InputStream with an 8192-byte buffer and serves reads, skips and bulk copies from
 * that buffer, refilling it from the source only when it is empty. bufferPos and bufferedCount
 * mark the unread window, and each read path first calls fillBufferAndCheckClosedStream, which
 * sets the eof flag once the source returns -1. Mark and reset do nothing. The static readAll
 * drains any stream into one byte array, using copyToOutputStream to move a whole buffer per call.
 */
package jg.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FastInputStream extends InputStream {

    /**
     * Unread bytes in buffer, counted from bufferPos; 0 means the next read has to refill first.
     */
    private int     bufferedCount;
    private int     bufferPos;
    private byte[]  buffer;

    private boolean closed;
    /**
     * Set when the source returns -1 and never cleared, so no later call reads the source again.
     */
    private boolean eof;

    private InputStream source;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Construction
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public FastInputStream(InputStream source) {
        this.source = source;
        buffer      = new byte[8192];
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Inquiries
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void fillBufferAndCheckClosedStream() throws IOException {
        // Rejects use after close; otherwise it loops while nothing is buffered, because a source
        // read may return 0 bytes without being at end, and stops with eof set when the source
        // reports -1.
        if (closed) {
            throw new IOException("InputStream closed");
        } else {
            if (!eof) {
                while (bufferedCount == 0) {
                    bufferPos = 0;
                    bufferedCount = source.read(buffer,0,8192);
                    if (bufferedCount == -1) {
                        eof = true;
                        break;
                    }
                }
            }
        }
    }

    /** @return One byte from the stream, or -1 if the end of the stream has been reached */
    public int read() throws IOException {
        fillBufferAndCheckClosedStream();
        if (eof) {
            return -1;
        } else {
            bufferedCount--;
            // Masking with 0x00ff maps the signed byte into 0..255, so only end of stream yields
            // -1; a stored byte of -1 comes back as 255.
            return 0x00ff & buffer[bufferPos++];
        }
    }

    /**
     *  @return The number of read bytes or -1 if the end of the stream has been reached.
     */
    public int read(byte[] b) throws IOException {
        return this.read(b,0,b.length);
    }

    /**
     *  @return The number of read bytes or -1 if the end of the stream has been reached.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        fillBufferAndCheckClosedStream();
        if (eof) {
            return -1;
        } else {
            // Hands back at most what is already buffered and does not read again, so a call can
            // return fewer than len bytes before end; len 10000 with 8192 buffered returns 8192.
            int copySize = Math.min(len,bufferedCount);
            System.arraycopy(buffer,bufferPos,b,off,copySize);
            bufferedCount -= copySize;
            bufferPos     += copySize;
            return copySize;
        }
    }

    public long skip(long n) throws IOException {
        long skipped = 0;
        // Each round refills if the buffer is empty and consumes up to n buffered bytes, ending
        // when n reaches 0 or the source is at end.
        while (n > 0) {
            fillBufferAndCheckClosedStream();
            int skipCount = Math.min((int)n,bufferedCount);
            bufferedCount -= skipCount;
            bufferPos += skipCount;
            n -= skipCount;
            skipped += skipCount;
            if (eof) {
                break;
            }
        }
        return skipped;
    }

    /**
     * Counts only bytes already in the buffer and does not query the source.
     */
    public int available() {
        return bufferedCount;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Alterations
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void close() throws IOException {
        // Dropping the source and buffer leaves later reads to fail the closed check in
        // fillBufferAndCheckClosedStream.
        closed = true;
        if (source != null) {
            source.close();
            source = null;
        }
        buffer = null;
    }

    public synchronized void mark(int readlimit) {
        // Not supported, do nothing
    }

    public synchronized void reset() {
        // Not supported, do nothing
    }

    public boolean markSupported() {
        return false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Feature specific optimization methods
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public int copyToOutputStream(OutputStream os) throws IOException {
        // Writes the whole buffered window to os in one call and empties the buffer, returning the
        // count written, or -1 once the source is at end; each call refills first, so calling it
        // until -1 streams the entire source through.
        int copied;
        fillBufferAndCheckClosedStream();
        if (eof) {
            copied = -1;
        } else {
            copied = bufferedCount;
            if (copied > 0) {
                os.write(buffer, bufferPos, copied);
                bufferedCount = 0;
                bufferPos = 0;
            }
        }
        return copied;
    }

    public static byte[] readAll(InputStream inputStream) {
        byte[] result;
        try {
            // For a ByteArrayInputStream, available() reports the full remaining size, so one
            // array read fills the result; other streams are drained into a ByteArrayOutputStream
            // presized from available(), or to 8192 when it reports 1 or less. Any exception makes
            // the method return null.
            int availableBytes = inputStream.available();
            if (inputStream instanceof ByteArrayInputStream) {
                result = new byte[availableBytes];
                inputStream.read(result);
            } else {
                FastInputStream in = new FastInputStream(inputStream);
                ByteArrayOutputStream bout = new ByteArrayOutputStream(availableBytes<=1? 8192: availableBytes);
                while (in.copyToOutputStream(bout) != -1) {
                    // Do nothing in loop other than read
                }
                result = bout.toByteArray();

            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
