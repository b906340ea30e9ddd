/*
 * Checks NetLoader's asynchronous requests and NetQueueLoader's blocking one against a local
 * HttpServer that answers each request with "echo:" plus its body, and with status 500 on /fail.
 * Every callback lands in answers with its tag, its body and whether it ran on a Looper thread
 * other than the main one. take drains a fixed count, fails on a missing, repeated or extra
 * callback, and keys them by tag so their order does not matter.
 */
package com.ixsara.util.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetLoaderTest {
	private HttpServer server;
	private String base;
	/** tag -> body of each callback, plus a check of the thread it came on */
	private final LinkedBlockingQueue<String[]> answers = new LinkedBlockingQueue<String[]>();
	private final TextBaseParser parser = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			// The callback must come on a background thread that has a Looper, not on the main
			// thread.
			boolean ok = Thread.currentThread() != Looper.getMainLooper().getThread() && Looper.myLooper() != null;
			answers.add(new String[] { tag, data, ok ? "looper" : "bad thread" });
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from it once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Read to the end so the echo holds the whole body, empty when none was sent.
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				byte[] out = ("echo:" + body.toString("UTF-8")).getBytes("UTF-8");
				// /fail still sends the echoed body, so a null answer there comes from the status
				// alone.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Map<String, String[]> take(int n) throws InterruptedException {
		Map<String, String[]> got = new HashMap<String, String[]>();
		for (int i = 0; i < n; i++) {
			// Up to 30 seconds per callback; a put that replaces a tag means one request was
			// answered twice.
			String[] a = answers.poll(30, TimeUnit.SECONDS);
			assertTrue("callback " + i + " missing", a != null);
			assertEquals("looper", a[2]);
			assertNull("second callback for " + a[0], got.put(a[0], a));
		}
		// Half a second with nothing more shows that no callback beyond the n expected arrived.
		assertNull("extra callback", answers.poll(500, TimeUnit.MILLISECONDS));
		return got;
	}

	@Test
	public void eachRequestEndsInOneCallbackWithItsTagAndBody() throws Exception {
		NetLoader loader = NetLoader.getDefault(RuntimeEnvironment.getApplication());
		loader.loadUrl(base + "/a?operate_type=1", new StringEntity("{\"名\":1}", "UTF-8"), null, parser, "entity", false);
		loader.loadUrl(base + "/b", "{\"x\":\"城\"}", null, parser, "string", true);
		loader.loadUrl(base + "/c", Arrays.<NameValuePair>asList(new BasicNameValuePair("latlng", "1,2")), null, parser, "form");
		loader.loadUrl(base + "/d", (StringEntity) null, null, parser, "nullentity", false);
		loader.loadUrl(base + "/e", (String) null, null, parser, "nullstring", false);
		Map<String, String[]> got = take(5);
		assertEquals("echo:{\"名\":1}", got.get("entity")[1]);
		assertEquals("echo:{\"x\":\"城\"}", got.get("string")[1]);
		// Form fields are URL-encoded, so the comma becomes %2C.
		assertEquals("echo:latlng=1%2C2", got.get("form")[1]);
		// A null entity or string still makes a request, sent with an empty body.
		assertEquals("echo:", got.get("nullentity")[1]);
		assertEquals("echo:", got.get("nullstring")[1]);
		// The queue loader answers on the calling thread with the body itself.
		assertEquals("echo:城", NetQueueLoader.getDefault_2(RuntimeEnvironment.getApplication())
				.loadUrlStringData(base + "/q", new StringEntity("城", "UTF-8"), null, null, false));
	}

	@Test
	public void failuresAnswerNullAndAThrowingParserDoesNotStopTheLoader() throws Exception {
		// Binding and then closing a socket yields a local port with no listener, so the request
		// sent there is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int refusedPort = closed.getLocalPort();
		closed.close();
		NetLoader loader = NetLoader.getDefault(RuntimeEnvironment.getApplication());
		loader.loadUrl(base + "/x", "boom", null, new TextBaseParser() {
			public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
				throw new IllegalStateException("parser fault");
			}
		}, "throws", false);
		// Gives the throwing parser time to run first; it adds nothing to answers, so only two
		// callbacks are expected.
		Thread.sleep(300);
		loader.loadUrl("http://127.0.0.1:" + refusedPort + "/", "a", null, parser, "refused", false);
		loader.loadUrl(base + "/ok", "after", null, parser, "after", false);
		Map<String, String[]> got = take(2);
		// A refused connection still calls back, with null data, and the loader goes on to serve
		// the next request.
		assertNull(got.get("refused")[1]);
		assertEquals("echo:after", got.get("after")[1]);
		// The 500 answer yields null even though the server sent a body.
		assertNull(NetQueueLoader.getDefault_2(RuntimeEnvironment.getApplication())
				.loadUrlStringData(base + "/fail", null, null, null, false));
	}
}
