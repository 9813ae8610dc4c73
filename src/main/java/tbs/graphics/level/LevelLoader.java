package tbs.graphics.level;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Simple helper class used to load a level from a compressed resource.
 */
public class LevelLoader implements LevelLoaderCallback
{

    /**
     * The call back handler to deliver the loaded level data to.
     */
    private LevelLoaderCallback callback;

    /**
     * The version associated with the loaded file data.
     */
    private int formatVersion;

    /**
     * The total number of bits read (used for debugging).
     */
    private int bitsRead;

    /**
     * The current byte read.
     */
    private int currentByte;

    /**
     * The number of bits left in the current byte. This should be reset to zero before
     * reading from a stream, and re-filled on demand
     */
    private int bitsLeftInByte;

    /**
     * The stream containing the level data.
     */
    private DataInputStream input;

    /**
     * Loads a level from the specified data source. Without another callback handler the
     * loaded data is delivered to this instance, which discards it.
     * 
     * @param dataInputStream
     *            the data to load
     */
    public void load(DataInputStream dataInputStream)
    {
        // All stream state is reset here so one instance can load several levels in turn.
        bitsRead = 0;
        if (callback == null)
        {
            callback = this;
        }
        input = dataInputStream;
        currentByte = 0;
        bitsLeftInByte = 0;
        try
        {
            loadInsideTryCatch();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Every failure, runtime ones included, is rethrown with the version and the bit
            // position to help locate where parsing stopped.
            throw new RuntimeException("error in levelLoadResource file version:" + formatVersion + ", total number of bits read:" + bitsRead + ", error:" + (e));
        }
    }

    private void loadInsideTryCatch()
    {
        final int VERSION_MASK = 0x3F; // 6 bits are used for version
        boolean callbackHasChecksum = false;
        // Header byte layout: bit 7 is the checksum flag, bit 6 means a version is present, and
        // bits 0-5 hold the version.
        int header = readUInt(8);
        // 0x7A marks a wrapping container; the real header byte comes after it.
        if (header == 0x7A)
        { // 111_1010
            header = readRawLevelBeforePostProcessingForResourcePack();
        }
        // Shifting the byte into the top of the int makes bit 7 the sign bit. Example: 0xC2 << 24
        // is negative.
        if ((header << 24) < 0)
        {
            /*
             * If the highest bit is set, a checksum follows each callback section.
             */
            callbackHasChecksum = true;
        }
        final int HAS_VERSION = 0x40; // 0100_0000 - set if a format version is present
        // Example: 0x42 gives version 2 without checksums; 0xC1 gives version 1 with checksums.
        if ((header & HAS_VERSION) != 0)
        {
            formatVersion = header & VERSION_MASK;
        }
        else
        {
            /*
             * Old format, without version numbers. Just assume version 0 for compat.
             */
            formatVersion = 0;
        }
        // Sections come in a fixed order, global, tiles, then local, and each is gated by its own
        // presence bit.
        readGlobalEntity(callbackHasChecksum);
        readTiles(callbackHasChecksum);
        readLocalEntity(callbackHasChecksum);
        input = null;
    }

    /**
     * Container layout: a 0x69 byte, a 32-bit byte count of data to skip, a 32-bit field that is
     * read and ignored, then the real header byte.
     */
    private int readRawLevelBeforePostProcessingForResourcePack()
    {
        int val = readUInt(8);
        if (val != 0x69)
        {
            throw new IllegalStateException("Attempting to unknown level format");
        }
        skip(readUInt(32) * 8);
        readUInt(32);
        return readUInt(8);
    }

