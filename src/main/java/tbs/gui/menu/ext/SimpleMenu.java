package tbs.gui.menu.ext;

import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;

/**
 * Used for menus with an Array of MenuItems that don't 
 * change based on location, state, or anything else 
 */
public class SimpleMenu extends Menu
{
  public SimpleMenu(MenuItem[] items)
  {
    super(items);
  }
  
  public void init(int messages)
  {
    MenuItem[] items = getCurrentMenuItems();
    for (int i=0, len = items.length; i<len; i++)
    {
      // Null slots are allowed here and skipped.
      if (items[i] != null)
      {
        items[i].init(messages); 
      }
    }
  }
  
  @Override
  public void hideItem()
  {
    // Unlike init, this visits every slot, so all items must be non-null.
    for (int i=0; i<items.length; i++)
    {
      items[i].hideItem();
    }
  }
  
  @Override
  public MenuItem[] getCurrentMenuItems()
  {
    return items; 
  }
}
