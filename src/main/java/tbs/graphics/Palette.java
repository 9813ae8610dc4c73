package tbs.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import jg.io.Resources;
import jg.util.Checksum;

/**
 * Colour palette of a palettized PNG image, together with the CRCs of its PLTE and tRNS chunks.
 */
public class Palette {
	private int paletteCrc;
	private int transparencyCrc;
	private int colorCount;
	private int[] colors;

	public Palette(int colorCount) {
		this.colorCount = colorCount;
		this.colors = new int[colorCount];
	}

	/**
	 * Applies filter to palette.
	 * 
	 * @param filter
	 */
	public void filterPaletteAndUpdateCrc(RGBFilter filter) {
		// CRCs are recomputed afterwards so the chunks written by swapPalettes match the filtered
		// colours.
		for (int i = 0; i < colorCount; i++) {
			this.colors[i] = filter.filterARGB(colors[i]);
		}
		updateCrc32();
	}

	public static Palette getPaletteFromImage(int id, DataInputStream inputStream) {
		// The stream must be at the start of the PNG, because the 8-byte header is skipped without
		// checking.
		Resources.checkResourceType(id, -3);
		int offset = 0;

		// Read palette size.
		try {
			offset = getPaletteColorCount(inputStream);
			if (offset < 0) {
				return null;
			}
		} catch (Exception e) {
			// Returns null when there is no PLTE chunk before IEND or the stream fails while
			// searching.
			return null;
		}

		// Alloc palette size.
		Palette palette = new Palette(offset);

		// Read palette data.
		int value;
		try {
			for (int i = 0; i < offset; i++) {
				// Read 8bit colors and convert them to ARGB.
				int r = inputStream.readByte();
				int g = inputStream.readByte();
				int b = inputStream.readByte();
				palette.colors[i] = RGBFilter.getARGB(255, r, g, b);
			}
		} catch (Exception e) {
			// On a short read the partly filled palette is returned, with unread colours left as
			// 0.
			return palette;
		}

		// Read CRC.
		try {
			palette.paletteCrc = inputStream.readInt();
		
			// Read tRNS chunk length.
			int tRNSlength = inputStream.readInt();
	
			// Read tRNS chunk.
			if (inputStream.readInt() != 0x74524E53) {
				throw new RuntimeException();
			}
	
			// Read alpha levels and merge them with previously extracted palette colors.
			for (int i = 0; i < tRNSlength; i++) {
				value = inputStream.readByte();
				palette.colors[i] = RGBFilter.getARGB(value, palette.colors[i]);
			}
	
			// Read CRC32.
			palette.transparencyCrc = inputStream.readInt();
		} catch (Exception e) {
			return palette;
		}
		
		return palette;
	}

	private static int getPaletteColorCount(DataInputStream p) throws IOException {
		// Leaves the stream at the first byte of the PLTE data.
		p.skipBytes(8); // Skip 8 bytes (PNG file header).
		int temporaryDataLength;
		int type;
		while (true) {
			temporaryDataLength = p.readInt();
			type = p.readInt();
			if (0x504C5445 == type) { // PLTE
				break;
			}
			if (0x49454E44 == type) { // IEND: no palette found
				return -1;
			}
			// Adds 4 to skip the chunk's CRC as well as its data.
			temporaryDataLength += 4;
			p.skipBytes(temporaryDataLength);
		}
		// Each entry has three bytes: a 48-byte PLTE gives 16 colours. A stream that ends before
		// PLTE or IEND throws IOException.
		return temporaryDataLength / 3;
	}

