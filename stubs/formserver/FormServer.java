package formserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the crash report form (a Google form, an outside service): a small form server on
 * this machine (127.0.0.1 only) that records each post for one run and answers 200. It stops
 * after the given number of seconds or posts. The game posts here when the system properties
 * jg.googleErrorReportFormId (the key) and jg.googleErrorReportFormUrl (this server's address,
 * e.g. http://127.0.0.1:8765/formResponse?formkey=) are set (README).
 * <p>
 * Run: {@code java stubs/formserver/FormServer.java [port [file [seconds [posts]]]]}; defaults
 * 8765, target/form-posts.txt, 600, 20.
 */
public class FormServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        final String file = args.length > 1 ? args[1] : "target/form-posts.txt";
        int seconds = args.length > 2 ? Integer.parseInt(args[2]) : 600;
        final int maxPosts = args.length > 3 ? Integer.parseInt(args[3]) : 20;
        final Object done = new Object();
        final int[] posts = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                String record = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                        + URLDecoder.decode(body.replace("&", "\n"), "UTF-8") + "\n\n";
                synchronized (done) {
                    FileOutputStream out = new FileOutputStream(file, true);
                    out.write(record.getBytes("UTF-8"));
                    out.close();
                    System.out.print(record);
                    posts[0]++;
                }
                byte[] answer = "ok".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
                synchronized (done) {
                    if (posts[0] >= maxPosts) {
                        done.notifyAll();
                    }
                }
            }
        });
        server.start();
        System.out.println("form server on http://127.0.0.1:" + port + "/ recording to " + file);
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (done) {
            while (posts[0] < maxPosts && System.currentTimeMillis() < end) {
                done.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        server.stop(0);
        System.out.println("form server stopped after " + posts[0] + " posts");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
