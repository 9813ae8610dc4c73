/*
 * Computes a table-driven CRC over a byte range. The 256-entry table is built lazily on the first
 * call from a packed string and kept in a shared static field. The three-argument form starts from
 * all ones and inverts the result; the four-argument form returns the raw running value so a
 * caller can continue it over further blocks.
 */
package jg.util;

public class Checksum {
    public static int[] crcTable;

    public static int getCrc32(byte[] buffer, int offset, int length) {
        // Starts with -1 (all bits set) and inverts at the end.
        return ~getCrc32(-1, buffer, offset, length);
    }

    public static int getCrc32(int crc, byte[] buffer, int offset, int length) {

        /* Table of CRCs of all 8-bit messages. */
        if (crcTable == null) {
            crcTable = new int[256];

            byte[] table = decodeToBytes(
                    "" //
            );

            // Packs 1024 bytes into 256 ints, four bytes each, most significant first; for example
            // bytes 01 02 03 04 give 0x01020304.
            for (int n = 0; n < 1024; n+=4) {
                crcTable[n >> 2] = (((int) (table[n] & 0xff) << 8 | (int) (table[n + 1] & 0xff)) << 8 | (int) (table[n + 2] & 0xff)) << 8 | (int) (table[n + 3] & 0xff);
            }
        }

        /* Update the CRC on the data block one byte at a time. */
        for (int n = 0; n < length; n++) {
            // The & 0xff masks the sign-extended byte and the XOR into a table index; the unsigned
            // shift brings in zero bits from the left.
            crc = crcTable[(crc ^ ((int) buffer[offset + n])) & 0xff] ^ (crc >>> 8);
        }

        return crc;
    }

    public static byte[] decodeToBytes(String str) {
        int pos = 0;
        // The first character gives the byte count. The next characters supply one byte each from
        // their low 8 bits; every later character ORs its low 7 bits, lowest first, into the top
        // bit of the next 7 bytes, counted from the start of the buffer.
        byte[] buffer = new byte[str.charAt(0)];
        for (int i=1; i<str.length(); i++) {
            int value = str.charAt(i);
            if (i <= buffer.length) {
                buffer[i - 1] = (byte) value;
            } else {
                for (int bit = 7; bit > 0; bit--) {
                    if (pos >= buffer.length) {
                        break;
                    }
                    buffer[pos] |= (byte) ((value << bit) & 0x80);
                    pos++;
                }
            }
        }

        return buffer;
    }

}
