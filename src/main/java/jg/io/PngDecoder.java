/*
 * Decodes a PNG held in a byte array into ARGB pixels and a Java ME Image. The constructor checks
 * the signature and walks the chunks twice: the first pass reads the header, palette and
 * transparency and sums the IDAT sizes, and the second hands the compressed data to the platform's
 * zlib inflater, either directly for a single IDAT or after joining several into one array.
 * createImage then undoes the per-row filters and maps pixels to ARGB, through a palette when the
 * sample depth is 8 bits or less and from the channel bytes otherwise. Reads go through a static
 * ByteArray cursor, so isPng and the constructor save and restore its data and position.
 */
package jg.io;

import javax.microedition.lcdui.Image;

import jg.Oracle;

/** PNG decoder producing ARGB pixel data and images.
 *
 */
public class PngDecoder  {

    private byte bitDepth;
    private byte colorType;
    private byte compressionMethod;
    private byte filterMethod;
    private byte interlaceMethod;
    private boolean hasAlpha;
    /**
     * Indexed or gray pixels packed into one byte, computed as 8 / bitDepth; 2-bit images give 4.
     */
    private int pixelsPerByte;
    private byte bytesPerPixel;

    /**
     * Sized in readIHDR to one filter byte plus the row bytes for each row, filled by readIDAT,
     * and released when createARGB8888 finishes.
     */
    public byte[] inflatedData;
    /**
     * One ARGB entry per possible sample value; alpha comes from readIHDR and readTRNS, and the
     * colour bytes are ORed in by createARGB8888.
     */
    private int[] paletteArgb;
    public byte[] paletteRgb;
    public int width;
    public int height;

    private final static long SIGNATURE = 0x89504E470D0A1A0AL;

    /**
     * The length test is strict, so a range of exactly 8 bytes is rejected even when it holds the
     * signature.
     */
    public static boolean isPng(byte data[], int offset, int length) {
        boolean isPng;
        byte[] prevData = getBytes();
        int prevOffset = getOffset();
        setBytes(data);
        setOffset(offset);
        isPng = length > 8 && readLong() == SIGNATURE;
        setBytes(prevData);
        setOffset(prevOffset);
        return isPng;
    }

    public PngDecoder(byte data[], int offset, int length) {
        byte[] prevData = getBytes();
        int prevOffset = getOffset();
        setBytes(data);
        setOffset(offset);
        try {
            if (readLong() != SIGNATURE) {
                throw new Exception("PNG signature not found!");
            }
            int startOfChunks = getOffset();
            int totalIdatLength = 0;
            int idatLength = 0;
            int idatChunkCount = 0;
            byte idatChunk[] = null;
            // Two passes are needed because the joined IDAT array can be sized only once every
            // IDAT length is known, and inflation needs the inflatedData buffer that IHDR creates.
            for (int pass = 1; pass <= 2; pass++) {
                boolean done = false;
                int endOfChunks = offset + length;
                int dataLength, chunkType;
                setOffset(startOfChunks);
                while (!done && getOffset() < endOfChunks) {
                    dataLength = readInt();
                    chunkType = readInt();
                    // A negative length, or one reaching past the end of the given range, is
                    // rejected before any data is copied.
                    if (dataLength < 0 || dataLength > endOfChunks - getOffset()) {
                        throw new Exception("Invalid chunk length:" + dataLength);
                    }
                    if (pass == 1) {
                        if (chunkType == 1229472850) { // IHDR
                            readIHDR(dataLength);
                        } else if (chunkType == 1347179589) { // PLTE
                            paletteRgb = new byte[dataLength];
                            System.arraycopy(data, getOffset(),paletteRgb,0, dataLength);
                        } else if (chunkType == 1229209940) { // IDAT
                            totalIdatLength += dataLength;
                            idatChunkCount++;
                        } else if (chunkType == 1951551059){ // tRNS
                            readTRNS(dataLength);
                        } else if (chunkType == 1229278788) { // IEND
                            done = true;
                        }
                    } else if (pass == 2) { // do deferred idat pass
                        if (chunkType == 1229209940) { // IDAT
                            // A single IDAT is inflated in place from the source array; several
                            // are concatenated into idatChunk first, so the inflater sees one
                            // continuous zlib stream.
                            if (idatChunkCount == 1) {
                                readIDAT(dataLength);
                            } else {
                                if (idatChunk == null) {
                                    idatChunk = new byte[totalIdatLength];
                                }
                                System.arraycopy(getBytes(),getOffset(),idatChunk,idatLength,dataLength);
                                idatLength += dataLength;
                            }
                        } else if (chunkType == 1229278788) { // IEND
                            done = true;
                        }
                    }
                    // The cursor stays at the start of chunk data while each handler runs, then
                    // moves past the data and the 4-byte CRC, which is read but not checked.
                    moveOffset(dataLength); // skip chunck
                    readInt(); // skip crc
                }
            }
            if (idatChunk != null) {
                // The joined IDAT data becomes the cursor's source, so readIDAT can use the same
                // offset-based call as in the single-chunk case.
                setBytes(idatChunk);
                setOffset(0);
                readIDAT(totalIdatLength);
            }
        } catch (Exception e) {
            // Failures, including those thrown by readIHDR, reach the caller as a
            // RuntimeException, and the finally block restores the cursor in every case.
            String errMessage = e.toString();
            errMessage += " Unable to decode PNG image";
            throw new RuntimeException(errMessage);
        } finally {
            setBytes(prevData);
            setOffset(prevOffset);
        }
    }

