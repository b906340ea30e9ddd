package com.ixsara.risingcity.base;

import android.app.Activity;

/** Base of the game's activities: the log tag. It installs no content, so subclasses may still call requestWindowFeature. */
public class BaseActivity extends Activity {
	public static String TAG = "RisingCity";
}
