/*
 * Provides a scene for animated transitions. It shows a screenshot taken at construction beneath a
 * blank stage-sized image that subclasses draw into through newGraphics. Each update adds the
 * timeScale-scaled delta to elapsed and calls transitionUpdate. Once duration is reached, it calls
 * transitionEnd and clears the stage's transition flag.
 */
package tbs.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tbs.scene.animatable.timeline.Easing;
import tbs.scene.sprite.ImageSprite;

public abstract class TransitionScene extends Scene
{
    /** 2 pops the scene at the end, anything else replaces it. */
    protected int endAction;

    protected Image screenshot;
    protected ImageSprite oldSprite;

    protected Image newImage;
    protected Graphics newGraphics;
    protected ImageSprite newSprite;
    
    protected int duration;
    protected int elapsed;

    protected Easing easing;

    public TransitionScene()
    {
        endAction = 3;

        this.screenshot = Stage.getScreenshot();
        oldSprite = new ImageSprite(screenshot);

        newImage = Image.createImage(Stage.getWidth(), Stage.getHeight());
        newGraphics = newImage.getGraphics();

        duration = 500;
        elapsed = 0;

        newSprite = new ImageSprite(newImage);
        add(oldSprite);
        add(newSprite);

        easing = Easing.DEFAULT;
    }

    protected void transitionUpdate(int delta) { }

    protected void transitionEnd() { }

    public final void update(int delta)
    {
        super.update(delta);
        elapsed += delta;
        transitionUpdate(delta);

        // With the default 500 ms and steps of 100, this fires on the fifth update.
        if (elapsed >= duration)
        {
            transitionEnd();

            Stage.setTransitionActive(false);

            switch (endAction)
            {
                default:
                    // Replacing with null makes the stage unload this scene and leave no current
                    // scene.
                    Stage.replaceScene(null);
                    break;
                case 2:
                    Stage.popScene();
                    break;
            }
        }
    }
}
