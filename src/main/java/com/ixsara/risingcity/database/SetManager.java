/*
 * Stores the player's nickname, id, password and SIM serial as strings in the private preferences
 * file "rcity". Setters commit synchronously and return commit's success flag. Getters return ""
 * for a key that was never set. getVersionName and getSimSerialNumber read from the context they
 * are given, not the stored one.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;


public class SetManager {
	private final String TAG = SetManager.class.getSimpleName();
	private static final String NICKNAME = "NICKNAME";
	private static final String MY_ID = "MY_ID";
	private static final String PWD = "PWD";
	private static final String PREFS_NAME = "rcity";
	private static final String SIMSERIAL = "SIMSERIAL";

	private SharedPreferences settings;

	private Context context;

	public SetManager(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		settings = context.getSharedPreferences(PREFS_NAME, 0);
	}

	/**
	 * Returns false if the write could not be committed.
	 */
	public boolean setSimSerial(String simserial) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SIMSERIAL, simserial);
		return editor.commit();
	}

	public boolean setMyid(String my_id) {
		Log.d(TAG, "setMyid");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MY_ID, my_id);
		return editor.commit();
	}

	public boolean setPwd(String pwd) {
		Log.d(TAG, "setPwd");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PWD, pwd);
		return editor.commit();
	}

	public boolean setNickname(String nickname) {
		Log.d(TAG, "setNickname");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(NICKNAME, nickname);
		return editor.commit();
	}

	/**
	 * An empty string means no serial was saved.
	 */
	public String getSimSerial() {
		String s = settings.getString(SIMSERIAL, "");
		return s;
	}

	public String getMyid() {
		Log.d(TAG, "getMyid");
		String s = settings.getString(MY_ID, "");
		Log.d(TAG, "getMyid:" + s);
		return s;
	}

	public String getPwd() {
		Log.d(TAG, "getPwd");
		String s = settings.getString(PWD, "");
		Log.d(TAG, "PWD loaded");
		return s;
	}

	public String getNickname() {
		Log.d(TAG, "getNickname");
		String s = settings.getString(NICKNAME, "");
		Log.d(TAG, "NICKNAME:" + s);
		return s;
	}

	/**
	 * Returns "" if the package lookup throws.
	 */
	public String getVersionName(Context context) {
		String verName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			verName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * Reads the live SIM serial from the device, which can be null when none is available;
	 * getSimSerial returns the saved copy instead.
	 */
	public String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getSimSerialNumber();
		return imei;
	}
}
