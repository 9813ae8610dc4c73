/*
 * Implements the platform-neutral part of an audio manager: play requests are recorded and carried
 * out later by processQueuedPlayRequests, which calls the abstract Impl methods a platform
 * subclass supplies. Loaded sounds sit in a Vector sorted by resource id, so lookups use binary
 * search and inserts keep that order. Music keeps one pending request (id, clamped volume, loop
 * count) in fields, while sounds are queued in pendingSounds without duplicates. After shutdown
 * both enabled flags stay false, and the setters and loadSound do nothing.
 */
package jg.platform.impl;

import java.util.Vector;

import jg.Oracle;
import jg.platform.AudioManager;

/*
 * Implements most of the {@link AudioManager} interface, except
 * platform-dependant playback parts.
 */
public abstract class AudioManagerImplAbstract implements AudioManager {
	/**
	 * Set once by shutdown and never cleared.
	 */
	protected volatile boolean shutDown;
	/**
	 * Oracle.frameTime at the last flush that had sounds queued; used to throttle flushes.
	 */
	private long lastQueueFlushTime;

	protected Media currentMusic;
	/**
	 * True while a playMusic request waits for processQueuedPlayRequests; stopMusic clears it.
	 */
	private boolean musicPending;
	protected int musicLoopCount;
	protected int musicVolume;
	protected boolean musicEnabled = true;
	protected boolean soundEnabled = true;
	protected int maxVolume = 1025; // Volume 0-100 is scaled to 0-1025.

	/**
	 * @see #playSound(int, int)
	 */
	protected Vector pendingSounds = new Vector(16);

	/**
	 * @see #loadSound(int)
	 */
	protected Vector loadedSounds = new Vector(32);

	/**
	 * @see #getLastPlayedMusicResourceId()
	 */
	protected int lastPlayedMusicId = -1;

	@Override
	public final void setMusicEnabled(boolean enabled) {
		// Any change of the flag stops music first; passing the current value does nothing.
		if (!shutDown && musicEnabled != enabled) {
			stopMusic();
			musicEnabled = enabled;
		}
	}

	@Override
	public final void setSoundEnabled(boolean enabled) {
		if (!shutDown && soundEnabled != enabled) {
			stopAllSounds();
			soundEnabled = enabled;
		}
	}

	@Override
	public void shutdown() {
		if (!shutDown) {
			shutDown = true;
			musicEnabled = soundEnabled = false;
			freeAllAudio();
		}
	}

	// ---- Stop playing, release resources
	public void freeAllAudio() {
		stopMusic();
		freeAllSounds();
	}

	public void freeAllSounds() {
		// Walks backwards because freeSound removes the entry from loadedSounds, which would shift
		// the later indices.
		for (int i = loadedSounds.size() - 1; i >= 0; --i) {
			freeSound(((Media) loadedSounds.get(i)).resourceId);
		}
	}

	public void freeSound(final int resId) {
		final Media media;

		media = findMediaUsingBinarySearch(resId);
		if (media != null) {
			stopSound(resId);
			// Playing instances are stopped and the sound is dropped from the pending queue before
			// the platform frees it.
			freeSoundImpl(media);
			loadedSounds.remove(media);
		}
	}

	@Override
	public void stopAllAudio() {
		stopMusic();
		stopAllSounds();
	}

	@Override
	public void stopMusic() {
		musicPending = false;

		// The base class never sets currentMusic; the subclass does when it starts a track, so a
		// request still waiting is dropped just by clearing musicPending.
		if (currentMusic != null) {
			stopMusicImpl(currentMusic);
			currentMusic = null;
		}
	}

	public void stopAllSounds() {
		final int size;

		size = loadedSounds.size();
		for (int i = 0; i < size; ++i) {
			stopSound(((Media) loadedSounds.get(i)).resourceId);
		}
	}

	/**
	 * @see #freeSound(int)
	 */
	public void stopSound(final int resId) {
		final Media media;

		media = findMediaUsingBinarySearch(resId);
		if (media != null) {
			pendingSounds.remove(media);
			stopSoundImpl(media);
		}
	}

	// ---- Music & Sound methods
	@Override
	public final void playMusic(final int musicResId) {
		playMusic(musicResId, 100, -1);
	}

	@Override
	public void playMusic(final int musicResId, final int volume, final int loopCount) {
		lastPlayedMusicId = musicResId;
		// Volume is clamped to 0-100, e.g. 150 becomes 100 and -5 becomes 0.
		musicVolume = Math.max(0, Math.min(volume, 100));
		musicLoopCount = loopCount;

		// With music disabled the request is still remembered as the last played music but is not
		// queued.
		if (musicEnabled) {
			musicPending = true;
		}
	}

	@Override
	public int getLastPlayedMusicResourceId() {
		return lastPlayedMusicId;
	}

	@Override
	public final void resumeLastPlayedMusic() {
		// Only endless music (loop count -1) is resumed; a finite track is not restarted.
		if (lastPlayedMusicId != -1
				&& musicLoopCount == -1) {
			playMusic(lastPlayedMusicId, musicVolume, musicLoopCount);
		}
	}

