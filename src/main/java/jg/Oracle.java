package jg;

import jg.io.DataPersistenceIOImpl;
import jg.platform.AudioManager;
import jg.platform.DataPersistence;
import jg.platform.PlatformFacade;
import jg.platform.impl.AudioManagerAndroid;
import jg.platform.impl.DataPersistenceAndroid;
import jg.platform.impl.PlatformFacadeAndroid;

/**
 * Static locator of the engine's services: the canvas, the platform facade, data persistence and
 * audio. The platform parts are created on first use; set* puts others in their place.
 */
public final class Oracle {

    /** Time of the current frame (System.currentTimeMillis), set by the main loop each tick. */
    public static long frameTime;

    private static PlatformFacade platformFacade;
    private static DataPersistence dataPersistence;
    private static AudioManager audioManager;

    private Oracle() {
    }

    public static JgCanvas getCanvas() {
        return JgCanvas.instance;
    }

    public static PlatformFacade getPlatformFacade() {
        if (platformFacade == null) {
            platformFacade = new PlatformFacadeAndroid();
        }
        return platformFacade;
    }

    public static void setPlatformFacade(PlatformFacade facade) {
        platformFacade = facade;
    }

    public static DataPersistence getDataPersistence() {
        if (dataPersistence == null) {
            dataPersistence = new DataPersistenceAndroid();
            dataPersistence.setIO(new DataPersistenceIOImpl(dataPersistence));
        }
        return dataPersistence;
    }

    public static void setDataPersistence(DataPersistence persistence) {
        dataPersistence = persistence;
    }

    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManagerAndroid();
        }
        return audioManager;
    }

    public static String getUniqueId() {
        return getPlatformFacade().getUniqueId();
    }

    /**
     * The key of the crash report form. The code holds none, so nothing is sent unless the system
     * property jg.googleErrorReportFormId gives one (GoogleForm.getFormUrl names the address).
     */
    public static String getGoogleErrorReportFormId() {
        return System.getProperty("jg.googleErrorReportFormId");
    }
}
