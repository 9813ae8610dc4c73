/*
 * Runs a vertically scrolling menu shown through a window in a foreground frame, selecting and
 * snapping to the item nearest the scroll position. load() reads the window geometry from the
 * collision boxes of the two frames. init(menu) then lays out the menu, sizes the ScrollBehavior
 * and picks the first selection. After that, update, paint and setLocation all read the menu and
 * the item pitch that init set, so load and init must run first. Scroll positions run downward
 * from zero: item i is centred when the position is -i * itemPitch.
 */
package dante.menu.scroll;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.graphics.GobSet;
import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.ext.FlowMenuLayout;

public class ScrollWheelMenuController
{
    
    Menu menu;
    
    /**
     * Scratch array that every getCollisionBoxesByType call in load() overwrites. After load() it
     * holds the menu-type box, which init passes to the scroller and setLocation uses as the touch
     * region.
     */
    int[] collisionBox = new int[5];
    
    int x;
    public int y;
    
    int width;
    int height;
    
    int boxX;
    int boxY;
    
    int backgroundBoxY;
    
    int bottomGap;
    
    ScrollBehavior scroller = new ScrollBehavior();
    
    Frame backgroundFrame;
    public Frame foregroundFrame;
    
    GobSet gobSet;

    int foregroundFrameId;
   int backgroundFrameId;
   int foregroundCollisionType;
   int menuCollisionType;
   
   int itemPitch;
   int halfItemPitch;
   
   public MenuItem selectedMenuItem;
   
    public ScrollWheelMenuController( GobSet gobSet , int foregroundFrameId , int backgroundFrameId , int foregroundCollisionType , int menuCollisionType )
    {
        this.gobSet = gobSet;
        this.foregroundFrameId = foregroundFrameId;
        this.backgroundFrameId = backgroundFrameId;
        this.foregroundCollisionType = foregroundCollisionType;
        this.menuCollisionType = menuCollisionType;
    }

    public void load()
    {
        AnimSet anims = gobSet.getAnimSet();
        
        foregroundFrame = anims.getFrame( foregroundFrameId );
        backgroundFrame = anims.getFrame( backgroundFrameId );
        
        foregroundFrame.getCollisionBoxesByType( 0 , collisionBox , foregroundCollisionType );
        boxX = collisionBox[ 0 ];
        boxY = collisionBox[ 1 ];
        width = collisionBox[ 2 ];
        height = collisionBox[ 3 ];
        backgroundFrame.getCollisionBoxesByType( 0 , collisionBox , foregroundCollisionType );
        backgroundBoxY = collisionBox[ 1 ];
        // Space left under the background box inside the window. For example, height 200,
        // backgroundBoxY 20 and box height 150 give 200 - 170 = 30.
        bottomGap = height - ( backgroundBoxY + collisionBox[ 3 ] );
        // Must be the last lookup, so that collisionBox is left holding the menu box.
        foregroundFrame.getCollisionBoxesByType( 0 , collisionBox , menuCollisionType );
    }

    public void init( Menu menu )
    {
        this.menu = menu;
        menu.doMenuLayout();
        // The scroll range covers the menu plus the top offset and bottom gap, so the last item
        // can reach the window; the visible extent is the window height.
        scroller.init( menu.height + backgroundBoxY + bottomGap , height , collisionBox );
        int menuItemHeight = menu.getMenuItemHeight();
        // Assumes the menu's layout is a FlowMenuLayout; one pitch is an item height plus the gap
        // between items.
        itemPitch = menuItemHeight + ( ( FlowMenuLayout ) menu.layout ).verticalSpacing;
        halfItemPitch = itemPitch >> 1;

        MenuItem[] items = menu.getCurrentMenuItems();
        // Clears every item first, so only the nearest one ends up highlighted.
        for( MenuItem item : items )
        {
            item.setSelected( false );
        }
 
        int nearestItem = getNearestMenuItemIndex();
        selectedMenuItem = menu.getCurrentMenuItems()[ nearestItem ];

        if( selectedMenuItem.selectable )
        {
            selectedMenuItem.setSelected( true );
        }
        
        // Re-applies the stored location so the new menu and the touch region line up with the
        // window.
        setLocation( x , y );
    }
    
    
    public void update( int deltaTime , boolean touchIsNearbyTrigger )
    {
        scroller.update( deltaTime , touchIsNearbyTrigger );
        
        int nearestTarget = getNearestScrollTarget();
        // Both values come from the position after scroller.update, so selection follows this
        // tick's movement.
        int nearestItem = getNearestMenuItemIndex();
        
        if( selectedMenuItem != null )
        {
            selectedMenuItem.setSelected( false );
        }
        
        selectedMenuItem = menu.getCurrentMenuItems()[ nearestItem ];
        if( selectedMenuItem.selectable )
        {
            selectedMenuItem.setSelected( true );
        }
        
        //snap into place
        if( !scroller.hasTarget && ( ( ( scroller.touchActive && !touchIsNearbyTrigger ) && DanteCanvas.input.touchManager.isScreenPressed() && scroller.velocity != 0 ) || Math.abs( scroller.velocity ) <= 3 ) )
        {
            // A snap target is set only when none exists. That happens either during a touch drag
            // away from the trigger with nonzero velocity, or once speed has dropped to 3 or less.
            // The step of 3 points toward the target: position -50 with target -40 gives +3.
            scroller.setScrollTarget(nearestTarget, ( nearestTarget <= scroller.position ? -1 : 1 ) * 3);
        }

        if( this.menu != null )
        {
            menu.update(deltaTime);
        }
    }
    
    
    public int getNearestScrollTarget()
    {
        // For example, index 2 with a pitch of 40 gives target -80.
        return -getNearestMenuItemIndex() * itemPitch;
    }


    public int getNearestMenuItemIndex()
    {
        // Rounds the position to the nearest item by offsetting it half a pitch, then clamps to
        // the item range. With pitch 40: position -70 gives 90/40 = 2, and -50 gives 70/40 = 1. A
        // positive position gives 0.
        return Math.min( this.menu.getCurrentMenuItems().length - 1 , Math.max(0,  -( scroller.position - halfItemPitch ) / itemPitch) );
    }
    
    
    public void setLocation( int x , int y )
    {
        // Touch events are taken from the menu box moved to the controller's location.
        scroller.setEventRegion( collisionBox[0] + x, collisionBox[1] + y, collisionBox[2], collisionBox[3] );
        this.x = x;
        this.y = y;
        // The menu's top-left is the window's left edge at the top of the background box.
        menu.setLocation( boxX + x, backgroundBoxY + y );
    }
    
    
    public void paint( Graphics g )
    {
        backgroundFrame.paint( g , x , y , 0 );
        
        if( menu != null )
        {
            // Saves the current clip so painting outside the window is not left restricted
            // afterward.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            
            g.setClip( x + boxX , y + boxY , width , height );
            // The menu is drawn shifted by the scroll position and clipped to the window.
            menu.paint(g , 0 , scroller.position );
            g.setClip( clipX , clipY , clipWidth , clipHeight );
        }
        
        // Drawn last so the frame covers the menu's clipped edges.
        foregroundFrame.paint( g , x , y , 0 );
    }
    
    
    public void activateSelectedMenuItem()
    {
        if( selectedMenuItem != null )
        {
            selectedMenuItem.listener.actionPerformed( selectedMenuItem );
        }
    }
    
    
    public MenuItem getSelectedMenuItem()
    {
        return this.selectedMenuItem;
    }
}
