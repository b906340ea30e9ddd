package com.ixsara.util;

import android.util.Log;

public class IKALog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
