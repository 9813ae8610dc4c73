/*
 * Translates an Android key code into a game key code through two fixed tables, using the Alt
 * table when the event reports Alt held. Codes with no entry give 0, so with Alt held, codes
 * mapped only in the normal table, such as 19 to 25, give 0.
 */
package unnamed;

import android.view.KeyEvent;

public class KeyMapper {
    /**
     * Both tables hold 85 entries, so only key codes 0 to 84 can be looked up.
     */
    public static final int[] keyCodesNormal = new int[85];
    
    public static final int[] keyCodesAlt = new int[85];
    
    // Android key codes to game key codes; the alt table holds the symbols typed with Alt held
    static {
        keyCodesNormal[7] = 48;
        keyCodesNormal[8] = 49;
        keyCodesNormal[9] = 50;
        keyCodesNormal[10] = 51;
        keyCodesNormal[11] = 52;
        keyCodesNormal[12] = 53;
        keyCodesNormal[13] = 54;
        keyCodesNormal[14] = 55;
        keyCodesNormal[15] = 56;
        keyCodesNormal[16] = 57;
        keyCodesNormal[18] = 35;
        keyCodesNormal[17] = 42;
        keyCodesNormal[20] = -2;
        keyCodesNormal[19] = -1;
        keyCodesNormal[21] = -3;
        keyCodesNormal[22] = -4;
        keyCodesNormal[23] = -5;
        // This range is mapped by adding 68: code 29 becomes 97 and code 54 becomes 122.
        for (int i = 29; i <= 54; i++) {
            keyCodesNormal[i] = i + 68;
        }
        keyCodesNormal[4] = -9;
        keyCodesNormal[82] = -8;
        keyCodesNormal[5] = -10;
        keyCodesNormal[6] = -11;
        keyCodesNormal[66] = 10;
        keyCodesNormal[56] = 46;
        keyCodesNormal[55] = 44;
        keyCodesNormal[77] = 64;
        keyCodesNormal[67] = 8;
        keyCodesNormal[62] = 32;
        keyCodesNormal[24] = -36;
        keyCodesNormal[25] = -37;
        keyCodesAlt[7] = 41;
        keyCodesAlt[8] = 33;
        keyCodesAlt[9] = 64;
        keyCodesAlt[10] = 35;
        keyCodesAlt[11] = 36;
        keyCodesAlt[12] = 37;
        keyCodesAlt[13] = 94;
        keyCodesAlt[14] = 38;
        keyCodesAlt[15] = 42;
        keyCodesAlt[16] = 40;
        // Entries set to 0 here match the default, so with Alt these codes give 0, as unmapped
        // codes do.
        keyCodesAlt[29] = 0;
        keyCodesAlt[30] = 93;
        keyCodesAlt[31] = 0;
        keyCodesAlt[32] = 92;
        keyCodesAlt[33] = 95;
        keyCodesAlt[34] = 123;
        keyCodesAlt[35] = 125;
        keyCodesAlt[36] = 58;
        keyCodesAlt[37] = 45;
        keyCodesAlt[38] = 59;
        keyCodesAlt[39] = 34;
        keyCodesAlt[40] = 39;
        keyCodesAlt[41] = 62;
        keyCodesAlt[42] = 60;
        keyCodesAlt[43] = 43;
        keyCodesAlt[44] = 61;
        keyCodesAlt[45] = 9;
        keyCodesAlt[46] = 0;
        keyCodesAlt[47] = 124;
        keyCodesAlt[48] = 0;
        keyCodesAlt[49] = 0;
        keyCodesAlt[50] = 91;
        keyCodesAlt[51] = 96;
        keyCodesAlt[52] = 0;
        keyCodesAlt[53] = 0;
        keyCodesAlt[54] = 0;
        keyCodesAlt[56] = 47;
        keyCodesAlt[55] = 63;
        keyCodesAlt[77] = 126;
    }
    
    /**
     * keyCode indexes the tables directly, so a value below 0 or above 84 throws
     * ArrayIndexOutOfBoundsException. Unmapped codes come back as 0, and callers get no separate
     * not-found signal.
     */
    public static int mapKey(int keyCode, KeyEvent event) {
        return event.isAltPressed() ? KeyMapper.keyCodesAlt[keyCode] : KeyMapper.keyCodesNormal[keyCode];
    }
}
