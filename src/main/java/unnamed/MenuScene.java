/*
 * Lists fourteen achievement rows in a scrollable column and highlights each row whose unlock flag
 * is set. onEnter sizes and lays out the list, reads the flags and configures the shared scrollBar
 * from the list height. paint clips to the content area and draws the list at the scrollbar
 * offset, and update feeds the scrollbar the menu idle state.
 */
package unnamed;

public class MenuScene extends BaseTextScreen {
    /**
     * Row order matters, because row i shows unlock flag i from GameData.isAchievementUnlocked.
     */
    private ChoiceRow[] buttons = {
            new ChoiceRow(Sprites.sprite5),
            new ChoiceRow(Sprites.sprite6),
            new ChoiceRow(Sprites.sprite7),
            new ChoiceRow(Sprites.sprite8),
            new ChoiceRow(Sprites.sprite1),
            new ChoiceRow(Sprites.sprite3),
            new ChoiceRow(Sprites.sprite2),
            new ChoiceRow(Sprites.sprite4),
            new ChoiceRow(Sprites.sprite10),
            new ChoiceRow(Sprites.sprite9),
            new ChoiceRow(Sprites.sprite11),
            new ChoiceRow(Sprites.sprite12),
            new ChoiceRow(Sprites.sprite13),
            new ChoiceRow(Sprites.sprite0)
    };
    private ListContainer buttonList;

    public MenuScene()
    {
        super(3, true, 20);
        buttonList = new ListContainer(buttons);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        int level = TextureLibrary.getLevel();
        TextureLibrary.setLevel(6);
        ChoiceRow[] rows = (ChoiceRow[]) buttonList.getWidgets();
        int length = rows.length;
        GridLayout layout = new GridLayout(8, 0, 6);
        buttonList.prepare();
        // The list height assumes every row is as tall as the first; e.g. with spacing 6 and 40 px
        // rows, 14 × 46 = 644.
        buttonList.setSize(StateManager.getWidth(), (layout.verticalSpacing + rows[0].height) * length);
        buttonList.init(0);
        buttonList.setLocation(0, contentTop);
        buttonList.setLayout(layout);
        buttonList.layoutChildren();

      for (int i = 0; i < length; i++)
      {
          rows[i].isHighlighted = GameData.isAchievementUnlocked(i);
      }

        scrollBar.reset();
        // Passing the list height as the content size lets the scroll range cover every row within
        // contentHeight.
        scrollBar.configure(buttonList.height, contentHeight,
                StateManager.getWidth() - (scrollBar.width + 10), contentTop + (contentHeight >> 1),
                contentHeight - 16, scrollMode, true, 210, 300, 500, 400);
        scrollBar.setViewport(0, contentTop, StateManager.getWidth(), contentHeight);
        TextureLibrary.setLevel(level);
    }

    @Override
    public void onExit() {
        super.onExit();
        scrollBar.release();
        releaseLevel(6);
    }

    @Override
    public void paint(CanvasGraphics graphics) {
        super.paint(graphics);
        graphics.setClip(0, contentTop, StateManager.getWidth(), contentHeight);

        // Each pass draws one layer of every row.
        for (int i = 0; i < 4; i++) {
            // ChoiceRow.mode is static, so it must be set before each paint call so that every row
            // draws the same layer.
            ChoiceRow.mode = i;
            buttonList.paint(graphics, 0, scrollBar.offset);
        }

        // The clip is reset to the full screen so the scrollbar is not cut to the content area.
        graphics.setClip(0, 0, StateManager.getWidth(), StateManager.getHeight());
        scrollBar.paint(graphics);
    }

    @Override
    public void update(int delta)
    {
        super.update(delta);
        scrollBar.scroll(delta, isMenuIdle());
    }
}
