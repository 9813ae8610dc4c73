package constants;

import dante.notification.AchievementNotification;

public interface AchievementConstants {
   AchievementNotification achievement0 = new AchievementNotification(5, 183, 205);
   AchievementNotification achievement1 = new AchievementNotification(6, 191, 206);
   AchievementNotification achievement2 = new AchievementNotification(7, 192, 207);
   AchievementNotification achievement3 = new AchievementNotification(8, 193, 208);
   AchievementNotification achievement4 = new AchievementNotification(1, 195, 210);
   AchievementNotification achievement5 = new AchievementNotification(3, 196, 211);
   AchievementNotification achievement6 = new AchievementNotification(2, 197, 212);
   AchievementNotification achievement7 = new AchievementNotification(4, 198, 213);
   AchievementNotification achievement8 = new AchievementNotification(0, 199, 214);
   AchievementNotification achievement9 = new AchievementNotification(10, 200, 215);
   AchievementNotification achievement10 = new AchievementNotification(12, 201, 216);
   AchievementNotification achievement11 = new AchievementNotification(11, 202, 217);
   AchievementNotification achievement12 = new AchievementNotification(9, 203, 218);
   AchievementNotification achievement13 = new AchievementNotification(13, 204, 219);
   /**
    * The order here is the order of the achievements list.
    */
   AchievementNotification[] allAchievements = new AchievementNotification[]{achievement0, achievement1, achievement2, achievement3, achievement4, achievement5, achievement6, achievement7, achievement9, achievement12, achievement11, achievement10, achievement13, achievement8};
   /**
    * Indexed by circle in GameScene, which grants the id found here when a circle is
    * completed.
    */
   int[] circleAchievementIds = new int[]{0, 1, 2, 3};
   /**
    * These are the first four notifications of allAchievements, one per circle.
    */
   AchievementNotification[] circleAchievements = new AchievementNotification[]{achievement0, achievement1, achievement2, achievement3};
}
