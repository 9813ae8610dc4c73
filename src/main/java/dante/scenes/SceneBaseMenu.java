/*
 * Base for titled menu scenes. load() adds a centred background frame, a title label, a divider at
 * 60 and a back button at the top-right corner. It builds all of them while resource cache level 6
 * is active, then restores the previous level. The back button pops the scene when the stage
 * allows it and otherwise sets a new MainMenuScene. unload() drops the button and clears cache
 * level 6.
 */
package dante.scenes;

import dante.Audio;
import dante.animation.CustomLabelSprite;
import dante.animation.Divider;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.graphics.Frame;
import tbs.scene.Scene;
import tbs.scene.Stage;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.gui.HudButton;
import tbs.scene.sprite.paintable.PaintableSprite;

public abstract class SceneBaseMenu extends Scene {

    public HudButton backButton;

    private final String title;

    public SceneBaseMenu(String title) {
        this.title = title;
    }

    public void load() {
        super.load();
        int cacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(6);

        backButton = new HudButton(1162, 25, 28);

        // Creating background Sprite
        AnimSet animSet = ResourceCache.getGobAndAnimSet(1127)
                .getAnimSet();
        Frame animSetFrame = animSet.getFrame(0);
        PaintableSprite backgroundSprite = new PaintableSprite(animSetFrame);
        backgroundSprite.setLocation(Stage.getWidth() >> 1, Stage.getHeight() >> 1);
        add(backgroundSprite);

        add(new CustomLabelSprite(1199, title, 5, 5));

        add(new Divider(60));

        backButton.onClick(new Runnable() {
            public void run() {
                Audio.playFXButtonClicked();
                if (Stage.canPopScene()) {
                    Stage.popScene();
                } else {
                    Stage.setScene(new MainMenuScene());
                }
            }
        });

        backButton.setLocation(Stage.getWidth(), 0);
        backButton.setAnchor(Anchor.END, Anchor.START);

        add(backButton);

        ResourceCache.setCacheLevel(cacheLevel);

    }

    @Override
    public void unload() {
        super.unload();
        backButton = null;
        ResourceCache.clearCacheLevel(6);
    }

    @Override
    public void update(int delta) {
        super.update(delta);
        // Unlike the back button, key 8 has no main-menu fallback: with nothing to pop, it does
        // nothing.
        if (Stage.getCanvas().keyIsTyped(8) && Stage.canPopScene()){
            Audio.playFXButtonClicked();
            Stage.popScene();
        }
    }
}
