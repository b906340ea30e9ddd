package com.ixsara.util.loader;

import android.content.Context;
import org.apache.http.entity.StringEntity;

/** Second loader: loadUrlStringData blocks the calling thread and returns the body. */
public class NetQueueLoader {
	private static NetQueueLoader instance;

	public static synchronized NetQueueLoader getDefault_2(Context context) {
		if (instance == null) {
			instance = new NetQueueLoader();
		}
		return instance;
	}

	/** POSTs the entity on the calling thread; the body, or null on any failure. */
	public String loadUrlStringData(String url, StringEntity entity, Object unused1, Object unused2, boolean flag) {
		return NetLoader.post(url, entity);
	}
}
