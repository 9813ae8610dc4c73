/*
 * Plays one animation from a SpriteData. setFrame picks a header and rewinds to its first key.
 * advance spends elapsed time across keys and moves posX/posY by the change in the keys' packed
 * offsets, optionally interpolated and mapped through transform. paint draws the piece range of
 * the key chosen as current, and the pick, bounds and visibility methods read that same key or the
 * cached header bounds. setFrame must run before advance does anything, since advance reads the
 * counts and offsets setFrame decodes.
 */
package unnamed;

/**
 * Object-oriented sprite wrapper that drives logic from SpriteData.
 */
public class AnimatedSprite extends TilePainter
{
	/**
	 * Bit 4 swaps the axes, bit 2 negates x and bit 1 negates y, both for movement in advance and
	 * for drawing.
	 */
	public byte transform;
	public short posX;
	public short posY;
	/**
	 * Position before the latest advance call, saved even once the animation has stopped.
	 */
	public short prevX;
	public short prevY;

	private SpriteData data;
	/**
	 * Stays -1 until setFrame is called.
	 */
	private short frameId = -1;
	
	/**
	 * Key count of the current header; 0 makes advance, paint, pick and isVisible do nothing.
	 */
	private char frameCount;
	private char dataOffset;
	/**
	 * Time already spent inside the key at sequenceIndex.
	 */
	private char elapsed;
	/**
	 * Key whose duration is being consumed; currentFrame is the key that is drawn, which can
	 * differ when several keys pass in one advance.
	 */
	private short sequenceIndex;
	private short currentFrame;
	/**
	 * Offset already applied to the position, so advance moves the sprite only by the difference
	 * to the next offset.
	 */
	private short offsetX;
	private short offsetY;
	/**
	 * Plays left: negative loops forever, 0 means stopped.
	 */
	private byte repeatCount;
	/**
	 * Priority of the key chosen for drawing; paint resets it to 0.
	 */
	private byte flags;

	public byte defaultTransform = -1;
	private TileSprite cachedFrame;

	public AnimatedSprite() {}

	public AnimatedSprite (SpriteData spriteData)
	{
		data = spriteData;
	}

	public void setFrame (int frame)
	{
		frameId = (short) frame;
		cachedFrame = null;
		
		// Header layout: key count in bits 0-9, a signed 6-bit play count in bits 10-15 and the
		// first key's index in bits 16-31, so a stored 63 decodes to -1.
		int headerFlags = data.frameHeaders[frame];
        frameCount = (char) (headerFlags & 1023);
        dataOffset = (char) (headerFlags >>> 16);
        repeatCount = (byte) (headerFlags << 16 >> 26);
    
        // loadFrame sets the offsets to key 0's; zeroing them afterwards makes the first advance
        // move the sprite by key 0's full offset.
        loadFrame(0);
        offsetX = 0;
        offsetY = 0;
	}

	@Override
	public int pick (int searchType, int[] buffer, int offset)
	{
		// The last argument reaches fillPieceData as its layer filter, so a negative value takes
		// every rectangle.
		return frameCount > 0 ? data.fillPieceData(getPieceIndex(), searchType, buffer, offset) : 0;
	}

	@Override
	public int pick (int searchType, Shape[] shapes, int offset)
	{
		return frameCount > 0 ? data.fillPieceBounds(getPieceIndex(), searchType, shapes, offset) : 0;
	}

	@Override
	public void drawTile (CanvasGraphics g, int xOffset, int yOffset, int t)
	{
		// XOR composes the caller's transform; repeating the same XOR and subtracting the offsets
		// afterwards restores both fields exactly.
		posX += xOffset;
		posY += yOffset;
		transform ^= t;
		paint(g);
		posX -= xOffset;
		posY -= yOffset;
		transform ^= t;
	}

	public void setData (SpriteData spriteData)
	{
		data = spriteData;
		cachedFrame = null;
	}
	
	public void loadFrame (int frame)
	{
		// Key layout: range index in bits 22-31, signed 10-bit x offset in bits 12-21, signed
		// 10-bit y offset in bits 2-11, interpolation mode in bits 0-1.
		int packed = data.pieceData[dataOffset + frame];
        elapsed = 0;
        offsetX = (short) (packed << 10 >> 22);
        sequenceIndex = (short) frame;
        offsetY = (short) (packed << 20 >> 22);
        currentFrame = sequenceIndex;
        // Bits 6-7 of the timing byte hold the key's priority.
        flags = (byte) (data.timings[dataOffset + currentFrame] >> 6 & 3);
	}

