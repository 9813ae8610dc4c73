/*
 * Reads tile sheets out of a resource archive. A resource's index block gives a sheet key, a
 * header and a packed table of per-tile values, and the sheet image is decoded under that key.
 * loadPaletteTiles adds recolouring. When isPng accepts the image block, it recolours the bytes of
 * the chunk that findChunk finds and decodes with them; otherwise it filters the decoded tiles.
 * Static state links the calls: readTileSheet leaves sheetKey for the SpriteSequence builders,
 * findChunk leaves chunkOffset for swapPalette, and flags, kinds and values are scratch arrays
 * reused for every sheet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {

    /**
     * flags holds 16 type bits and then 4 header bits. kinds marks each of the 10 per-tile fields
     * as 0 (absent), 1 (one byte) or 2 (two bytes). values is refilled for each tile and handed to
     * ImageSprite.load.
     */
    static boolean[] flags;
    static byte[] kinds;
    static short[] values;
    /**
     * readTileSheet sets this and loadTiles and buildTileSet read it right afterwards, so those
     * calls must stay in that order.
     */
    private static char sheetKey;
    /**
     * Holds the byte position, counted from the start of the stream, of the data of the chunk
     * where findChunk last stopped.
     */
    private static int chunkOffset;
    private static final ResourceArchive streams;

    private ResourceLoader() {
    }

    /**
     * Keeps the top six bits of resourceId and ORs in the char that was read. For example, id
     * 0x0C05 and char 0x0012 give 0x0C12, and a read failure gives -1.
     */
    private static int readKey(int resourceId, DataInputStream index) {
        int result = -1;
        try {
            char low = index.readChar();
            result = 0xFC00 & resourceId | low;
        } catch (Exception exception) {
        }
        return result;
    }

    public static GameImage createImage(byte[] data, int offset, int length) {
        return GameImage.createImage(data, offset, length);
    }

    public static SpriteSequence loadTiles(int resourceId, PaletteMapper filter) {
        SpriteSequence holder = new SpriteSequence();
        holder.setFrameIndex(resourceId);
        holder.setTiles(loadPaletteTiles(resourceId, filter));
        holder.setStepCount(sheetKey);
        return holder;
    }

    /**
     * Exchanges paletteData with the same number of bytes at the start of the found chunk's data,
     * so a second call with the same arrays restores both. Nothing changes when the chunk is
     * absent or reading fails.
     */
    public static void swapPalette(byte[] data, int offset, byte[] paletteData) {
        if (paletteData != null) {
            DataInputStream stream = streamOf(data, offset, data.length - offset);
            try {
                if (findChunk(stream) != -1) {
                    int srcIndex = 0;
                    int dstIndex = chunkOffset + offset;
                    while (srcIndex < paletteData.length) {
                        byte tmp = data[dstIndex];
                        data[dstIndex] = paletteData[srcIndex];
                        paletteData[srcIndex] = tmp;
                        srcIndex++;
                        dstIndex++;
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    public static void applyPalette(byte[] colors, PaletteMapper filter) {
        // Treats the buffer as RGB triples followed by four trailing bytes and writes each mapped
        // triple back in place.
        int end = colors.length - 4;
        for (int i = 0; i <= end; i += 3) {
            int packed = PaletteMapper.packRgbCopy(0xFF & colors[i], 0xFF & colors[i + 1], 0xFF & colors[i + 2]);
            int mapped = filter.mapColor(packed);
            colors[i] = (byte) (0xFF & mapped >> 16);
            colors[i + 1] = (byte) (0xFF & mapped >> 8);
            colors[i + 2] = (byte) (mapped & 0xFF);
        }
        GameCanvas.writeCrc(colors);
    }

    /**
     * After the eight-byte signature, the first chunk must carry the expected type. The method
     * then skips eight bytes and accepts only depth 8 or less with colour type 3. A different
     * chunk, a mismatch or a read failure gives false.
     */
    private static boolean isPng(DataInputStream stream) {
        try {
            long signature = stream.readLong();
            if (signature != -8552249625308161526L) {
                throw new Exception("PNG signature not found!");
            }
            int chunkLength = stream.readInt();
            int chunkType = stream.readInt();
            if (chunkType == 1229472850) {
                long dimensions = stream.readLong();
                int depth = stream.read();
                int colorType = stream.read();
                return depth <= 8 && colorType == 3;
            }
        } catch (Throwable throwable) {
        }
        return false;
    }

    private static ImageSprite[] readTileSheet(int resourceId, byte[] imageData, DataInputStream index, DataInputStream tileData) {
        try {
            // This first char is the one readKey reads, which is why loadPaletteTiles rewinds the
            // index stream before calling here.
            char baseIndex = index.readChar();
            ResourceLoader.sheetKey = (char) (0xFC00 & resourceId | baseIndex);
            index.readByte();
            // The stored length includes the two chars read next, so four bytes are taken off to
            // size the value table.
            int dataLength = index.readShort() - 4;
            byte[] tileData0 = new byte[dataLength];
            char typeInfo = index.readChar();
            char flagBits = index.readChar();
            index.readFully(tileData0);
            if (flags == null) {
                flags = new boolean[20];
                kinds = new byte[10];
                values = new short[10];
            }
            int flagMask = 32768;
            // The top four bits of flagBits go to flags[16..19], highest bit first, and the low 12
            // bits give the tile count.
            for (int i = 0; i < 4; i++) {
                flags[i + 16] = (flagBits & flagMask) != 0;
                flagMask >>= 1;
            }
            int spriteCount = flagBits & 4095;
            for (int i = 0; i < 16; i++) {
                flags[i] = (typeInfo >> i & 1) == 0;
            }
            int flagIndex = 0;
            int extraIndex = 5;
            // The ten fields fall into three groups of 2, 4 and 4. When a group's bit is clear in
            // typeInfo, each of its fields takes one extra flag, starting at flags[5], that
            // chooses two bytes over one. Absent groups consume no extra flags.
            for (int group = 0; group < 3; group++) {
                int pairOffset = group == 0 ? 2 : 4;
                for (int pair = 0; pair < pairOffset; pair++) {
                    kinds[flagIndex++] = (byte) (flags[group] ? (flags[extraIndex++] ? 2 : 1) : 0);
                }
            }
            ImageSprite[] tiles = new ImageSprite[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                tiles[i] = new ImageSprite();
            }
            GameImage image = decodeImage(sheetKey, imageData);
            for (int i = 0; i < tiles.length; i++) {
                tiles[i].image = image;
            }
            // The table is stored field by field: each present field's column holds spriteCount
            // entries of its size, and after each read coordCursor jumps to the next column.
            // Example: with 3 tiles, field 0 one byte and field 1 two bytes, tile 1 reads field 0
            // at 1 and field 1 at 3 + 2 = 5.
            for (int tileIndex = 0; tileIndex < spriteCount; tileIndex++) {
                int coordCursor = 0;
                for (int field = 0; field < values.length; field++) {
                    int value = 0;
                    int sizeOrdinal = kinds[field] - 1;
                    if (sizeOrdinal >= 0) {
                        int offset = coordCursor + (tileIndex << sizeOrdinal);
                        if (sizeOrdinal == 0) {
                            value = tileData0[offset];
                            // One-byte fields 0, 1, 6 and 7 keep their sign; the others read as
                            // 0..255.
                            if (field > 1 && field != 6 && field != 7) {
                                value &= 255;
                            }
                        } else {
                            int high = 255 & tileData0[offset];
                            int low = 255 & tileData0[offset + 1];
                            // Two-byte values are read high byte first, and anything above 32767
                            // turns negative when stored as a short.
                            value = high << 8 | low;
                        }
                        coordCursor = offset + (spriteCount - tileIndex << sizeOrdinal);
                    }
                    values[field] = (short) value;
                }
                tiles[tileIndex].load(values);
            }
            return tiles;
        } catch (Exception exception) {
            // Any failure yields null rather than a partial array, and sheetKey may already hold
            // this sheet's key.
            return null;
        }
    }

    public static SpriteSequence loadTileSet(int resourceId) {
        return buildTileSet(resourceId, null);
    }

    public static ImageSprite[] loadTileArray(int resourceId) {
        return buildTileArray(resourceId, null);
    }

    public static SpriteData loadSprite(int resourceId) {
        return SpriteData.load(resourceId);
    }

    /**
     * Each chunk header read adds 8 to chunkOffset, and each skipped chunk adds its length plus 4.
     * For example, a first chunk of 13 bytes moves chunkOffset from 8 to 16, then 33, then 41
     * after the next header. Returns the target length with the stream at that chunk's data, or -1
     * at the stopping type. A stream that ends before either type appears throws.
     */
    private static int findChunk(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        chunkOffset = 8;
        int result = -1;
        while (true) {
            int chunkLength = stream.readInt();
            int chunkType = stream.readInt();
            chunkOffset += 8;
            if (1347179589 == chunkType) {
                result = chunkLength;
                break;
            }
            if (1229278788 == chunkType) {
                break;
            }
            stream.skipBytes(chunkLength + 4);
            chunkOffset += chunkLength + 4;
        }
        return result;
    }

    public static SpriteSequence buildTileSet(int resourceId, byte[] imageData) {
        SpriteSequence holder = new SpriteSequence();
        holder.setFrameIndex(resourceId);
        holder.setTiles(buildTileArray(resourceId, imageData));
        holder.setStepCount(sheetKey);
        return holder;
    }

    /**
     * Returns to the mark that openStream set at the block start; without mark support, or on
     * failure, it opens the block again.
     */
    private static DataInputStream rewind(int resourceId, DataInputStream stream) {
        DataInputStream result = null;
        try {
            if (stream.markSupported()) {
                stream.reset();
                result = stream;
            } else {
                result = openStream(resourceId);
            }
        } catch (Exception exception) {
            result = openStream(resourceId);
        }
        return result;
    }

    public static DataInputStream streamOf(byte[] buffer, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(buffer, offset, length));
    }

    /**
     * Both blocks are read once for a check and then rewound, so that readTileSheet reads each
     * from its start.
     */
    public static ImageSprite[] loadPaletteTiles(int resourceId, PaletteMapper filter) {
        ImageSprite[] tiles = null;
        DataInputStream indexStream = openStream(resourceId);
        int key = readKey(resourceId, indexStream);
        DataInputStream imageStream = rewind(resourceId, indexStream);
        DataInputStream key2Stream = openStream(key);
        boolean paletteIsPng = isPng(key2Stream);
        DataInputStream tileDataStream = rewind(key, key2Stream);
        // This route recolours only the chunk bytes before decoding. The other route decodes the
        // image as stored and then lets ImageSprite.applyFilter recolour the tiles.
        if (paletteIsPng) {
            byte[] imageBytes = readChunk(key, tileDataStream);
            DataInputStream imageStream2 = rewind(key, tileDataStream);
            applyPalette(imageBytes, filter);
            tiles = readTileSheet(resourceId, imageBytes, imageStream, imageStream2);
        } else {
            tiles = readTileSheet(resourceId, null, imageStream, tileDataStream);
            ImageSprite.applyFilter(tiles, filter);
        }
        return tiles;
    }

    public static DataInputStream openStream(int resourceId) {
        DataInputStream stream = streams.openBlock(resourceId);
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    /**
     * Reads the chunk data plus the four bytes after it, and returns null when the chunk is absent
     * or reading fails.
     */
    private static byte[] readChunk(int resourceId, DataInputStream stream) {
        byte[] result = null;
        try {
            int chunkLength = findChunk(stream);
            if (chunkLength >= 0) {
                result = new byte[chunkLength + 4];
                stream.readFully(result);
            }
        } catch (Exception exception) {
        }
        return result;
    }

    public static ImageSprite[] buildTileArray(int resourceId, byte[] imageData) {
        return readTileSheet(resourceId, imageData, openStream(resourceId), null);
    }

    public static GameImage decodeImage(int resourceId, byte[] imageData) {
        return streams.decodeImage(resourceId, imageData);
    }

    public static void release() {
        streams.reset();
    }

    public static byte[] getBytes(int resourceId) {
        return streams.getBytes(resourceId);
    }

    public static GameImage getImage(int resourceId) {
        return decodeImage(resourceId, null);
    }

    /**
     * Loads without any cache and links in both directions: the sequence gets the sprite, and the
     * sprite gets the sequence's tiles.
     */
    public static SpriteSequence loadSpriteTiles(int tileIndex, int spriteIndex) {
        SpriteData sprite = SpriteData.load(spriteIndex);
        SpriteSequence frames = loadTileSet(tileIndex);
        frames.setTileSet(sprite);
        sprite.setPieces(frames.getTiles());
        return frames;
    }

    static {
        // Every stream, image and byte read in this class goes through this archive, and release
        // resets it.
        streams = new ChunkedResourcePack();
    }
}
