/*
 * Plays game audio on Android: sounds go through a SoundPool of four streams, music through one
 * MediaPlayer created for each track. The abstract base queues requests and calls the Impl methods
 * here; this class maps resource ids to raw resource ids, turns 0-100 volumes into ratios and
 * records when each load, unload, music start or music stop happened. Music start and stop first
 * wait until a minimum time has passed since that last event.
 */
package jg.platform.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evsazo.android.AndroidConfiguration;

public class AudioManagerAndroid extends AudioManagerImplAbstract {
	private MediaPlayer mediaPlayer;
	/**
	 * Wall-clock milliseconds of the last load, unload, music start or music stop;
	 * forceMinimumWaitSinceLastEvent measures from it.
	 */
	private long lastEventTime;
	private final Context context;

	private SoundPool soundPool;
	private AudioManager audioManager;

	public AudioManagerAndroid() {
		AndroidConfiguration.getActivity().checkSystemThread();
		
		context = AndroidConfiguration.getActivity().getBaseContext();
		// At most four streams play at once, the same count as the stream ring in MediaImpl.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void freeSoundImpl(final Media media) {
		final MediaImpl mediaImpl;

		mediaImpl = (MediaImpl) media;

		try {
			soundPool.unload(mediaImpl.soundId);
			lastEventTime = System.currentTimeMillis();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected Media loadSoundImpl(final int musicResId) {
		final MediaImpl media;

		media = new MediaImpl(musicResId);
		media.ready = false;

		try {
			// SoundPool.load works asynchronously; ready is left false and is not changed anywhere
			// in this class.
			media.soundId = soundPool.load(
					context, media.resourceRawId, media.priority);

			lastEventTime = System.currentTimeMillis();
		} catch (Throwable t) {
			t.printStackTrace();
			// Returning null makes loadSound skip the sound, so it never enters the loaded list.
			return null;
		}

		return media;
	}

	@Override
	protected void stopSoundImpl(final Media media) {
		final MediaImpl mediaImpl;

		mediaImpl = (MediaImpl) media;

		// Stops only the streams recorded by addUsedStreamId, then resets the ring so later plays
		// fill it from slot 0.
		for (int i = 0; i < mediaImpl.usedStreamCount; ++i) {
			final int streamId = mediaImpl.streamIds[i];

			soundPool.stop(streamId);
		}

		mediaImpl.nextStreamIndex = 0;
		mediaImpl.usedStreamCount = 0;
	}

	@Override
	protected void playSoundImpl(final Media soundMedia) {
		final MediaImpl media = (MediaImpl) soundMedia;
		final float volume;
		
		volume = getCalculatedVolumeRatio(media);

		// Media loop counts are total plays with -1 for endless, while SoundPool takes extra
		// repeats with -1 for endless; so 1 becomes 0 and 3 becomes 2.
		int loop = media.loopCount;
		if(loop != -1) {
			loop -= 1;
		}

		media.addUsedStreamId(soundPool.play(
				media.soundId,
				volume, volume, 1, // priority
				loop, 1.0f)); // rate
	}

	/**
	 * Below 100 the result is maxVolume scaled by the percentage, e.g. 50 gives 1025 * 50 / 100 =
	 * 512; at 100 it returns the device music stream volume, a case getCalculatedVolumeRatio does
	 * not reach.
	 */
	private int getCalculatedVolume(final MediaImpl media) {
		final int streamVolume;
		final int volume;
		
		streamVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
		if (media.volume != 100) {
			volume = (maxVolume * media.volume) / 100;
		} else {
			volume = streamVolume;
		}
		
		return volume;
	}

	/**
	 * Scales getCalculatedVolume onto the 0.0-1.0 range that SoundPool and MediaPlayer take. Their
	 * volumes are relative to the stream volume already, so 100 plays at 1.0.
	 */
	private float getCalculatedVolumeRatio(final MediaImpl media) {
		return media.volume != 100 ? (float) getCalculatedVolume(media) / maxVolume : 1.0f;
	}

	@Override
	protected void stopMusicImpl(final Media music) {
		// Waits until at least 300 ms have passed since the last pool or player event before
		// releasing the player.
		forceMinimumWaitSinceLastEvent(300);

		try {
			mediaPlayer.release();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		mediaPlayer = null;
		lastEventTime = System.currentTimeMillis();
	}

	@Override
	protected void playMusicImpl(int musicResId, int volume, int loopCount) {
		// Releases any earlier track first; currentMusic is then set so a later stopMusic in the
		// base class reaches stopMusicImpl for this track.
		stopMusic();

		MediaImpl mediaImpl = new MediaImpl(musicResId);
		currentMusic = mediaImpl;
		currentMusic.volume = volume;
		currentMusic.loopCount = loopCount;

		try {
			// Waits 500 ms after the previous event, such as the release just done by stopMusic,
			// before creating the new player.
			forceMinimumWaitSinceLastEvent(500);

			mediaPlayer = MediaPlayer.create(
					context, mediaImpl.resourceRawId);

			float volumeValue = getCalculatedVolumeRatio(mediaImpl);

			// Only -1 loops endlessly; any other loop count plays the track once.
			mediaPlayer.setLooping(currentMusic.loopCount == -1);
			mediaPlayer.setVolume(volumeValue, volumeValue);
			mediaPlayer.start();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// The time is recorded even when creating or starting the player failed.
		lastEventTime = System.currentTimeMillis();
	}

	@Override
	public void shutdown() {
		super.shutdown();

		if (soundPool != null) {
			try {
				soundPool.release();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			soundPool = null;
		}

		audioManager = null;
	}

	/**
	 * Polls every 100 ms, so the real wait can run up to about 100 ms past the target; an
	 * interrupt is swallowed and the loop keeps waiting.
	 */
	private void forceMinimumWaitSinceLastEvent(final int minimumWait) {
		final long waitUntil;

		waitUntil = lastEventTime + minimumWait;

		while (System.currentTimeMillis() < waitUntil) {
			try {
				Thread.yield();

				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Adds the SoundPool id and a ring of up to four stream ids returned by play, so stopSoundImpl
	 * can stop every instance still recorded.
	 */
	public static class MediaImpl extends Media {
		/**
		 * Sound id returned by the sound pool.
		 */
		int soundId;
		int usedStreamCount;
		int nextStreamIndex;
		final int resourceRawId;
		final int[] streamIds;

		MediaImpl(final int resourceId) {
			super(resourceId);

			resourceRawId = getAndroidResRawId(resourceId);
			streamIds = new int[4];
		}

		/**
		 * Maps a resource id to the Android raw resource id.
		 */
		private int getAndroidResRawId(final int resourceId) {
			// 2130968576 is the base id of the raw resources.
			return (resourceId & 0x03ff) + 1 + 2130968576;
		}

		/**
		 * Example with four slots: after ids a, b, c, d, e the array holds e, b, c, d,
		 * usedStreamCount stays 4 and nextStreamIndex is 1.
		 */
		void addUsedStreamId(final int streamId) {
			// Currently we can have up-to N simultaneously playing sounds.
			// When this is exceeded we will start overwriting previously used
			// sounds.
			if (usedStreamCount < streamIds.length) {
				++usedStreamCount;
			}

			streamIds[nextStreamIndex] = streamId;

			// Update for next streamId index.
			++nextStreamIndex;
			if (nextStreamIndex == streamIds.length) {
				nextStreamIndex = 0;
			}
		}
	}
}
