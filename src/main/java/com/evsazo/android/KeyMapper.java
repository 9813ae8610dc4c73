/*
 * Converts Android key codes into the integer codes the canvas receives. Digits and symbols become
 * their character codes, letters become lower-case a to z, the d-pad becomes 1 to 5, and menu,
 * back, delete and enter become small control codes. When Alt is held, the key's Unicode character
 * is used instead of the table. Any key without a mapping yields 0.
 */
package com.evsazo.android;

import android.view.KeyEvent;

public class KeyMapper {

    /**
     * Indexed by Android key code; entries that are not set stay 0.
     */
    public static final int[] keyCodeMap = new int[85];

    public static int mapKey(int keyEventKeyCode, KeyEvent event) {
        int mappedKeyCode = 0;
        // Key codes of 84 or higher always give 0, whether or not Alt is held.
        if (keyEventKeyCode < 84) {
            if (event.isAltPressed()) {
                int unicode = event.getUnicodeChar(event.getMetaState());
                // A negative result from getUnicodeChar leaves the code at 0.
                if (unicode >= 0) {
                    mappedKeyCode = unicode;
                }
            } else {
                mappedKeyCode = keyCodeMap[keyEventKeyCode];
            }
        }
        return mappedKeyCode;
    }

    static {
        keyCodeMap[KeyEvent.KEYCODE_0] = 48; // '0'
        keyCodeMap[KeyEvent.KEYCODE_1] = 49; // '1'
        keyCodeMap[KeyEvent.KEYCODE_2] = 50; // '2'
        keyCodeMap[KeyEvent.KEYCODE_3] = 51; // '3'
        keyCodeMap[KeyEvent.KEYCODE_4] = 52; // '4'
        keyCodeMap[KeyEvent.KEYCODE_5] = 53; // '5'
        keyCodeMap[KeyEvent.KEYCODE_6] = 54; // '6'
        keyCodeMap[KeyEvent.KEYCODE_7] = 55; // '7'
        keyCodeMap[KeyEvent.KEYCODE_8] = 56; // '8'
        keyCodeMap[KeyEvent.KEYCODE_9] = 57; // '9'
        keyCodeMap[KeyEvent.KEYCODE_POUND] = 35; // '#'
        keyCodeMap[KeyEvent.KEYCODE_STAR] = 42; // '*'
        keyCodeMap[KeyEvent.KEYCODE_DPAD_UP] = 1;
        keyCodeMap[KeyEvent.KEYCODE_DPAD_DOWN] = 4;
        keyCodeMap[KeyEvent.KEYCODE_DPAD_LEFT] = 2;
        keyCodeMap[KeyEvent.KEYCODE_DPAD_RIGHT] = 3;
        keyCodeMap[KeyEvent.KEYCODE_DPAD_CENTER] = 5;
        // letters map to lower case 'a'..'z'
        for (int i = KeyEvent.KEYCODE_A; i <= KeyEvent.KEYCODE_Z; i++) {
            // For example, KEYCODE_A maps to 97 ('a'), and KEYCODE_C, two codes later, maps to 99
            // ('c').
            keyCodeMap[i] = i - KeyEvent.KEYCODE_A + 97;
        }
        keyCodeMap[KeyEvent.KEYCODE_MENU] = 7;
        // Back and delete both send 8, so the canvas cannot tell them apart.
        keyCodeMap[KeyEvent.KEYCODE_BACK] = 8;
        keyCodeMap[KeyEvent.KEYCODE_DEL] = 8;
        keyCodeMap[KeyEvent.KEYCODE_ENTER] = 10;
        keyCodeMap[KeyEvent.KEYCODE_PERIOD] = 46; // '.'
        keyCodeMap[KeyEvent.KEYCODE_COMMA] = 44; // ','
        keyCodeMap[KeyEvent.KEYCODE_AT] = 64; // '@'
        keyCodeMap[KeyEvent.KEYCODE_SPACE] = 32; // ' '
        // Call, end-call and both volume keys are set to 0 explicitly, so they reach the canvas as
        // code 0.
        keyCodeMap[KeyEvent.KEYCODE_CALL] = 0;
        keyCodeMap[KeyEvent.KEYCODE_ENDCALL] = 0;
        keyCodeMap[KeyEvent.KEYCODE_VOLUME_UP] = 0;
        keyCodeMap[KeyEvent.KEYCODE_VOLUME_DOWN] = 0;
    }
}
