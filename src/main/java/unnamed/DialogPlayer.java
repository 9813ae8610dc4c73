/*
 * Plays a level's scripted conversation. start looks up the LevelDialog for a level and completion
 * flag, pre-wraps every message into markup and glyphs, then shows the first part. Each update
 * advances two panel animations and steps a state machine: 0 inactive, 2 playing a speaker's
 * "Third" animations, 1 looping the "First" ones while text types, and 3 playing the "Second" ones
 * as the panel leaves. showPart picks the next speaker and the transition to use. update returns
 * true only on the frame the final exit finishes, and paint draws the panel, a translucent box
 * and, in state 1, the speaker name and text.
 */
package unnamed;

public class DialogPlayer
{
    private GameCanvas host;
    private Dialogs dialogs;

    LevelDialog dialog;
    private int state;

    private SoftKeys nextDialog;
    private SoftKeys activeDialog;

    private SpriteAnimation inPart;
    private SpriteAnimation outPart;
    private boolean flipped;
    private Font[] fonts;
    private KeyRepeater typewriter;

    private int textX;
    private int textY;
    private String speaker;
    private int nameX;
    private int nameY;
    private int index;
    private boolean skipped;
    private int xShift=0;

    public DialogPlayer(GameCanvas host, Dialogs dialogs)
    {
        this.host=host;
        this.dialogs=dialogs;
    }

    /**
     * shape holds x, y, width and height; alpha 0xCC is 204 of 255, about 80% opaque.
     */
    private void drawBox(CanvasGraphics canvas, int[] shape)
    {
        host.fillRectAlpha(canvas, shape[0], shape[1], shape[2], shape[3], 0xCC);
    }

    private void showPart(int newIndex)
    {
        // The finished message's rendered text and glyphs are dropped; start rebuilds them for
        // every message before each run.
        if(index>=0)
        {
            final Message message=dialog.messages[index];
            message.rendered=null;
            message.glyphs=null;
        }
        // Past the last message, all per-conversation data is cleared. If a panel is showing,
        // state 3 plays its exit with nextDialog null, which update treats as the end of the
        // conversation.
        if(newIndex>=dialog.messages.length)
        {
            nextDialog=null;
            index=-1;
            dialog=null;
            typewriter=null;
            fonts=null;
            if(state!=0)
            {
                state=3;
                flipped=true;
                inPart=activeDialog.createSecondarySecond();
                outPart=activeDialog.createPrimarySecond();
            }
        }
        else
        {
            this.index=newIndex;

            final Message message=dialog.messages[newIndex];
            nextDialog=SoftKeys.create(message.actor, host);
            // Coming from the typing state, the current panel exits first (state 3) while the new
            // speaker waits in nextDialog. The in-part only animates when exactly one of the two
            // actors is the hero. Otherwise, for the first part, the new panel goes straight to
            // its entry in state 2.
            if(state==1)
            {
                state=3;
                flipped=activeDialog.getSettings().hero^nextDialog.getSettings().hero;
                if(flipped)
                {
                    inPart=activeDialog.createSecondarySecond();
                }
                outPart=activeDialog.createPrimarySecond();
            }
            else
            {
                state=2;
                flipped=true;
                inPart=nextDialog.createSecondaryThird();
                outPart=nextDialog.createPrimaryThird();
            }
            // The incoming speaker's alt bounds place the speaker name; its primary bounds, raised
            // by the body font ascent, place the typed text.
            int[] text=nextDialog.getPrimaryAltBounds();
            textX=text[0];
            textY=text[1];
            speaker=nextDialog.getSettings().name;
            int[] nameBounds=nextDialog.getPrimaryBounds();

            nameX=nameBounds[0];
            nameY=nameBounds[1]-fonts[1].getAscent();

            typewriter.setText(message.rendered, message.glyphs, fonts, null);
            typewriter.reset();
            // Only in state 2 does the new speaker become active at once; in state 3 the swap
            // waits until update sees the exit finish.
            if(state==2)
            {
                activeDialog=nextDialog;
                nextDialog=null;
            }
        }
    }

    private boolean isStepDone()
    {
        // A step is done when the out-part has no repeats left and, if flipped, the in-part has
        // none either. skipped forces true and stays set until the next start, so every later step
        // completes at once.
        return skipped||(outPart.getRepeatsLeft()==0&&(!flipped||inPart.getRepeatsLeft()==0));
    }

    public void skip()
    {
        // Jumping past the last message ends the conversation through the normal exit path; dialog
        // must be non-null, meaning a conversation has started and not yet finished.
        skipped=true;
        showPart(dialog.messages.length);
    }

    public boolean isActive()
    {
        return state!=0;
    }

