/*
 * Template data for one soldier kind as public fields. It covers stats (with doubleatk and atktime
 * as floats), costs, people and time needed, and size. Numbers start at zero and strings at null.
 */
package com.ixsara.risingcity.datainfo;

public class SoldierModelInfo {
	public int id = 0;
	public int belongbuilding = 0;
	public int locklv = 0;
	public String name = null;
	public int picid = 0;
	public int aniid = 0;
	public String intro = null;

	public int mexp = 0;

	public int hp = 0;

	public int atk = 0;

	public int def = 0;
	
	public float doubleatk=0;
	
	public int atkfar=0;
	
	public float atktime=0;

	public int spendcoin = 0;

	public int spendstone = 0;

	public int spendwood = 0;

	public int uppeople = 0;

	public int spendtime = 0;
	public int soldierwidth = 0;
	public int soldierheight = 0;

	public int txatk = 0;
	public int txdef = 0;
	public int soundatk = 0;
}
