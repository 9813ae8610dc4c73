package jg.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jg.platform.DataPersistence;
import jg.platform.DataPersistenceIO;

public class DataPersistenceIOImpl implements DataPersistenceIO {
private final DataPersistence dp;


	public DataPersistenceIOImpl (DataPersistence dp) {
		this.dp = dp;
	}


	/**
	 * Writes "DP64", then the slot count as four hex chars, then a '1' or '0' for each of 32
	 * slots. A present slot adds '0', its data size and Base64 length as eight hex chars each,
	 * then the Base64 text. Returns an empty string on failure.
	 */
	public String exportToBase64() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Headers and fixed elements:
			// "DP64"
			// Slot count 32 as 2 bytes in hex ("0020")
			writeBytes(dos, "DP64");
			writeBytes(dos, toHex(32, 2));

			// Write each slot:
			for (int i = 0; i < 32; i++) {
				byte[] data = this.dp.loadSlot(i);
				boolean enabled = data != null;

				// Write enabled flag:
				dos.writeByte(enabled ? 0x31 : 0x30);

				// Write slot data, if present:
				if (enabled) {
					// Write flag byte '0':
					dos.writeByte(0x30);

					// Write data size:
					writeBytes(dos, toHex(data.length, 4));

					// Write Base64 encoded data and its length:
					String encodedData = Base64.encode(data);
					writeBytes(dos, toHex(encodedData.length(), 4));
					writeBytes(dos, encodedData);
				}
			}

			// Every byte written is ASCII.
			return new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	private void writeBytes (DataOutputStream out, String text) throws IOException {
		for (int i = 0, length = text.length(); i < length; ++i) {
			out.write((byte) text.charAt(i));
		}
	}


	/**
	 * Writes numberOfBytes bytes big-endian, two hex characters each, so toHex(32, 2) gives
	 * "0020". Higher bytes that do not fit are dropped.
	 */
	private static String toHex (int number, int numberOfBytes) {
		// Network byte order (big-endian)
		byte[] hex = new byte[numberOfBytes];
		for (int i = 0; i < hex.length; i++) {
			hex[i] = (byte) ((number >> ((hex.length - 1 - i) << 3)) & 0xff);
		}
		return Base16.encode(hex);
	}
}
