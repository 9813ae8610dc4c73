/*
 * Shows a label on the left and an on/off pair of buttons at the right edge, keeping toggled in
 * step with whichever button is locked. A click always relocks both buttons but tells the single
 * Toggle listener only when the value actually changes; set updates the buttons without notifying.
 * The one-argument constructor builds only the label, leaving the button layout to subclasses.
 */
package tbs.gui;

import dante.GameCanvas;
import dante.menu.button.LabeledButton;

import jg.ResourceCache;

import tbs.ext.LabelSprite;
import tbs.ext.sprite.Group;
import tbs.scene.Stage;

public class ToggleButtonItem
  extends Group
{
  int fontId = GameCanvas.fontId;
  int animId = 1153;
  int labelMargin = 10;
  int buttonGap = 10;
  public boolean toggled;
  protected final LabelSprite labelSprite;
  protected Toggle toggleListener;
  LabeledButton onButton;
  LabeledButton offButton;
  
  public ToggleButtonItem(String label)
  {
    labelSprite = new LabelSprite(ResourceCache.getRichFont(fontId), label, 0, 0);
  }
  
  public ToggleButtonItem(String label, String onLabel, String offLabel)
  {
    this(label);
    onButton = LabeledButton.getNormal(onLabel);
    offButton = LabeledButton.getNormal(offLabel);
    
    // The off button sits a gap from the right edge and the on button a gap to its left.
    offButton.setLocation(Stage.getWidth() - offButton.width.intValue() - buttonGap, 0);
    onButton.setLocation(offButton.posX.intValue() - onButton.width.intValue() - buttonGap, 0);
    
    setSize(Stage.getWidth(), onButton.height.intValue());
    
    labelSprite.setAnchor(0.0F, 0.5F);
    // The label is anchored at its vertical middle and placed at half the row height, centring it
    // on the buttons.
    labelSprite.setLocation(labelMargin, height.intValue() / 2);
    add(labelSprite);
    
    add(onButton);
    add(offButton);
    
    onButton.onClick(new Runnable()
    {
      @Override
      public void run()
      {
        onButton.lock(true);
        offButton.lock(false);
        if (!toggled)
        {
          toggled = true;
          if (toggleListener != null) {
            toggleListener.toggle(toggled);
          }
        }
      }
    });
    offButton.onClick(new Runnable()
    {
      @Override
      public void run()
      {
        offButton.lock(true);
        onButton.lock(false);
        if (toggled)
        {
          toggled = false;
          if (toggleListener != null) {
            toggleListener.toggle(toggled);
          }
        }
      }
    });
  }
  
  /**
   * Both buttons must exist, so this works only after the three-argument constructor.
   */
  public void set(boolean on)
  {
    toggled = on;
    offButton.lock(!on);
    onButton.lock(on);
  }
  
  public void onClick(Toggle toggle)
  {
    toggleListener = toggle;
  }
  
  public interface Toggle
  {
    public abstract void toggle(boolean on);
  }
}
