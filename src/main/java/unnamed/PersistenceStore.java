/*
 * Reads, writes and deletes numbered files in the private storage of a statically held activity,
 * and keeps a shared slot number. setActivity must run before load or save, since both reach files
 * only through getActivity(). readAll drains any stream into a byte array and is independent of
 * the activity.
 */
package unnamed;

import android.app.Activity;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PersistenceStore
{
    private static AndroidBridgeActivity activity;

    /**
     * load and save take their slot as a parameter and never read this field.
     */
    private static volatile int slot;

    public static void setActivity(final AndroidBridgeActivity activity)
    {
        PersistenceStore.activity = activity;
    }

    public static AndroidBridgeActivity getActivity()
    {
        return activity;
    }

    public static void keepAlive(final Object view)
    {
    }

    public static synchronized void setSlot(final int setSlot)
    {
        slot = setSlot;
    }

    public static synchronized int getSlot()
    {
        return slot;
    }

    public static byte[] load(final int slot)
    {
        // For example, slot 2 gives the file name JgDataPersistence2.
        final String fileName = "JgDataPersistence" + slot;

        byte[] buffer = null;
        try
        {
            final InputStream stream = getActivity().openFileInput(fileName);
            final BufferedInputStream bis = new BufferedInputStream(stream);

            // available() is only a hint here, so 0 or less falls back to an initial capacity of
            // 1024 and the array grows as bytes arrive.
            final int size = bis.available();
            final ByteArrayOutputStream bao = new ByteArrayOutputStream(size <= 0 ? 1024 : size);
            try
            {
                int pos;
                while ((pos = bis.read()) != -1)
                {
                    bao.write(pos);
                }
                // A read error before this line leaves buffer null and drops any bytes already
                // read.
                buffer = bao.toByteArray();
            }
            catch (final IOException ignored)
            {
            }

            bis.close();
            bao.close();
        }
        catch (final IOException ignored)
        {
            // A missing file makes openFileInput throw, so an absent slot loads as null.
            buffer = null;
        }

        return buffer;
    }

    public static boolean save(final int slot, final byte[] buffer)
    {
        final String fileName = "JgDataPersistence" + slot;

        boolean saved = true;

        // A null buffer deletes the slot instead, and deleteFile reports false if there was no
        // file to delete.
        if(buffer != null)
        {
            try
            {
                final FileOutputStream stream = getActivity().openFileOutput(fileName, Activity.MODE_PRIVATE);

                try
                {
                    stream.write(buffer);
                }
                catch (final IOException ignored)
                {
                    // A failed write still falls through to close the stream.
                    saved = false;
                }

                stream.close();
            }
            catch (final IOException ignored)
            {
                saved = false;
            }
        }
        else
        {
            saved = getActivity().deleteFile(fileName);
        }

        return saved;
    }

    public static byte[] readAll(final InputStream inputStream)
    {
        try
        {
            InputStream in;

            // Streams already in memory or already buffered are read directly; others are wrapped
            // so that each one-byte read comes from an 8192-byte buffer.
            if ((inputStream instanceof ByteArrayInputStream) || (inputStream instanceof BufferedInputStream))
            {
                in = inputStream;
            }
            else
            {
                in = new BufferedInputStream(inputStream, 8192);
            }

            final int size = in.available();
            // A hint of 1 or less gets 8192 bytes of starting capacity.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream(size <= 1 ? 8192 : size);

            while (true)
            {
                final int read;

                read = in.read();
                if (read == -1)
                {
                    break;
                }
                bos.write(read);
            }

            return bos.toByteArray();
        }
        catch (final Exception ignored)
        {
            // Any failure while reading gives null rather than a partial array.
            return null;
        }
    }
}
