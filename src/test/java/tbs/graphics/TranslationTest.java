/*
 * Checks that Translation reads a u16 count followed by length-prefixed UTF-8 strings, including
 * the empty string, non-ASCII text and data cut off partway.
 */
package tbs.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class TranslationTest
{
    private static byte[] texts(String... strings) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeChar(strings.length);
        for (String s : strings)
        {
            // The prefix counts bytes, not chars: "Città di Dite €" is 15 chars but 18 bytes,
            // since à takes 2 bytes and € takes 3.
            byte[] utf = s.getBytes("UTF-8");
            out.writeShort(utf.length);
            out.write(utf);
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsAsciiAndUnicodeTexts() throws IOException
    {
        Translation t = new Translation(texts("NEW GAME", "", "Città di Dite €"));
        assertEquals("NEW GAME", t.get(0));
        assertEquals("", t.get(1));
        assertEquals("Città di Dite €", t.get(2));
    }

    @Test
    public void truncatedDataKeepsTheEntriesBeforeTheCut() throws IOException
    {
        byte[] full = texts("LIMBO", "GLUTTONY");
        // The full data is 2 + 7 + 10 = 19 bytes; cutting it to 16 leaves only 5 of GLUTTONY's 8
        // bytes, so only entry 0 survives.
        byte[] cut = java.util.Arrays.copyOf(full, full.length - 3);
        Translation t = new Translation(cut);
        assertEquals("LIMBO", t.get(0));
        assertNull(t.get(1));
    }
}
