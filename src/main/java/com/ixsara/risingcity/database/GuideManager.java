/*
 * Keeps the step each tutorial has reached as an integer in shared preferences, all under one
 * group name and keyed by the guide-type constants. One lazily created instance holds the
 * application context. loadNowStep reads a step and saveNowStep writes one, and both methods
 * swallow exceptions.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.util.Log;

import com.ixsara.util.SharedPreferencesManager;

public class GuideManager {

	public static final String TAG = "GuideManager";
	
	private static final String GUIDE_TAG = "risingcity_guide";
	public static final String GUIDE_BATTLE = "guide_battle";//游戏入门
	public static final String GUIDE_BUILDINGHOUSE = "guide_buildinghouse";//建造房屋提示
	public static final String Guide_Magic = "guide_magic";  //魔法卡说明
	public static final String GUIDE_MISSION = "guide_mission";//任务新手引导
	public static final String GUIDE_TRAININGSOLDIER = "guide_training";//建造士兵房引导
	public static final String GUIDE_SHOP = "guide_shop";//商城引导
	
	
	private static GuideManager instance = null;
	public static GuideManager getInstance(Context mcontext) 
	{
		if(instance == null){
			instance = new GuideManager(mcontext);
		}
		return instance;
	}
	
	
	Context context;
	public GuideManager(Context mcontext){
		// The instance outlives the caller, so it keeps the application context rather than the
		// context passed in.
		this.context = mcontext.getApplicationContext();

	}
	
	public int loadNowStep(String guide_type)
	{
		int ret = 0;
		
		try{
			ret = SharedPreferencesManager.getInstance(context).readData(GUIDE_TAG, guide_type,0);
			Log.v(TAG, "loadNowStep=" + guide_type + "="+ ret);
		}
		catch (Exception e){
			// A failed read returns 0, the same value ret starts with.
			e.printStackTrace();
		}
		return ret;
	}
	
	public void saveNowStep(String guide_type, int value)	{
		try{
			Log.v(TAG, "saveNowStep=" + guide_type + "="+ value);
			SharedPreferencesManager.getInstance(context).saveData(GUIDE_TAG, guide_type, value);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
