/*
 * Turns a string into paged markup: the text is split into pages that fit the configured width and
 * height, and each page becomes a one-cell table set apart by page-break tags. appendText drives
 * the layout through computeLineBreaks and hands each page's slice to appendCell. appendCell wraps
 * that slice in optional font and typematic tags, ends every page but the last with an ellipsis,
 * and adds a trigger.
 */
package unnamed;

class PagedText extends HtmlLayout
{

    public int height;

    public Font[] fonts;

    public int typematic;

    public int width;

    public int fontIndex = -1;

    PagedText(GameCanvas ctx)
    {
        super(ctx);
        return;
    }

    private void appendCell(StringBuffer sb, int fontIndex, int typematic, char[] text, int start, int end, boolean last)
    {
        sb
                .append("")
                .append("<td>");

        if (fontIndex >= 0)
        {
            sb.append("<font id=\"");
            GameCanvas.appendInt(sb, fontIndex);
            sb.append("\">");

        }

        if (typematic > 0)
        {
            sb.append("<typematic millis=\"");
            GameCanvas.appendInt(sb, typematic);
            sb.append("\">");

        }
        int len = end - start;

        if (len > 0)
        {
            sb.append(text, start, len);
            int trailing = 0;

            // Trailing spaces of the page text are stripped; the loop stops at the first
            // non-space, which at worst is the '>' of the preceding tag.
            while (sb.charAt(sb.length() - 1 - trailing) == ' ')
            {
                trailing++;

            }

            if (trailing > 0)
            {
                sb.setLength(sb.length() - trailing);

            }

        }

        if (!last)
        {
            sb.append("...");

        }
        // Every cell ends with trigger id 0, placed after any ellipsis, and the optional tags then
        // close in the reverse order of opening.
        sb.append("<trigger id=\"");

        GameCanvas.appendInt(sb, 0);
        sb.append("\"/>");

        if (typematic > 0)
        {
            sb.append("</typematic>");

        }

        if (fontIndex >= 0)
        {
            sb.append("</font>");

        }
        sb.append("</td>");
        sb.append("");
        return;
    }

    public StringBuffer appendText(StringBuffer sb, String text, int number)
    {

        // Empty text adds nothing, not even a page break.
        if (text.length() == 0)
        {
            return sb;

        }
        char[] raw = text.toCharArray();
        int limit = width;
        int cap = height;
        // When a font is set, the width of "..." is reserved so the ellipsis appended to non-final
        // pages still fits.
        int effective_limit = fontIndex >= 0 ? limit - fonts[ fontIndex ].getStringWidth("...") : limit;
        short[] breaks = computeLineBreaks(text, effective_limit, cap, fonts, fontIndex, null);

        // A positive number means content already precedes this text, so a page break separates
        // the two.
        if (number > 0)
        {
            sb.append("<pagebr/>");

        }
        // Breaks hold a pair per page, a start offset then a font index; for example {0, 2, 40, 2}
        // gives two pages, covering 0..40 and 40..end, both with font 2.
        int pages = breaks.length >> 1;
        short initial = breaks[ 0 ];

        if (fontIndex >= 0)
        {
            sb.append("<font id=\"");
            GameCanvas.appendInt(sb, fontIndex);
            sb.append("\">");

        }
        int last = initial;

        for (int i = 0; i < pages; i++)
        {
            int end;

            if (i < pages - 1)
            {
                // i + 1 << 1 parses as (i + 1) << 1, which is the next page's start offset.
                end = breaks[ i + 1 << 1 ];

            }
            else
            {
                end = text.length();

            }
            int font = breaks[ (i << 1) + 1 ];

            if (i > 0)
            {
                sb.append("<pagebr/>");

            }
            sb.append("<table>");
            sb.append("").append("<tr>").append("");
            appendCell(sb, font, this.typematic, raw, last, end, i + 1 >= pages);
            sb.append("").append("</tr>").append("");
            sb.append("</table>");
            last = end;

        }

        if (fontIndex >= 0)
        {
            sb.append("</font>");

        }
        return sb;
    }

}
