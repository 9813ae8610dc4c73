/*
 * Static audio-session calls; both always return false, reporting failure and no other audio
 * playing.
 */
package jg.platform.iphone.audio;

public class Session {

    private Session() {
    } // instance creation disallowed

    public static boolean setAudioSession(int paramInt) {
        return false;
    }

    public static boolean isOtherAudioPlaying() {
        return false;
    }


}