    /**
     * Alpha bytes from the transparency chunk are applied to palette entries in order, only when a
     * palette table exists, and getByte reads relative to the cursor without moving it. Any value
     * below 255 marks the image as having alpha. Because createARGB8888 only ORs colour bytes in
     * later, this works whether or not the palette chunk has been seen yet.
     */
    private void readTRNS(int dataLength) {
        for (int i = 0; paletteArgb != null && i < dataLength; i++) {
            int trnsColor = getByte(i) & 0xff; //gettrns.. allways 8 bit aplha
            paletteArgb[i] = (trnsColor<<24) | (paletteArgb[i]&0xffffff);
            if (trnsColor != 255) {
                hasAlpha = true;
            }
        }
    }

    private void readIHDR(int length) {
        width  = readInt();
        height = readInt();
        bitDepth          = readByte();
        colorType         = readByte();
        compressionMethod = readByte();
        filterMethod      = readByte();
        interlaceMethod   = readByte();
        if (interlaceMethod != 0) {
            throw new RuntimeException("Interlace image mode:"+interlaceMethod+" not supported ");
        }
        // Gray-alpha gives 2, RGB gives 3 and RGBA gives 4; every other type, indexed and plain
        // gray, gets 1 and is decoded through the palette table.
        bytesPerPixel = (colorType==0x04)?(byte)2:
            (colorType==0x02)?(byte)3:
                (colorType == 0x06)?(byte)4:(byte)1;

        if (bytesPerPixel == 1) {
            // The table holds 1 << bitDepth entries, all opaque; a 4-bit image gets 16 entries and
            // pixelsPerByte 2.
            paletteArgb = new int[1 << bitDepth];
            for (int i = 0; i < paletteArgb.length; i++) {
                paletteArgb[i] |= 0xff000000; //trns corects this if the paletteRgb image has alfa
            }
            pixelsPerByte = 8 / bitDepth;
        } else {
            hasAlpha = (bytesPerPixel==4 || bytesPerPixel==2);
            // bitDepth becomes bits per pixel here; 8-bit RGBA turns into 32, which sends
            // createARGB8888 to decodeRgbImage.
            bitDepth *= bytesPerPixel;
        }
        // Rewinding leaves the cursor at the start of the chunk data, where the chunk loop's
        // moveOffset(dataLength) expects it.
        moveOffset(-13); // undo the 13 header bytes read above
        // The size is checked in long arithmetic so that the array sizes below cannot overflow
        // int; 50000 by 50000 exceeds the limit and is rejected.
        if (width <= 0 || height <= 0
                || (long)width * height > Integer.MAX_VALUE
                || ((long)width * bytesPerPixel + 1) * height > Integer.MAX_VALUE) {
            throw new RuntimeException("Invalid image size:" + width + "x" + height);
        }
        final int dataLength;
        if (bytesPerPixel > 0) {
            dataLength = (width)*(bytesPerPixel);
        } else {
            dataLength = (width+pixelsPerByte-1) / pixelsPerByte;
        }
        // +1 for filter
        inflatedData = new byte[(dataLength+1)*height];
    }

