/*
 * Pre-battle setup screen: it reads the mission's rewards from the launching intent, fills the
 * enemy soldier list either by random grouping or from a mission formation matrix, and lets the
 * player auto-arrange allied soldiers before starting the fight. All soldier lists, groups, screen
 * sizes and switches live in static fields of Def, so BattleView and FightingActivity see the same
 * arrangement this activity builds. Tutorial steps stored through GuideManager show overlay hints
 * whose clicks advance the step and then fire myClickListener as if a button were pressed. When
 * the fight comes back with "success" or "failure", it sets result 20, restores the map music and
 * finishes, recycling the shared battle bitmap.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.BattleView;
import com.ixsara.risingcity.view.BigMapView;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.social.ShareUtil;

import java.io.File;

public class BattleActivity extends BaseActivity{

	ImageButton command_button1 = null;// 战斗
	ImageButton command_button2 = null;// 重置
	BattleView battleView1 = null;//士兵放置view
	
	ProgressBar city_exp_pro = null;
	TextView faceexp = null;
	TextView facename = null;
	TextView facelv = null;
	ImageView faceuser = null;
	
	ProgressBar enemy_city_exp_pro = null;
	TextView enemy_faceexp = null;
	TextView enemy_facename = null;
	TextView enemy_facelv = null;
	ImageView enemy_faceuser = null;
	
	boolean facepage = true;
	ImageButton button_page_next_image_head = null;//上一页，下一页
	
	int i=0;//没用
	Bitmap msrc = null;//没用
	

	int hp =0;//没用
	int wp =0;//没用
	
	/**
	 * Result string returned by FightingActivity, read in onActivityResult.
	 */
	String success = null;
	
	int mFacetypecount = 0;
	int mTouchstate = 0;
	int missionid = 0;
	
	//--------------
	
	int winstone =0;//当前关卡胜利石头奖励值
	int winwood =0;//当前关卡胜利木材奖励值
	int wincoin =0;//当前关卡胜利金币奖励值
	int expcity =0;//当前关卡胜利城市经验
	int exphero =0;//当前关卡胜利英雄经验
	ImageButton cancle_button1 = null;//取消按钮
	//------------------
	
	LinearLayout battlefeild = null;
	
	RelativeLayout enemy_layout_face = null;
	RelativeLayout ringwuid = null;//官职
	TextView enemy_facename_test = null;
	//-----------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout reads Def.Zhenxing_type and Def.mCity, so those must already be set before
		// this activity starts; any exception here is caught and only logged, leaving the screen
		// partly built.
		try {
			setContentView(R.layout.act_battle);
			initLayout();		
			//-----------------------
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Without extras all rewards and missionid stay 0, and those zeros are forwarded
			// unchanged to FightingActivity.
			if(bundle != null){
				missionid = bundle.getInt("missionid");
				winstone = bundle.getInt("winstone");
				winwood = bundle.getInt("winwood");
				wincoin = bundle.getInt("wincoin");
				Log.v(TAG,""+wincoin);
				expcity = bundle.getInt("expcity");
				exphero = bundle.getInt("exphero");
			}
			//----------------------
			if(Def.Zhenxing_type==1){
				//随机敌方士兵阵型
				SelectCity mselectcity = new SelectCity(BattleActivity.this);
				mselectcity.enemySoldierToGroup();
			}
			// Type 2 uses the mission formation at index Def.mZhenxingID; any type other than 1 or
			// 2 leaves Def.mEmenyList as it was.
			if(Def.Zhenxing_type==2){
				setZhenxing(Def.mZhenxingID);
			}
			showGuidemission1();
			showGuidemagic();
			BigMapView.setNull();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		//--------------------------
		Log.v("memorytest","memory="+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()));		
	}
		
	/**
	 * Music start (id 1) is sent only when Def.switchon is set, while onPause always sends stop.
	 */
	protected void onResume() {
		super.onResume();
		if(Def.switchon){
			Intent notiintent = new Intent("risingcityaction_music_start");
			notiintent.putExtra("music_id", 1);
			sendBroadcast(notiintent);
		}
	}
	protected void onPause() {
		super.onPause();
		Intent notiintent = new Intent("risingcityaction_music_stop");
		sendBroadcast(notiintent);
	}
	
	GuideView mguideview = null;
	
	/**
	 * Steps 3 and 4 of "guide_mission" show a hint whose click tag tells guideclick which button
	 * to simulate; other steps show nothing.
	 */
	public void showGuidemission1(){
		mguideview = (GuideView) findViewById(R.id.myguideview);
		int state =GuideManager.getInstance(this).loadNowStep("guide_mission");
		if(state==3){
			Bitmap mbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.guide_intro7);
			mguideview.showGuide(Def.SCREEN_WIDTH-200, Def.SCREEN_HEIGHT-50, mbitmap, Def.SCREEN_WIDTH/2, Def.SCREEN_HEIGHT/2-100, guideclick, "clickcommand");
		}
		if(state==4){
			Bitmap mbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.guide_intro8);
			mguideview.showGuide(Def.SCREEN_WIDTH-100, Def.SCREEN_HEIGHT-50, mbitmap, Def.SCREEN_WIDTH/2, Def.SCREEN_HEIGHT/2-100, guideclick, "clickfight1");
		}
	}
	
	public void showGuidemagic(){
		mguideview = (GuideView) findViewById(R.id.myguideview);
		int state =GuideManager.getInstance(this).loadNowStep("guide_magic");
		if(state==3){
			Bitmap mbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.guide_intro8);
			mguideview.showGuide(Def.SCREEN_WIDTH-100, Def.SCREEN_HEIGHT-50, mbitmap, Def.SCREEN_WIDTH/2, Def.SCREEN_HEIGHT/2-100, guideclick, "clickfight2");
		}
	}
	
	/**
	 * Each branch saves the next step before simulating the click, so re-entrant code sees the new
	 * step. For example, at step 3 "clickcommand" saves 4 and presses reset, whose handler calls
	 * showGuidemission1 again and now shows the step-4 hint.
	 */
	View.OnClickListener guideclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v!=null&&v.getTag().equals("clickcommand")){
				mguideview.hidenGuide();
				GuideManager.getInstance(BattleActivity.this).saveNowStep("guide_mission", 4);
				myClickListener.onClick(command_button2);
			}
			if(v!=null&&v.getTag().equals("clickfight1")){
				mguideview.hidenGuide();
				GuideManager.getInstance(BattleActivity.this).saveNowStep("guide_mission", 5);
				myClickListener.onClick(command_button1);
			}
			if(v!=null&&v.getTag().equals("clickfight2")){
				mguideview.hidenGuide();
				GuideManager.getInstance(BattleActivity.this).saveNowStep("guide_magic", 4);
				myClickListener.onClick(command_button1);
			}
			if(v!=null&&v.getTag().equals("clickfight3")){
				mguideview.hidenGuide();
				GuideManager.getInstance(BattleActivity.this).saveNowStep("guide_mission", 12);
				myClickListener.onClick(command_button1);
			}
		}
	};
	
	/**
	 * Message 0 re-shows the mission guide on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showGuidemission1();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds the enemy list from Def.matrix; zhenxingid appears only in the log. The matrix holds
	 * [type, count] pairs, one pair per cell, cell i sitting at x=i%3, y=i/3. For example
	 * {5,2,0,0,7,1} gives two type-5 soldiers at (0,0) and one type-7 at (2,0); a trailing odd
	 * entry is ignored by length/2.
	 */
	public void setEnemyZhenxing(int zhenxingid){
		Def.mEmenyList.removeAllElements();
		SoldierInfo emeny = null;
		//-----------------------------
		Log.v(TAG,"zhenxing size="+Def.enemy_zhenxingmodelinfo.size()+",index="+zhenxingid);
		// Declared outside the loop and reassigned for every cell.
		int mtype;
		int[] zhenxing_matrix = Def.matrix;
		for(int i=0;i<zhenxing_matrix.length/2;i++){
			int count = zhenxing_matrix[i*2+1];
			mtype = zhenxing_matrix[i*2];
			if(count>0){
				for(int j=0;j<count;j++){
					emeny = new SoldierInfo();
					emeny.mX = i%3;
					emeny.mY = i/3;
					emeny.mType=mtype;
					emeny.isTraning = false;
					Def.mEmenyList.add(emeny);
				}
			}
		}
		SoldierManager.sortAllSoldierToGroup(Def.mEmenyList, Def.mEnemyGroups);
	}
	
	/**
	 * Same cell-to-grid expansion as setEnemyZhenxing, but from the matrix of the mission model at
	 * zhenxingid; an index out of range throws, and onCreate's catch absorbs it.
	 */
	public void setZhenxing(int zhenxingid){
		Def.mEmenyList.removeAllElements();
		SoldierInfo emeny = null;
		//-----------------------------
		Log.v(TAG,"zhenxing size="+Def.mMissionModelList.size()+",index="+zhenxingid);
		MissionModelInfo zhenxing= Def.mMissionModelList.elementAt(zhenxingid);
		int mtype;
		for(int i=0;i<zhenxing.matrix.length/2;i++){
			int count = zhenxing.matrix[i*2+1];
			mtype = zhenxing.matrix[i*2];
			if(count>0){
				for(int j=0;j<count;j++){
					emeny = new SoldierInfo();
					emeny.mX = i%3;
					emeny.mY = i/3;
					emeny.mType=mtype;
					emeny.isTraning = false;
					Def.mEmenyList.add(emeny);
				}
			}
		}
		SoldierManager.sortAllSoldierToGroup(Def.mEmenyList, Def.mEnemyGroups);
	}
	
	/**
	 * Must run after setContentView, since every view is looked up by id here.
	 */
	private void initLayout() {
		battlefeild = (LinearLayout)findViewById(R.id.battlefeild);
		mylayout_face =(RelativeLayout)findViewById(R.id.layout_face);
		
		command_button1 = (ImageButton) findViewById(R.id.command_button1);
		command_button2 = (ImageButton) findViewById(R.id.command_button2);
		battleView1 =  (BattleView)findViewById(R.id.battleView1);
		battlefeild_background = (ImageView)findViewById(R.id.battlefeild_background);
		composerButtonsWrapper = (RelativeLayout)findViewById(R.id.composer_buttons_wrapper);
		cancle_button1 =  (ImageButton) findViewById(R.id.cancle_button1);
		
		button_page_next_image_head = (ImageButton) findViewById(R.id.button_page_next_image_head);
		button_page_next_image_head.setVisibility(View.GONE);
		//-------------------------------
		enemy_layout_face =(RelativeLayout)findViewById(R.id.enemy_layout_face);
		ringwuid = (RelativeLayout)findViewById(R.id.ringwuid);
		enemy_facename_test = (TextView)findViewById(R.id.enemy_facename_test);
		// Type 1 shows the enemy face card, type 2 shows the ringwuid layout instead.
		if(Def.Zhenxing_type==1){
			Log.v("TOG","Def.Zhenxing_type:"+Def.Zhenxing_type);
			enemy_layout_face.setVisibility(View.VISIBLE);
			ringwuid.setVisibility(View.GONE);
		}
		if(Def.Zhenxing_type==2){
			enemy_layout_face.setVisibility(View.GONE);
			ringwuid.setVisibility(View.VISIBLE);
		}
		//---------------------------------
		// 翻页按钮始终隐藏
		if(battleView1.mFacetype.length>=7){
			button_page_next_image_head.setVisibility(View.GONE);
		}else{
			button_page_next_image_head.setVisibility(View.GONE);
		}
		button_page_next_image_head.setOnClickListener(myClickListener);
		//---------------------------------
		//--------------开始战斗-----------------
		command_button1.setOnClickListener(myClickListener);
		//---------重置按钮--------------
		command_button2.setOnClickListener(myClickListener);
		
		mylayout_face.setClickable(true);//可点击---
		mylayout_face.setOnClickListener(myClickListener);
		cancle_button1.setOnClickListener(myClickListener);
		//-------------------------------------------		
		initFaceCard();
	}
	
	private ImageView battlefeild_background;//战场背景
	private RelativeLayout composerButtonsWrapper;
	boolean areButtonsShowing=false;
	
	/**
	 * Caches the scaled scene in Def.setchangjing_bitmap and remembers its resource id as a string
	 * tag on the background view. A missing or non-numeric tag leaves intid at 0, which forces a
	 * decode; the second block redecodes when the tag matches but the shared bitmap has been
	 * cleared.
	 */
	public void loadbackgroundImage(){
		try {
			// A scene id of 0 means no scene, and nothing is loaded.
			if(Def.setchangjing!=0){			
				int intid = 0;		
				try {
					String id = (String) battlefeild_background.getTag();
					intid = Integer.parseInt(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//---------------------------------------
				if(intid!=Def.setchangjing){
					battlefeild_background.setTag(""+Def.setchangjing);
					Bitmap bigmap = BitmapFactory.decodeResource(this.getResources(),Def.setchangjing);
					Def.setchangjing_bitmap = BitmapUtils.scale(bigmap, Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT);
					// The full-size decode is recycled at once, leaving only the screen-sized copy
					// in Def.setchangjing_bitmap, unless the decode already had the screen's size.
					if (Def.setchangjing_bitmap != bigmap) {
						bigmap.recycle();
					}
				}
				//----------------------
				if(Def.setchangjing_bitmap==null){
					Bitmap bigmap = BitmapFactory.decodeResource(this.getResources(),Def.setchangjing);
					Def.setchangjing_bitmap = BitmapUtils.scale(bigmap, Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT);
					if (Def.setchangjing_bitmap != bigmap) {
						bigmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Face images are set outside the try, so a bad face index throws up to initLayout and
	 * onCreate. Both bars start full: with blood 500 the bar gets max 500, progress 500 and text
	 * "500/500".
	 */
	public void initFaceCard() {
		
		city_exp_pro = (ProgressBar) findViewById(R.id.cityexp_progress);
		faceexp = (TextView) findViewById(R.id.faceexp);
		facename = (TextView) findViewById(R.id.facename);
		facelv = (TextView) findViewById(R.id.facelv);
		faceuser = (ImageView) findViewById(R.id.faceuser);
		faceuser.setImageResource(Def.faceListp[Def.mCity.face_id]);
		
		enemy_city_exp_pro = (ProgressBar) findViewById(R.id.enemy_cityexp_progress);
		enemy_faceexp = (TextView) findViewById(R.id.enemy_faceexp);
		enemy_facename = (TextView) findViewById(R.id.enemy_facename);
		enemy_facelv = (TextView) findViewById(R.id.enemy_facelv);
		enemy_faceuser = (ImageView) findViewById(R.id.enemy_faceuser);
		enemy_faceuser.setImageResource(Def.faceListp[Def.enemyfaceid]);
		try {
			city_exp_pro.setMax(Def.mycity_blood);
			city_exp_pro.setProgress(Def.mycity_blood);
			faceexp.setText(Def.mycity_blood+"/"+Def.mycity_blood);
			facename.setText(Def.nickname);
			facelv.setText(""+Def.mCity.lv);
			
			enemy_city_exp_pro.setMax(Def.enemycity_blood);
			enemy_city_exp_pro.setProgress(Def.enemycity_blood);
			enemy_faceexp.setText(Def.enemycity_blood+"/"+Def.enemycity_blood);
			enemy_facelv.setText(""+Def.enemy_lv);
			enemy_facename.setText(""+Def.enemyname);
			//敌方名称-官职
			enemy_facename_test.setText(""+Def.enemyname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	RelativeLayout mylayout_face = null;
	//============================分享===================================
	
	public void shareGame(){
		String bitmappath = "/sdcard/risingcity_battlefield_"+System.currentTimeMillis()+".jpg";
		File bitmapfile = new File(bitmappath);
		try {
			if(!bitmapfile.exists()){
				Bitmap ssbitmap = BitmapUtils.takeScreenshot(battlefeild);
				Bitmap dst = Bitmap.createBitmap(ssbitmap.getWidth(), ssbitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dst);
				Paint p = new Paint();
				canvas.drawBitmap(ssbitmap, 0, 0,p);
				battleView1.onUpdateDraw(canvas);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				//----------------------
				BitmapUtils.saveBitmapFileType(dst, bitmappath, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-----------------------
		try {
			// If saving failed and no file exists, the share falls back to text only.
			if(bitmapfile.exists()){		
				ShareUtil.shareImageTextMessage(this, "城邦的崛起",
						"我在玩#城邦的崛起#,来看看我的城邦骑士团是不是很强? http://ng.9game.cn/game/detail_506327.html",
						bitmapfile);
			}else{
				ShareUtil.shareTextMessage(this, "城邦的崛起",
						"我在玩#城邦的崛起#,来看看我的城邦骑士团是否很强? http://ng.9game.cn/game/detail_506327.html");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ===============按钮事件======================
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		// The checks are separate ifs, but a single view matches at most one of them.
		public void onClick(View v) {
			if(v==cancle_button1){
				finish();//结束当前的activity
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			//-------开始战斗-------
			if(v==command_button1){
				// Counts only placed soldiers; autoAllSoldierToGroup marks unplaced ones with -1
				// coordinates.
				int count = 0;
				for(int i=0; i< Def.mSoldieList.size();i++){
					SoldierInfo soldierinfo = (SoldierInfo) Def.mSoldieList.elementAt(i);
					if(soldierinfo.mX>=0&&soldierinfo.mY>=0)
					{
						++count;
					}
				}
				if(count>0){
					Intent intent = new Intent();
					intent.setClass(BattleActivity.this, FightingActivity.class);
					Bundle bundle =  new Bundle();
					bundle.putInt("missionid", missionid);
					bundle.putInt("winstone", winstone);
					bundle.putInt("winwood", winwood);
					bundle.putInt("wincoin", wincoin);
					bundle.putInt("expcity", expcity);
					bundle.putInt("exphero", exphero);
					intent.putExtras(bundle);
					// The view is dropped while the fight runs and looked up again at the start of
					// onActivityResult.
					battleView1 = null;
					// Request code 11; onActivityResult ignores it and switches on resultCode
					// only.
					startActivityForResult(intent, 11);//切换到FightingActivity页面
				}else
				{
					Toast.makeText(BattleActivity.this, "战场上没有士兵，请放置我方的士兵", 2000).show();
				}				
			}
			//----------重置按钮-----------------
			if (v == command_button2) {
				//重置所有士兵设置
				autoAllSoldierToGroup();
				showGuidemission1();
			}
			//切换头像页
			if (v == button_page_next_image_head) {
				// Toggles BattleView's face page between 0 and 1.
				if(facepage){
					battleView1.facepage = 1;
					facepage = false;	
				}else{
					battleView1.facepage = 0;
					facepage = true;
				}
			}
			if(v==mylayout_face){
				Log.v(TAG,"click_mylayout_face");
				shareGame();
			}
		}
	};
	
	/**
	 * typeline is the order in which soldier types are placed; boxline is the order in which group
	 * cells are tried.
	 */
	int[] typeline = new int[]{8,3,2,1,0,10,11,12,9,7,6,5,4};
	int[] boxline = new int[]{3,0,6,4,1,7,5,2,8};
	
	public BattleActivity(){}
	
	/**
	 * 重置所有士兵排列
	 */
	public void autoAllSoldierToGroup(){
		Log.v(TAG,"autoAllSoldierToGroup="+Def.mSoldieList.size());		
		for(int i = 0;i<Def.mSoldieList.size();i++){
			SoldierInfo iteminfo = (SoldierInfo)Def.mSoldieList.elementAt(i);
			iteminfo.mX = -1;
			iteminfo.mY = -1;
		}
		for(int i=0;i<Def.mAllieGroups.length;i++){
			Def.mAllieGroups[i].mSoldierCount = 0;
			Def.mAllieGroups[i].mSoldierType = 0;
		}
		//--------------------------------
		for(int i=0;i<typeline.length;i++){
		    int soldertype = typeline[i];
		    for(int j = 0;j<Def.mSoldieList.size();j++){
		    	SoldierInfo iteminfo = (SoldierInfo)Def.mSoldieList.elementAt(j);
		    	if(soldertype==iteminfo.mType && iteminfo.mX==-1 && iteminfo.mY==-1)
		    	for(int k = 0;k<Def.mAllieGroups.length;k++){
		    		//重新排序
		    		int gk = boxline[k];
		    		if(Def.mAllieGroups[gk].mSoldierCount==0){
		    		    Def.mAllieGroups[gk].mSoldierType = soldertype;
		    		    Def.mAllieGroups[gk].mSoldierCount++;
		    		    // The column is mirrored, unlike the enemy layout: the first soldier of
		    		    // type 8 gets k=0, gk=3, so mX=2-0=2 and mY=1.
		    		    iteminfo.mX = 2-gk%3;
		    		    iteminfo.mY = gk/3;
		    		    Log.v("LOG","iteminfo.mX:("+iteminfo.mX+","+iteminfo.mY+")Def.mAllieGroups[gk].mSoldierType:"+Def.mAllieGroups[gk].mSoldierType);
		    		    break;
		    		}
		    	}
				
			}
		}
		// Only filled groups get the magic animation flag and have their frames reset.
		for(int i=0;i<Def.mAllieGroups.length;i++){
			if(Def.mAllieGroups[i].mSoldierCount>0){
				Def.mAllieGroups[i].isMgicAnime = true;
				Def.mAllieGroups[i].setSoidierFrameZero();
			}
		}
		// Tells BattleView to rebuild its drawing from the new group state.
		battleView1.isNeedRebuild = true;
	}
	
	/**
	 * Both "success" and "failure" report result 20 with "success" to the caller, switch music
	 * back to id 0 and close this screen. Null data throws inside the try and is only logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		battleView1 = (BattleView)findViewById(R.id.battleView1);
		switch (resultCode) {
		case RESULT_OK:
			try {
				success = data.getExtras().getString("success");
				if(success.equals("success")||success.equals("failure")){
					Intent intent = new Intent();
					Bundle mB = new Bundle();
					mB.putString("success", "success");
					intent.putExtras(mB);
					setResult(20, intent);
					if(Def.switchon){
						Intent notiintent = new Intent("risingcityaction_music_start");
						notiintent.putExtra("music_id", 0);
						sendBroadcast(notiintent);
					}
					exitActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case RESULT_CANCELED:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Back cleans up and finishes, then still passes the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			if(Def.switchon){
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 0);
				sendBroadcast(notiintent);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Recycles the static battle bitmap and clears the field, so the null check skips it on a
	 * second call.
	 */
	public void exitActivity() {
		if(SoldierManager.battlemap!=null){
			SoldierManager.battlemap.recycle();
			SoldierManager.battlemap = null;			
		}
		finish();
	}
}
