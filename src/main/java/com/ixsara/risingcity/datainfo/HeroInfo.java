/*
 * Holds a hero's stats and two item lists as public fields. mHP and mMaxHP both start at 50, and
 * both lists start empty. mMaxItem is 8, but no code here enforces it on itemlist.
 */
package com.ixsara.risingcity.datainfo;

import java.util.Vector;

public class HeroInfo {

	public String mHeroName = "";
	public int mHeroLv = 1;
	public String mJunxian = null;
	public int mHeroID = 0;
	
	public int mHP = 50;
	public int mATK = 5;
	public int mDEF = 0;
	public int mMaxHP = 50;	
	public int mExp = 9;
	public int mMaxExp = 100;
	public int mHeroTyp = -1;
	public Vector<ItemInfo> itemlist = new Vector<ItemInfo>();
	public Vector<ItemInfo> enemyitemlist = new Vector<ItemInfo>();
	public int mMaxItem = 8;

	public int msgCode = -1;
	public String msg = null;
	
	public String mail = null;
	
	public String nickname = null;
	public int headImg = 0;
	public int logid = 0;
}
