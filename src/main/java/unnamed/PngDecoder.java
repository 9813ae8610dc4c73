/*
 * Decodes a PNG byte range into ARGB pixels for a GameImage. The constructor borrows ByteReader's
 * static data and position, restoring them in finally, and walks the chunks twice. The first pass
 * reads the header, palette and transparency and totals the IDAT sizes. The second pass inflates a
 * lone IDAT in place, or concatenates several into one buffer and inflates that into scanlines.
 * createImage then unfilters and converts: palette lookup for bit depths up to 8, direct channel
 * unpacking otherwise.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PngDecoder {
   /**
    * Inflated image data: each row is one filter-type byte followed by the row bytes; it is sized
    * in readHeader and dropped after conversion.
    */
   public byte[] scanlines;
   public int width;
   public int height;
   private byte compressionMethod;
   private byte filterMethod;
   private byte interlaceMethod;
   private byte colorType;
   private byte bytesPerPixel;
   private byte bitDepth;
   private boolean hasAlpha;
   private int pixelsPerByte;
   private int[] palette;
   /**
    * Raw PLTE bytes, three per colour; toArgbPixels merges them into palette and then discards
    * them.
    */
   public byte[] paletteData;

   public PngDecoder(byte[] data, int offset, int length) {
      // Saves the reader state so the finally block can hand ByteReader back unchanged to its
      // other users.
      byte[] backupData = getBytes();
      int backupOffset = getOffset();
      setDataSource(data);
      setOffset(offset);

      try {
         // Consumes the 8-byte signature without checking it; only isPng compares it.
         readLong();
         int start = getOffset();
         int written = 0;
         int chunks = 0;
         byte[] global = null;
         int total = 0;

         // Two passes are needed because the IDAT count and total size must be known before the
         // concatenation buffer can be allocated.
         for(int i = 1; i <= 2; ++i) {
            int endOffset = offset + length;
            setOffset(start);
            boolean done = false;

            // A pass stops at IEND or at the end of the given byte range, whichever comes first.
            while(!done && getOffset() < endOffset) {
               int size = readInt();
               int id = readInt();
               if (i == 1) {
                  // IHDR
                  if (id == 1229472850) {
                     // At this point the cursor sits at the payload start, because every chunk is
                     // laid out as length, id, payload, CRC.
                     this.readHeader(size);
                  // PLTE
                  } else if (id == 1347179589) {
                     this.paletteData = new byte[size];
                     // Copies straight from data without moving the cursor; skip(size) below
                     // passes over the payload.
                     System.arraycopy(data, getOffset(), this.paletteData, 0, size);
                  // IDAT
                  } else if (id == 1229209940) {
                     ++chunks;
                     total += size;
                  // tRNS
                  } else if (id == 1951551059) {
                     // Palette entries only gain alpha bits here; their RGB is OR-ed in later by
                     // toArgbPixels.
                     this.applyPaletteAlpha(size);
                  // IEND
                  } else if (id == 1229278788) {
                     done = true;
                  }
               } else if (i == 2) {
                  if (id == 1229209940) {
                     // A single IDAT is inflated directly from ByteReader's array; with several,
                     // each payload is appended to global in file order.
                     if (chunks == 1) {
                        this.inflateScanlines(size);
                     } else {
                        if (global == null) {
                           global = new byte[total];
                        }

                        System.arraycopy(getBytes(), getOffset(), global, written, size);
                        written += size;
                     }
                  } else if (id == 1229278788) {
                     done = true;
                  }
               }

               // Moves past the payload. Handlers either left the cursor at the payload start or
               // rewound to it.
               skip(size);
               // chunk CRC, not checked
               readInt();
            }
         }

         // Several IDATs, for example of 100 and 50 bytes, become one 150-byte zlib stream that is
         // inflated from offset 0.
         if (global != null) {
            setDataSource(global);
            setOffset(0);
            this.inflateScanlines(total);
         }
      } catch (Exception e) {
         // Any failure, including truncated data, surfaces as a RuntimeException; the finally
         // block still restores the reader.
         throw new RuntimeException(e.toString());
      } finally {
         setDataSource(backupData);
         setOffset(backupOffset);
      }

   }

   /**
    * Up filter: adds the byte directly above. prevRow starts zeroed, so a first row using Up comes
    * out unchanged.
    */
   private static void unfilterUp(byte[] row, byte[] up2, int bsize) {
      for(int i = 0; i < bsize; ++i) {
         row[i] = (byte)((row[i] & 255) + (up2[i] & 255));
      }

   }

   /**
    * Average filter: adds floor((left + up) / 2), where bytes left of the first pixel count as 0.
    * The byte cast wraps the sum modulo 256.
    */
   private static void unfilterAverage(byte[] row, byte[] up, int bsize, int bpp) {
      int i;
      for(i = 0; i < bpp; ++i) {
         row[i] = (byte)((row[i] & 255) + (up[i] & 255) / 2);
      }

      for(i = bpp; i < bsize; ++i) {
         row[i] = (byte)((row[i] & 255) + ((row[i - bpp] & 255) + (up[i] & 255)) / 2);
      }

   }

   private static void setDataSource(byte[] data) {
      ByteReader.data = data;
   }

   /**
    * Paeth filter: in the first bpp bytes, left and upper-left are 0, so paethPredictor(0, b, 0)
    * gives p=b, pa=b, pb=0, pc=b and returns up.
    */
   private static void unfilterPaeth(byte[] row, byte[] up, int bsize, int bpp) {
      int i;
      for(i = 0; i < bpp; ++i) {
         row[i] = (byte)((row[i] & 255) + (up[i] & 255));
      }

      for(i = bpp; i < bsize; ++i) {
         row[i] = (byte)((row[i] & 255) + paethPredictor(row[i - bpp] & 255, up[i] & 255, up[i - bpp] & 255));
      }

   }

   /**
    * Handles grayscale-alpha, RGB and RGBA. rowSize is width*bytesPerPixel, so width 10 RGBA gives
    * 40 bytes plus one filter byte per row. The two buffers are swapped after each row so prevRow
    * always holds the previous unfiltered row; scanlines itself is only read.
    */
   private void decodeScanlines(int[] pixels, int pos, int out) {
      int rowSize = this.width * this.bytesPerPixel;
      byte[] prevRow = new byte[rowSize];
      byte[] curRow = new byte[rowSize];

      for(int i = 0; i < this.height; ++i) {
         // Filter types 0 to 4 are accepted; any other value aborts with an exception.
         byte filter = this.scanlines[pos++];
         switch(filter) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            System.arraycopy(this.scanlines, pos, curRow, 0, rowSize);
            switch(filter) {
            case 1:
               unfilterSub(curRow, rowSize, this.bytesPerPixel);
               break;
            case 2:
               unfilterUp(curRow, prevRow, rowSize);
               break;
            case 3:
               unfilterAverage(curRow, prevRow, rowSize, this.bytesPerPixel);
               break;
            case 4:
               unfilterPaeth(curRow, prevRow, rowSize, this.bytesPerPixel);
               break;
            default:
               break;
            }

            // Gray plus alpha: the gray byte fills R, G and B, and alpha goes in the top byte, so
            // bytes 0x80, 0xFF give 0xFF808080.
            if (this.bytesPerPixel == 2) {
               int p = 0;

               for(int r = 0; r < this.width; ++out) {
                  int t = curRow[p + 1] & 255;
                  int k = curRow[p] & 255;
                  pixels[out] = t << 24 | k << 16 | k << 8 | k;
                  p += 2;
                  ++r;
               }
            } else if (this.bytesPerPixel == 3) {
               // RGB without alpha leaves the top byte zero.
               int p = 0;

               for(int r = 0; r < this.width; ++out) {
                  pixels[out] = (curRow[p] & 255) << 16 | (curRow[p + 1] & 255) << 8 | curRow[p + 2] & 255;
                  p += 3;
                  ++r;
               }
            } else {
               // RGBA: the fourth byte is moved to the top to form ARGB.
               int p = 0;

               for(int r = 0; r < this.width; ++out) {
                  pixels[out] = (curRow[p + 3] & 255) << 24 | (curRow[p] & 255) << 16 | (curRow[p + 1] & 255) << 8 | curRow[p + 2] & 255;
                  p += 4;
                  ++r;
               }
            }

            pos += rowSize;
            byte[] temp = prevRow;
            prevRow = curRow;
            curRow = temp;
            break;
         default:
            throw new RuntimeException("invalid filter:" + filter);
         }
      }

   }

   /**
    * Reads one alpha per palette entry from the payload at the cursor without advancing it.
    * hasAlpha is set when any value is below 255, and without a palette the chunk is ignored.
    */
   private void applyPaletteAlpha(int size) {
      if (this.palette == null) {
         return;
      }

      for(int i = 0; i < size; ++i) {
         int alpha = getByte(i) & 255;
         this.palette[i] = alpha << 24 | this.palette[i] & 16777215;
         if (alpha != 255) {
            this.hasAlpha = true;
         }
      }

   }

   /**
    * Reads the 13 IHDR bytes. Colour type 4 maps to 2 bytes per pixel, 2 to 3, and 6 to 4; every
    * other type is treated as one byte per pixel.
    */
   private void readHeader(int size) {
      this.width = readInt();
      this.height = readInt();
      this.bitDepth = readByte();
      this.colorType = readByte();
      this.compressionMethod = readByte();
      this.filterMethod = readByte();
      this.interlaceMethod = readByte();
      byte bpp = this.colorType == 4 ? (byte)2 : (this.colorType == 2 ? (byte)3 : (this.colorType == 6 ? (byte)4 : (byte)1));
      this.bytesPerPixel = bpp;
      if (bpp == 1) {
         // The palette has 2^bitDepth entries, all opaque. For grayscale (type 0), multiplying by
         // 65793 (0x010101) copies an evenly spaced gray into R, G and B; at bitDepth 2 the levels
         // are 0, 85, 170 and 255.
         this.palette = new int[1 << this.bitDepth];

         for(int i = 0; i < this.palette.length; ++i) {
            this.palette[i] |= 255 << 24;
            if (this.colorType == 0) {
               this.palette[i] |= i * 255 / (this.palette.length - 1) * 65793;
            }
         }

         // Pixels packed per byte, e.g. 4 at 2 bits.
         this.pixelsPerByte = 8 / this.bitDepth;
      } else {
         this.hasAlpha = this.bytesPerPixel == 4 || this.bytesPerPixel == 2;
         // bitDepth becomes bits per pixel, e.g. 8*4=32 for RGBA. toArgbPixels tests it against 8
         // to pick the direct path.
         this.bitDepth = (byte)(this.bitDepth * this.bytesPerPixel);
      }

      // Rewinds the 4+4+5 bytes just read so the caller's skip(size) lands on the CRC, as it does
      // for other chunks.
      skip(-13);
      int bytesPerScanline;
      if (this.bytesPerPixel > 0) {
         bytesPerScanline = this.width * this.bytesPerPixel;
      } else {
         bytesPerScanline = (this.width + this.pixelsPerByte - 1) / this.pixelsPerByte;
      }

      // One extra byte per row holds the filter type.
      ++bytesPerScanline;
      this.scanlines = new byte[bytesPerScanline * this.height];
   }

   private static void skip(int count) {
      ByteReader.position += count;
   }

   /**
    * Needs more than 8 bytes and compares the first 8 as one big-endian long; ByteReader's state
    * is restored before returning.
    */
   public static boolean isPng(byte[] data, int offset, int block) {
      byte[] backupData = getBytes();
      int backupOffset = getOffset();
      setDataSource(data);
      setOffset(offset);
      // PNG file signature
      boolean isPNG = block > 8 && readLong() == -8552249625308161526L;
      setDataSource(backupData);
      setOffset(backupOffset);
      return isPNG;
   }

   /**
    * Sub filter: adds the byte bpp positions to the left. It runs left to right so each addition
    * uses an already unfiltered value, and the first bpp bytes stay unchanged.
    */
   private static void unfilterSub(byte[] row, int bsize, int bpp) {
      for(int i = bpp; i < bsize; ++i) {
         row[i] = (byte)((row[i] & 255) + (row[i - bpp] & 255));
      }

   }

   /**
    * A bitDepth of 8 or less means one palette-indexed or gray sample per pixel. PLTE colours are
    * OR-ed into palette so the alpha already set by readHeader or tRNS is kept.
    */
   private int[] toArgbPixels() {
      int[] ret = new int[this.width * this.height];
      if (this.bitDepth <= 8) {
         int colors = this.paletteData == null ? 0 : this.paletteData.length / 3;
         int p = 0;

         for(int c = 0; c < colors; ++c) {
            this.palette[c] |= (this.paletteData[p] & 255) << 16 | (this.paletteData[p + 1] & 255) << 8 | this.paletteData[p + 2] & 255;
            p += 3;
         }

         this.paletteData = null;
         // Rows are unfiltered in place before the index lookup.
         this.unfilterIndexedRows();
         if (this.bitDepth == 8) {
            int j = 0;
            int i = 0;

            for(int row = 0; row < this.height; ++row) {
               // skip the filter byte
               ++i;

               for(int col = 0; col < this.width; ++j) {
                  ret[j] = this.palette[this.scanlines[i] & 255];
                  ++col;
                  ++i;
               }
            }
         } else {
            // Sub-byte indices are packed high bits first. At bitDepth 2 the shifts are 6, 4, 2, 0
            // with mask 3, so byte 0b11100100 yields indices 3, 2, 1, 0. A row ending mid-byte
            // ignores the leftover bits, and the next row starts after its own filter byte.
            int count = 8 - this.bitDepth;
            int mask = (1 << this.bitDepth) - 1;
            int j = 0;
            int i = 0;

            for(int row = 0; row < this.height; ++row) {
               // skip the filter byte
               ++i;

               for(int col = 0; col < this.width; ++i) {
                  byte pixels = this.scanlines[i];

                  for(int t = count; t >= 0; t -= this.bitDepth) {
                     ret[j++] = this.palette[pixels >> t & mask];
                     ++col;
                     if (col >= this.width) {
                        break;
                     }
                  }
               }
            }
         }
      } else {
         this.decodeScanlines(ret, 0, 0);
      }

      // Releases the inflated data, so a decoder yields its pixels once.
      this.scanlines = null;
      return ret;
   }

   /**
    * Row length is counted in bits: width 10 at 2 bits gives (20+7)/8 = 3 bytes. Filters use one
    * byte per pixel, and the results are written back into scanlines for the lookup.
    */
   private void unfilterIndexedRows() {
      int rowSize = (this.width * this.bitDepth + 7) / 8;
      byte[] prevRow = new byte[rowSize];
      byte[] curRow = new byte[rowSize];
      int pos = 0;

      for(int i = 0; i < this.height; ++i) {
         byte filter = this.scanlines[pos++];
         System.arraycopy(this.scanlines, pos, curRow, 0, rowSize);
         switch(filter) {
         case 1:
            unfilterSub(curRow, rowSize, 1);
            break;
         case 2:
            unfilterUp(curRow, prevRow, rowSize);
            break;
         case 3:
            unfilterAverage(curRow, prevRow, rowSize, 1);
            break;
         case 4:
            unfilterPaeth(curRow, prevRow, rowSize, 1);
            break;
         default:
            break;
         }

         System.arraycopy(curRow, 0, this.scanlines, pos, rowSize);
         pos += rowSize;
         byte[] temp = prevRow;
         prevRow = curRow;
         curRow = temp;
      }

   }

   /**
    * Reads relative to the cursor without advancing it.
    */
   private static byte getByte(int offset) {
      return ByteReader.data[ByteReader.position + offset];
   }

   private static byte[] getBytes() {
      return ByteReader.data;
   }

   private static int getOffset() {
      return ByteReader.position;
   }

   /**
    * Picks whichever of left, up and upper-left is closest to left+up-upperLeft, preferring a and
    * then b on ties. For a=10, b=20, c=15: p=15, pa=5, pb=5, pc=0, so c is returned.
    */
   private static int paethPredictor(int a, int b, int c) {
      int p = a + b - c;
      int pa = Math.abs(p - a);
      int pb = Math.abs(p - b);
      int pc = Math.abs(p - c);
      return pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
   }

   private static byte readByte() {
      return ByteReader.readByte();
   }

   private static int readInt() {
      return ByteReader.readInt();
   }

   private static long readLong() {
      return ByteReader.readLong();
   }

   private static void setOffset(int pos) {
      ByteReader.position = pos;
   }

   /**
    * Decompresses size bytes of zlib data starting at the cursor until scanlines is full or the
    * stream ends; bytes the stream does not reach stay zero. The Inflater is ended in finally to
    * free its native resources.
    */
   public void inflateScanlines(int size) {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(getBytes(), getOffset(), size);
      Inflater inflater = new Inflater();
      InputStream inputStream2 = new InflaterInputStream(inputStream, inflater);

      try {
         int remaining = this.scanlines.length;
         int offset = 0;

         do {
            int read = inputStream2.read(this.scanlines, offset, remaining);
            if (read == -1) {
               break;
            }

            offset += read;
            remaining -= read;
         } while(remaining > 0);

         inputStream2.close();
      } catch (IOException e) {
         throw new RuntimeException(e);
      } finally {
         inflater.end();
      }
   }

   /**
    * Alpha is reported for colour types 4 and 6, or for a palette with a tRNS entry below 255.
    */
   public GameImage createImage() {
      return GameImage.createRGBImage(this.toArgbPixels(), this.width, this.height, this.hasAlpha);
   }
}
