/*
 * Wraps an Android Bitmap and converts between it and packed ARGB ints. Images come from blank
 * mutable bitmaps, from encoded bytes or resources (BitmapFactory first, PngDecoder as a fallback)
 * or from int arrays; only mutable ones get a Canvas and Graphics in the constructor. getRGB
 * copies the raw pixel buffer and decodes it according to the Bitmap.Config. A bitmap with no
 * config is first converted to ARGB_8888 through copyWithCanvas and copyFrom. Graphics.drawRegion
 * reads getBitmap and the cached getDrawable when it draws an image.
 */
package javax.microedition.lcdui;

import com.evsazo.android.AndroidConfiguration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jg.io.FastInputStream;
import jg.io.PngDecoder;

/**
 * Wraps a Bitmap. Only mutable bitmaps get a Canvas and Graphics, and getGraphics requires
 * one.
 */
public class Image {

        private Graphics graphics;
        private Canvas canvas;
        /**
         * Built lazily by getDrawable and cleared by copyFrom when the bitmap is replaced.
         */
        private BitmapDrawable drawable;
        private Bitmap bitmap;

        /**
         * Returns -1 for a null or unlisted config; getRGB then allocates an empty buffer and
         * skips the pixel copy.
         */
        private static int getBytesPerPixel(Bitmap.Config config) {
                if (null != config) switch (config) {
                case ARGB_8888:
                        return 4;
                case RGB_565:
                case ARGB_4444:
                        return 2;
                case ALPHA_8:
                        return 1;
                }
                return -1;
        }

        /**
         * Each 5- or 6-bit channel moves to the top of its byte and the low bits stay zero: 0xF800
         * (full red) gives 0xFFF80000, so full intensity reads as 0xF8 rather than 0xFF. Alpha is
         * always opaque.
         */
        public static int rgb565ToArgb(short pixel) {
                int r = (pixel & 0xf800) << 8;
                int g = (pixel & 0x7E0) << 5;
                int b = (pixel & 0x1f) << 3;
                return 0xff000000 | r | g | b;
        }

        /**
         * Reads four bytes in R, G, B, A order, starting at (y*width+x)*4; x=2, y=1, width=4
         * starts at byte 24.
         */
        private static int readArgbPixel(byte[] data, int x, int y, int width) {
                int i = (y * width + x) << 2;
                int A = data[i+3] & 0xff;                
                int R =(data[i]&0xff) << 16;
                int G =(data[i+1]&0xff) << 8;
                int B =(data[i+2]&0xff);
                int pixel = A << 24 | R | G | B;
                return pixel;
        }

