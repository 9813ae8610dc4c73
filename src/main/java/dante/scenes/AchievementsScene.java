/*
 * Shows the achievement list as a scrollable menu. An instance initializer builds one item per
 * listed achievement constant in a fixed display order and wraps them in a SimpleMenu. load lays
 * the items out in a flow layout, marks each item highlighted from saved unlock state, and sizes
 * the scrollbar to the menu height. paint draws the menu four times, once per item display mode,
 * shifted by the scrollbar position. Cache level 6 holds what load fetches and is cleared on
 * unload.
 */
package dante.scenes;

import constants.AchievementConstants;

import dante.menu.AchievementItem;
import dante.save.InfernoPersistence;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.gui.menu.ext.FlowMenuLayout;
import tbs.gui.menu.ext.SimpleMenu;
import tbs.scene.Stage;

public class AchievementsScene extends TitledScene
{
    public AchievementsScene()
    {
        super(3, true, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * The order of this array, not the constant numbering, is the on-screen order; achievement8 is
     * shown last.
     */
    private AchievementItem[] achievementItems;
    private SimpleMenu menu;

    {
        achievementItems = new AchievementItem[]
        {
            new AchievementItem(AchievementConstants.achievement0),
            new AchievementItem(AchievementConstants.achievement1),
            new AchievementItem(AchievementConstants.achievement2),
            new AchievementItem(AchievementConstants.achievement3),
            new AchievementItem(AchievementConstants.achievement4),
            new AchievementItem(AchievementConstants.achievement5),
            new AchievementItem(AchievementConstants.achievement6),
            new AchievementItem(AchievementConstants.achievement7),
            new AchievementItem(AchievementConstants.achievement9),
            new AchievementItem(AchievementConstants.achievement12),
            new AchievementItem(AchievementConstants.achievement11),
            new AchievementItem(AchievementConstants.achievement10),
            new AchievementItem(AchievementConstants.achievement13),
            new AchievementItem(AchievementConstants.achievement8),
        };
        menu = new SimpleMenu(achievementItems);
    }

    @Override
    public void load()
    {
        super.load();
        int oldCacheId = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);

        AchievementItem[] items = (AchievementItem[])menu.getCurrentMenuItems();
        int itemCount = items.length;
        FlowMenuLayout layout = new FlowMenuLayout(8, 0, 6);
        menu.load();
        // Every row is taken to have the first item's height, so the menu height is that row
        // height times the item count; reading items[0] needs at least one item.
        int rowHeight = layout.verticalSpacing + items[0].height;
        menu.setDimensions(Stage.getWidth(), rowHeight * itemCount);
        menu.init(0);
        menu.setLocation(0, contentTop);
        menu.setMenuLayout(layout);
        menu.doMenuLayout();
        for (int i = 0; i < itemCount; i++)
        {
            // Unlock state is read by list position i, so reordering the array changes which saved
            // flag each item shows.
            items[i].isHighlighted = InfernoPersistence.getAchievementUnlocked(i);
        }
        //Scrollbar
        scrollbar.load();
        int contentHeight = menu.height;
        int scrollbarX = Stage.getWidth() - (scrollbar.width + 10);
        int scrollbarY = contentTop + (contentBottom >> 1);
        int scrollbarHeight = contentBottom - 16;
        scrollbar.init(contentHeight, contentBottom, scrollbarX, scrollbarY, scrollbarHeight, contentBounds, true, 210, 300, 500, 400);
        scrollbar.setEventRegion(0, contentTop, Stage.getWidth(), contentBottom);
        ResourceCache.setCacheLevel(oldCacheId);
    }

    @Override
    public void unload()
    {
        super.unload();
        scrollbar.unload();
        ResourceCache.clearCacheLevel(6);
    }

    @Override
    public void update(int dt)
    {
        super.update(dt);
        scrollbar.update(dt, isTouchInputReady());
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        g.setClip(0, contentTop, Stage.getWidth(), contentBottom);
        // Each pass sets the static AchievementItem.displayMode before painting, so all items draw
        // mode 0, then 1, 2 and 3 across the whole menu, and later modes land on top of earlier
        // ones.
        for (int i = 0; i < 4; i++)
        {
            AchievementItem.displayMode = i;
            menu.paint(g, 0, scrollbar.position);
        }
        // The clip is reset to the full screen rather than to a saved value, so the scrollbar can
        // paint outside the content band.
        g.setClip(0, 0, Stage.getWidth(), Stage.getHeight());
        scrollbar.paint(g);
    }
}
