/*
 * Abstract activity base whose initialize installs an InputHandler as ticker and an EffectGame as
 * state manager.
 */
package unnamed;

public abstract class GameHost extends GameActivity
{
    protected GameHost(GameApp app)
    {
        super(app);
    }

    @Override
    protected void initialize()
    {
        ticker=new InputHandler(this);
        stateManager=new EffectGame(this);
    }
}
