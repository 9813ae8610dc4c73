package jg.io.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import jg.platform.PlatformFacade;

import tbs.graphics.Palette;
import tbs.graphics.RGBFilter;

/**
 * Reads chunked resource pack data.
 */
public class ResourcePackChunked extends ResourcePack {
	/**
	 * Filled from the base pack file and set to null again once getResourcePackStream succeeds, so
	 * chunk lookups work only while loading.
	 */
	private Chunk[] chunks;
	/**
	 * Points to {@link Chunk#ID_VFSO} if available in case of
	 * multi-part resource pack.
	 */
	private ChunkVirtualFileSystemOrganization fileOrganization;

	public ResourcePackChunked(final PlatformFacade platform) {
		super(platform);
	}

	/**
	 * Resets state, reads the base part (index 0), checks its header and activates the RPHE chunk
	 * as the pack stream. It then sets up either per-resource part files or an in-memory merge.
	 * Failures are rethrown as RuntimeException after closing the file. Always returns null.
	 */
	@Override
	public DataInputStream getResourcePackStream(final int platformSpecificPackId) {
		chunks = null;
		fileOrganization = null;
		String basePackName;

		basePackName = getResourcePackPartName(platformSpecificPackId, 0);
		// packActive is true only while the base part file is opened.
		packActive = true;

		final DataInputStream fin = getStreamFromFile(basePackName);
		packActive = false;

		try {
			readFileHeader(fin);
			readChunks(fin);

			Chunk chunk = getChunk(Chunk.ID_RPHE);

			hasPackData = false;
			activatePackStream(new DataInputStream(new ByteArrayInputStream(
					chunk.getBytesExcludingChunk())));

			// Either each resource lives in its own part file, described by
			// the file organization chunk, or the pack data is split into
			// parts that are merged into memory.
			if (hasChunk(Chunk.ID_VFSO)) {
				mergeMultiPartsToResourcePack();
			} else {
				mergeMaxFileSizeToResourcePack(platformSpecificPackId);
			}
		} catch (Exception e) {
			closeStream(fin);
			e.printStackTrace();

			throw new RuntimeException(e.toString());
		}

		closeStream(fin);
		chunks = null;

		return null;
	}

	/**
	 * The file must start with the ID_RP marker int followed by a version char equal to 4.
	 * Otherwise the IOException names the expected and the found value.
	 */
	private void readFileHeader(final DataInputStream fin) throws IOException {
		int expected;
		int chunkId;
		char version;

		chunkId = fin.readInt();
		expected = Chunk.ID_RP;
		if (chunkId != expected) {
			throw new IOException("Invalid chunked RP file marker, expecting '"
					+ getString(expected) + "' instead of '" +
					getString(chunkId) + "'");
		}

		expected = 4;
		version = fin.readChar();
		if (version != expected) {
			throw new IOException("Invalid RP version, expecting '"
					+ expected + "' instead of '" + version + "'");
		}
	}

	/**
	 * Turns a four-byte id into text, highest byte first (shifts 24, 16, 8, 0), as Chunk.getId
	 * builds it. For example, 0x41424344 gives "ABCD" in a single-byte charset.
	 */
	private static String getString(final int id) {
		final byte[] buffer = new byte[4];

		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = (byte) ((id >> ((buffer.length - 1 - i) * 8)) & 0xff);
		}

