/*
 * Paints frame 3 of anim set 1162 at the stage's horizontal midpoint and the given y.
 */
package dante.animation;

import dante.DanteCanvas;

import tbs.scene.Stage;
import tbs.scene.sprite.paintable.PaintableSprite;

public class Divider extends PaintableSprite {

	public Divider(int y){
		super( DanteCanvas.getAnimSet( 1162 ).getFrame( 3 ) );
		setLocation(Stage.getWidth()/2, y);
	}
	
}
