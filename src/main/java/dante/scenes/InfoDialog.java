/*
 * Message dialog: a background frame, a wrapped message label and an OK button are grouped and
 * placed at the given position. Subclasses supply performOkAction, which runs when the button is
 * clicked or key 8 is typed.
 */
package dante.scenes;

import dante.DanteCanvas;
import dante.animation.WrapLabelSprite;
import dante.menu.button.LabeledButton;

import jg.io.ResourceCache;

import tbs.scene.Stage;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.paintable.PaintableSprite;

public abstract class InfoDialog extends SceneDialog{
    
    private String message;
    private int x, y;
    int id2 = -1;
    private LabeledButton okButton;
    /**
     * Read in load, so a different label must be set before the dialog loads.
     */
    public String okText = "OK";
    
    public InfoDialog(String message, int x, int y) {
        this.message = message;
        this.x = x;
        this.y = y;
    }
    
    public InfoDialog(String message, int x, int y, int id2) {
        this(message,x,y);
        this.id2 = id2;
    }

    public void update(int frameTime) {
        // A typed key 8 runs the OK action in place of the normal update for that frame.
        if (Stage.getCanvas().keyIsTyped(8)) {
            performOkAction();
        } else {
            super.update(frameTime);
        }
    }

    protected abstract void performOkAction();
    
    public void load() {
        super.load();
        // Resources fetched while building go to cache level 6, which unload clears; the caller's
        // level is then restored.
        int current_cache_level = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);
        PaintableSprite background = new PaintableSprite(DanteCanvas.getAnimSet(1162).getFrame(1));
        Group group = new Group();
        group.add(background);

        okButton = LabeledButton.getNormal(okText); 
        
        okButton.setAnchor(Anchor.CENTER, Anchor.END);
        okButton.setLocation(-5, background.height.i()-50);
        okButton.onClick(new Runnable() {

            public void run() {
                performOkAction();
            }
        });
        
        // The label takes the background size less 100 pixels each way, and also less the button
        // height; a 400 by 300 background with a 40-pixel button gives 300 by 160.
        int labelWidth = background.width.i() - 100;
        int labelHeight = background.height.i() - 100 - okButton.height.i();
        WrapLabelSprite label = new WrapLabelSprite(ResourceCache.getFont(DanteCanvas.primaryFontId), message, 0, 0, labelWidth, labelHeight);

        label.setLocation(0, 25);
        label.setAnchor(Anchor.CENTER, Anchor.START);
        group.add(label);

        group.add(okButton);
        
        okButton.visible.set(true);
        
        // Moved to the top of the group so the label cannot cover it.
        group.moveToTop(okButton);
        group.setLocation(x, y);
        add(group);
        ResourceCache.setCacheLevel(current_cache_level);
    }
    
    public void unload() {
        super.unload();
        ResourceCache.clearCacheLevel(6);
    }
    
    
}
