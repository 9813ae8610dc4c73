/*
 * Menu that keeps one selected item among its items. It registers itself as every item's listener
 * and picks an initial selection the first time it is shown. On each item action it clears the
 * selection of the other items, then forwards the action to the menu listener. setMenuListener
 * must be called before any item fires, since that forward is unconditional.
 */
package tbs.gui.menu.ext;

import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuItemListener;

public class SelectorMenu extends Menu implements MenuItemListener
{
  boolean selectionPending; // true until the first showItem() picks the initial selection
  
  public SelectorMenu(MenuItem[] items)
  {
    super(items);
    for (int i=0, len = items.length; i<len; i++)
    {
      // Every array entry must be non-null here, because each one is given this menu as its
      // listener.
      items[i].setMenuItemListener(this);
    }
    selectionPending = true;
  }
  
  public void showItem()
  {
    boolean isFirstSelectable = true;
    for (int i=0; i<items.length; i++)
    {
      items[i].showItem();
      // Only the first showItem call resets selection; later calls just show the items and keep
      // whatever is selected.
      if (selectionPending)
      {
        //flag as unselected 
        items[i].setSelected(false);
        
        //select the first visible, selectable item that is not in state 4
        if(items[i].visible && items[i].selectable && isFirstSelectable && items[i].state != 4)
        {
          if(items[i].selectable)
          {
            items[i].setSelected(true);
            isFirstSelectable = false;
          }
        }
      }
      
    }
    selectionPending = false;
  }

  @Override
  public void hideItem()
  {
    for (int i=0; i<items.length; i++)
    {
      items[i].hideItem();
    }
  }
  
  @Override
  public void setMenuListener(MenuItemListener ml)
  {
    this.listener = ml;
  }
  
  @Override
  public MenuItem[] getCurrentMenuItems()
  {
    return items; 
  }
  
  @Override
  public void actionPerformed(MenuItem item)
  {
    MenuItem[] items = getCurrentMenuItems();
    for (int i=0, len = items.length; i<len; i++)
    {
      // Identity comparison, so the acting item keeps its selection and only the others are
      // cleared.
      if (item != items[i])
      {
        items[i].setSelected(false);
      }
    }
    listener.actionPerformed(item); 
  }
}
