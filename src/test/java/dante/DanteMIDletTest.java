package dante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.DanteInfernoActivity;

import dante.level.TestPack;
import dante.scenes.AppLaunchLoadScene;

import java.io.ByteArrayOutputStream;

import jg.JgCanvas;
import jg.io.ResourceCache;
import jg.io.resource.ResourcePack;
import jg.io.resource.ResourcePackChunked;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import tbs.scene.Stage;

/**
 * Started from the activity, the game's MIDlet makes DanteCanvas current, and the canvas loop
 * starts AppLaunchLoadScene and runs its first loading steps.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanteMIDletTest {

	private ResourcePack previousPack;

	@After
	public void tearDown() {
		ResourceCache.clear();
		JgCanvas.resourcePack = previousPack;
	}

	@Test
	public void activityStartsTheCanvasLoopOnAppLaunchLoadScene() throws Exception {
		// Only the splash and the ring of the loading screen are in this pack.
		TestPack pack = new TestPack();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		pack.put(1024, new byte[] { 0 });
		pack.put(1250, png.toByteArray());
		pack.putAnimSet(1100, 2);
		pack.putGobSet(1169, 1250, 1100);
		pack.putGobSet(1170, 1250, 1100);
		previousPack = JgCanvas.resourcePack;
		JgCanvas.resourcePack = new ResourcePackChunked(pack.facade());
		ResourceCache.clear();
		DanteCanvas.gameVersion = null;

		DanteInfernoActivity activity = Robolectric.buildActivity(DanteInfernoActivity.class).setup().get();
		assertTrue(activity.getCanvas() instanceof DanteCanvas);
		AndroidBridgeView view = activity.getView();
		view.surfaceCreated(view.getHolder());
		for (int i = 0; i < 250 && DanteCanvas.gameVersion == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(String.valueOf(Stage.getScene()), Stage.getScene() instanceof AppLaunchLoadScene);
		// The scene's first loading step ran on the loop: the save was read and the version set.
		assertEquals("1.6.1", DanteCanvas.gameVersion);
		assertTrue(DanteCanvas.instance == activity.getCanvas());
		assertTrue(DanteCanvas.input.touchManager != null);

		DanteCanvas.instance.postSystemEvent(3);
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
	}
}
