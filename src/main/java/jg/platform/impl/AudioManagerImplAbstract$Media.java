package jg.platform.impl;

/**
 * volume (0-100), priority and loopCount are overwritten by every playSound or playMusic request
 * for this entry.
 */
public class AudioManagerImplAbstract$Media {
	public boolean ready;
	public int volume;
	public int loopCount;
	public int priority;

	public final int resourceId;

	public AudioManagerImplAbstract$Media(final int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "Sound resourceId:" + resourceId + ", loopCount:" + loopCount
				+ ", priority:" + priority + ", volume:" + volume;
	}
}
