/*
 * Four-page tutorial drawn over a pre-built 480x320 mock level and a live LevelScene; each page
 * shows two hints in nine-patch panels placed from tileset frames. onEnter builds the backdrop,
 * panels and cursors and starts page 0. update steps a state machine driven by the cursors' own
 * states: a skip press leads to the next page once cursor 0 reaches state 3. On the last page, the
 * tutorial either pops back (lastLevel) or marks itself viewed and starts the current level. Key
 * 15 pops at any time when another state is below.
 */
package unnamed;

public class TutorialScreen extends GameState
{

    LevelScene scene;
    int state;
    GameImage buffer;
    int timer;
    boolean finished;
    int level;
    private SpriteData tileset;
    private float scale;

    /**
     * Hint texts, two per tutorial page
     */
    String[][] hints={
        {"COLLECT ALL SOULS IN THE LEVEL TO OPEN THE EXIT GATE", "QUICKLY REACH THE EXIT GATE"},
        {"DEATH COUNTER", "COMPLETE THE GAME BEFORE THE TIMER RUNS OUT TO SAVE BEATRICE"},
        {"PAUSE MENU","REACH THE CHECKPOINT TO SAVE YOUR PROGRESS"},
        {"CONTROLS CAN BE CHANGED IN SETTINGS","TAP ARROW TO MOVE"}
    };

    /**
     * There is one label, panel and cursor per hint slot; rects is a one-element scratch array
     * that pick fills in layoutButtons.
     */
    WrappedLabel[] hintLabels=new WrappedLabel[2];
    NinePatch[] panels=new NinePatch[2];
    ImageSprite2[] cursors=new ImageSprite2[2];
    Shape[] rects={new Shape()};

    boolean lastLevel;
    public TutorialScreen(boolean lastLevel)
    {
        this.lastLevel=lastLevel;
    }

    private boolean isSkipPressed()
    {
        // Either input code -22 or a pending previous request counts as a skip.
        return Game.activeInstance.ticker.wasPressed((byte) -22)||Game.activeInstance.isPreviousPending();
    }

    @Override
    public void onEnter()
    {
        // Everything below loads into cache level 4, which onExit clears; the caller's level is
        // restored at the end.
        int previousLevel=ResourceCache.getLevel();

        ResourceCache.setLevel(4);
        buffer=GameImage.createImage(480, 320);
        ImageSprite[] tiles=ResourceLoader.loadTileSet(1156).getPieces();
        CanvasGraphics canvas=buffer.getGraphics();

        // Every 32 px cell of the buffer, 15 by 10 cells, gets a randomly chosen floor tile.
        for(int x=0;x<480;x+=32)
        {
            for(int y=0;y<320;y+=32)
            {
                tiles[Geometry.nextRandom(128)+1].drawTile(canvas, x, y, 0);
            }
        }

        // Two wall strips: rows 64 and 96 run from x 0 to 192 and end with tiles at x 224, and
        // rows 192 and 224 run from x 224 to 448 with end tiles at x 192.
        for(int x=0;x<224;x+=32)
        {
            tiles[156].drawTile(canvas, x, 64, 0);
            tiles[157].drawTile(canvas, x, 96, 0);
        }

        tiles[152].drawTile(canvas, 224, 64, 0);
        tiles[154].drawTile(canvas, 224, 96, 0);

        for(int x=224;x<480;x+=32)
        {
            tiles[156].drawTile(canvas, x, 192, 0);
            tiles[157].drawTile(canvas, x, 224, 0);
        }

        tiles[133].drawTile(canvas, 192, 192, 0);
        tiles[153].drawTile(canvas, 192, 224, 0);
        ResourceLoader.loadTileSet(1157).getPieces()[8].drawTile(canvas, 192, 128, 0);

        // These sprites are baked into the buffer once, so paint only blits the buffer.
        ResourceCache.loadSprite(1125, 1056).getFrame(0).drawTile(canvas, 192, 128, 0);
        TilePainter heroFrame=ResourceCache.loadSprite(1187, 1110).getFrame(0);
        heroFrame.drawTile(canvas, 96, 32, 0);
        heroFrame.drawTile(canvas, 160, 32, 0);
        heroFrame.drawTile(canvas, 224, 32, 0);

        ResourceCache.loadSprite(1140, 1071).getFrame(3).drawTile(canvas, 448, 272, 0);
        ResourceCache.loadSprite(1129, 1060).getFrame(8).drawTile(canvas, 320, 32, 0);

        // On a small screen, the 480-wide buffer is scaled to the screen width, for example
        // 400/480, about 0.833; otherwise paint centres it unscaled.
        if(StateManager.isSmallScreen)
        {
            scale=(float)StateManager.getWidth()/buffer.getWidth();
        }
        else
        {
            scale=1;
        }

        tileset=ResourceCache.loadSprite(1193, 1115);

        ImageSprite[] pieces=NinePatch.split(tileset.getPieces()[0], 16, 16);
        for(int i=0;i<panels.length;++i)
        {
            panels[i]=new NinePatch(pieces);
        }

        for(int i=0;i<cursors.length;++i)
        {
            cursors[i]=new ImageSprite2(-1, -1, -1, 200, 200);
        }

        // The scene runs with a limit of 60*60*4*1000 ms, four hours, and in mode -1 until the
        // last page sets mode 1.
        scene=new LevelScene(null, 60*60*4*1000);
        scene.setBlinkTimes(500, 500);
        scene.onEnter();
        scene.init(true);
        scene.mode=-1;
        layoutButtons(0);
        // Setting state 3 and then 1 moves both cursors to 3 and back to 1 with the timer reset,
        // the same sequence used when turning to a later page.
        setState(3);
        setState(1);
        ResourceCache.setLevel(previousLevel);
    }