    /**
     * Works in place from left to right, so each left neighbour is already decoded; the first
     * bytesPerPixel bytes stay unchanged, and sums wrap modulo 256, so 200 plus 100 stores 44.
     */
    private static void decodeSubFilter(byte current[], int count, int bytesPerPixel) {
        for (int i = bytesPerPixel; i < count; i++) {
            int rawx = 0xff & current[i];
            int left = 0xff & current[i - bytesPerPixel];
            current[i] = (byte)(rawx + left);
        }
    }

    /**
     * Adds the byte above; previous is all zero for the first row, which leaves that row
     * unchanged.
     */
    private static void decodeUpFilter(byte current[], byte previous[], int count) {
        for (int i = 0; i < count; i++) {
            int rawx = 0xff & current[i];
            int prev = 0xff & previous[i];
            current[i] = (byte)(rawx + prev);
        }
    }

    /**
     * The first pixel has no left neighbour, so it uses up/2 alone; later bytes use the floor of
     * the mean, so raw 10 with left 100 and up 51 gives 10 + 75 = 85.
     */
    private static void decodeAverageFilter(byte current[], byte previous[], int count, int bytesPerPixel) {
        int x, left, up;
        for (int i = 0; i < bytesPerPixel; i++) {
            x  = 0xff & current[i];
            up = 0xff & previous[i];
            current[i] = (byte)(x + up / 2);
        }
        for (int i = bytesPerPixel; i < count; i++) {
            x    = 0xff & current[i];
            left = 0xff & current[i - bytesPerPixel];
            up   = 0xff & previous[i];
            current[i] = (byte)(x + (left + up) / 2);
        }
    }

    /**
     * With left 10, up 20 and upLeft 15, p is 15 and the distances are 5, 5 and 0, so upLeft 15 is
     * returned.
     */
    private static int pathPredictor(int left, int up, int upLeft) {
        // a = left, b = up, c = upleft
        int p = left + up - upLeft; // initial estimate
        int pa = Math.abs(p - left); // distances to a, b, c
        int pb = Math.abs(p - up);
        int pc = Math.abs(p - upLeft);
        // return nearest of a,b,c,
        // breaking ties in order a,b,c.
        if (pa <= pb && pa <= pc) {
            return left;
        } else if (pb <= pc) {
            return up;
        } else {
            return upLeft;
        }
    }

    /**
     * For the first pixel, left and upLeft count as 0, so the predictor always picks up, and the
     * code adds up directly.
     */
    private static void decodePathFilter(byte current[], byte previous[], int count, int bytesPerPixel) {
        int x, left, up, upLeft;
        for (int i = 0; i < bytesPerPixel; i++) {
            x    = 0xff & current[i];
            up   = 0xff & previous[i];
            current[i] = (byte)(x + up);
        }
        for (int i = bytesPerPixel; i < count; i++) {
            x = 0xff & current[i];
            left = 0xff & current[i - bytesPerPixel];
            up = 0xff & previous[i];
            upLeft = 0xff & previous[i - bytesPerPixel];
            int paeth = pathPredictor(left, up, upLeft);
            current[i] = (byte)(x + paeth);
        }
    }

