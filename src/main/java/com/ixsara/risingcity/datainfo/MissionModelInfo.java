/*
 * Defines one mission as public fields: ids, a two-element pos array allocated up front, names,
 * resource and experience rewards, and a matrix array left null.
 */
package com.ixsara.risingcity.datainfo;

public class MissionModelInfo {

	public int id = 0;
	// 关卡ID
	public int mapid = 0;
	// 地图ID
	public int[] pos = new int[2];
	// 任务坐标
	public String mission = "";
	// 关卡名字
	public String missionname = "";
	public String missionintro = "";
	public int[] matrix = null;

	// 阵型
	public int winstone = 0;
	public int winwood = 0;
	public int wincoin = 0;
	public int expcity = 0;
	public int exphero = 0;
	public int item = 0;
	public int mMissonType = 0;
	public int msgCode = 1;
}
