/*
 * StateManager that also owns a static particle queue. Each update flips frameFlip, runs the
 * states and then advances the particles; painting draws the particles over the current state.
 * Every new instance replaces particles.
 */
package unnamed;

public class EffectGame extends StateManager
{
    public static EffectQueue particles;
    
    public static boolean frameFlip=false;

    public EffectGame(GameActivity host)
    {
        super(host);
        particles=new EffectQueue(4);
    }


    @Override
    public void paintCurrent(CanvasGraphics g)
    {
        super.paintCurrent(g);
        particles.paintCurrent(g);
    }

    @Override
    public void update(int delta)
    {
        frameFlip=!frameFlip;
        super.update(delta);
        particles.advance(delta);
    }
}
