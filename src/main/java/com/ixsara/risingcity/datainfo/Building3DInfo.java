/*
 * Plain record for one building: tile position and rotation, type, level, start, end and upgrade
 * timing values, message and event codes, and a model matrix with a three-float screen position.
 * It starts with isBuilding true and buildingid -1.
 */
package com.ixsara.risingcity.datainfo;

import com.ixsara.gameutil.opengl.lib.Matrix4f;

public class Building3DInfo {
	
	
	
	/*
	 * 地块位置
	 */
	public float mX = 0.0f, mY = 0.0f, mRot = 0.0f;
	public int type = 0;

	/*
	 * 建筑物开始时间
	 */
	public long startTime = 0;
	/*
	 * 建筑物结束时间
	 */
	public long endtime = 0;
	/*
	 * 建筑物等级
	 */
	public int mlv = 0;
	public boolean isBuilding = true;
	/*
	 * 升级的建筑式间
	 */
	public long buildingtime = 0;
	/*
	 * 升级时间计数
	 */
	public long buildcouttime = 0;
	
	public int msgCode = 1;
	
	public int buildingid = -1;
	  
	public int buildmsgcode = -1;
	
	/* 如果事件表示任务
	 */
	public int evendid = 0;
	
	public Matrix4f gMatModel = new Matrix4f();
	
	public float []mScreenPos = new float[3];
	
	
	
	

}
