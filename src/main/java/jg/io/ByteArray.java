/*
 * Reads big-endian values from the shared static data array at the shared position, which each
 * read advances.
 */
package jg.io;

public class ByteArray {
	public static byte[] data;
	public static int position;

	public static byte readByte() {
		checkSourceErrors(1);
		return data[position++];
	}

	public static int readInt() {
		checkSourceErrors(4);
		return data[position++] << 24 |
				(data[position++] & 0xFF) << 16 |
				(data[position++] & 0xFF) << 8 |
				data[position++] & 0xFF;
	}

	public static long readLong() {
		checkSourceErrors(4);
		// Masking the low int stops its sign bit from spreading into the upper 32 bits.
		return ((long)readInt()) << 32 | (0xFFFFFFFFL & ((long)readInt()));
	}

	private static void checkSourceErrors(int expectedBytes) {
	}
}
