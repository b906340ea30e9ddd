/*
 * Application subclass whose onCreate only loads the native library megjb at startup.
 */
package com.ixsara.risingcity.application;

import android.app.Application;

public class CmgameApplication extends Application {
	public CmgameApplication() {
	}

	public void onCreate() {
		System.loadLibrary("megjb");
	}

}
