/*
 * Paints the scene below this one, darkens it with black at alpha 128 of 255, then paints this
 * dialog's own content on top.
 */
package dante.scenes;

import javax.microedition.lcdui.Graphics;

import tbs.scene.Scene;
import tbs.scene.Stage;

/**
 * A dialog
 */
public abstract class SceneDialog extends Scene {

    @Override
    public void paint(Graphics g) 
    {
        Stage.get().getPreviousScene(this).paint(g);
        
        g.setColor(0x00000000);
        g.setAlpha(128);
        g.fillRect(0,0,Stage.getWidth(),Stage.getHeight());
        g.setAlpha(255);
        
        super.paint(g);
    }
    
}