    /**
     * Undoes the filters on packed rows with a stride of 1 and writes each row back into
     * inflatedData in place. previous starts as zeros for the first row, and the two row buffers
     * are swapped instead of reallocated.
     */
    private void unfilterRows(int rowDataLength) {
        byte[] previous = new byte[rowDataLength];
        byte[] current = new byte[rowDataLength];
        int index = 0;
        for (int y = 0; y < height; y++) {
            byte filterType = inflatedData[index++];
            System.arraycopy(inflatedData,index,current,0,rowDataLength);
            switch(filterType) {
                case 1:  decodeSubFilter(current,rowDataLength,1); break;
                case 2:  decodeUpFilter(current,previous,rowDataLength); break;
                case 3:  decodeAverageFilter(current,previous,rowDataLength,1); break;
                case 4:  decodePathFilter(current,previous,rowDataLength,1); break;
                default: break;
            }
            System.arraycopy(current,0,inflatedData,index,rowDataLength);
            index += rowDataLength;
            byte[] tmp = previous;
            previous = current;
            current = tmp;
        }
    }

    private int[] createARGB8888() {
        final int[] output = new int[width*height];
        int i, point, offset = 0, p=0;
        if (bitDepth <= 8) {
            p = 0;
            int index;
            // Gray levels are spread evenly over 0..255 and repeated across each RGB triple; 2-bit
            // gray gives 4 entries: 0, 85, 170 and 255.
            if (paletteRgb == null) { // grayscale: build gray levels as palette
                paletteRgb = new byte[paletteArgb.length * 3];
                for (i = 0; i < paletteRgb.length; i++) {
                    paletteRgb[i] = (byte)((i / 3) * 255 / (paletteArgb.length - 1));
                }
            }
            // Colour bytes are ORed into entries that already carry their alpha from readIHDR and
            // readTRNS.
            index = paletteRgb.length  / 3 ;
            for (i = 0; i < index; i++) {
                paletteArgb[i] |= (0xff & paletteRgb[p++])<<16; // R
                paletteArgb[i] |= (0xff & paletteRgb[p++])<<8;  // G
                paletteArgb[i] |= (0xff & paletteRgb[p++]);     // B
            }
            paletteRgb = null; //we don't need this anyomore
            unfilterRows((width + pixelsPerByte - 1) / pixelsPerByte);

            // 8-bit samples are one palette index per byte; smaller depths are unpacked from each
            // byte starting at the most significant bits.
            if (bitDepth == 8) {
                index = 0;
                offset = 0;
                for (i = 0; i < height; i++) {
                    index++; // skip filter portion of the line
                    for (int x = 0; x < width; x++) {
                        output[offset++] = paletteArgb[0xff & inflatedData[index++]];
                    }
                }
            } else {
                int pixelSize = 8 / pixelsPerByte;
                // With 2-bit pixels, pixelSize is 2, mask is 3 and the shifts run 6, 4, 2, 0;
                // unused bits in a row's last byte are skipped when index moves on.
                int mask = (1 << pixelSize) - 1;
                index = 0;
                offset = 0;
                for (i = 0; i < height; i++) {
                    index++; // skip filter portion of the line
                    int x = 0;
                    while (x < width) {
                        // The byte is sign-extended here, but the mask applied after each shift
                        // keeps only the pixel's own bits.
                        p = inflatedData[index];
                        for (int j = 8 - pixelSize; (j >= 0) && (x<width); j -= pixelSize) {
                            point = mask & (p >> j);
                            output[offset++] = paletteArgb[point];
                            x++;
                        }
                        index++;
                    }
                }
            }
        } else {
            // truecolor, or grayscale with alpha
            decodeRgbImage(output,0,0);
        }

        inflatedData = null;
        return output;
    }

