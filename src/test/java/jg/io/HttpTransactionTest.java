package jg.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jg.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A post as JgCanvas.httpPost makes it (HttpSession, HttpTransaction, Connector and Apache
 * HttpClient) against a server on this machine; the answer is handed over on the loop's call of
 * callCompletedHttpTransactionUserCallbacks.
 */
public class HttpTransactionTest {

	private HttpServer server;
	private final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
	private final BlockingQueue<HttpTransaction> answers = new ArrayBlockingQueue<HttpTransaction>(10);

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				String path = exchange.getRequestURI().getPath();
				requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body);
				if (path.equals("/old")) {
					exchange.getResponseHeaders().add("Location", url("/new"));
					exchange.sendResponseHeaders(302, -1);
				} else {
					byte[] answer = ("answer to " + body).getBytes("UTF-8");
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream out = exchange.getResponseBody();
					out.write(answer);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private HttpTransaction post(String path, byte[] data) throws InterruptedException {
		HttpSession session = new HttpSession();
		ArrayList headers = new ArrayList();
		headers.add("X-Game");
		headers.add("dante");
		session.setRequestProperties(headers);
		session.setUrl(url(path));
		session.setUploadContent(data);
		session.connect(new HttpTransaction$Callback() {
			public void onComplete(HttpTransaction transaction) {
				answers.add(transaction);
			}
		});
		// What the game loop does each tick, until the transaction has completed.
		for (int i = 0; i < 250 && answers.isEmpty(); i++) {
			HttpManager.instance.callCompletedHttpTransactionUserCallbacks();
			Thread.sleep(20);
		}
		return answers.poll();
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
		assertEquals("GET /new dante ", requests.poll(1, TimeUnit.SECONDS));
		assertEquals("answer to ", new String(transaction.content, "UTF-8"));
	}
}