	@Override
	public void loadSound(final int resId) {
		final Media media;

		// Ids already loaded are skipped, so loadedSounds holds no duplicates.
		if (!shutDown && findMediaUsingBinarySearch(resId) == null) {
			media = loadSoundImpl(resId);
			if (media != null) {
				sortedInsert(loadedSounds, media);
			}
		}
	}

	/**
	 * @return <code>null</code> when the sound has not been loaded.
	 */
	private Media findMediaUsingBinarySearch(final int resId) {
		// Binary search over loadedSounds, which must be sorted by ascending resourceId;
		// sortedInsert keeps it that way.
		int middleResId;
		int high;
		int low;
		int middle;

		high = loadedSounds.size() - 1;
		low = 0;

		middle = 0;
		while (low <= high) {
			middle = (low + high) >> 1;
			middleResId = ((Media) loadedSounds.get(middle)).resourceId;

			if (middleResId < resId) {
				low = middle + 1;
			} else if (middleResId > resId) {
				high = middle - 1;
			} else {
				return (Media) loadedSounds.get(middle);
			}
		}

		return null;
	}

	/**
	 * Finds the insert position by binary search. Example: ids 10, 20, 30 and new id 25: middle 1
	 * (20) gives direction 5, so low and middle become 2; middle 2 (30) gives -5, so high becomes
	 * 1; the loop ends and 25 goes in at index 2. An equal id is placed after the match.
	 */
	private static void sortedInsert(final Vector vector,
			final Media element) {
		int direction;
		int low;
		int high;
		int middle;

		low = 0;
		high = vector.size() - 1;

		middle = 0;
		while (low <= high) {
			middle = (low + high) >> 1;
			direction = element.resourceId
					- ((Media) vector.get(middle)).resourceId;

			if (direction < 0) {
				high = middle - 1;
			} else if (direction > 0) {
				low = middle + 1;
				middle = low;
			} else {

				++middle;
				break;
			}
		}

		// The clamp keeps the index within 0..size; an empty vector skips the loop and inserts at
		// 0.
		vector.add(Math.max(0, Math.min(middle, vector.size())), element);
	}

	@Override
	public final void playSound(final int soundResId) {
		// Defaults are priority 1, volume 100 and a single play.
		playSound(soundResId, 1);
	}

	public final void playSound(final int soundResId, int priority) {
		playSound(soundResId, priority, 100);
	}

	@Override
	public final void playSound(final int soundResId, int priority,
			final int volume) {
		playSound(soundResId, priority, volume, 1);
	}

	public void playSound(final int soundResId, int priority, final int volume, final int loopCount) {
		final Media media;

		// With sound disabled the request is dropped silently; an unloaded id only logs to stderr.
		if (soundEnabled) {
			media = findMediaUsingBinarySearch(soundResId);
			if (media == null) {
				System.err.println("Trying to play a sound whose resource id:" + soundResId + " has not been loaded");
			} else {
				// A sound already queued is not added twice, but the later request's priority,
				// volume and loop count replace the earlier ones.
				if (pendingSounds.contains(media) == false) {
					pendingSounds.add(media);
				}

				// Media-specific values are set just prior to queuing.
				media.priority = priority;
				media.volume = Math.max(0, Math.min(volume, 100));
				media.loopCount = loopCount;
			}
		}
	}

	/**
	 * Plays the queued music and sound requests.
	 *
	 * @see #playSound(int)
	 * @see #playMusic(int)
	 */
	@Override
	public final void processQueuedPlayRequests() {
		int size;

		// Music starts before the sound throttle check, so the throttle never delays it.
		if (musicEnabled && musicPending) {
			musicPending = false;
			playMusicImpl(lastPlayedMusicId, musicVolume, musicLoopCount);
		}

		if (soundEnabled) {
			size = pendingSounds.size();

			if (size != 0) {
				if (Oracle.frameTime - lastQueueFlushTime <= 100) {
					// Flush the queue at most once per 100 ms.
					return;
				}

				// Only a flush with queued sounds moves the time, so an empty queue does not delay
				// the next one. With the last flush at 1000, frame time 1100 still skips and 1101
				// flushes.
				lastQueueFlushTime = Oracle.frameTime;
			}

			// Removing from the end keeps the indices valid; sounds are played in reverse order of
			// queuing.
			for (int i = size - 1; i >= 0; --i) {
				playSoundImpl((Media) pendingSounds.remove(i));
			}
		}
	}

	protected abstract void freeSoundImpl(Media media);

	protected abstract Media loadSoundImpl(int resId);

	/**
	 * Plays in background, either asynchronously or synchronously (== takes time to play).
	 */
	protected abstract void playMusicImpl(int musicResId, int volume, int loopCount);

	protected abstract void playSoundImpl(Media sound);

	protected abstract void stopMusicImpl(Media music);

	protected abstract void stopSoundImpl(Media sound);

	/**
	 * Holds a resource id and the settings of the latest play request, which playSound overwrites
	 * until the queue is flushed.
	 */
	public static class Media {
		public boolean ready;
		public int volume;
		public int loopCount;
		public int priority;

		public final int resourceId;

		public Media(final int resourceId) {
			this.resourceId = resourceId;
		}

		@Override
		public String toString() {
			return "Sound resourceId:" + resourceId + ", loopCount:" + loopCount
					+ ", priority:" + priority + ", volume:" + volume;
		}
	}
}
