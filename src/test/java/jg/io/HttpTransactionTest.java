/*
 * Posts through the running game's JgCanvas.httpPost to a local HttpServer that is started, along
 * with a game activity, before each test. The handler logs each request's method, path, X-Game
 * header and body to requests. It answers "answer to" plus the body, except that /old gets a 302
 * pointing at /new. The post helper waits for the callback and checks that it ran on the canvas
 * loop thread. One test makes a plain post; the other shows that the redirect is followed with a
 * GET.
 */
package jg.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jg.JgCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A post through the running game's JgCanvas.httpPost (HttpSession, HttpTransaction, Connector and
 * Apache HttpClient) against a server on this machine; the answer is handed over on the game loop's
 * thread, by its call of callCompletedHttpTransactionUserCallbacks.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpTransactionTest {

	private HttpServer server;
	/**
	 * Bounded queues filled by the server's threads or by the loop thread and read by the test
	 * thread; add throws once 10 entries are waiting.
	 */
	private final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
	private final BlockingQueue<HttpTransaction> answers = new ArrayBlockingQueue<HttpTransaction>(10);
	private final BlockingQueue<Thread> answerThreads = new ArrayBlockingQueue<Thread>(10);
	private ActivityController<DanteInfernoActivity> controller;
	private JgCanvas canvas;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				String path = exchange.getRequestURI().getPath();
				// One line per request, for example "POST /form dante ping"; a request without the
				// header would log "null" in its place.
				requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body);
				if (path.equals("/old")) {
					exchange.getResponseHeaders().add("Location", url("/new"));
					// A length of -1 sends the 302 with no body.
					exchange.sendResponseHeaders(302, -1);
				} else {
					byte[] answer = ("answer to " + body).getBytes("UTF-8");
					// The declared length matches the answer's bytes, so the reply is sent with a
					// fixed length.
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream out = exchange.getResponseBody();
					out.write(answer);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();

		controller = Robolectric.buildActivity(DanteInfernoActivity.class).setup();
		AndroidBridgeView view = controller.get().getView();
		// The surface callback is made by hand so that the canvas loop, which delivers the
		// answers, is running.
		view.surfaceCreated(view.getHolder());
		canvas = (JgCanvas) controller.get().getCanvas();
	}

	@After
	public void stopServer() throws InterruptedException {
		server.stop(0);
		controller.pause().stop().destroy();
		// Waits up to 5 seconds for the loop thread to end after the activity is destroyed.
		canvas.getThread().join(5000);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int n;
		// Reads in 256-byte chunks until read returns -1 at the end of the stream.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private HttpTransaction post(String path, byte[] data) throws InterruptedException {
		// Name and value follow each other in the Vector; the server sees them as the single
		// header X-Game: dante.
		Vector headers = new Vector();
		headers.add("X-Game");
		headers.add("dante");
		canvas.httpPost(url(path), headers, data, new HttpTransaction.Callback() {
			public void onComplete(HttpTransaction transaction) {
				// The thread is recorded so that post can compare it with the canvas loop thread.
				answerThreads.add(Thread.currentThread());
				answers.add(transaction);
			}
		});
		// Up to 250 rounds of about 20 ms, idling the main looper each round, until the callback
		// has delivered an answer.
		for (int i = 0; i < 250 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		HttpTransaction answer = answers.poll();
		// poll gives null on a timeout; the thread is checked only when an answer came, and the
		// callers then assert that it is not null.
		if (answer != null) {
			assertSame(canvas.getThread(), answerThreads.poll());
		}
		return answer;
	}

	@Test
	public void postReachesTheServerAndTheAnswerComesBackOnTheLoop() throws Exception {
		HttpTransaction transaction = post("/form", "ping".getBytes("UTF-8"));
		assertNotNull("no answer", transaction);
		assertEquals("POST /form dante ping", requests.poll(1, TimeUnit.SECONDS));
		assertEquals(200, transaction.responseCode);
		assertEquals("answer to ping", new String(transaction.content, "UTF-8"));
	}

	@Test
	public void aFoundRedirectIsFollowedWithAGet() throws Exception {
		HttpTransaction transaction = post("/old", "ping".getBytes("UTF-8"));
		assertNotNull("no answer", transaction);
		assertEquals("POST /old dante ping", requests.poll(1, TimeUnit.SECONDS));
		// The redirect is fetched as a GET with an empty body but still carries the X-Game header,
		// so the log line ends after "dante " and the answer is just "answer to ".
		assertEquals("GET /new dante ", requests.poll(1, TimeUnit.SECONDS));
		assertEquals("answer to ", new String(transaction.content, "UTF-8"));
	}
}
