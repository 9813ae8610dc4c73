/*
 * Lays out a label above a right-aligned row of small buttons, one per label, with exactly one
 * button locked as the selection. Each button's click handler locks that button, unlocks the rest,
 * tells the optional Selectable and records the index in state; set changes the selection without
 * telling the listener.
 */
package tbs.gui;

import dante.menu.button.LabeledButton;

import tbs.scene.Stage;

public class RadioButtonItem
  extends ToggleButtonItem
{
  public final LabeledButton[] buttons;
  public int state;
  protected Selectable selectionListener;
  
  public RadioButtonItem(String label, String[] labels, int selectedIndex)
  {
    super(label);
    // A null label array gives no buttons, and then no layout or label is added.
    final int count = labels != null ? labels.length : 0;
    buttons = new LabeledButton[count];
    if ((labels != null) && (buttons.length > 0))
    {
      for (int j = 0; j < count; j++) {
        buttons[j] = LabeledButton.getSmall(labels[j]);
      }
      int buttonWidth = buttons[0].width.getAsInt();
      int buttonHeight = buttons[0].height.getAsInt();
      setSize(Stage.getWidth(), buttonHeight + labelSprite.height.intValue() + 4);
      labelSprite.setLocation(buttonGap, 10);
      labelSprite.setAnchor(0.0F, 0.0F);
      add(labelSprite);
      // The row starts at the stage width minus its total width; e.g. stage 240, button width 50,
      // gap 10 and 3 buttons give x of 60, 120 and 180, ending 10 pixels short of the right edge.
      int buttonX = (buttonGap + buttonWidth) * count;
      buttonX = Stage.getWidth() - buttonX;
      for (int index = 0; index < count; index++)
      {
        // If selectedIndex matches no button, none is locked and state keeps its default of 0.
        boolean selected = index == selectedIndex;
        final LabeledButton button = buttons[index];
        button.setLocation(buttonX, labelSprite.height.intValue() + 4);
        button.setAnchor(0.0F, 0.5F);
        buttonX += buttonGap + buttonWidth;
        add(button);
        if (selected) {
          button.lock(true);
          state = index;
        }
        button.onClick(new Runnable()
        {
          @Override
          public void run()
          {
            for (int i = 0; i < count; i++)
            {
              LabeledButton other = buttons[i];
              if (other.equals(button))
              {
                other.lock(true);
                // The listener is called before state is updated, so it still sees the previous
                // index in state.
                if (selectionListener != null) {
                  selectionListener.select(i);
                }
                state = i;
              }
              else
              {
                other.lock(false);
              }
            }
          }
        });
      }
    }
  }
  
  public void set(int index)
  {
    int count = buttons.length;
    for (int j = 0; j < count; j++)
    {
      LabeledButton button = buttons[j];
      if (j == index)
      {
        button.lock(true);
        state = j;
      }
      else
      {
        button.lock(false);
      }
    }
  }
  
  public void onClick(Selectable selectable)
  {
    selectionListener = selectable;
  }
  
  public interface Selectable
  {
    public abstract void select(int index);
  }
}
