package dante.scenes.base;

import javax.microedition.midlet.MIDlet;

import tbs.input.KeyInputHandler;
import tbs.scene.SceneCanvas;

public abstract class DanteSceneCanvas extends SceneCanvas {

	/**
	 * Key and touch input of the scenes; set at system start.
	 */
	public KeyInputHandler keyInputHandler;

	/**
	 * Scenes get keys and the stage only at system start, not construction.
	 */
	protected DanteSceneCanvas(MIDlet midletReference) {
		super(midletReference);
	}
	
	@Override
	protected void systemEventStart() {
		keyInputHandler = new KeyInputHandler(this);		
		// Every scene runs on a DanteStage, which paints achievement notifications.
		stage = new DanteStage(this);
	}

}
