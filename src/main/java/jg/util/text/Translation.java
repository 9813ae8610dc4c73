package jg.util.text;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import jg.Resources;

/**
 * Index-accessible text strings for translation.<br>
 * <br>
 * Translations are read from a data chunk holding a string count followed by each string as a
 * length-prefixed run of UTF-8 bytes.
 */
public class Translation {
    /** Collection of translated strings. */
    private String[] strings;

    /** UTF-8 encoding/decoding string parameter. */
    public static String utf8Encoding;
    /** Latin-1 encoding/decoding string parameter. */
    public static String latin1Encoding;

    static {
        // Encoding names in the form accepted by String and reader constructors.
        utf8Encoding = "UTF-8";
        latin1Encoding = "ISO-8859-1";
    }

    /**
     * Loads a translation object.
     *
     * @param dataLabel Resource id of the translation data.
     */
    public Translation(int dataLabel) {
        this(Resources.getBytes(dataLabel));
    }

    public Translation(byte[] dataBytes) {
        this(new DataInputStream(new ByteArrayInputStream(dataBytes)));
    }

    public Translation(DataInputStream in) {
        // Read line count
        try {
            // readChar gives an unsigned 16-bit count, 0 to 65535.
            int count = in.readChar();
            this.strings = new String[count];
            byte[] stringBytes = new byte[256];

            // Read each string
            for (int i = 0; i < count; i++) {
                short len = in.readShort();
                // One buffer is reused across strings, starting at 256 bytes and grown to the
                // longest length seen.
                if (stringBytes.length < len) {
                    stringBytes = new byte[len];
                }
                if (len > 0) {
                    in.readFully(stringBytes, 0, len);
                }
                StringBuffer s = new StringBuffer(len);
                try {
                    // A string that fails to decode stays null. A read failure in the outer block
                    // leaves that entry and all later entries null.
                    decodeUtfText(stringBytes, 0, len, s, 0);
                    this.strings[i] = s.toString();
                } catch (Exception e) {
                    // Text in this embedded language string is borked; skip
                }
            }
        } catch (Exception e) {
            // Data is borked!
        }
    }

    public String get(int offset) {
        return this.strings[offset];
    }

    /**
     * Decodes an array of bytes as a UTF-8 string.
     *
     * @param bytes Array of UTF-8 bytes.
     * @param offset Start offset in <i>bytes</i> array where to begin parsing.
     * @param len Count of bytes within <i>bytes</i> to parse.
     * @param buf Output buffer.
     * @param dstOffset Location in <i>buf</i> to store parsed characters.
     */
    public static void decodeUtfText(byte[] bytes, int offset, int len, StringBuffer buf, int dstOffset) {
        // Character codepoint range and UTF-8 encoding
        // U-00000000-U-0000007F:   0xxxxxxx
        // U-00000080-U-000007FF:   110xxxxx 10xxxxxx
        // U-00000800-U-0000FFFF:   1110xxxx 10xxxxxx 10xxxxxx
        int srcIndex, dstIndex = 0, value, c, c2;
        // Fast path: leading bytes below 128 are copied directly until the first multibyte lead.
        for (srcIndex = 0; srcIndex < len; srcIndex++) {
            value = bytes[offset + srcIndex] & 255;
            if (value > 127) {
                // UTF-8 text found: break
                break;
            }
            buf.insert(dstOffset + dstIndex, (char)value);
            dstIndex++;
        }
        while (srcIndex < len) {
            value = bytes[offset + srcIndex++] & 255;
            // The top nibble of the lead byte picks the form. Continuation and 4-byte leads become
            // char 0 without consuming the following bytes.
            switch (value >> 4) {
                // UTF-8 test
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    // 0xxxxxxx
                    c = value;
                    break;
                case 12: case 13:
                    // 110xxxxx 10xxxxxx
                    c2 = bytes[offset + srcIndex++];
                    // For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                    c = ((value & 0x1F) << 6) | ((c2 & 0x3F) << 0);
                    break;
                case 14:
                    // 1110xxxx 10xxxxxx 10xxxxxx
                    c2 = bytes[offset + srcIndex++];
                    int c3 = bytes[offset + srcIndex++];
                    c = ((value & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0);
                    break;
                default:
                    // 10xxxxxx, 1111xxxx
                    c = 0;
            }
            // Inserts rather than appends, so anything already in buf after dstOffset is pushed
            // right.
            buf.insert(dstOffset + dstIndex, (char)c);
            dstIndex++;
        }
    }
}
