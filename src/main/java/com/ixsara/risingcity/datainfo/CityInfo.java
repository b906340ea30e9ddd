/*
 * Holds city-wide counters as public fields. Its two static helpers convert between experience and
 * level using one curve: a level starts at three times its fourth power, plus five.
 */
package com.ixsara.risingcity.datainfo;

import android.util.Log;

import java.util.Vector;

public class CityInfo {

	public int bar_coin = 0;
	public int bar_wood = 0;
	public String nickname = null;
	public int bar_stone = 0;
	public int bar_house = 0;
	public int exp = 0;
	public int lv = 0;
	public int onetime_exp = 0;
	public int face_id = 0;
	public int actionPower = 0;
	public Vector<Building3DInfo> building3dlist = new Vector<Building3DInfo>();
	public String versionname="";

	/**
	 * Inverts the curve by taking the fourth root of (mexp - 5) / 3 and rounding down, so mexp 8
	 * gives 1, then root 1, then level 1. Below 5 the root of a negative is NaN, and the cast
	 * turns that into 0. Each call writes a verbose log line.
	 */
	public static int getLevel(int mexp) {
		int lv = 1;
		double facelv = ((double) mexp - 5) / 3;
		try {
			lv = (int) Math.floor((Math.pow(facelv, 0.25)));
			Log.v("CityInfo", "getLevel,lv=" + lv + ",exp=" + mexp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lv;
	}

	/**
	 * Returns the next level's start, this level's start, the exp gained within this level, and
	 * the level's span. For example, mlv 1 and mexp 20 give 53, 8, 12 and 45. From mlv 163 on, the
	 * int products wrap.
	 */
	public static int[] getExp(int mlv, int mexp) {
		int[] lvexp = new int[4];
		int nextexp = (mlv + 1) * 3 * (mlv + 1) * (mlv + 1) * (mlv + 1) + 5;
		try {
			lvexp[0] = nextexp;
			lvexp[1] = mlv * 3 * mlv * mlv * mlv + 5;
			lvexp[2] = mexp - lvexp[1];
			lvexp[3] = lvexp[0] - lvexp[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lvexp;
	}

}
