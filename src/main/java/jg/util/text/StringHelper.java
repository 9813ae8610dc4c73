/*
 * Static string utilities for String and StringBuffer: substring search and replacement in a
 * buffer, case-insensitive comparison, splitting on a literal separator, and writing decimal ints
 * into a buffer at any position. replaceAll builds on the buffer version of indexOf. split sizes
 * its result array with countOffsets, so both must count matches in the same non-overlapping way.
 */
package jg.util.text;

/**
 * Helper class providing useful methods for strings.
 */
public class StringHelper {
    private StringHelper() {
    }

    // Replaces every occurrence of 'from' in the buffer with 'to'.
    public static void replaceAll(StringBuffer buffer, String from, String to) {
        int fromLen = from.length();
        // With an empty 'from' the buffer is left unchanged.
        if (fromLen != 0) {
            int length = to.length();
            int index = indexOf(buffer, from, 0);
            while (index != -1) {
                buffer.delete(index, index + fromLen);
                buffer.insert(index, to);
                // Searching resumes after the inserted text, so a 'to' that contains 'from' is not
                // replaced again; e.g. replacing "a" with "aa" in "a" gives "aa".
                index = indexOf(buffer, from, index + length);
            }
        }
    }

    public static String replaceAll(String source, String from, String to) {
        StringBuffer sb = new StringBuffer(source);
        replaceAll(sb, from, to);
        return sb.toString();
    }

    public static int indexOf(StringBuffer aCharacterBuffer, String aCharacterSequence, int fromIndex) {
        int limit = aCharacterBuffer.length();
        int targetCount = aCharacterSequence.length();

        // As with String.indexOf, an empty target matches at fromIndex clamped to the range 0 to
        // length, and any other target misses when the search starts past the end.
        if (fromIndex >= limit) {
            if (targetCount == 0)
                return limit;
            return -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (targetCount == 0) {
            return fromIndex;
        }

        char firstChar = aCharacterSequence.charAt(0);
        while (true) {
            // Look for first character.
            while (fromIndex <= limit - targetCount && aCharacterBuffer.charAt(fromIndex) != firstChar) {
                fromIndex++;
            }
            // A plain scan; e.g. target "abd" in "abcabd" fails at 0 on 'c', then matches at 3.
            if (fromIndex <= limit - targetCount) {
                // Found first character, now look at the rest of target.
                int i = fromIndex + 1;
                int end = fromIndex + targetCount;
                for (int j = 1; i < end && aCharacterBuffer.charAt(i) == aCharacterSequence.charAt(j); i++, j++) {
                }
                if (i == end) {
                    return fromIndex;
                }
                fromIndex++;
                // Look for str's first char again.
                continue;
            }
            return -1;
        }
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == b)
            return true;
        if (b == null || b.length() != a.length())
            return false;
        else
            return compareIgnoreCase(a, b) == 0;
    }

    public static int compareIgnoreCase(String a, String b) {
        int aLength = a.length();
        int bLength = b.length();
        int idx = 0;
        int cmp = 0;
        for (int min = Math.min(aLength, bLength); idx < min; ++idx) {
            char charA = a.charAt(idx);
            char charB = b.charAt(idx);
            // Characters are folded only when they differ; e.g. "Abc" against "abd" folds 'A' to
            // match 'a', then returns 'c' - 'd' = -1.
            if (charA != charB) {
                // ASCII upper case letters are lowered directly, other non-ASCII characters via Character.
                if (charA >= 'A' && charA <= 'Z') {
                    charA += ('a' - 'A');
                } else if (charA > 127) {
                    charA = Character.toLowerCase(charA);
                }
                if (charB >= 'A' && charB <= 'Z') {
                    charB += ('a' - 'A');
                } else if (charB > 127) {
                    charB = Character.toLowerCase(charB);
                }
                if (charA != charB) {
                    cmp = charA - charB;
                    break;
                }
            }
        }
        if (cmp == 0) {
            // When one string is a prefix of the other, ignoring case, the shorter one sorts
            // first.
            return aLength - bLength;
        }
        return cmp;
    }

    /**
     * Return the index within this string of the last occurrence of the specified character, searching backward starting at the specified index.
     */
    public static int lastIndexOf(String parent, char character, int lowerLimit, int upperLimit) {
        // Both limits are inclusive; the scan runs from upperLimit down to lowerLimit.
        int idx = upperLimit;
        while (idx >= lowerLimit) {
            if (parent.charAt(idx) == character) {
                return idx;
            }
            idx--;
        }
        return -1;
    }

    public static String[] split(String superstring, String separator) {
        String[] splitStrings = new String[countOffsets(superstring, separator)];

        int start = 0;
        int i = 0;

        if (separator.length() > 0) {
            int separatorLength = separator.length();
            int index;
            // Pieces between adjacent separators and after a trailing separator are kept as empty
            // strings; e.g. "a,,b," split on "," gives "a", "", "b", "". An empty separator
            // returns the whole string as the only element.
            while ((index = superstring.indexOf(separator, start)) >= 0) {
                splitStrings[i] = superstring.substring(start, index);
                i++;
                start = index + separatorLength;
            }
        }

        splitStrings[i] = superstring.substring(start, superstring.length());
        return splitStrings;
    }

    public static int countOffsets(String superstring, String separator) {
        int count = 1;
        if (separator.length() > 0) {
            int index;
            int separatorLength = separator.length();
            // Starting at -separatorLength makes the first search begin at 0, and each later
            // search starts after the previous match, so matches never overlap and the count is
            // the number of separators plus one.
            for (index = -separatorLength; (index = superstring.indexOf(separator, index + separatorLength)) >= 0; count++) ;
        }
        return count;
    }

    public static void appendInt(StringBuffer buffer, int value) {
        appendInt(buffer, value, 0);
    }

    public static void appendInt(StringBuffer buffer, int value, int minDigits) {
        appendInt(buffer, value, minDigits, buffer.length());
    }

    /**
     * Digits are inserted at offset rather than appended, each new digit in front of the previous
     * one, so the number can be placed inside existing text. A minus sign goes in first, and
     * offset moves past it so the digits follow it.
     */
    public static void appendInt(StringBuffer buffer, int value, int minDigits, int offset) {
        if (value < 0) {
            value = -value;
            buffer.insert(offset, '-');
            offset++;
        }

        if (value >= 0 && value < 0x10000) {
            for (; ; ) {
                // Divides by ten without a division instruction.
                int quotient = (0xCCCD * value) >>> 19;
                buffer.insert(offset, (char) (value - ((quotient << 3) + (quotient << 1)) + '0'));
                minDigits--;
                if (quotient == 0) {
                    break;
                }
                value = quotient;
            }
            // Zero padding goes in front of the digits; e.g. 42 with minDigits 4 becomes "0042".
            while (minDigits > 0) {
                minDigits--;
                buffer.insert(offset, '0');
            }
        } else {
            // Larger values use the standard conversion; reading the bits unsigned covers the most
            // negative int, which stays negative after negation.
            String digits = Long.toString(value & 0xFFFFFFFFL);
            buffer.insert(offset, digits);
            for (int i = digits.length(); i < minDigits; i++) {
                buffer.insert(offset, '0');
            }
        }
    }
}
