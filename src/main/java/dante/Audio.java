package dante;

import jg.Oracle;
import jg.platform.AudioManager;

public class Audio
{
	/**
	 * loadSoundPermanently takes a position in this array, not a sound id; the valid range is 0
	 * to soundCount - 1.
	 */
	private static final int[] soundIds = { 1027, 1028, 1031, 1032, 1033, 1036, 1038, 1039, 1040, 1041, 1042, 1043, 1044, 1051, 1052 };
	public static final int soundCount = soundIds.length;
	/**
	 * The music of each circle, in circle order.
	 */
	public static int[] circleMusicIds = {1029, 1030, 1035, 1034, 1037 };
	
	/**
	 * The one audio manager of the program; Stage.getAudioManager gives the same one.
	 */
	public static AudioManager get()
	{
		return Oracle.getAudioManager();
	}	
	
	/**
	 * Loops until stopped.
	 */
	public static void playMusic(int track)
	{
		get().playMusic(track, 100, -1);
	}
	
	public static void playMusicOnce(int track)
	{
		get().playMusic(track, 100, 1);
	}
	
	public static void playFX(int track)
	{
		get().playSound(track);
	}
	
	public static void loadSoundPermanently(int index)
	{
		get().loadSound(soundIds[index]);
	}	
	
	public static void resumeLastPlayedMusic()
	{
		get().resumeLastPlayedMusic();
	}		
	
	public static void stopMusic()
	{
		get().stopMusic();
	}

	public static void stopAll() 
	{
		get().stopAllAudio();		
	}		
	
	/**
	 * Android keeps its loaded media across a change of the settings, so there is nothing to
	 * reload here.
	 */
	public static void reloadAudioMediaForAppleDevices()
	{
	}
	
	/**
	 * 1033 is passed as an id to playFX; it also appears in soundIds.
	 */
	public static void playFXButtonClicked()
	{
		playFX(1033);
	}
}
