/*
 * Maps numeric face, style and size codes onto an Android Paint and reports text metrics from it,
 * handing out one shared instance per code combination. getFont and getDefault look up a static
 * cache keyed by OR-ing the three codes, and they only build a Font on a miss. The constructor
 * sets typeface, then style, then text size on the paint, in that order. The measurement methods
 * query the paint and refill one reused metrics object on each call, while toString builds a
 * getFont-style description once and keeps it.
 */
package javax.microedition.lcdui;

import com.evsazo.android.AndroidConfiguration;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import jg.util.IntHashtable;

public final class Font
{

    /**
     * Shared by every caller of getFont and getDefault, and only ever added to, so each distinct
     * key keeps its Font for the life of the class.
     */
    private static IntHashtable cache = new IntHashtable(5);

    private String cachedName;

    private Paint paint = new Paint();

    private int face;

    private int style;

    private int size;

    private Paint.FontMetricsInt metrics;

    private Rect bounds;

    private char[] charBuffer;

    private Font(int face, int style, int size)
    {
        super();
        // Face must be applied before style, because applyStyle derives its typeface from whatever
        // the paint currently holds; an unknown face throws here, so nothing is cached for it.
        applyFace(face);
        applyStyle(style);
        setSize(size);
        this.face = face;
        this.style = style;
        this.size = size;
        metrics = new Paint.FontMetricsInt();
        bounds = new Rect();
        charBuffer = new char[ 1 ];
        AndroidConfiguration.addDebugReference(this);
        return;
    }

    private void applyFace(int face)
    {

        // Face 0 maps to serif, 64 to sans serif and 32 to monospace, and any other value is
        // rejected.
        switch (face)
        {

            case 0:

                paint.setTypeface(Typeface.SERIF);
                break;

            case 64:

                paint.setTypeface(Typeface.SANS_SERIF);
                break;

            case 32:

                paint.setTypeface(Typeface.MONOSPACE);
                break;

            default:
                throw new IllegalArgumentException("Font face is not a known type");

        }
        return;
    }

    private void applyStyle(int targetStyle)
    {

        // Style bits are 1 bold, 2 italic and 4 underline. Style 4 alone only turns on underlining
        // and keeps the face's typeface, while style 3 picks bold italic.
        if (targetStyle == 0)
        {
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

        }
        else
        {

            if ((targetStyle & 4) == 4)
            {
                paint.setUnderlineText(true);

            }
            boolean bold = (targetStyle & 1) == 1;
            boolean italic = (targetStyle & 2) == 2;

            if (bold && italic)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));

            }
            else if (bold)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));

            }
            else if (italic)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));

            }

        }
        return;
    }

    private String styleName(int style)
    {
        String name;

        // Only the single-bit values 1, 2 and 4 get their own names; any other value, combinations
        // such as 3 included, prints as STYLE_PLAIN.
        switch (style)
        {

            case 1:

                name = "STYLE_BOLD";
                break;

            case 2:

                name = "STYLE_ITALIC";
                break;

            case 4:

                name = "STYLE_UNDERLINED";
                break;

            default:

                name = "STYLE_PLAIN";
                break;

        }
        return name;
    }

    private String sizeName(int size)
    {
        String name;

        switch (size)
        {

            case 0:

                name = "SIZE_MEDIUM";
                break;

            case 16:

                name = "SIZE_LARGE";
                break;

            default:

                name = "SIZE_SMALL";
                break;

        }
        return name;
    }

    private String faceName(int face)
    {
        String name;

        switch (face)
        {

            case 32:

                name = "FACE_MONOSPACE";
                break;

            case 64:

                name = "FACE_PROPORTIONAL";
                break;

            default:

                name = "FACE_SYSTEM";
                break;

        }
        return name;
    }

    public static Font getDefault()
    {
        Font font = (Font) cache.get(0);

        if (font == null)
        {
            font = new Font(0, 0, 0);
            cache.put(0, font);

        }
        return font;
    }

    public static Font getFont(int face, int style, int size)
    {
        // Example: getFont(64, 1, 16) uses key 64|1|16 = 81, and getDefault's key 0 is the same
        // entry that getFont(0, 0, 0) would use.
        int key = face | style | size;
        Font font = (Font) cache.get(key);

        if (font == null)
        {
            font = new Font(face, style, size);
            cache.put(key, font);

        }
        return font;
    }

    private void setSize(int inSize)
    {

        // Size codes 8, 0 and 16 become text sizes 12, 16 and 22; any other code leaves the
        // paint's default text size.
        if (inSize == 8)
        {
            paint.setTextSize(12);

        }
        else if (inSize == 0)
        {
            paint.setTextSize(16);

        }
        else if (inSize == 16)
        {
            paint.setTextSize(22);

        }
        return;
    }

    /**
     * Returns the advance width, which includes spaces and the side bearings of glyphs.
     */
    public int charsWidth(char[] characters, int offset, int length)
    {
        // Rounded up, so a fractional advance such as 40.2 reports 41 and the result is never
        // below the measured width.
        return (int) Math.ceil(paint.measureText(characters, offset, length));
    }

    public int getBaselinePosition()
    {
        paint.getFontMetricsInt(metrics);
        // Android reports ascent as a negative offset above the baseline, so negating it gives the
        // baseline's distance from the top of the line.
        return -metrics.ascent;
    }

    @Override
    public boolean equals(Object object)
    {
        // Equal only when the face, style and size codes all match, which agrees with hashCode,
        // built from the same three fields.
        return object == null || !(object instanceof Font)
                ? false
                : ((Font) object).face != face
                        ? false
                        : ((Font) object).style != style ? false : ((Font) object).size == size;
    }

    public int getHeight()
    {
        paint.getFontMetricsInt(metrics);
        // With, for example, ascent -15, descent 4 and leading 0, the height is 4 + 15 + 0 = 19.
        return metrics.descent - metrics.ascent + metrics.leading;
    }

    protected Paint getPaint()
    {
        return paint;
    }

    @Override
    public int hashCode()
    {
        return face | style | size;
    }

    @Override
    public String toString()
    {

        // Built on the first call and reused, which works because face, style and size are set
        // only in the constructor.
        if (cachedName == null)
        {
            StringBuilder builder = new StringBuilder();
            builder
                    .append("Font.getFont(")
                    .append("Font.")
                    .append(faceName(face))
                    .append(", Font.")
                    .append(styleName(style))
                    .append(", Font.")
                    .append(sizeName(size))
                    .append(")");
            cachedName = builder.toString();

        }
        return cachedName;
    }
}