    /**
     * Reads the tileset and the tile grid (if present) and notifies the callback about
     * each part. A checksum is skipped after the tileset entities if the file contains
     * checksums.
     */
    private void readTiles(boolean callbackHasChecksum)
    {
        if (readBoolean())
        {
            int tilesetIdx = readUInt(8);
            int tsWidth = readUInt(12);
            // Signed 17 bits covers -65536 to 65535.
            int imgOffsetCol = readSInt(17);
            int imgOffsetRow = readUInt(10);
            int imgCropBottom = readUInt(10);
            int groundLayerId;
            if (readBoolean())
            {
                groundLayerId = readUInt(10);
            }
            else
            {
                groundLayerId = -1;
            }
            int numTiles = readUInt(12);
            callback.tilesetHeader(tilesetIdx, tsWidth, imgOffsetCol, imgOffsetRow, imgCropBottom, groundLayerId, numTiles);
            int bitsPerTile = readUInt(4);
            // The table is 1-based: entry i+1 holds stored tile i, which is why it has numTiles +
            // 1 slots.
            char[] vIndexToTranslatedImgIndex = new char[numTiles + 1];
            int i;
            if (formatVersion == 2)
            {
                for (i = 0; i <= tsWidth; i++)
                {
                    /* first row of vIndex correspond to special element of TSet */
                    vIndexToTranslatedImgIndex[i] = (char) i;
                }
            }
            else
            {
                i = 0;
            }
            for (; i < numTiles; ++i)
            {
                // Stored values are 1-based. res-1 is split into row k and column j, then packed
                // as row << 12 with the 1-based column in the low 12 bits. Example: tsWidth 10 and
                // stored 23 give res 22, j 3 and k 2, so 0x2003. tsWidth must be positive.
                int res = readUInt(bitsPerTile);
                --res;
                int j = res % tsWidth;
                ++j;
                int k = res / tsWidth;
                vIndexToTranslatedImgIndex[i + 1] = (char) ((k << 12) | j);
            }
            for (i = 1; i <= numTiles; ++i)
            {
                /* For each tile */
                callback.tilesetEntity(groundLayerId, vIndexToTranslatedImgIndex[i]);
            }
            if (callbackHasChecksum)
            {
                validatePostCallBackChecksum();
            }
            int gridWidth = readUInt(12);
            int gridHeight = readUInt(12);
            callback.tileGridHeader(gridWidth, gridHeight);
            int bitsPerVtile = 0;
            // bitsPerVtile is the bit length of numTiles, so every index 0..numTiles fits.
            // Example: 5 tiles need 3 bits; 0 tiles need 0 bits, and readUInt(0) returns 0.
            for (i = numTiles; i > 0; i >>= 1)
            {
                bitsPerVtile += 1;
            }
            if (formatVersion == 2)
            {
                readTilesLevelFormat2(numTiles, vIndexToTranslatedImgIndex, gridWidth, gridHeight, bitsPerVtile);
            }
            else
            {
                readTilesLevelFormat1(vIndexToTranslatedImgIndex, gridWidth, gridHeight, bitsPerVtile);
            }
        }
    }

    /**
     * Each cell carries a 2-bit opcode. 0 repeats the previous tile. 1 gives an explicit tile,
     * plus a run count when it equals the previous one. 2 follows runStart from the previous tile.
     * 3 gives a new tile and records it as the successor of the previous one.
     */
    private void readTilesLevelFormat2(int numTiles, char[] vIndexToTranslatedImgIndex, int gridWidth, int gridHeight, int bitsPerVtile)
    {
        int initialRunStart;
        // The first value seeds every runStart entry, so opcode 2 before any opcode 3 yields it.
        initialRunStart = readUInt(bitsPerVtile);
        int[] runStart = new int[numTiles + 1];
        int i = numTiles;
        for (; i >= 0; --i)
        {
            runStart[i] = initialRunStart;
        }
        int prevTile = -1;
        for (int j = 0; j < gridHeight; ++j)
        {
            for (int k = 0; k < gridWidth; ++k)
            {
                int op = readUInt(2);
                switch (op)
                {
                case 0:
                    break;
                case 1:
                    int repeatingTile = readUInt(bitsPerVtile);
                    if (repeatingTile == prevTile)
                    {
                        // A run of cnt cells emits cnt-1 inside the loop and the last one below.
                        // Example: cnt 4 advances k by 3 here.
                        int cnt = readUInt(8);
                        --cnt;
                        for (i = 0; i < cnt; ++i)
                        {
                            /* For each run */
                            callback.tileGridCell(k, j, vIndexToTranslatedImgIndex[repeatingTile]);
                            ++k;
                        }
                    }
                    prevTile = repeatingTile;
                    break;
                case 2:
                    prevTile = runStart[prevTile];
                    break;
                case 3:
                    int newTile = readUInt(bitsPerVtile);
                    runStart[prevTile] = newTile;
                    prevTile = newTile;
                    break;
                }
                callback.tileGridCell(k, j, vIndexToTranslatedImgIndex[prevTile]);
            }
        }
    }

    /**
     * Each cell is a raw bitsPerVtile index into the table, read row by row.
     */
    private void readTilesLevelFormat1(char[] vIndexToTranslatedImgIndex, int gridWidth, int gridHeight, int bitsPerVtile)
    {
        for (int j = 0; j < gridHeight; ++j)
        {
            for (int i = 0; i < gridWidth; ++i)
            {
                char tileId = vIndexToTranslatedImgIndex[readUInt(bitsPerVtile)];
                callback.tileGridCell(i, j, tileId);
            }
        }
    }

