/*
 * Shows one achievement notification at a time and holds later ones in a fixed-size ring. A push
 * while one is showing writes at queueIndex and advances it. When the current one finishes, the
 * index steps back and that slot is taken, so waiting notifications come out newest first. Pushing
 * more than queueSize while one is showing overwrites earlier slots.
 */
package dante.notification;

import javax.microedition.lcdui.Graphics;

public class AchievementNotificationManager
{

    AchievementNotification[] queue;

    AchievementNotification currentNotification;

    int queueIndex;

    public AchievementNotificationManager( int queueSize )
    {
        queue = new AchievementNotification[queueSize];
    }

    public void paintNotification( Graphics g )
    {
        if( currentNotification != null )
        {
            currentNotification.paint( g );
        }
    }

    public void pushAchieveNotification( AchievementNotification notification )
    {
        if( currentNotification == null )
        {
            currentNotification = notification;
            currentNotification.beginNotification();
        } else
        {
            // For example, with size 3, pushes B and C fill slots 0 and 1 and leave the index at
            // 2.
            queue[queueIndex] = notification;
            if( queueIndex >= queue.length - 1 )
            {
                queueIndex = 0;
            } else
            {
                queueIndex++;
            }
        }
    }

    public void updateAchieveNotification( int deltaTime )
    {
        if( currentNotification != null )
        {
            currentNotification.update( deltaTime );
            // Continuing that example: when the current one ends, the index drops to 1 and C
            // shows, then to 0 and B shows. Then it wraps to 2, which is empty, so nothing is
            // current.
            if (!currentNotification.isActive() )
            {
                if( queueIndex <= 0 )
                {
                    queueIndex = queue.length - 1;
                } else
                {
                    queueIndex--;
                }

                AchievementNotification notification = queue[queueIndex];
                if( notification != null )
                {
                    currentNotification = notification;
                    currentNotification.beginNotification();
                    // The slot is cleared so the same notification is not shown again when the
                    // index passes it later.
                    queue[queueIndex] = null;
                } else
                {
                    currentNotification = null;
                }

            }
        }
    }
}
