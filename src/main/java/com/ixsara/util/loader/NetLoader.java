package com.ixsara.util.loader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import com.ixsara.util.StringUtil;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Asynchronous HTTP POST loader. Each request runs on a small pool and ends in exactly one
 * parsetTextData call, delivered on the loader's own Looper thread (not the main thread).
 */
public class NetLoader {
	private static NetLoader instance;
	private final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NetLoader-worker");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler delivery;

	private NetLoader() {
		HandlerThread t = new HandlerThread("NetLoader");
		t.setDaemon(true);
		t.start();
		delivery = new Handler(t.getLooper());
	}

	public static synchronized NetLoader getDefault(Context context) {
		if (instance == null) {
			instance = new NetLoader();
		}
		return instance;
	}

	/** Posts the pairs form-encoded in UTF-8. */
	public void loadUrl(String url, List<NameValuePair> params, Object unused, TextBaseParser parser, String tag) {
		HttpEntity entity = null;
		try {
			if (params != null) {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		request(url, entity, parser, tag);
	}

	/** Posts the text as it is, in UTF-8. */
	public void loadUrl(String url, String body, Object unused, TextBaseParser parser, String tag, boolean flag) {
		request(url, body == null ? null : new StringEntity(body, ContentType.create("text/plain", "UTF-8")), parser, tag);
	}

	/** Posts the entity unchanged. */
	public void loadUrl(String url, StringEntity entity, Object unused, TextBaseParser parser, String tag, boolean flag) {
		request(url, entity, parser, tag);
	}

	private void request(final String url, final HttpEntity entity, final TextBaseParser parser, final String tag) {
		workers.execute(new Runnable() {
			public void run() {
				final String body = post(url, entity);
				delivery.post(new Runnable() {
					public void run() {
						try {
							parser.parsetTextData(url, body, tag, true);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}
		});
	}

	/** Blocking POST (a null entity goes out as an empty body); the answer as UTF-8 text, null on any failure or a status other than 200. */
	static String post(String url, HttpEntity entity) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			if (entity != null && entity.getContentType() != null) {
				c.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			OutputStream out = c.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			}
			out.close();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return StringUtil.getInputStreamText(c.getInputStream(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