    /**
     * Unfilters each row with the real pixel stride into a scratch buffer, leaving inflatedData
     * untouched, and packs the pixels of that row straight into image.
     */
    private void decodeRgbImage(final int[] image, int index, int offset) {
        final int rowDataLength = width * bytesPerPixel;
        byte filterType;
        byte[] previous = new byte[rowDataLength];
        byte[] current = new byte[rowDataLength];
        for (int y = 0; y < height; y++) {
            filterType = inflatedData[index++]; // get the filter type
            switch (filterType) {
                case 0: // none
                case 1: // sub
                case 2: // up
                case 3: // average
                case 4: // paeth
                    break;
                // An unknown filter byte ends decoding with a RuntimeException thrown to the
                // caller of createImage.
                default: throw new RuntimeException("invalid filter:" + filterType);
            }
            int x = 0;
            int rawx, alpha, red, green, blue;
            int p = 0; // position in current row
            System.arraycopy(inflatedData,index,current,0,rowDataLength);
            switch(filterType) {
                case 0:  break;
                case 1:  decodeSubFilter(current,rowDataLength,bytesPerPixel); break;
                case 2:  decodeUpFilter(current,previous,rowDataLength);     break;
                case 3:  decodeAverageFilter(current,previous,rowDataLength,bytesPerPixel); break;
                case 4:  decodePathFilter(current,previous,rowDataLength,bytesPerPixel); break;
                default: break;
            }
            if (bytesPerPixel==2) {
                // This can safely be placed outside the main for loop
                while (x < width)  {
                    alpha = (current[p + 1]) & 0xff;
                    red = (current[p]) & 0xff;
                    green = alpha;
                    blue = red;
                    p += 2;
                    image[offset++] = (alpha << 24) | (red << 16) | (blue << 8) | blue;
                    x++;
                }
            } else if (bytesPerPixel==3) {
                // This can safely be placed outside the main for loop
                while (x < width)  {
                    // No alpha byte is set, so the top byte is 0; hasAlpha is false for this type,
                    // so createRGBImage treats these pixels as opaque.
                    red = 0xff & current[p];
                    green = 0xff & current[p + 1];
                    blue = 0xff & current[p + 2];
                    p += 3;
                    image[offset++] = red << 16 | green << 8 | blue;
                    x++;
                }
            } else {
                while (x < width) {
                    // The fourth byte is the alpha and is moved to the top of the packed int.
                    rawx = 0xff & current[p + 3];
                    red = 0xff & current[p];
                    green = 0xff & current[p + 1];
                    blue = 0xff & current[p + 2];
                    p += 4;
                    image[offset++] = rawx << 24 | red << 16 | green << 8 | blue;
                    x++;
                }
            }
            index += rowDataLength;
            byte[] tmp = previous;
            previous = current;
            current = tmp;
        }
    }

    public void readIDAT(int dataLength) {
        // Inflates dataLength bytes at the current cursor into inflatedData.
        Oracle.getPlatformFacade().inflateZLib(getBytes(),getOffset(),dataLength,inflatedData);
    }

    public Image createImage() {
        // createARGB8888 releases inflatedData and the RGB palette, so the decoded data is spent
        // after the first call.
        return Image.createRGBImage(createARGB8888(),width,height,hasAlpha);
    }

    private static int getOffset() {
        // The cursor lives in static ByteArray fields, so its data and position are shared by
        // every caller in the process.
        return ByteArray.position;
    }

    private static void setOffset(int offset) {
        ByteArray.position = offset;
    }

    private static void moveOffset(int delta) {
        ByteArray.position += delta;
    }

    private static byte[] getBytes() {
        return ByteArray.data;
    }

    private static void setBytes(byte[] bytes) {
        ByteArray.data = bytes;
    }

    private static byte getByte(int index) {
        // Reads at an offset from the cursor without moving it.
        return ByteArray.data[ByteArray.position + index];
    }

    private static byte readByte() {
        return ByteArray.readByte();
    }

    private static long readLong() {
        return ByteArray.readLong();
    }

    private static int readInt() {
        return ByteArray.readInt();
    }
}