    public boolean update()
    {
        if(isActive())
        {
            // Both animations advance on every active frame, before the state checks read their
            // repeat counts.
            int delta=host.getFrameDelay();
            inPart.advance(delta);
            outPart.advance(delta);
            
            switch(state)
            {
            case 1:
                // Input drives the typewriter; once it reaches the end, the next message is
                // queued.
                typewriter.handleKey(host);
                if(typewriter.isAtEnd())
                {
                    showPart(index+1);
                    break;
                }
                break;
            case 2:
                if(isStepDone())
                {
                    inPart=activeDialog.createSecondaryFirst();
                    outPart=activeDialog.createPrimaryFirst();
                    state=1;
                }
                break;
            case 3:
                if(isStepDone())
                {
                    activeDialog=nextDialog;
                    nextDialog=null;
                    if(activeDialog==null)
                    {
                        inPart=null;
                        outPart=null;
                        state=0;
                        SoftKeys.release();
                        return true;
                    }
                    // Without a side change, the existing in-part is kept, and isStepDone ignores
                    // it while flipped is false.
                    if(flipped)
                    {
                        inPart=activeDialog.createSecondaryThird();
                    }
                    outPart=activeDialog.createPrimaryThird();
                    state=2;
                }
                break;
            }
        }
        return false;
    }

    public void start(int levelIndex,boolean levelCompleted)
    {
        skipped=false;
        if(dialogs!=null)
        {
            // find returns null when no dialog matches, in which case nothing starts and the state
            // is left unchanged.
            dialog=dialogs.find(levelIndex, levelCompleted);
            if(dialog!=null)
            {
                PagedText wrapper=new PagedText(host);
                StringBuffer buffer=new StringBuffer();
                for(int i=0,l=dialog.messages.length;i<l;++i)
                {
                    final Message message=dialog.messages[i];
                    SoftKeys keys=SoftKeys.create(message.actor, host);
                    // The fonts come from the first message's actor keys and are shared by every
                    // message; showPart clears them when a conversation ends, so the next start
                    // fetches them again.
                    if(fonts==null)
                    {
                        fonts=new Font[]
                        {
                            keys.getTextHeadingFont(),  keys.getTextBodyFont()
                        };
                    }
                    keys.createSecondaryFirst();
                    Font font=fonts[1];
                    int[] primary=keys.getPrimaryBounds();

                    int boxWidth=primary[2];
                    int height=primary[3]+font.getAscent();
                    // On a small screen, the boxes narrow by the width lost below 480. Example: a
                    // 400-wide screen gives xShift 80, so a 300-wide box wraps at 220, and paint
                    // offsets the panels by 80.
                    if(StateManager.isSmallScreen)
                    {
                        xShift=480-StateManager.getWidth();
                        boxWidth-=xShift;
                    }
                    wrapper.width=boxWidth;
                    wrapper.height=height;
                    wrapper.fonts=fonts;
                    wrapper.typematic=20;
                    wrapper.fontIndex=1;
                    final String[] messageLines=message.lines;
                    int lineCount=messageLines.length;
                    buffer.setLength(0);
                    // Each message becomes one <xml>…</xml> document with its lines appended by
                    // index, and render wraps it into glyphs for the box size.
                    buffer.append("<xml>");
                    for(int k=0;k<lineCount;++k)
                    {
                        wrapper.appendText(buffer, messageLines[k], k);
                    }
                    buffer.append("</xml>");
                    message.rendered=buffer.toString();
                    message.glyphs=wrapper.render(message.rendered, boxWidth, height, fonts, null);
                }
                typewriter=new KeyRepeater(host);
                // index -1 tells showPart there is no previous message to clear; from state 0, the
                // first part enters state 2.
                index=-1;
                showPart(0);
                TouchEventQueue.reset();
            }
        }
    }

    public void paint(CanvasGraphics canvas)
    {
        if(isActive())
        {
            final boolean hero=activeDialog.getSettings().hero;
            // Hero panels shift left by xShift and other panels shift right by the same amount.
            final int shift=xShift*(hero?-1:1);
            inPart.drawTile(canvas, shift, 0, 0);
            int[] secondary=activeDialog.getSecondaryBounds();
            secondary[0]+=inPart.getX()+shift;
            if(!hero)
            {
                secondary[0]-=host.getCachedWidth();
            }
            drawBox(canvas, secondary);
            outPart.paint(canvas);
            if(state==1)
            {
                if(fonts!=null&&speaker!=null)
                {
                    fonts[0].drawString(canvas, speaker, textX+(hero?0:shift), textY, 68);
                    typewriter.paint(canvas, nameX+(hero?0:shift), nameY);
                }
                
            }
        }
    }
}
