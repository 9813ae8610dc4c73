/*
 * Positions each current menu item from a flat table of boxes, five ints per item in item order:
 * the item is anchored at its box's horizontal centre and bottom edge, and its region, if present,
 * at the box's top-left corner.
 */
package tbs.gui.menu.ext;

import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuLayout;

public class CollisionBoxLayout implements MenuLayout
{
  // five ints per item: x, y, width, height, unused
  int[] layoutData;
  
  public CollisionBoxLayout(int[] data)
  {
    layoutData = data;
  }
  
  @Override
  public void doLayout(Menu menu)
  {
    MenuItem[] items = menu.getCurrentMenuItems();
    int len = items.length;
    for (int i=0; i<len; i++)
    {
      int offset = i*5;
      int w = layoutData[offset + 2];
      int h = layoutData[offset + 3];
      int x = layoutData[offset + 0];
      int y = layoutData[offset + 1];
      MenuItem item = items[i];
      // Example: a box at x=10, y=20 with width 30 and height 40 puts the item at (25, 60). The
      // table must hold at least five ints per current item.
      item.x = x + (w>>1);
      item.y = y + h;
      if (item.region != null)
      {
        item.region.x = x;
        item.region.y = y; 
      }
    }
  }
}
