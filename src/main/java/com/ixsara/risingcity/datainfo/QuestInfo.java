package com.ixsara.risingcity.datainfo;

/**
 * 主界面任务栏
 * 
 * @id 当前的任务id
 */
public class QuestInfo {

	/**
	 * Zero is the default until a quest id is set.
	 */
	public int id = 0;

}
