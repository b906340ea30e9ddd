/*
 * Shows the briefing screen for one campaign mission and launches the battle for it. onCreate
 * reads the mission id from the "qi_id" extra, binds the views, copies the mission's data from
 * Def.mMissionModelList, and may show guide overlays. Pressing fight costs nothing here, but it
 * needs positive action power. It then writes shared Def state (enemy army, scene, enemy level and
 * city health) and starts BattleActivity for a result. A battle result of code 20 is passed back
 * to the caller unchanged, and this screen closes. Rewards are full only for the mission that
 * matches Def.mQuest.id; any other mission pays a third.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.BigMapView;
import com.ixsara.risingcity.view.GuideView;

public class ADVActivity extends BaseActivity{
	//头像
	ImageView user_face=null;
	//关卡名
	TextView text_missionname=null;
	//关卡说明
	TextView text_missionintro=null;
	//胜利奖励 石头
	TextView text_winstone=null;
	//胜利奖励 树木
	TextView text_winwood=null;
	//胜利奖励 金币
	TextView text_wincoin=null;
	//获得城市经验
	TextView text_expcity=null;
	//获得英雄经验
	TextView text_exphero=null;
	
	
	//退出
	ImageButton button_cancel=null;
	//出击
	ImageButton button_fight=null;
	//关卡图片
	ImageButton imgmap=null;
	//行动力
	TextView actionpower=null;
	
	//地图选中的id
	int missionid=0;
	//地图id
	int mapid=0;
	int[] pos=new int [2];
	//关卡名
	String mission=null;
	//章节名
	String missionname=null;
	//关卡说明
	String missionintro=null;
	
	int[] matrix=null;		//敌方阵型
	
	int winstone=0;		//胜利奖励 石头
	int winwood=0; 		//胜利奖励 树木
	int wincoin=0;		//胜利奖励 金币
	int expcity=0;		//获得城市经验
	int exphero=0;		//获得英雄经验
	int item=0;			//物品
	int mMissonType=0;		//Mission的类型
	
	int Quest_size=0;		//Mission的数目
	
	String success=null;
	//是否英文
		boolean isEn=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_quest);
		
		isEn=Def.isEn(this);
		
		// getExtras() is not null-checked, so the launching intent must carry the "qi_id" extra.
		missionid=this.getIntent().getExtras().getInt("qi_id");
		Log.v(TAG,"missionid=="+missionid);
		initLayout();
		initData();
		showGuide();
		
		showGuidemagic();
	}

	GuideView mguideview=null;
	public void showGuide()
	{
		
		mguideview=(GuideView)this.findViewById(R.id.myguideview);
		// Step 2 of the "guide_mission" tutorial points at the fight button; tapping the overlay
		// moves the tutorial to step 3 and fires the fight click.
		if(GuideManager.getInstance(this).loadNowStep("guide_mission")==2)
		{
			Bitmap mbitmap= BitmapFactory.decodeResource(this.getResources(),R.drawable.guide_intro6);
			mguideview.showGuide(Def.SCREEN_WIDTH-100,Def.SCREEN_HEIGHT-50,mbitmap,Def.SCREEN_WIDTH/2,Def.SCREEN_HEIGHT/2,guideclick,"clickquest1");
		}

	}
	public void showGuidemagic()
	{
		
		mguideview=(GuideView)this.findViewById(R.id.myguideview);
		// Uses the same overlay as showGuide but tags it "clickquest2", so the click handler
		// advances the "guide_magic" tutorial instead.
		if(GuideManager.getInstance(this).loadNowStep("guide_magic")==2)
		{
			Bitmap mbitmap= BitmapFactory.decodeResource(this.getResources(),R.drawable.guide_intro6);
			mguideview.showGuide(Def.SCREEN_WIDTH-100,Def.SCREEN_HEIGHT-50,mbitmap,Def.SCREEN_WIDTH/2,Def.SCREEN_HEIGHT/2,guideclick,"clickquest2");
		}

	}
	/**
	 * Tells the tutorials apart by the string tag given to showGuide. Each tag hides the overlay,
	 * saves the next tutorial step, and then fires the fight button as if the player had pressed
	 * it.
	 */
	View.OnClickListener guideclick=new View.OnClickListener() 
    {

		@Override
		public void onClick(View v) 
		{
			if(v!=null&&v.getTag().equals("clickquest1"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(ADVActivity.this).saveNowStep("guide_mission", 3);
				myClickListener.onClick(button_fight);
			}
			if(v!=null&&v.getTag().equals("clickquest2"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(ADVActivity.this).saveNowStep("guide_magic", 3);
				myClickListener.onClick(button_fight);
			}
			if(v!=null&&v.getTag().equals("clickquest3"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(ADVActivity.this).saveNowStep("guide_mission", 11);
				myClickListener.onClick(button_fight);
			}
		}
    	
    };
	private void initLayout() {
		user_face=(ImageView)findViewById(R.id.user_face);
		text_missionname=(TextView)findViewById(R.id.missionname);
		text_missionintro=(TextView)findViewById(R.id.missionintro);
		
		text_winstone=(TextView)findViewById(R.id.winstone);
		text_winwood=(TextView)findViewById(R.id.winwood);
		text_wincoin=(TextView)findViewById(R.id.wincoin);
		text_expcity=(TextView)findViewById(R.id.expcity);
		text_exphero=(TextView)findViewById(R.id.exphero);
		
		button_cancel=(ImageButton)findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(myClickListener);
		button_fight=(ImageButton)findViewById(R.id.button_fight);
		button_fight.setOnClickListener(myClickListener);
		
		imgmap=(ImageButton)findViewById(R.id.imgmap);
		actionpower=(TextView)findViewById(R.id.actionpower);
		// Action power is read from Def.mCity each time, and onResume calls this again, so the
		// shown count reflects any spending elsewhere.
		if(isEn==true)
		{
			actionpower.setText("actionPower:"+Def.mCity.actionPower+"/30");
		}
	else
		{
			actionpower.setText("当前行动力："+Def.mCity.actionPower+"/30");
		}
	}
	//按钮的点击事件
	private View.OnClickListener myClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(v==button_cancel)   //返回
			{
				ADVActivity.this.finish();
			}
			if(v==button_fight)   //出击
			{
				// With no action power left, no battle state is written and the out-of-time dialog
				// closes the screen instead.
				if(Def.mCity.actionPower>0)
				{
					Intent intent=new Intent();
					Def.mZhenxingID=missionid;   //阵型所属的关卡ID
					Def.Zhenxing_type=2;
					setchangjing();                    //设置战斗场景
					Def.setchangjing=0;
					intent.setClass(ADVActivity.this,BattleActivity.class);
		
					Bundle bundle=new Bundle();	
					bundle.putInt("missionid",missionid);
					bundle.putInt("winstone",winstone);       //胜利奖励 石头
					bundle.putInt("winwood",winwood);       //胜利奖励 木头
					// The current quest pays full rewards. Replays pay no coin and a third of each
					// other reward with integer division, so winstone 100 becomes 33. This
					// overrides the values put just above.
					if(missionid==Def.mQuest.id)
					{
						bundle.putInt("wincoin",wincoin);
						bundle.putInt("winstone",winstone); 
						bundle.putInt("winwood",winwood);
						bundle.putInt("expcity",expcity);
						bundle.putInt("exphero",exphero);
					}
					else
					{
						bundle.putInt("wincoin",0);
						bundle.putInt("winstone",winstone/3);
						bundle.putInt("winwood",winwood/3);
						bundle.putInt("expcity",expcity/3);
						bundle.putInt("exphero",exphero/3);
					}
					
					intent.putExtras(bundle);
					Def.mEmenyList.removeAllElements();
					// Indexes the model list by missionid, so a mission's position in the list
					// must equal its id.
					MissionModelInfo mission=Def.mMissionModelList.elementAt(missionid);
					// Rebuilds the shared enemy list with one SoldierInfo per positive matrix
					// entry, using the entry as the unit type. Zero entries are skipped. Position
					// -1,-1 leaves each unit unplaced.
					for(int i=0;i<mission.matrix.length;i++)
					{
						if(mission.matrix[i]>0)
				    	{
				    		SoldierInfo enemysoldier=new SoldierInfo();
				    		enemysoldier.mX=-1;
				    		enemysoldier.mY=-1;
				    		enemysoldier.mType=mission.matrix[i];
				    		Def.mEmenyList.add(enemysoldier);
				    	}
					}
					SelectCity select=new SelectCity(ADVActivity.this);
					select.morehero();
					Def.enemy_lv=missionid+1;
					// Enemy city health grows with the square of the mission id: mission 5 gives
					// 5*3*5+800 = 875, and mission 0 gives 800.
					int enemy_city_blood = missionid*3*missionid+800;
					Def.enemycity_blood=enemy_city_blood;
					Def.enemyname=missionname;
					Def.enemyfaceid=5;
					ADVActivity.this.startActivityForResult(intent,11);
					ADVActivity.this.overridePendingTransition(R.anim.shake,R.anim.shake);
					
					}
				
				else {
					
					showOutTimeDialog();
				}
			}
		}};
		//计算关卡对应的小地图图标索引
		public int countmapid(int missionid)
		{
			int mapid=0;
			if(missionid>=0&&missionid<=10)
				mapid=missionid;
			if(missionid>=11&&missionid<=21)
				mapid=missionid-11;
			if(missionid>=22&&missionid<=32)
				mapid=missionid-22;
			return mapid;
		}
		
		
	public void  initData()
	{
		try {
			
			// Any failure in this block, such as a bad index into the icon arrays or the model
			// list, is caught and only logged. Views left unset keep their previous text.
			user_face.setImageResource(Def.faceListp[Def.mCity.face_id]);
			
			initQuestData(missionid);
			imgmap.setBackgroundResource(Def.smallmapicon[countmapid(missionid)]);
			
			text_missionname.setText(mission+" "+missionname);
			text_missionintro.setText(""+missionintro);
			
			// The labels use the same full-versus-third rule that the fight button applies to the
			// bundle, so the screen matches what the battle receives.
			if(missionid==Def.mQuest.id){
			text_winstone.setText(""+winstone);
			text_winwood.setText(""+winwood);
			text_wincoin.setText(""+wincoin);
			text_expcity.setText(""+expcity);
			text_exphero.setText(""+exphero);
			}
			else
			{
				text_winstone.setText(""+winstone/3);
				text_winwood.setText(""+winwood/3);
				text_wincoin.setText("0");
				text_expcity.setText(""+expcity/3);
				text_exphero.setText(""+exphero/3);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//设置战斗场景背景图
	public void setchangjing()
	{

		if(missionid>=0&&missionid<11){
			Def.setchangjing=R.drawable.map_m1_new;
		}
		if(missionid>=11&&missionid<21){
			Def.setchangjing=R.drawable.map1;
		}
		if(missionid>=21&&missionid<31){
			Def.setchangjing=R.drawable.map2;
		}
		if(missionid>=31&&missionid<41){
			Def.setchangjing=R.drawable.map2;
		}
		if(missionid>=41){
			Def.setchangjing=R.drawable.map2;
		}
		
	}
	/**
	 * Copies every field of the mission model at list index i into this activity. It overwrites
	 * missionid with the model's own id.
	 */
	public void initQuestData(int i)
	{
		
		MissionModelInfo mi=(MissionModelInfo)Def.mMissionModelList.elementAt(i);
		Log.v(TAG,""+Def.mMissionModelList.size());
		
	 
			missionid=mi.id;
			mission=mi.mission;
			missionname=mi.missionname;
	
			missionintro=mi.missionintro;
			matrix=mi.matrix;
			
			winstone=mi.winstone;
			winwood=mi.winwood;
			wincoin=mi.wincoin;
			expcity=mi.expcity;
			exphero=mi.exphero;
			item=mi.item;
			mMissonType=mi.mMissonType;
		
	}
	
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		try{
			// Only resultCode 20 with a "success" extra of "success" or "failure" closes this
			// screen. It returns 20 to the caller with the same string, so the caller sees the
			// battle's outcome.
			switch(resultCode)
			{
				case Activity.RESULT_CANCELED:Log.v("false","false");
				break;	
				case 20:
					{								
						success=data.getExtras().getString("success");
					
						if(success.equals("success")||success.equals("failure"))
						{
							Intent intent=new Intent(this,BigMapView.class);
							Bundle mB=new Bundle();
							if(success.equals("success"))	
							{		
								mB.putString("success", "success");
							}
							else
							{
								mB.putString("success", "failure");
							}
							intent.putExtras(mB);
							this.setResult(20,intent);
							ADVActivity.this.finish();
							
						
				
						}
						break;
					}
			}
			// Whatever the result, the background music is restarted with music_id 2 by a
			// broadcast, if Def.switchon is set.
			if(Def.switchon)
			{
				Intent notiintent=new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 2);
				this.sendBroadcast(notiintent);
			}		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		initLayout();
		initData();
		
	}
	public void showOutTimeDialog()
	{
		try{
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("您的士兵今天十分疲劳,请明天再战斗");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{		
				// Confirming the dialog finishes the activity, so a player without action power
				// goes back to the previous screen.
				ADVActivity.this.finish();
				return;	
				}
			});
			ab.show();
		}catch(Exception e)
		{e.printStackTrace();}
		
	}
}
