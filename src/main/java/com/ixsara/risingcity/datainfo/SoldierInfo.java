/*
 * Tracks one soldier group in three sets of public fields: position and type, upgrade costs with
 * training state, and battle stats. Battle stats default to 100 HP, 10 attack and 2 defence, and
 * both coordinates start at -1.
 */
package com.ixsara.risingcity.datainfo;

import java.util.Vector;

/**
 * 士兵Info
 */
public class SoldierInfo {

	public int mX = -1;
	public int mY = -1;

	public int mType = 0;
	// 士兵类型
	public int amount = 0;
	// 士兵数量
	public int rank = 1;
	// 士兵等级
	public int mFrame = 0;

	public int mexp = 0;

	// /////////////////军营

	public int spendwood = 0;
	// 升级消耗木
	public int spendstone = 0;
	// 升级消耗石头
	public int spendcoin = 0;
	// 升级消耗金钱

	public boolean isTraning = true;
	public long starttime = 0;
	public int soldierwidth = 0;
	public int soldierheight = 0;
	// /////////////////////////////战斗

	public int battleHP = 100;

	public int battleMaxHP = 100;

	public int battleATK = 10;

	public int battleDEF = 2;

	public int battlePosX = 0;

	public int battlePosY = 0;

	public float battleDoubleatk = 0;

	public int battleAtkfar = 0;

	public float battleAtktime = 0;
	
	public int battleState=0;

	public int msgCode = -1;
	public int eventid = 0;

	/**
	 * Starts as an empty Vector, so entries can be added without first checking for null.
	 */
	public Vector<SoldierInfo> soldier_upgrade = new Vector<SoldierInfo>();

}