	public static boolean isPalettizedPng(DataInputStream p) {
		try {
			// Consumes up to 26 bytes from the stream, so callers need a new stream positioned at
			// the start before parsing again.
			if (p.readLong() == -8552249625308161526L) {
				p.readInt(); // Chunk length.
				if (p.readInt() == 0x49484452) { // IHDR
					p.readLong(); // Skip width (int) & height (int).
					int bitDepth = p.read();
					int colorType = p.read();
					// Colour type 3 is palette-indexed in the PNG standard. Any read failure
					// counts as not palettized.
					if (bitDepth <= 8 && colorType == 3) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			/* Ignore. */
		}
		return false;
	}

	// CRC -----------------------------------------------------------------------------------------------

	public void updateCrc32() {
		updateCrc32ChunkPLTE();
		updateCrc32ChunkTRNS();
	}

	private void updateCrc32ChunkPLTE() {
		// A PNG CRC covers the chunk type and data but not the length. 16 colours give 4 + 48 = 52
		// bytes.
		byte[] dataToValidate = new byte[(colorCount * 3) + 4];
		writeChunkHeader(dataToValidate, 0, "PLTE");
		writeChunkDataPLTE(dataToValidate, 4);

		this.paletteCrc = Checksum.getCrc32(dataToValidate, 0, dataToValidate.length);
	}

	private void writeChunkHeader(byte[] dataToValidate, int offset, String chunkId) {
		for (int i = 0; i < 4; i++) {
			dataToValidate[offset + i] = (byte)chunkId.charAt(i);
		}
	}

	private void writeChunkDataPLTE(byte[] dataToValidate, int offset) {
		for (int i = 0; i < colorCount; i++) {
			int color = this.colors[i];
			dataToValidate[offset + 0] = (byte)RGBFilter.getRed(color);
			dataToValidate[offset + 1] = (byte)RGBFilter.getGreen(color);
			dataToValidate[offset + 2] = (byte)RGBFilter.getBlue(color);
			offset = offset + 3;
		}
	}

	private void updateCrc32ChunkTRNS() {
		// One alpha byte per colour: 16 colours give 20 bytes.
		byte[] dataToValidate = new byte[this.colorCount + 4];
		writeChunkHeader(dataToValidate, 0, "tRNS");
		writeChunkDataTRNS(dataToValidate, 4);

		this.transparencyCrc = Checksum.getCrc32(dataToValidate, 0, dataToValidate.length);
	}

	private void writeChunkDataTRNS(byte[] dataToValidate, int offset) {
		for (int i = 0; i < this.colorCount; i++) {
			int color = this.colors[i];
			dataToValidate[offset + i] = (byte)RGBFilter.getAlpha(color);
		}
	}

	private void writeCrc(int crc, byte[] palettizedPngData, int offset) {
		// Big-endian, the byte order PNG uses.
		palettizedPngData[offset] = (byte)(crc >> 24);
		palettizedPngData[offset + 1] = (byte)(crc >> 16);
		palettizedPngData[offset + 2] = (byte)(crc >> 8);
		palettizedPngData[offset + 3] = (byte)(crc);
	}

	/**
	 * @param uncompressedImageData
	 *            Is array where image is located.
	 * @param offset
	 *            Is offset to .png image within uncompressedImageData array.
	 */
	public void swapPalettes(byte[] uncompressedImageData, int offset) {
		// The image is patched in place, and exceptions are discarded.
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(uncompressedImageData, offset, uncompressedImageData.length - offset));
		try {
			// Init.
			int totalBytesAvailable = p.available();
			int temporaryDataLength;

			// Find palette RGB chunk and write to it.
			temporaryDataLength = getPaletteColorCount(p);
			if (temporaryDataLength != -1) {
				// Recalculate CRC values.
				updateCrc32();

				// Calculate new chunk offset.
				temporaryDataLength = (totalBytesAvailable - p.available()) + offset; // New palette chunk offset.

				// Write palette RGB data.
				writeChunkDataPLTE(uncompressedImageData, temporaryDataLength);

				// Write CRC for palette RGB data.
				temporaryDataLength += colorCount * 3;
				p.skip(colorCount * 3); // Skip palette data.
				writeCrc(paletteCrc, uncompressedImageData, temporaryDataLength);

				// Write color transparency. ----------------------
				p.skip(4); // Skip CRC.

				// Read tRNS chunk length & type.
				temporaryDataLength += 4;
				int tRNSlength = p.readInt();
				int tRNStype = p.readInt();
				temporaryDataLength += 4 + 4;

				// Validate chunk.
				if (tRNStype != 0x74524E53 || tRNSlength != this.colorCount) {
					throw new RuntimeException();
				}

				// Write.
				writeChunkDataTRNS(uncompressedImageData, temporaryDataLength);

				// Write CRC.
				writeCrc(transparencyCrc, uncompressedImageData, temporaryDataLength + colorCount);
			}
		} catch (Exception e) {

		}
	}
}
