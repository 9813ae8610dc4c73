package tbs.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import jg.io.Resources;

/**
 * Localized text storage. All strings of a single language are stored in a single
 * resource.
 * <p>
 * Simple file format: - char number of strings - where each string entry is a short
 * length followed by the UTF-8 bytes.
 */
public class Translation
{

    /**
     * Default "UTF-8" string.
     */
    public static String UTF8_NAME = "UTF-8";

    /**
     * Default "ISO-8859-1" string.
     */
    public static String LATIN1_NAME = "ISO-8859-1";

    /**
     * The resource identifier or '-1' if the translation instance was created from a
     * byte[].
     */
    private int resourceId = -1;

    /**
     * Locally registered strings used by this translator.
     */
    private String[] strings;

    /**
     * Creates a new translation structure from the given backend stream.
     * 
     * @param in
     *            the stream to read from
     */
    public Translation(DataInputStream in)
    {
        // A read failure, such as a truncated stream, ends loading; entries not yet reached stay
        // null.
        try
        {
            // The count is an unsigned 16-bit value, so a file holds 0 to 65535 strings.
            int count = in.readChar();
            strings = new String[count];
            // One scratch buffer is reused for every entry and is replaced only when an entry is
            // longer than 256 bytes.
            byte[] bytes = new byte[256];
            for (int i = 0; i < count; i++)
            {
                int len = in.readShort();
                if (bytes.length < len)
                {
                    bytes = new byte[len];
                }
                // A zero length reads no bytes and yields an empty string.
                if (len > 0)
                {
                    in.readFully(bytes, 0, len);
                }
                StringBuffer buffer = new StringBuffer(len);
                // A decoding failure leaves only this entry null, and the following entries are
                // still read.
                try
                {
                    decodeUtfText(bytes, 0, len, buffer, 0);
                    strings[i] = buffer.toString();
                }
                catch (Exception ex)
                {
                    // ignore this string
                }
            }
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    /**
     * Creates a new translation from the given language specific resource identifier.
     * 
     * @param resourceId
     *            the resource identifier to read from
     */
    public Translation(int resourceId)
    {
        // The id is assigned after the delegating call because this(...) must come first; until
        // then it keeps -1.
        this(Resources.getBytes(resourceId));
        this.resourceId = resourceId;
    }

    /**
     * Creates a translation from the given byte data.
     * 
     * @param data
     *            the byte array used as source
     */
    public Translation(byte[] data)
    {
        this(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Retrieves a localized string given the index in the file.
     * 
     * @param index
     *            the index of the string in the file
     * @return the translated string value (or null)
     */
    public String get(int index)
    {
        // Entries that failed to decode return null. An index at or beyond the header count
        // throws.
        return strings[index];
    }

    /**
     * Decodes the given utf encoded byte array into the specified buffer.
     * 
     * @param data
     *            the data to decode
     * @param offset
     *            the offset to apply to the data
     * @param len
     *            the length of the data to decode
     * @param buffer
     *            the buffer to write character data to
     * @param position
     *            the position to start writing chars to
     */
    public static void decodeUtfText(byte[] data, int offset, int len,
            StringBuffer buffer, int position)
    {
        // i carries over into the second loop, so a pure ASCII prefix is copied byte by byte
        // without decoding.
        int i = 0;
        // interpret utf data as a simple string data if possible
        for (; i < len; i++)
        {
            int c = (data[offset + i] & 0xFF);
            if (c > 0x7F)
            {
                // non ascii string, continue loop at this position
                break;
            }
            // Inserting at position shifts any existing buffer content after that position to the
            // right.
            buffer.insert(position++, (char) c);
        }
        // here we probably have strings with special unicode characters
        for (; i < len;)
        {
            // Lead bytes with high nibble 8 to 11 or 15 match no case, so one byte is consumed and
            // a zero char is inserted.
            char new_c = 0;
            // get first byte
            int c1 = (data[offset + i++] & 0xFF);
            int b = c1 >> 4;
            switch (b)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // 0xxxxxxx
                new_c = (char) c1;
                break;
            case 12:
            case 13:
            {
                // 110x xxxx 10xx xxxx
                int c2 = data[offset + i++];
                // Continuation bytes are not checked for the 10 prefix; only their low 6 bits are
                // used. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                new_c = (char) (((c1 & 0x1F) << 6) | ((c2 & 0x3F) << 0));
                break;
            }
            case 14:
            {
                // 1110 xxxx 10xx xxxx 10xx xxxx
                int c2 = data[offset + i++];
                int c3 = data[offset + i++];
                // Example: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                new_c = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
                break;
            }
            }
            buffer.insert(position++, new_c);
        }
    }
}