		return new String(buffer);
	}

	/**
	 * FSLM chunk layout: total unpacked length int, part count int, then one size int per part.
	 * Parts are read back to back into packData. For example, sizes 100 and 50 fill offsets 0-99
	 * and then 100-149. A short part file ends in EOFException, and sizes summing past the total
	 * length end in IndexOutOfBoundsException.
	 */
	private void mergeMaxFileSizeToResourcePack(
			final int platformSpecificPackId) throws IOException {
		DataInputStream din;
		DataInputStream fin;
		Chunk chunk;
		int unpackedRpcLength;
		int partLengths;
		int[] partSizes;
		int offset = 0;

		chunk = getChunk(Chunk.ID_FSLM);
		din = new DataInputStream(new ByteArrayInputStream(
				chunk.getBytesExcludingChunk()));

		inMemory = true;

		unpackedRpcLength = din.readInt();
		packData = new byte[unpackedRpcLength];
		partLengths = din.readInt();
		partSizes = new int[partLengths];

		for (int i = 0; i < partSizes.length; ++i) {
			partSizes[i] = din.readInt();
		}

		for (int i = 0; i < partSizes.length; ++i) {
			fin = getStreamFromFile(
					getResourcePackPartName(platformSpecificPackId, i + 1));
			try {
				fin.readFully(packData, offset, partSizes[i]);
			} finally {
				// Each part is closed even when reading it fails.
				fin.close();
			}

			offset += partSizes[i];
		}
	}

	/**
	 * Resources stay in their own part files; only the organization chunk is kept, for name and
	 * offset lookups.
	 */
	private void mergeMultiPartsToResourcePack() throws IOException {
		inMemory = false;
		fileOrganization = (ChunkVirtualFileSystemOrganization) getChunk(Chunk.ID_VFSO);
	}

	/**
	 * The chunk count is an unsigned 16-bit char, so at most 65535 chunks. A count of zero makes
	 * every getChunk call throw.
	 */
	private void readChunks(final DataInputStream fin) throws IOException {
		char index;

		index = fin.readChar();
		chunks = new Chunk[index];

		for (int i = 0; i < chunks.length; ++i) {
			chunks[i] = Chunk.read(fin);
		}
	}

	private boolean hasChunk(final int id) {
		return getOptionalChunk(id) != null;
	}

	/**
	 * @param id chunk id from {@link Chunk}.
	 * @return <code>null</code> when argument chunk is missing.
	 */
	private Chunk getOptionalChunk(int id) {
		// The first chunk with the id wins; later duplicates are never returned.
		for (int i = 0; i < chunks.length; ++i) {
			if (chunks[i].isId(id)) {
				return chunks[i];
			}
		}

		return null;
	}

	/**
	 * @param id chunk id from {@link Chunk}.
	 * @return never <code>null</code>.
	 */
	public Chunk getChunk(final int id) throws IOException {
		Chunk chunk;

		chunk = getOptionalChunk(id);
		if (chunk == null) {
			throw new IOException("Missing RP chunk '" +
					Chunk.getStringId(id) + "'");
		}

		return chunk;
	}

	@Override
	public String getResourceFileName(int resourceId) {
		// Runs first so activePackId belongs to this resource's pack.
		activatePack(resourceId);

		// Multi-part resources are read from their own part files.
		if (fileOrganization != null) {
			final int index;
			final String extension;

			index = fileOrganization.getResourcePartId(resourceId);
			extension = fileOrganization.getResourceExtension(resourceId);

			return getResourcePackPartName(
					activePackId,
					index,
					extension);
		} else {
			return super.getResourceFileName(resourceId);
		}
	}

	/**
	 * {@inheritDoc} Accounts for merged archives.
	 */
	@Override
	protected void readFileBytes(final int resourceId, final byte[] bytes) {
		// Reads exactly bytes.length bytes from the resource's offset in its part file.
		if (fileOrganization != null) {
			final DataInputStream din;
			final String resourceFileName = getResourceFileName(resourceId);

			din = getStreamFromFile(resourceFileName);
			try {
				final int offset;

				offset = fileOrganization.getResourceOffset(resourceId);
				if (offset != 0) {
					din.skipBytes(offset);
				}

				din.readFully(bytes, 0, bytes.length);
			} catch (Exception e) {
				closeStream(din);

				throw new RuntimeException(e.toString());
			}

			closeStream(din);
		} else {
			super.readFileBytes(resourceId, bytes);
		}
	}

	/**
	 * Close errors are swallowed, so cleanup never replaces the exception being rethrown.
	 */
	private void closeStream(final DataInputStream din) {
		try {
			din.close();
		} catch (final Exception ignore) {
			
		}
	}

	@Override
	public Image getImage(int resourceId, final RGBFilter rgbFilter,
			final Palette palette) {
		Image image = null;

		activatePack(resourceId);

		// Without filter or palette the image can be created directly
		// from its part file.
		if (palette == null && rgbFilter == null && fileOrganization != null) {
			// Keeps only the low 10 bits (0-1023); for example, 0x0C05 becomes 5. super.getImage
			// also receives this masked id when no image is made here.
			resourceId &= 0x03ff;
			final int offset;

			offset = fileOrganization.getResourceOffset(resourceId);

			// No offset means that the part file holds just this resource.
			if (offset == 0) {
				try {
					image = Image.createImage(getResourcePackPartName(
							activePackId,
							fileOrganization.getResourcePartId(resourceId),
							fileOrganization.getResourceExtension(resourceId)));
				} catch (IOException e) {
					throw new RuntimeException(e.toString());
				}
			}
		}

		// Falls back to the base loader when a filter or palette is given, when there is no file
		// organization, or when the resource shares its part file.
		return image != null ?
				image :
				super.getImage(resourceId, rgbFilter, palette);
	}
}