	public boolean advance (int elapsedTime)
	{
		int idleLength;
		int prevSprite = 0;
		int prevDX = 0;
		int prevDY = 0;
		int repeat;

		if (repeatCount == 0)
		{
			prevX = posX;
    		prevY = posY;
			return false;
		}
		
		if (frameCount == 0)
			return false;
		
		int filled = elapsed + elapsedTime;
		short currentIndex = sequenceIndex;
		// Spends whole key durations: elapsed 30 plus 90 against durations 50 and 100 leaves
		// filled 70 on the second key.
		while (true)
		{
			idleLength = data.durations[data.timings[dataOffset + sequenceIndex] & 63];
			if (filled < idleLength)
				break;

			filled -= idleLength;
			if (++sequenceIndex != frameCount)
				/* already on valid frame */;
			else
				if (repeatCount <= 0 || --repeatCount != 0)
   				{
   					sequenceIndex = 0;
   					repeat = data.pieceData[dataOffset + frameCount - 1];
   					offsetX -= (repeat << 10) >> 22;
   					offsetY -= (repeat << 20) >> 22;
   				}
				else
				{
					// The final play stops on the last key with its time full, leaving repeatCount
					// at 0.
					sequenceIndex--;
					filled = idleLength;
					break;
				}
				
			repeat = data.timings[dataOffset + sequenceIndex] >> 6 & 3;
			// Among the keys passed since the last paint, the highest priority is drawn, with
			// later keys winning ties; priority 3 stops the skipping at once.
			if (flags <= repeat)
			{
				flags = (byte) repeat;
				currentIndex = sequenceIndex;
				if (repeat == 3)
					break;
			}
		}
		
		repeat = data.pieceData[dataOffset + sequenceIndex];
    	int scale = (repeat << 10) >> 22;
    	int s = ((repeat << 20) >> 22);
    	int size = repeat & 3;
    	// Interpolate when the mode bits are set, except on the last key of the final play, which
    	// has no following key.
    	boolean repeats = size > 0 && repeatCount != 0 && (1 + sequenceIndex != frameCount || repeatCount != 1);

    	if (repeats)
    		if (1 + sequenceIndex == frameCount)
    		{
    			// From the last key, the target is key 0 shifted by this key's offset, which
    			// matches the rebasing done when wrapping.
    			prevDX = scale;
    			prevDY = s;
    			prevSprite = 0;
    		}
    		else
    		{
    			prevDX = prevDY = 0;
    			prevSprite = 1 + sequenceIndex;
    		}
    		
    	// interpolate toward the position of the following key frame
    	if (repeats)
    	{
    		repeat = data.pieceData[dataOffset + prevSprite];
    		int nextX = (repeat << 10) >> 22;
    		int nextY = (repeat << 20) >> 22;
    		// Uses 12 fraction bits. With x 10, next x 30 and 25 of 100 time units spent, delta is
    		// 1024 and x becomes 10 + (1024*20 >> 12) = 15.
    		int delta = (filled << 12) / idleLength;
    		s = s + ((delta * (prevDY + nextY - s)) >> 12);
    		scale = scale + ((delta * (prevDX + nextX - scale)) >> 12);
   		}
    		
    	int frameOffsetX = scale - offsetX;
    	int frameOffsetY = s - offsetY;
    	elapsed = (char) filled;
    	offsetX = (short) scale;
    	offsetY = (short) s;
    	currentFrame = currentIndex;

    	prevX = posX;
    	prevY = posY;

    	if (transform == 0)
		{
			posX += frameOffsetX;
			posY += frameOffsetY;
		}
		else if ((transform & 4) == 0)
		{
			posX += (transform & 2) == 0 ? frameOffsetX : -frameOffsetX;
			posY += (transform & 1) == 0 ? frameOffsetY : -frameOffsetY;
    	}
    	else
    	{
    		posX += (transform & 1) == 0 ? frameOffsetY : -frameOffsetY;
			posY += (transform & 2) == 0 ? frameOffsetX : -frameOffsetX;
    	}

    	// True while plays remain.
    	return repeatCount != 0;
	}

	@Override
	public int getTileX (int t)
	{
		return getFrame().getTileX(t);
	}

	@Override
	public int getTileY (int t)
	{
		return getFrame().getTileY(t);
	}

	@Override
	public int getTileWidth (int t)
	{
		return getFrame().getTileWidth(t);
	}

	@Override
	public int getTileHeight (int t)
	{
		return getFrame().getTileHeight(t);
	}

	@Override
	public int isVisible()
	{
		return frameCount > 0 ? data.getPartCount(getPieceIndex()) : 0;
	}

	public int getFrameId()
	{
		return frameId;
	}

	public int getRepeatsLeft()
	{
		return repeatCount < 0 ? -1 : repeatCount;
	}

	public TileSprite getFrame()
	{
		// Stays cached until setFrame or setData clears it.
		if (cachedFrame == null) cachedFrame = data.getHeaderFrame(frameId);
		return cachedFrame;
	}

    public int getPieceIndex()
    {
    	return data.pieceData[dataOffset + currentFrame] >>> 22;
    }

    public TileSprite getPieceFrame()
    {
    	return data.getFrame(getPieceIndex());
    }

    public SpriteData getData()
    {
    	return data;
    }

    public ImageSprite[] getPieces()
    {
    	return data == null ? null : data.getPieces();
    }

    public int fillTransformed (int[] buffer, int offset)
    {
    	return pick(transform, buffer, offset);
    }

    public int getDuration()
    {
    	return data != null ? data.getDuration(frameId) : 0;
    }

    public int getX()
    {
    	return posX;
    }

    public int getY()
    {
    	return posY;
    }

    @Override
	public void paint (CanvasGraphics g)
    {
		if (data == null || frameCount == 0)
			return;

		data.paintFrame(g, data.pieceData[dataOffset + currentFrame] >>> 22, posX, posY, transform);
		// Clearing the priority lets the next advance choose any key it passes.
		flags = 0;
	}

    public void setX (int x)
    {
    	posX = (short) x;
    }

    public void setY (int y)
    {
    	posY = (short) y;
    }
}
