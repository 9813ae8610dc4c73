/*
 * Extends the stage so each frame also updates and draws achievement notifications. The
 * constructor replaces the static manager, created with the argument 4.
 */
package dante.scenes.base;

import dante.notification.AchievementNotificationManager;

import javax.microedition.lcdui.Graphics;

import tbs.scene.SceneCanvas;
import tbs.scene.Stage;

public class DanteStage extends Stage {
	public static AchievementNotificationManager achievementNotifications;

	public static boolean notificationToggle = false;
	
	public DanteStage(SceneCanvas sceneCanvas) {
		super(sceneCanvas);
		
		achievementNotifications = new AchievementNotificationManager(4);
	}
	
	@Override
	public void update(int time) {
		// Flips once per update, so readers see it alternate between frames.
		notificationToggle = !notificationToggle;
		
		super.update(time);
		
		achievementNotifications.updateAchieveNotification(time);
	}
	
	@Override
	public void draw(Graphics g) {
		// Notifications are drawn after the stage, so they appear above the scenes.
		super.draw(g);
		
		achievementNotifications.paintNotification(g);
	}
	
}
