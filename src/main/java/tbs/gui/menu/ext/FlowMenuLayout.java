package tbs.gui.menu.ext;

import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.base.MenuLayout;

public class FlowMenuLayout implements MenuLayout 
{
 
  public int mode; 
  public int horizontalSpacing;
  public int verticalSpacing;
  
  //constructor to set modes
  public FlowMenuLayout(int mode, int horizontalSpacing, int verticalSpacing)
  {
    this.mode = mode;
    this.horizontalSpacing = horizontalSpacing;
    this.verticalSpacing = verticalSpacing;
    
  }
  
 
  /**
   * Does re-layout of items in the menu.
   * The items are stacked in columns; getNumColumns() determines how many columns
   * are used. At the end of each column the x coordinate is incremented by the
   * widest item's width (plus horizontalSpacing) and the y coordinate is reset to 0.
   */
   @Override
   public void doLayout(Menu menu)
   {
     
    // Layout the items based on this.mode
    MenuItem[] items = menu.getCurrentMenuItems();
    // Only modes 4 and 8 arrange items; any other mode leaves them where they are.
    switch (mode)
    {
      case 4:
      case 8:
      int numColumns = getNumColumns(menu);
      int maxColW = getMaxWidth(menu);
      int colX = 0;
      int colY = 0;
      boolean fits = true;
      int centerX = (menu.width)>>1;  // centering does not take spacing into account
      int numItems = items.length;
      if (mode == 4)
      {
        // Mode 4 starts half a column width left of centre per extra column: 3 columns of width 40
        // in a 200-wide menu start at 100-40=60. Mode 8 starts at 0.
        int totalWidth = (numColumns-1)*(maxColW>>1);
        colX = centerX - totalWidth;
      }
      
      int heightCount = 0;
      // the item index carries over, so each column continues where the previous one stopped
      int i = 0;
      //stack each column
      for (int col=0; col<numColumns; )
      {
        fits = true;
        colY = 0;
        heightCount = 0;
      
        for (; i<numItems && fits; i++)
        {
          MenuItem item = items[i];
          // Null items never end a column, and heightCount includes vertical spacing, so spacing
          // counts toward the height limit.
          fits = (item == null || heightCount + item.height <= menu.height);
          // the item that overflows is still placed in this column
          if (item != null)
          {
            item.setPosition(colX, colY);
            heightCount += (item.height + verticalSpacing);
            colY += (item.height + verticalSpacing);
          }
        }
        
        col++;
        // Every column advances by the widest item in the whole menu, not by its own widest item.
        colX += maxColW;
        if (col < numColumns)
        {
          colX += horizontalSpacing;
        }
      }
      break;
    }
    
  }

  /**
   * Always returns at least 1, even with no items; invisible items add no height and null items
   * are skipped.
   */
  private int getNumColumns(Menu menu)
  {
    int heightCount = 0;
    //numColumns is incremented for each item that does not fit on top of heightCount
    int numColumns = 1;
    int totalHeight = 0;
    MenuItem[] items = menu.getCurrentMenuItems();
    int h = 0;
    for (int i=0, size = items.length; i<size; i++)
    {
      h = 0;
      if (items[i] != null)
      { 
        if (items[i].visible)
        {
          h = items[i].height+verticalSpacing;
        }
        totalHeight = heightCount + h;
        heightCount = totalHeight;
        if (totalHeight > menu.height)
        {
          heightCount = h;
          numColumns++;
        }
      }
    }
    return numColumns;
  }
  
  /**
   * Null entries count as width 0, so an empty or all-null menu gives 0.
   */
  private int getMaxWidth(Menu menu)
  {
    MenuItem[] items = menu.getCurrentMenuItems();
    int maxWidth = 0;
    int size = items.length;
    for (int i=0; i < size; i++)
    {
      maxWidth = Math.max(maxWidth,  items[i] == null ? 0 : items[i].width);
    }
    return maxWidth;
  }
}
