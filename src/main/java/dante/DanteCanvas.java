package dante;

import dante.notification.AchievementNotification;
import dante.scenes.AppLaunchLoadScene;
import dante.scenes.base.DanteSceneCanvas;
import dante.scenes.base.DanteStage;
import dante.story.model.StoryModel;

import javax.microedition.midlet.MIDlet;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.input.KeyInputHandler;
import tbs.scene.Scene;
import tbs.scene.Stage;

/**
 * The game's canvas: it starts the scenes with AppLaunchLoadScene and holds what the scenes share.
 */
public class DanteCanvas extends DanteSceneCanvas
{
	/**
	 * The one canvas; set when it is created.
	 */
	public static DanteCanvas instance;
	/**
	 * The key and touch input of the scenes, the same object as instance.keyInputHandler; set at
	 * system start.
	 */
	public static KeyInputHandler input;
	/**
	 * Font ids (gob sets read as RichFonts): the text font, the caption font whose set also holds
	 * the control symbols, and the notification font.
	 */
	public static int primaryFontId = 1175;
	public static int secondaryFontId = 1177;
	public static int notificationFontId = 1182;
	/**
	 * Set by AppLaunchLoadScene; the About screen shows it.
	 */
	public static String gameVersion;
	/**
	 * True until AppLaunchLoadScene has finished loading, which then sets the launch mode to 5.
	 */
	public static boolean launchFlag = true;
	public static int launchMode;
	/**
	 * Quality used until the player chooses one.
	 */
	public static boolean highQualityDefault = true;
	/**
	 * The store pages that getMoreGames and suggestToBuyAdFreeVersion open.
	 */
	public static String moreGamesUrl = "market://search?q=com.evsazo";
	public static String adFreeUrl = "market://details?id=com.evsazo.danteinferno";

	private static StoryModel storyModel;

	public DanteCanvas(MIDlet midlet)
	{
		super(midlet);
		instance = this;
	}

	@Override
	protected void systemEventStart()
	{
		super.systemEventStart();
		input = keyInputHandler;
		input.initTouchManager();
		input.touchManager.enable(true);
		Stage.setScene(createFirstScene());
		// Update 0 applies the queued setScene, so the first scene is loaded and shown before the
		// first tick or paint.
		stage.update(0);
	}

	@Override
	public Scene createFirstScene()
	{
		return new AppLaunchLoadScene();
	}

	/**
	 * The sounds and music that the scenes asked for start after them.
	 */
	@Override
	public void tickGameLogic()
	{
		super.tickGameLogic();
		Audio.get().processQueuedPlayRequests();
	}

	/**
	 * Touch state is read right after the key states, as KeyInputHandler.update does, so a tap's
	 * region key and its screen touch fall in the same scene update.
	 */
	@Override
	public void keyUpdateStates()
	{
		super.keyUpdateStates();
		input.touchManager.update();
	}

	public static AnimSet getAnimSet(int gobId)
	{
		return ResourceCache.getGobAndAnimSet(gobId).getAnimSet();
	}

	public static StoryModel getStoryModel()
	{
		return storyModel;
	}

	public static void setStoryModel(StoryModel model)
	{
		storyModel = model;
	}

	/**
	 * Queues the notification on the stage, which shows it above every scene.
	 */
	public static void pushAchieveNotification(AchievementNotification notification)
	{
		DanteStage.achievementNotifications.pushAchieveNotification(notification);
	}

	public static void getMoreGames()
	{
		instance.getMIDlet().platformRequest(moreGamesUrl);
	}

	/**
	 * No billing is in the program: the offer opens the store page of the ad-free version and then
	 * goes on. It answers unpaid, so the offer comes again the next time.
	 */
	public static void suggestToBuyAdFreeVersion(Runnable onComplete)
	{
		instance.getMIDlet().platformRequest(adFreeUrl);
		onComplete.run();
	}
}