    private void readLocalEntity(boolean callbackHasChecksum)
    {
        if (readBoolean())
        {
            // numEntities serves as the row width when decoding positions. Example: 64 and
            // position 130 give column 2 and row 2 before the grid start is added. It must be
            // nonzero when any entity is present.
            int numEntities = readUInt(16);
            int gridStartCol = readUInt(10);
            int gridStartRow = readUInt(10);
            int numLocalTypes = readUInt(10);
            int bitsPerEntityPos = readUInt(5);
            for (int i = 0; i < numLocalTypes; ++i)
            {
                int localTypeId = readUInt(10);
                int numEntitiesOfThisType = readUInt(12);
                callback.localHeader(localTypeId, numEntitiesOfThisType);
                int[] sortedPositions = new int[numEntitiesOfThisType];
                // lastPos restarts at 0 for every type group, so deltas never carry across groups.
                int lastPos = 0;
                for (int j = 0; j < numEntitiesOfThisType; ++j)
                {
                    int themLastPos;
                    themLastPos = lastPos;
                    // Deltas are unsigned, so positions never decrease; a delta of 0 repeats a
                    // position.
                    int diff = readUInt(bitsPerEntityPos);
                    themLastPos += diff;
                    sortedPositions[j] = themLastPos;
                    lastPos = themLastPos;
                }
                /* after each local entity group */
                for (int j = 0; j < numEntitiesOfThisType; ++j)
                {
                    int entityPos = sortedPositions[j];
                    int u = entityPos % numEntities;
                    u += gridStartCol;
                    int v = entityPos / numEntities;
                    v += gridStartRow;
                    callback.localEntity(localTypeId, u, v);
                }
                if (callbackHasChecksum)
                {
                    validatePostCallBackChecksum();
                }
            }
        }
    }

    private void readGlobalEntity(boolean callbackHasChecksum)
    {
        if (readBoolean())
        {
            int globalTypeId = readUInt(10);
            callback.globalEntity(globalTypeId);
            if (callbackHasChecksum)
            {
                validatePostCallBackChecksum();
            }
        }
    }

    /**
     * Consumes the 6-bit checksum field so the next section starts on the right bit.
     */
    private void validatePostCallBackChecksum()
    {
        readUInt(6);
    }

    // ///////////////////////// STREAM

    /**
     * Reads an unsigned integer with the specified number of bits from the stream. The
     * integer may be spread over multiple bytes.
     * 
     * @param bits
     *            the number of bits to read from the stream
     * @return the next unsigned integer
     */
    public final int readUInt(int bits)
    {
        // Bits are taken most significant first. Example: bytes 0xAB 0xCD read as readUInt(4) =
        // 0xA, then readUInt(8) = 0xBC.
        int value = 0;
        while (bits > 0)
        {
            int d;
            if (bitsLeftInByte == 0)
            {
                /* Need more bits */
                try
                {
                    // At end of stream read() returns -1, whose bits are all ones, so reads past
                    // the end yield 1-bits rather than failing.
                    currentByte = input.read();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw new RuntimeException(e.toString());
                }
                bitsLeftInByte = 8;
            }
            /* Take as many bits as possible from the current byte */
            d = Math.min(bits, bitsLeftInByte);
            bitsRead += d;
            bitsLeftInByte -= d;
            // d never exceeds 8, so the mask shift stays in range.
            int t = (currentByte >> bitsLeftInByte) & ~(0xFFFFFFFF << d);
            bits -= d;
            // Bits read earlier land in higher positions of the result.
            value |= (t << bits);
        }
        return value;
    }

    /**
     * Skips the specified number of bits in the input stream.
     * 
     * @param bits
     *            the number of bits to skip
     */
    public void skip(int bits)
    {
        do
        {
            // Skipping is done in 32-bit chunks so each read fits an int. A skip of 0 still
            // performs one harmless read of 0 bits.
            int i = Math.min(32, bits);
            readUInt(i);
            bits -= i;
        }
        while (bits > 0);
    }

    /**
     * Reads a signed integer with the specified number of bits from the stream. The
     * integer may be spread over multiple bytes.
     * 
     * @param bits
     *            the number of bits to read from the stream
     * @return the next signed integer
     */
    public final int readSInt(int bits)
    {
        /* Sign extension by shifting left and back */
        return readUInt(bits) << (32 - bits) >> (32 - bits);
    }

    /**
     * Reads a single bit from the stream.
     * 
     * @return true if the next boolean bit is set, otherwise false
     */
    public final boolean readBoolean()
    {
        return readUInt(1) == 1;
    }

    // /////// CALLBACK IMPL

    @Override
    public void globalEntity(int globalTypeId)
    {
    }

    @Override
    public void tilesetHeader(int tilesetIdx, int tsWidth, int imgOffsetCol, int imgOffsetRow, int imgCropBottom, int groundLayerId, int numTiles)
    {
    }

    @Override
    public void tilesetEntity(int groundLayerId, int i)
    {
    }

    @Override
    public void tileGridHeader(int gridWidth, int gridHeight)
    {
    }

    @Override
    public void tileGridCell(int colId, int rowId, int tileTypeId)
    {
    }

    @Override
    public void localHeader(int entityTypeId, int numEntitiesOfThisType)
    {
    }

    @Override
    public void localEntity(int entityTypeId, int colId, int rowId)
    {
    }

}
