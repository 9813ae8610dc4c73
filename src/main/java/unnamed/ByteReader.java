/*
 * Reads big-endian values from the shared static data array at the shared static position,
 * advancing position by the bytes consumed, so callers must set both fields before reading.
 */
package unnamed;

public class ByteReader {
   public static byte[] data;
   public static int position;

   private static void reserve(int bytes) {
   }

   public static byte readByte() {
      reserve(1);
      return data[position++];
   }

   public static int readInt() {
      reserve(4);
      return data[position++] << 24 | (data[position++] & 255) << 16 | (data[position++] & 255) << 8 | data[position++] & 255;
   }

   public static long readLong() {
      reserve(4);
      return (long)readInt() << 32 | (long)readInt() & 4294967295L;
   }
}
