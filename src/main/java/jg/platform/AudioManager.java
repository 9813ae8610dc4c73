package jg.platform;

public interface AudioManager {
	void setMusicEnabled(boolean enabled);

	void setSoundEnabled(boolean enabled);

	/**
	 * Clean up and release all resources used by the manager.
	 */
	void shutdown();

	void stopAllAudio();

	void playMusic(int musicResId);

	/**
	 * Volume is clamped to 0-100, and a loopCount of -1 loops forever.
	 */
	void playMusic(int musicResId, int volume, int loopCount);

	/**
	 * @return -1 when no music has been played, otherwise a valid resource id.
	 */
	int getLastPlayedMusicResourceId();

	void loadSound(int resId);

	void playSound(int resId);

	void playSound(int resId, int priority, int volume);

	/**
	 * Starts the music and sounds requested since the previous call.
	 */
	void processQueuedPlayRequests();

	void stopMusic();

	/**
	 * Resumes music.
	 * Should be used when music has been earlier played with
	 * {@link #playMusic(int, int, int)}.
	 */
	void resumeLastPlayedMusic();
}
