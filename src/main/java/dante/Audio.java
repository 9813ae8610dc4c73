package unnamed;

public class Platform
{
	private static SoundController soundController;	
	/**
	 * preload takes a position in this array, not a sound id; the valid range is 0 to soundCount -
	 * 1.
	 */
	private static final int[] soundIds = { 1026, 1029,1030,1039,1041,1035,1036,1025,1046,1047,1040,1033,1037,1038 };		
	public static final int soundCount = soundIds.length;
	public static int[] extraIds = {1034, 1024, 1027, 1028, 1031 };
	
	public static void init(GameCanvas canvas)
	{
		// Shut down any earlier controller before replacing it, so a second init does not leave
		// one running.
		if(soundController != null)
			soundController.shutdown();
		soundController = canvas.createWorker();		
	}	
	
	public static void playMusicDefault(int track)
	{
		sound().playMusicWithParams(track, 100, 1);
	}
	
	public static void playMusic(int track)
	{
		sound().playMusic(track);
	}
	
	public static void playSound(int track)
	{
		sound().playSound(track);
	}
	
	public static void preload(int track)
	{
		sound().preload(soundIds[track]);
	}	
	
	public static void resumeMusic()
	{
		sound().resumeMusic();
	}		
	
	public static void stopMusic()
	{
		sound().stopMusic();
	}

	public static void stopAll() 
	{
		sound().stopAll();		
	}		
	
	/**
	 * Stays null until init runs, so every wrapper here throws NullPointerException if called
	 * before init.
	 */
	public static SoundController sound()
	{
		return soundController;
	}

	
	public static void preloadAll()
	{
		for(int i = 0; i < soundIds.length; i++)
		{
			preload(i);
		}		
	}

	public static void shutdown()
	{
		sound().shutdown();		
	}
	
	/**
	 * 1033 is passed as an id to playSound; it also appears in soundIds.
	 */
	public static void playDefault()
	{
		playSound(1033);
	}
}
