/*
 * Makes the running game's loop crash by throwing from an HTTP callback, and records what a local
 * HttpServer receives as error reports. The handler echoes every body but stores only requests to
 * /formResponse, as query plus body, in posts. The form id and form URL are set as system
 * properties. Three crashes follow: the first is posted, the same crash after a new start is not
 * posted again, and a new crash with the id cleared is not posted.
 */
package jg.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.DanteInfernoActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jg.JgCanvas;
import jg.io.HttpTransaction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A crash of the game loop is reported through ErrorReporter and GoogleForm to a form on this
 * machine when the form key is set; the same crash after a new start is not posted again, and
 * with no key nothing is posted.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorReporterTest {

	private HttpServer server;
	/**
	 * A copy-on-write list, because the server's handler threads add to it while the test thread
	 * reads it.
	 */
	private final List<String> posts = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown() {
		// Both properties are cleared so that reporting stays off for other tests in the same JVM.
		System.clearProperty("jg.googleErrorReportFormId");
		System.clearProperty("jg.googleErrorReportFormUrl");
		server.stop(0);
	}

	private static void idle() throws InterruptedException {
		// Runs the main looper's pending tasks, then sleeps 20 ms so the loop thread and the
		// server can make progress.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/** Starts the game and makes its loop crash in the answer of a post. */
	private void startAndCrash(final String message) throws Exception {
		ActivityController<DanteInfernoActivity> controller =
			Robolectric.buildActivity(DanteInfernoActivity.class).setup();
		DanteInfernoActivity activity = controller.get();
		AndroidBridgeView view = activity.getView();
		// The surface callback is made by hand before posting, so the canvas loop is running when
		// the answer arrives.
		view.surfaceCreated(view.getHolder());
		JgCanvas canvas = (JgCanvas) activity.getCanvas();
		// /ping is echoed but not recorded, so only the crash report can reach posts. The callback
		// throws with the given message, which lets the report's text be checked.
		canvas.httpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/ping", null,
			message.getBytes("UTF-8"), new HttpTransaction.Callback() {
				public void onComplete(HttpTransaction transaction) {
					throw new IllegalStateException(message);
				}
			});
		// Up to 250 rounds of about 20 ms, roughly 5 seconds, for the crash to finish the
		// activity.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			idle();
		}
		assertTrue("the loop did not end", activity.isFinishing());
		controller.pause().stop().destroy();
		// Waits up to 5 seconds for the loop thread to end, so the next start does not overlap it.
		canvas.getThread().join(5000);
	}

	@Test
	public void aCrashIsPostedOnceWithAKeyAndNeverWithout() throws Exception {
		// Port 0 takes a free port, which is read back through getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1; ) {
					body.write(b);
				}
				if (exchange.getRequestURI().getPath().equals("/formResponse")) {
					posts.add(exchange.getRequestURI().getQuery() + " " + body.toString("UTF-8"));
				}
				// The 200 reply with the echoed body gives the /ping callback an answer to run on,
				// which is where the crash happens.
				exchange.sendResponseHeaders(200, body.size());
				exchange.getResponseBody().write(body.toByteArray());
				exchange.close();
			}
		});
		server.start();
		System.setProperty("jg.googleErrorReportFormId", "testkey");
		// The URL ends in "formkey=" and the id is appended to it, so the recorded query starts
		// with "formkey=testkey".
		System.setProperty("jg.googleErrorReportFormUrl",
			"http://127.0.0.1:" + server.getAddress().getPort() + "/formResponse?formkey=");

		startAndCrash("crash one");
		assertEquals(1, posts.size());
		String post = posts.get(0);
		assertTrue(post, post.startsWith("formkey=testkey entry.0.single="));
		// The message is sent form-encoded, so "IllegalStateException: crash one" appears with ":"
		// as %3A and each space as +.
		assertTrue(post, post.contains("IllegalStateException%3A+crash+one"));
		// The save data (empty slots) is exported, not "?".
		assertTrue(post, post.contains("entry.8.single=DP64"));

		// The same message after a new start leaves the count at 1.
		startAndCrash("crash one");
		assertEquals(1, posts.size());

		System.clearProperty("jg.googleErrorReportFormId");
		// With the id cleared, even a crash with a new message adds no post.
		startAndCrash("crash two");
		assertEquals(1, posts.size());
	}
}
