package com.ixsara.util;

import android.content.Context;

/** One int per key in a private preferences file. */
public class SharedPreferencesManager {
	private static SharedPreferencesManager instance;
	private Context context;

	/** The one instance, reading through the given context's application. */
	public static synchronized SharedPreferencesManager getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public int readData(String file, String key, int defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public void saveData(String file, String key, int value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