    @Override
    public void onExit()
    {
        scene.release();
        buffer=null;
        clearSlot(4);
    }

    /**
     * Page level uses tileset frames level*2 and level*2+1. Each picked rect gives a panel with
     * scaled x and width but unscaled y and height. The label wraps at width minus 8 and is
     * centred in the rect less 8 px. Example: rect y 100, height 60 and text height 20 give y =
     * 100+26-10 = 116, so the label sits at 120.
     */
    public void layoutButtons(int level)
    {
        this.level=level;
        for(int i=0;i<2;++i)
        {
            TileSprite cursor=tileset.getFrame(level*2+i);
            cursor.pick(0, rects);
            final Shape rect=rects[0];
            rect.width*=scale;
            hintLabels[i]=new WrappedLabel(ResourceCache.getTileArray(Game.textIdSecondary), hints[level][i], 0, 0, rect.width-8);
            int y=rect.y+(rect.height-8)/2-hintLabels[i].getTextHeight()/2;
            hintLabels[i].setLocation((int)(scale*(rect.x+4)), y+4);
            panels[i].setLocation((int)(scale*rect.x), rect.y);
            panels[i].setSize(rect.width, rect.height);
            cursors[i].image=cursor;
        }
    }

    @Override
    public void paint(CanvasGraphics canvas)
    {
        GameActivity activity=StateManager.getHost();
        canvas.setColor(0);
        int screenWidth=activity.getWidth();
        canvas.fillRect(0, 0, screenWidth, activity.getHeight());
        // Example: a 560-wide screen gives centeredX 80, so a large-screen draw shifts right by
        // 40.
        final int centeredX=screenWidth-480;
        if(StateManager.isSmallScreen)
        {
            canvas.setTransform(0, 0, 0, scale, 1);
        }
        else
        {
            canvas.translate(centeredX/2, 0);
        }
        canvas.drawImage(buffer, 0, 0, 20);
        scene.paint(canvas, 480, 320);
        for(int i=0;i<cursors.length;++i)
                {
                    cursors[i].paint(canvas);
                }

        // Panels and labels are drawn after the scale is reset, because layoutButtons already
        // multiplied their x by scale.
        if(StateManager.isSmallScreen)
        {
            canvas.setTransform(0, 0, 0, 1, 1);

        }
        for(int i=0;i<panels.length;++i)
        {
            // Each panel and label takes its cursor's alpha every frame.
            panels[i].alpha.copyFrom(cursors[i].alpha);
            panels[i].draw(canvas);
            hintLabels[i].alpha.copyFrom(cursors[i].alpha);
            hintLabels[i].draw(canvas);
        }

        if(!StateManager.isSmallScreen)
        {
            canvas.translate(-centeredX/2, 0);
        }

    }