        /**
         * Bitmap.createBitmap with a size returns a mutable bitmap, so the Image gets a Graphics;
         * the bitmap starts filled with opaque white.
         */
        public static Image createBlankImage(int width, int height, Bitmap.Config config) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, config);
                bitmap.eraseColor(0xffffffff);
                return new Image(bitmap);
        }

        /**
         * Returns true as soon as any element's alpha byte is not 0xFF; an empty array gives
         * false.
         */
        public static boolean hasAlphaPixels(int[] ar) {
        	for (int a = ar.length-1;a>=0;--a) {
        		int v = ar[a];
        		if ((v & 0xff000000) != 0xff000000)
        			return true;
        	}
        	return false;
        }

       /**
        * Turns premultiplied ARGB into straight ARGB by dividing each channel by alpha. For
        * 0x80404040, A=128 and R=64, and 64*255/128 truncates to 127, giving 0x807F7F7F. Fully
        * transparent pixels (A=0) are returned unchanged, which also avoids dividing by zero.
        */
       private static int unpremultiply(int a) {
            int A = a >> 24 & 0xff;
            if (A != 0) {
                    int R = scaleComponent(a >> 16, A);
                    int G = scaleComponent(a >> 8, A);
                    int B = scaleComponent(a, A);
                    a = ((A << 24) | (R << 16) | (G << 8) | B);
            }
            return a;
        }

        /**
         * Each 4-bit channel moves to the top nibble of its byte, so 0xF84C gives 0xF08040C0; the
         * masks drop the sign extension of the short input.
         */
        public static int argb4444ToArgb(short pixel) {
                int a = (pixel & 0xf000) << 16;
                a += ((pixel & 0xf00) << 12) & 0xff0000;
                a += ((pixel & 0xf0) << 8)  & 0xff00;
                a += ((pixel & 0xf) << 4) & 0xff;
                return a;
        }

        /**
         * Two bytes per pixel, low byte first: the byte at i+1 becomes bits 8-15 and the byte at i
         * is masked to 0-255. For x=3, y=0, width=8 it reads bytes 6 and 7. getRGB also uses it
         * for ARGB_4444 pixels.
         */
        public static short readRgb565Pixel(byte[] data, int x, int y, int width) {
                int i = (y * width + x) << 1;
                int r = data[i+1] << 8;
                int g = data[i];
                return (short) (r | (g & 0xff));
        }

        /**
         * Takes over another image's bitmap in place. For a mutable bitmap, the canvas and
         * graphics come with it and the cached drawable is dropped so that getDrawable rebuilds it
         * for the new bitmap.
         */
        private void copyFrom(Image copy) {
                if (copy.bitmap.isMutable()) {
                        canvas = copy.canvas;
                        graphics = copy.graphics;
                        drawable =null;
                }
                bitmap = copy.bitmap;
        }

        /**
         * Replaces the bitmap with an ARGB_8888 copy. The blank copy is cleared to transparent and
         * this image is drawn onto it in blending mode 1, so alpha is copied rather than blended
         * over white. The previous mode is restored before copyFrom hands the copy's bitmap to
         * this image.
         */
        private void copyWithCanvas() {
                Image copy = Image.createBlankImage(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                copy.getBitmap().eraseColor(Color.TRANSPARENT);
                Graphics g = copy.graphics;
                int mode = g.getBlendingMode();
                g.setBlendingMode(1);
                g.drawImage(this, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setBlendingMode(mode);
                this.copyFrom(copy);
        }

        /**
         * Only a mutable bitmap can back a Canvas, so immutable images keep graphics null.
         */
        protected Image(Bitmap bitmap) {
                this.bitmap = bitmap;
                if (bitmap.isMutable()) {
                        canvas = new Canvas(bitmap);
                        graphics = new Graphics(canvas);
                }
                AndroidConfiguration.addDebugReference(this);
        }

        /**
         * Opaque white RGB_565 image with no alpha channel.
         */
        public static Image createImage(int width, int height) {
                return Image.createBlankImage(width, height, Bitmap.Config.RGB_565);
        }

        /**
         * getGraphics has just reset the paint, so paintColor is its default value, and it is put
         * back after the fill. Mode 1 lets an ARGB color with partial alpha replace the white
         * instead of blending over it. Without processAlpha, setColor forces the color opaque.
         */
        public static Image createImage(int width, int height, boolean processAlpha, int color) {
                Bitmap.Config config = processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                Image image = createBlankImage(width, height, config);
                Graphics g = image.getGraphics();
                int paintColor = g.getAlphaColor();
                g.setBlendingMode(1);
                if (processAlpha)
                        g.setAlphaColor(color);
                else
                        g.setColor(color);
                g.fillRect(0, 0, width, height);
                g.setBlendingMode(0);
                g.setAlphaColor(paintColor);
                return image;
        }

        public static Image createImage(InputStream in) {
                byte[] data = FastInputStream.readAll(in);
                return createImage(data, 0, data.length);
        }

        /**
         * Names are looked up under /res/raw: "a.png" and "/a.png" both become "/res/raw/a.png",
         * and a name that already starts with /res/raw is kept. The stream is closed in the
         * finally block, and close failures are ignored.
         */
        public static Image createImage(String name) throws IOException {
                if (!name.startsWith("/res/raw")) {
                	StringBuffer sb = new StringBuffer();
                	sb.append("/res/raw");
                	if (!name.startsWith("/"))
                		sb.append('/');
                	sb.append(name);
                	name = sb.toString();
                }
                InputStream in = Image.class.getResourceAsStream(name);
                if (in==null)
                	throw new IOException("Image.createImage failed, resource not found: "+name);
                try {
                        return createImage(in);
                }
                finally {
                        try {
                                in.close();
                        } catch (IOException e) {
                        }
                }
        }

        /**
         * Only the end of the range is checked against data.length. PngDecoder is used only when
         * BitmapFactory returns null and the bytes pass PngDecoder.isPng; otherwise an
         * IllegalArgumentException is thrown.
         */
        public static Image createImage(byte[] data, int imageOffset, int imageLength) {
                final int len = data.length;
                if (imageOffset+imageLength>len)
                        throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: "+imageOffset+" + "+imageLength+" > "+len);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, imageOffset, imageLength);
                if (bitmap != null) 
                        return new Image(bitmap);
                if (PngDecoder.isPng(data, imageOffset, imageLength)) 
                	return new PngDecoder(data, imageOffset, imageLength).createImage();
                throw new IllegalArgumentException("Failed to decode image!");
        }
        
        /**
         * An alpha request is kept only if some pixel is actually not opaque, so an all-opaque
         * array becomes RGB_565. Bitmap.createBitmap from a color array returns an immutable
         * bitmap, so the image has no Graphics. Creation failures are printed, not rethrown.
         */
        public static Image createRGBImage(int[] ar, int width, int height, boolean alpha) {
        	alpha = alpha ? hasAlphaPixels(ar) : alpha;
             Bitmap bm = null;
        	try {
        		bm = Bitmap.createBitmap(ar, width, height, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        	} catch (Throwable t) {
        		System.out.println("Exception in createRGBImage: "+(ar==null?ar: (ar.length+" "+width+" "+height)));
        		t.printStackTrace();
        	}
            return new Image(bm);
        }

        /**
         * Converts the low byte of c from premultiplied to straight form; unpremultiply calls it
         * only with alpha > 0.
         */
        private static int scaleComponent(int c, int alpha) {
                return (c&0xff)*255/alpha;
        }

        /**
         * Pixel (x+col, y+row) goes to ar[offset + row*stride + col]: row 2, col 3, stride 10,
         * offset=5 gives ar[28]. Exceptions are printed and swallowed, so ar may be left partly
         * filled.
         */
        public void getRGB(int[] ar, int offset, int stride, int x, int y, int w, int h) {
                final Bitmap.Config config = bitmap.getConfig();
                
                try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // A bitmap with no known config is first converted to ARGB_8888 by
                        // copyWithCanvas, which swaps in a new bitmap; bitmap below then refers to
                        // the copy.
                        if (config == null) {
                                copyWithCanvas();
                        }
                        final Bitmap.Config currentConfig = config !=null ? config : Bitmap.Config.ARGB_8888;
                        int bytesPerPixel = getBytesPerPixel(currentConfig);
                        // The whole bitmap is copied into one buffer and the requested rectangle
                        // is sampled from it; when bytesPerPixel is negative the size is clamped
                        // to 0 and nothing is copied.
                        int bufferLength = width * height * bytesPerPixel;
                        ByteBuffer tmpBuff=ByteBuffer.allocate(Math.max(bufferLength, 0));
                        if (bytesPerPixel > 0)
                                bitmap.copyPixelsToBuffer(tmpBuff);
                        byte[] pixelData = tmpBuff.array();
                        if (currentConfig == Bitmap.Config.ARGB_8888) {
                                for (int row = 0; row < h; row++)
                                        for (int col = 0; col < w; col++)
                                                ar[row * stride + offset + col] = Image.unpremultiply(readArgbPixel(pixelData, x + col, y + row, width));
                        } else if (currentConfig == Bitmap.Config.RGB_565) {
                                for (int row = 0; row < h; row++)
                                        for (int col = 0; col < w; col++)
                                                ar[row * stride + offset + col] = rgb565ToArgb(readRgb565Pixel(pixelData, x + col, y + row, width));
                        } else if (currentConfig == Bitmap.Config.ARGB_4444) {
                                for (int row = 0; row < h; row++)
                                        for (int col = 0; col < w; col++)
                                                ar[row * stride + offset + col] = argb4444ToArgb(readRgb565Pixel(pixelData, x + col, y + row, width));
                        } else if (currentConfig == Bitmap.Config.ALPHA_8) {
                                // ALPHA_8 stores one byte per pixel, which becomes the alpha byte
                                // with RGB left at 0.
                                for (int row = 0; row < h; row++)
                                        for (int col = 0; col < w; col++)
                                                ar[row * stride + offset + col] = (pixelData[x + col + (y + row) * width] & 0xff) << 24;
                        } else {
                        		// Configs with no byte layout here are read with getPixel. p keeps
                        		// counting across rows, so stride is reduced by w and offset grows
                        		// by that amount per row: with stride 10 and w 3, row 1 starts at
                        		// offset+7+3 = offset+10, the same as in the other branches. x is
                        		// reused as the column counter.
                        		stride -= w;
                        		int p=0;
                        		int _x1 = x+w;
                        		int _y1 = y+h;
                        		int _x = x;
                                for (int _y=y;_y<_y1;_y++, offset+=stride)
                                        for (x=_x;x<_x1; ++x)
                                        	ar[offset + p++] =bitmap.getPixel(x,_y);
                        }
                } catch (Exception e) {
                		e.printStackTrace();
                }
        }

        /**
         * Each call rebinds the canvas, which resets clip, font, color, translation and matrix.
         * Immutable images have no graphics.
         */
        public Graphics getGraphics() {
                graphics.setCanvas(canvas);
                return graphics;
        }

        /**
         * Created once per bitmap with dithering, anti-aliasing and filtering off, matching the
         * Graphics paint; drawRegion sets its alpha on each draw.
         */
        protected BitmapDrawable getDrawable() {
                if (drawable == null) {
                        drawable = new BitmapDrawable(bitmap);
                        drawable.setDither(false);
                        drawable.setAntiAlias(false);
                        drawable.setFilterBitmap(false);
                }
                return drawable;
        }

        public Bitmap getBitmap() {
                return bitmap;
        }

        public int getHeight() {
                return bitmap.getHeight();
        }

        public int getWidth() {
                return bitmap.getWidth();
        }

        /**
         * Every config except RGB_565 counts as having alpha, including ALPHA_8 and a null config.
         */
        public boolean hasAlpha() {
                return bitmap.getConfig() != Bitmap.Config.RGB_565;
        }

        public boolean isMutable() {
                return bitmap.isMutable();
        }

        @Override
        public String toString() {
                return (isMutable()? "Mutable" : "") + "Image:"+getWidth()+"x"+getHeight(); 
        }
}
