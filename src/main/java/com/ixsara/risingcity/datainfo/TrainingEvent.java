/*
 * Records one event with long start and end times, a soldiertype list that starts null, and two
 * status codes, msgCode and msgCodeProduce, that both start at -1. The trainingevent list nests
 * further events and starts empty.
 */
package com.ixsara.risingcity.datainfo;

import java.util.List;
import java.util.Vector;

/**新的训练信息*/
public class TrainingEvent {

	public int eventid = 0;
	public String eventtype = null;
	public int soldier_num = 0;
	public long starttime = 0;
	public long endtime = 0;
	
	public List<Integer> soldiertype=null;
	
	public int buildingid = 0;
	public int count_time = 0;
	public int msgCode = -1;
	public int msgCodeProduce = -1;
	public boolean isbuilding = false;
	public int building_type = -1;

	public int wood = 0;

	public int userid = 0;
	public int stone = 0;

	public int sid = -1;
	public int rank = 0;
	

	public Vector<TrainingEvent> trainingevent = new Vector<TrainingEvent>();
}
