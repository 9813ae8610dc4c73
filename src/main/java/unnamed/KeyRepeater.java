/*
 * Steps a script renderer through its states in response to key input, tracking whether it sits at
 * frame 0 and whether a requested state ran past the duration. handleKey either jumps to the end,
 * steps one state, or advances by the frame delay.
 */
package unnamed;

class KeyRepeater extends ScriptRenderer
{

    private boolean atEnd;

    private int step;

    private boolean atStart;

    public KeyRepeater(GameCanvas lifecycle)
    {
        super(lifecycle);
        return;
    }

    @Override
    public void onFrame(int i)
    {

        if (i == 0)
        {
            atStart = true;

        }
        return;
    }

    @Override
    public void setState(int state)
    {

        // A state at or beyond getDuration is not passed to the superclass; it only raises atEnd,
        // so the renderer stays on its last accepted state.
        if (state < getDuration())
        {
            atEnd = false;
            super.setState(state);
            atStart = false;
            step = state;

        }
        else
        {
            atEnd = true;

        }
        return;
    }

    public void handleKey(GameCanvas ctx)
    {
        boolean previous = ctx.isPreviousPending();
        TouchEventQueue.reset();

        if (previous)
        {

            if (!atStart)
            {
                setProgress(Integer.MAX_VALUE);

            } else {
                advance();

            }

        } else {
            advanceProgress(ctx.getFrameDelay());

        }
        return;
    }

    public void advance()
    {
        setState(step + 1);
        return;
    }

    public boolean isAtEnd()
    {
        return atEnd;
    }

    public void reset()
    {
        setState(0);
        return;
    }
}