    /**
     * Applies value to both cursors, then records it. States 2 and 4 both send the cursors to 2,
     * and state 5 only moves cursors still in state 3 to state 1. Once finished, states 1 and 5
     * also turn on scene blinking.
     */
    public void setState(int value)
    {
        for(int i=0;i<2;++i)
        {
            switch(value)
            {
            case 0:
                cursors[i].setState(0);
                break;
            case 1:
                timer=0;
                cursors[i].setState(1);
                if(finished)
                {
                    scene.setBlinking(true);
                }
                break;
            case 2:
            case 4:
                cursors[i].setState(2);
                break;
            case 3:
                cursors[i].setState(3);
                break;
            case 5:
                if(cursors[i].state==3)
                {
                    cursors[i].setState(1);
                }
                if(finished)
                {
                    scene.setBlinking(true);
                }
                break;
            }
            state=value;
        }
    }


    @Override
    public void update(int delta)
    {
        // The scene updates even on a frame where key 15 pops the tutorial.
        scene.update(delta);
        if(StateManager.getHost().handleKey((byte) 15)&&StateManager.hasStates())
        {
            StateManager.popState();
            return ;
        }

        switch(state)
        {
        case 0:
            if(isSkipPressed())
            {
                setState(2);
            }
            break;
        case 1:
        case 5:
            // On the last page, this runs on every frame in states 1 and 5: the scene switches to
            // mode 1 and blinks.
            if(level==hints.length-1)
            {
                scene.mode=1;
                finished=true;
                scene.setBlinking(true);
            }
            // A skip while the page is showing moves to 5, whose path continues through 6 and 4
            // instead of 0 and 2.
            if(state==1&&isSkipPressed())
            {
                setState(5);
            }
            // Cursor 0 is held in state 3 for 200 ms (1000/5), counted from the timer that
            // setState(1) zeroed, before it is sent to state 1.
            if(cursors[0].state==3)
            {
                if(timer<1000/5)
                {
                    timer+=delta;
                }
                else
                {
                    cursors[0].setState(1);
                    timer=0;
                }
            }
            // When cursor 0 reaches state 0, the showing phase ends: state 1 goes to 0 and state 5
            // to 6, and each then waits for a skip.
            if(cursors[0].state==0)
            {
                if(state==1)
                {
                    setState(0);
                }
                else if(state==5)
                {
                    setState(6);
                }
            }
            break;
        case 2:
        case 4:
            if(cursors[0].state==3)
            {
                if(level==hints.length-1)
                {
                    // When lastLevel is set, the tutorial returns to the previous state, stopping
                    // sound 1032 only if the top state is a TitleScreen; otherwise it marks itself
                    // viewed and starts the current level.
                    if(lastLevel)
                    {

                        if(StateManager.getInstance().getTopState().getClass()==TitleScreen.class)
                        {
                            Platform.stopSound(1032);
                        }
                        StateManager.popState();
                    }
                    else
                    {
                        GameData.setTutorialViewed(true);
                        Actor.start(GameData.getCurrentLevel(), 0, false);
                    }
                }
                else
                {
                    layoutButtons(level+1);
                    // The path is kept: state 4 resumes through 5 and state 2 through 1.
                    if(state==4)
                    {
                        setState(3);
                        setState(5);
                    }
                    else if(state==2)
                    {
                        setState(3);
                        setState(1);
                    }
                }
            }
            break;
        case 6:
            // Like state 0, state 6 waits for a skip, but it leads to 4.
            if(isSkipPressed())
            {
                setState(4);
            }
            break;
        }

        // Both cursors advance after the state logic, and the next frame's update polls their new
        // states.
        for(int i=0;i<2;++i)
        {
            cursors[i].update(delta);
        }
    }

}
