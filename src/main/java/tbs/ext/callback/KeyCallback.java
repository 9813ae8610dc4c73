/*
 * Empty key press and release hooks that receive raw key codes.
 */
package tbs.ext.callback;

public class KeyCallback {

public void keyPressed(int keyCode) {
}

public void keyReleased(int keyCode) {
}
}
