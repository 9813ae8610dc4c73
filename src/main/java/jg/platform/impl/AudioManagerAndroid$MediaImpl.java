package jg.platform.impl;

/**
 * Adds the SoundPool sound id, the raw resource id and a ring of the last 4 stream ids.
 */
public class AudioManagerAndroid$MediaImpl extends AudioManagerImplAbstract.Media {
	/**
	 * Sound id returned by the sound pool.
	 */
	int soundId;
	/**
	 * Never exceeds streamIds.length; nextStreamIndex is the slot written next.
	 */
	int usedStreamCount;
	int nextStreamIndex;
	final int resourceRawId;
	final int[] streamIds;

	AudioManagerAndroid$MediaImpl(final int resourceId) {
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
	 * A ring buffer where a fifth id replaces the oldest. For example, after ids a-e the array
	 * holds e,b,c,d and the next write goes to index 1.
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
