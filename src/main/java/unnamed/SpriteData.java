/*
 * Holds an animation set decoded from a packed binary resource. Headers list keys; each key gives
 * a timing, an offset and a range index. Each range places shared image pieces and carries tagged
 * rectangles. load fills the packed arrays in stream order through one static reader, and the
 * accessors decode their bit fields, apply the transform bits (4 swaps axes, 2 negates x, 1
 * negates y) and compute bounds, which are cached lazily as TileSprite objects. setPieces must
 * supply the images before paintFrame, computeRangeBounds or getFrame use them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteData
{
	/**
	 * Set only while load runs; the read helpers all read from it.
	 */
	private static DataInputStream reader;
	/**
	 * Shared four-int buffer that receives x, y, width and height before a TileSprite is built
	 * from it.
	 */
	private static int[] scratch = new int[4];

	ImageSprite[] pieces;
	int[] frameHeaders;
	/**
	 * A value of 0 means the total has not been computed yet.
	 */
	int[] durationCache;
	/**
	 * Per key: bits 0-5 index durations, bits 6-7 give priority.
	 */
	byte[] timings;
	int[] pieceData;
	char[] frameStart;
	/**
	 * Per range: first piece in bits 16-31, rectangle count in bits 8-15, piece count in bits 0-7.
	 */
	int[] frameRanges;
	char[] pieceIndices;
	short[] pieceDx;
	short[] pieceDy;
	byte[] pieceFlags;
	/**
	 * Per rectangle: signed x in bits 21-31, signed y in bits 10-20, width in bits 0-9.
	 */
	int[] pieceCoords;
	/**
	 * Per rectangle: height in bits 6-15, visible flag in bit 5, layer in bits 0-4.
	 */
	char[] pieceInfo;
	char[] durations;
	private TileSprite[] frameCache;
	private TileSprite[] headerCache;

	int cacheId;

	SpriteData()
	{
	}

	static SpriteData load (int id)
	{
		SpriteData data = new SpriteData();
    	try
    	{
    		reader = ResourceLoader.openStream(id);
        	data.cacheId = id;
        	// The first byte is skipped.
        	reader.read();
        	int value = reader.readChar();
        	data.frameHeaders = new int[value];
    		data.durationCache = new int[value];
    		int timeCount = readOffsets(data.frameHeaders);

    		for (int i = 0; i < value; i++)
    			data.frameHeaders[i] |= (readSigned() & 63) << 10;

    		data.timings = new byte[timeCount];
    		data.pieceData = new int[timeCount];
    		for (int i = 0; i < timeCount; i++)
    		{
    			value = readUnsigned();
    			// The low byte becomes the timing, and the bits above it land in the low bits of
    			// pieceData, beneath the fields readPieceCoords ORs in.
    			data.timings[i] = (byte) value;
    			data.pieceData[i] = value >> 8;
    		}
    		readPieceCoords(data.pieceData);

    		int rangeCount = reader.readChar();
    		data.frameStart = new char[rangeCount];
    		data.frameRanges = new int[rangeCount];
    		int pieceCount = readOffsets(data.frameRanges);

    		data.pieceIndices = new char[pieceCount];
    		data.pieceDy = new short[pieceCount];
    		data.pieceDx = new short[pieceCount];
    		data.pieceFlags = new byte[pieceCount];

    		int remaining = 0;
    		// Piece flags come four to a byte, 2 bits each, most significant first: byte 0xE4
    		// yields 3, 2, 1, 0.
    		for (int i = 0; i < pieceCount; i++)
    		{
    			if (remaining == 0)
    			{
    				value = readUnsigned();
    				remaining = 8;
    			}

    			remaining -= 2;
    			data.pieceFlags[i] = (byte) (value >> remaining & 3);
    		}

    		for (int i = 0; i < pieceCount; i++)
    			data.pieceIndices[i] = (char) readUnsigned();
    		for (int i = 0; i < pieceCount; i++)
    			data.pieceDx[i] = (short) readSigned();
    		for (int i = 0; i < pieceCount; i++)
    			data.pieceDy[i] = (short) readSigned();

    		int totalPieces = 0;
    		for (int i = 0; i < rangeCount; i++)
    		{
    			int count = readUnsigned();
    			// The rectangle count goes into bits 8-15, above the piece count from readOffsets.
    			data.frameRanges[i] |= count << 8;
    			data.frameStart[i] = (char) totalPieces;
    			totalPieces += count;
    		}

    		data.pieceCoords = new int[totalPieces];
    		data.pieceInfo = new char[totalPieces];

    		for (int i = 0; i < totalPieces; i++)
    			data.pieceCoords[i] = readSigned() << 21;
    		for (int i = 0; i < totalPieces; i++)
    			data.pieceCoords[i] |= readSigned() << 21 >>> 11;
    		for (int i = 0; i < totalPieces; i++)
    			data.pieceCoords[i] |= readUnsigned();

    		for (int i = 0; i < totalPieces; i++)
    			data.pieceInfo[i] = (char) (readUnsigned() << 6);
    		for (int i = 0; i < totalPieces; i++)
    			data.pieceInfo[i] |= readUnsigned();

    		value = reader.readChar();
    		data.durations = new char[value];
    		for (int i = 0; i < value; i++)
    			data.durations[i] = (char) readUnsigned();
    	}
    	catch (Exception e)
    	{

    	}

    	reader = null;
    	return data;
	}

	/**
	 * Reads one count per entry and stores the running start in the high half: counts 3 and 2 give
	 * 0x00000003 and 0x00030002, returning 5.
	 */
	private static int readOffsets (int[] offsets) throws IOException
	{
		int total = 0;
		for (int i = 0; i < offsets.length; i++)
		{
			int count = readUnsigned();
			offsets[i] = (total << 16) | count;
			total += count;
		}

		return total;
	}

	/**
	 * Gives the left edge of a w by h rectangle after the transform: with bit 4 it comes from y
	 * (negated under bit 1), otherwise from x (negated under bit 2). Negating maps [x, x+w) to
	 * [-(x+w), -x), so x 2 with w 5 gives -7.
	 */
	public static int transformX (int x, int y, int w, int h, int letter)
	{
		return (letter & 4) != 0 ?
				(letter & 1) == 0 ? y : -(y + h) :
				(letter & 2) == 0 ? x : -(x + w);
	}

	/**
	 * ORs three fields into each key: range index at bits 22-31, x offset at bits 12-21 and y
	 * offset at bits 2-11.
	 */
	private static void readPieceCoords (int[] coords) throws IOException
	{
		int count = coords.length;
		for (int i = 0; i < count; i++)
			coords[i] |= readUnsigned() << 22;
		for (int i = 0; i < count; i++)
			coords[i] |= readSigned() << 22 >>> 10;
		for (int i = 0; i < count; i++)
			coords[i] |= readSigned() << 22 >>> 20;
	}

	/**
	 * Reads one byte 0-254, or 255 followed by an unsigned 16-bit value: bytes FF 01 2C read 300.
	 */
	private static int readUnsigned() throws IOException
	{
		int value = reader.read();
		return value == 255 ? reader.readChar() : value;
	}

	/**
	 * Reads a signed byte, or -128 followed by a signed 16-bit value.
	 */
	private static int readSigned() throws IOException
	{
		short b = reader.readByte();
		return b == -128 ? reader.readShort() : b;
	}

	/**
	 * The mirror of transformX for the top edge: with bit 4 it comes from x (negated under bit 2),
	 * otherwise from y (negated under bit 1).
	 */
	public static int transformY (int x, int y, int w, int h, int letter)
	{
		return (letter & 4) != 0 ?
				(letter & 2) == 0 ? x : -(x + w) :
				(letter & 1) == 0 ? y : -(y + h);
	}

    /**
     * Writes five ints per rectangle of the range (x, y, width, height, layer) from buffer index
     * 0. When letter is not negative, rectangles of other layers are skipped. The loop stops once
     * fewer than five slots remain and returns the number of rectangles written.
     */
    public int fillPieceData (int headerIndex, int transform, int[] buffer, int letter)
    {
      	int count = 0;
    	int part = frameStart[headerIndex];
    	int partRange = part + ((frameRanges[headerIndex] >> 8) & 255);
    	int offset = 0;
    	char[] infos = pieceInfo;
    	for (int i = part; i < partRange && offset + 4 < buffer.length; i++)
    	{
    		int packed = pieceCoords[i];
    		int x = packed >> 21;
    		int y = packed << 11 >> 21;
    		int width = packed & 1023;
    		char info = infos[i];
    		int height = (info >> 6);
    		int charLetter = info & 31;
    		if (letter >= 0 && charLetter != letter) continue;

    		count++;
    		// With axes swapped, the written width and height trade places.
    		if ((transform & 4) != 0)
    		{
    			buffer[offset++] = (short) transformX(x, y, width, height, transform);
    			buffer[offset++] = (short) transformY(x, y, width, height, transform);
    			buffer[offset++] = (short) height;
    			buffer[offset++] = (short) width;
    		}
    		else
    		{
    			if ((transform & 2) != 0) x = -(x + width);
    			if ((transform & 1) != 0) y = -(y + height);
    			buffer[offset++] = (short) x;
    			buffer[offset++] = (short) y;
    			buffer[offset++] = (short) width;
    			buffer[offset++] = (short) height;
    		}

    		buffer[offset++] = (short) charLetter;
    	}

    	return count;
	}

    /**
     * Fills the caller's pre-allocated Shape objects in order with the same transformed
     * rectangles. The type is 4 when the visible bit is set, otherwise 3. Returns the number
     * filled.
     */
    public int fillPieceBounds (int headerIndex, int transform, Shape[] buffer, int letter)
    {
    	int part = frameStart[headerIndex];
    	int partRange = part + ((frameRanges[headerIndex] >> 8) & 255);
    	int pos = 0;

    	char[] infos = pieceInfo;
    	for (int i = part; i < partRange && pos < buffer.length; i++)
    	{
    		int packed = pieceCoords[i];
    		int x = packed >> 21;
    		int y = packed << 11 >> 21;
    		int width = packed & 1023;
    		char info = infos[i];
    		int height = (info >> 6);
    		int charLetter = info & 31;
    		boolean visible = (info & 32) != 0;
    		if (letter >= 0 && charLetter != letter) continue;

    		Shape shape = buffer[pos];
    		if (transform != 0)
			{
				if ((transform & 4) != 0)
				{
					shape.x = transformX(x, y, width, height, transform);
	    			shape.y = transformY(x, y, width, height, transform);
	    			shape.width = height;
	    			shape.height = width;
				}
				else
				{
					if ((transform & 2) != 0) x = -(x + width);
					shape.x = x;
					shape.y = (transform & 1) == 0 ? y : -(y + height);
					shape.width = width;
					shape.height = height;
				}
			}
			else
			{
				shape.x = x;
				shape.y = y;
				shape.width = width;
				shape.height = height;
			}

			shape.layer = charLetter;
			shape.shapeType = visible ? 4 : 3;

    		pos++;
    	}

    	return pos;
	}

    /**
     * Unions each key's range bounds, placed at the key's offset. A header with no keys leaves x
     * and y at Integer.MAX_VALUE with zero size.
     */
    public void computeHeaderBounds (int headerIndex, int transform, int[] buffer)
    {
    	int totalCount = getPieceCount(headerIndex);
      	int x2 = -2147483648;
      	int y2 = -2147483648;
      	int minY = 2147483647;
      	int x1 = 2147483647;
      	int offset = frameHeaders[headerIndex] >>> 16;
      	for (int i = 0; i < totalCount; i++)
      	{
        	int packed = pieceData[offset + i];
        	int x = packed << 10 >> 22;
        	int y = packed << 20 >> 22;
        	TileSprite piece = getFrame(packed >> 22);

        	int pieceX = piece.getTileX(transform);
        	int pieceY = piece.getTileY(transform);
        	if (transform != 0)
        	{
          		// Zero size makes the transform simply negate the point.
          		int tx = transformX(x, y, 0, 0, transform);
          		y = transformY(x, y, 0, 0, transform) + pieceY;
          		x = tx + pieceX;
        	}
        	else
        	{
          		x += pieceX;
          		y += pieceY;
        	}

        	x1 = Math.min(x1, x);
        	minY = Math.min(minY, y);
        	x2 = Math.max(x2, x + piece.getTileWidth(transform));
        	y2 = Math.max(y2, y + piece.getTileHeight(transform));
      	}

      	buffer[0] = x1;
      	buffer[1] = minY;
      	buffer[2] = x1 == 2147483647 && x2 == -2147483648 ? 0 : x2 - x1;
      	buffer[3] = minY == 2147483647 && y2 == -2147483648 ? 0 : y2 - minY;
    }

    /**
     * Each piece's origin is shifted only while it draws and then restored, since the ImageSprite
     * is shared through pieces; its flags compose with the caller's transform by XOR.
     */
    public void paintFrame (CanvasGraphics g, int rangeIndex, int xOffset, int yOffset, int transform)
    {
    	int range = frameRanges[rangeIndex];
    	int partIndex = range >>> 16;
    	int partRange = partIndex + (range & 255);

    	for (int i = partIndex; i < partRange; i++)
    	{
    		int dx = pieceDx[i];
    		int dy = pieceDy[i];
			ImageSprite piece = pieces[pieceIndices[i]];

			piece.originX += dx;
			piece.originY += dy;
			piece.drawTile(g, xOffset, yOffset, pieceFlags[i] ^ transform);
			piece.originX -= dx;
			piece.originY -= dy;
    	}
    }

    public void setPieces (ImageSprite[] p)
    {
    	pieces = p;
    }

    /**
     * Sums the durations of the header's keys. Because 0 marks the cache as empty, a header whose
     * total is 0 is summed again on each call, and an out-of-range index returns 0.
     */
    public int getDuration (int headerIndex)
    {
    	int total = 0;
    	if (headerIndex >= 0 && headerIndex < getHeaderCount() &&
    			(total = durationCache[headerIndex]) == 0)
    	{
    		int offset = frameHeaders[headerIndex] >>> 16;
    		int length = getPieceCount(headerIndex);
    		while (--length >= 0)
    			total += durations[timings[offset + length] & 63];

    		durationCache[headerIndex] = total;
    	}

    	return total;
    }

    TileSprite getHeaderFrame (int headerIndex)
	{
		if (headerCache == null)
			headerCache = new TileSprite[getHeaderCount()];
		TileSprite sprite = headerCache[headerIndex];

		if (sprite == null)
		{
			computeHeaderBounds(headerIndex, 0, SpriteData.scratch);
			// The id is the negated header index, while getFrame passes the range index unchanged.
			sprite = new TileSprite(this, -headerIndex, SpriteData.scratch);
			headerCache[headerIndex] = sprite;
		}

		return sprite;
	}

    public TileSprite getFrame (int rangeIndex)
	{
		if (frameCache == null)
			frameCache = new TileSprite[getRangeCount()];

		TileSprite sprite = frameCache[rangeIndex];
		if (sprite == null)
		{
			computeRangeBounds(rangeIndex, 0, SpriteData.scratch);
			sprite = new TileSprite(this, rangeIndex, SpriteData.scratch);
			frameCache[rangeIndex] = sprite;
		}

		return sprite;
	}

	public int getPartCount (int headerIndex)
	{
		return (frameRanges[headerIndex] >> 8) & 255;
	}

	public int getPieceCount (int index)
	{
		return frameHeaders[index] & 1023;
	}

	/**
	 * Each piece sits at its image's origin plus its own offset and is transformed by its flags
	 * XOR transform; under bit 4 its width and height swap. The bounds are the union of these
	 * rectangles.
	 */
	public void computeRangeBounds (int rangeIndex, int transform, int[] buffer)
	{
		int range = frameRanges[rangeIndex];
		int offset = range >>> 16;
		int count = offset + (range & 255);
		int minY = 2147483647;
		int x1 = 2147483647;
		int y2 = -2147483648;
		int x2 = -2147483648;
		for (int i = offset; i < count; i++)
		{
			ImageSprite sprite = pieces[pieceIndices[i]];
			int t = pieceFlags[i] ^ transform;
			int x = sprite.originX + pieceDx[i];
			int y = sprite.originY + pieceDy[i];

			int tx = transformX(x, y, sprite.boundsWidth, sprite.boundsHeight, t);
			int ty = transformY(x, y, sprite.boundsWidth, sprite.boundsHeight, t);
			int tw = tx + ((t & 4) == 0 ? sprite.boundsWidth : sprite.boundsHeight);
			int th = ty + ((t & 4) == 0 ? sprite.boundsHeight : sprite.boundsWidth);

			x1 = Math.min(x1, tx);
			minY = Math.min(minY, ty);
			x2 = Math.max(x2, tw);
			y2 = Math.max(y2, th);
		}

		buffer[0] = x1;
		buffer[1] = minY;
		buffer[2] = x1 == 2147483647 && x2 == -2147483648 ? 0 : x2 - x1;
		buffer[3] = minY == 2147483647 && y2 == -2147483648 ? 0 : y2 - minY;
	}

	public int fillPieces (int rangeIndex, int transform, int[] buffer)
	{
		// Passing -1 as the filter takes rectangles of every layer.
		return fillPieceData(rangeIndex, transform, buffer, -1);
	}

    public ImageSprite[] getPieces()
	{
		return pieces;
	}

    public int getHeaderCount()
	{
		return frameHeaders.length;
	}

    public int getRangeCount()
	{
		return frameRanges.length;
	}
}
