/*
 * Draws a pannable 2D city scene on a surface view and runs the soldier-training, resource-mining
 * and coin speed-up dialogs shown over it. Each frame paints the sky and city backgrounds, five
 * bobbing mountain overlays, a cycling scenery sprite, the building flags, and a countdown or
 * harvest icon for every active event in Def.mtrainingevent. Touches either drag the map through
 * startX/startY or, for short taps, open a dialog chosen by which building's hit box was hit. Each
 * server request is posted through DataActionManager with a TextBaseParser callback, which parses
 * the reply and posts a Message to a Handler. That Handler then updates the shared game state in
 * Def, such as city resources and the event list. Many fields carry values from the step that sets
 * them to a later callback, so the order of calls matters.
 */
package com.ixsara.risingcity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.androidview.IKALowSurfaceView;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.ShopActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

	/**
	 * The anonymous Handler fields below are inner classes holding a reference to this view; the
	 * annotation silences the lint warning about that.
	 */
	@SuppressLint("HandlerLeak")
public class City2DDisplayViwe extends IKALowSurfaceView {

		/**
		 * Progress overlay opened by initprogress before a request and closed by initcloseprogress
		 * when its handler runs.
		 */
		AlerdLoding alerdloding;

		/**
		 * Raw display size in pixels, read once in init.
		 */
		int mScreenWidth = 0;
		int mScreenHeight = 0;
		/**
		 * 开始坐标
		 */
		float startX = 0;
		/**
		 * Pan offset of the map in screen pixels; each frame clamps it to at most 0 and at least
		 * minus the map size past the view, then stores the clamped value back.
		 */
		float startY = 0;
		/**
		 * Horizontal and vertical scale factors applied to every design coordinate when drawing
		 * and hit-testing; they start at 1.
		 */
		public float mCurrentRate = 1;
		public float mCurrentRatey = 1;
		
		/**
		 * 画笔
		 */
		Paint paint = new Paint();
		/**
		 * 位图
		 */
		static Bitmap bitmaps = null;

		/**
		 * 触摸点
		 */
		float mDownX = 0;
		/**
		 * Finger position at ACTION_DOWN; it anchors the drag and is compared with the up position
		 * to detect a tap.
		 */
		float mDownY = 0;
		float mMoveX = 0;
		float mMoveY = 0;
		float mUpX = 0;
		float mUpY = 0;
		
		
		private float mOriginalLength;
		private float mCurrentLength;
		
		/**
		 * Reset to true on every ACTION_UP, when mOldRate also takes the current scale.
		 */
		private boolean mIsFirst = true;
	  
		private float mOldRate = 1;
		private LayoutInflater layoutinflate = null;
		private View view = null;
		private Dialog dialog = null;
		/**
		 * List of soldier models inside the training dialog; its adapter gets the training
		 * building level so it can show locked entries.
		 */
		ListView soldierlistview = null;
		SoldierListViewBaseAdapter ba = null;
		/**
		 * Resource bar labels in the training dialog, filled from Def.mCity when the dialog is
		 * built.
		 */
		TextView bar_coin = null;
		TextView bar_wood = null;
		TextView bar_stone = null;
		TextView bar_house = null;
		ImageButton button_cancel = null;
		
		LinearLayout train_itemlist_bg = null;
		
		/**
		 * Six slot images that show the faces of the queued soldiers; filled by setveiwinit from
		 * the inflated layout.
		 */
		ImageView imageButton1 = null;
		ImageView imageButton2 = null;
		ImageView imageButton3 = null;
		ImageView imageButton4 = null;
		ImageView imageButton5 = null;
		ImageView imageButton6 = null;
		
		/**
		 * Button that submits the queue; add_soldier_produce makes it visible and animates it once
		 * a soldier is queued.
		 */
		ImageButton button_addsoldier = null;
		
		/**
		 * Queue of soldier model ids picked in the training dialog, used directly as indexes into
		 * Def.mSoldierModelList; it holds up to six entries and is emptied each time the training
		 * view is rebuilt.
		 */
		Vector<Integer> list_save_soldiertype = null;
		
		/**
		 * Built at field initialisation from the slot fields as they are then; the click listener
		 * builds its own local arrays from the inflated views instead.
		 */
		ImageView[] imageview = {
				imageButton1,imageButton2,
				imageButton3,imageButton4,
				imageButton5,imageButton6
		};
		
		/**
		 * Views of the dialog offering coins in place of missing wood or stone, inflated from the
		 * updatagrad layout.
		 */
		Dialog dialog_wastcoin = null;
		LayoutInflater layout_wastcoin = null;
		View view_wastcoin = null;
		TextView textview_wastcoin = null;
		Button surewastcoin_button = null;
		Button nosurewastcoin_button = null;
		
		
		/**
		 * Views of the recharge dialog, which opens the shop screen when confirmed.
		 */
		Dialog dialog_chongzhi = null;
		LayoutInflater layout_chaongzi = null;
		View view_chongzi = null;
		TextView textview_chongzi = null;
		Button surechongzi_button = null;
		Button nosurechongzi_button = null;
		
		/**
		 * Harvest icon last drawn by drawflag; isProduceSoldier hit-tests only while it is
		 * non-null, so finished events can be tapped only after their icon has been drawn once.
		 */
		Bitmap mHarvestStone = null;
		SoldierInfo soldier = null;
		
		/**
		 * 2 for a mining event, 3 for a training event; set on touch and read later by
		 * eventInternet and by eventparser when the reply arrives.
		 */
		int eventtype = 0;
		/**
		 * Index into Def.mtrainingevent.trainingevent of the finished event that was tapped;
		 * eventHandler reads it when the reply comes back.
		 */
		int trainindex = 0;
		List<Map<String, Object>> soldierinfo = null;
		
		Dialog dialog_resoure = null;
		View view_resour = null;
		LayoutInflater layoutinflater_resour = null;
		TextView produce_type = null;
		ImageButton imgcancle1 = null;
		GridView gridview_produce_resoure_list = null;
		ProduceResoureAdapter produceadapter = null;
		
		/**
		 * Parallel option arrays for the production grid: amount and duration in hours for each of
		 * the four cells, filled by clickAction before the dialog is built.
		 */
		private int[] produce_num = null;
		private int[] produce_time = null;
		private int produce_icon = 0;
		private int buildingtype = 0;
		
		TrainingEvent trainingevent = null;
		
		/**
		 * Grid cell the player picked; kept so mhanlerbuildresour, which runs after the reply,
		 * reads the same amount and duration.
		 */
		int position1 = -1;
		
		TrainingEvent resouleinfo  = null;
				
		/**
		 * Views of the speed-up confirmation dialog, inflated from the addspeeddialog layout.
		 */
		Dialog issureaddspeeddialog = null;
		View viewissure = null;
		LayoutInflater layoutsurespeed = null;
		TextView textissureaddspeed = null;
		Button surespeedbutton = null;
		Button notsurebutton = null;
		/**
		 * Parsed reply of a speed-up request; msgCode 0 means the server accepted it.
		 */
		TrainingEvent speedevent = null;
				
		Building3DInfo mb3d = null;
		BuildingInfo mbi = null;
		
		/**
		 * Production grid click: closes the grid, finds the id of the building of the selected
		 * type, computes an end time of now plus the chosen hours, and sends the mining request
		 * with both times formatted as yyyy-MM-dd HH:mm:ss.
		 */
		AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog_resoure.cancel();
				int buildingid = 0;
				// The loop keeps the last matching building; if none matches the id stays 0.
				for(int i=0;i<Def.mCity.building3dlist.size();i++){
					Building3DInfo ci = Def.mCity.building3dlist.elementAt(i);
					if(ci.type == buildingtype){
						buildingid = ci.buildingid;
					}
				}
				position1 = position;
				long currentime = System.currentTimeMillis();
				// Hours to milliseconds; the 3-hour cell gives now plus 10,800,000 ms, and the
				// largest cell, 9 hours, is 32,400,000, well inside int range.
				long currentimelate = currentime + produce_time[position]*60*60*1000;
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date	date = new Date(currentime);  
				Date  datelate = new Date(currentimelate);
				String nowtime = formatter.format(date);  
				String latetime = formatter.format(datelate);
				BuildingResoure(buildingtype,nowtime,latetime,produce_num[position],buildingid);
				
			}
		};
		
		/**
		 * Reply of the mining start request; a non-empty body is parsed and posted as what 1,
		 * while an empty or null body posts what 0 for the network error toast.
		 */
		TextBaseParser buildresourparser = new TextBaseParser(){
			public void parsetTextData(String url, String data,
					String eventid, boolean isItemdata) {
				Log.v("LOG", "data:"+data);
				if(data != null && data.length() != 0){
					// Parsing runs in the callback, but state changes and toasts wait for the
					// Handler, which runs on the thread that created this view.
					trainingevent = DataBaseManager.getInstance(mcontext).explainBuildResour(data);
					Message message = new Message();
					message.what = 1;
					message.obj = trainingevent;
					mhanlerbuildresour.sendMessage(message);
				}else{
					mhanlerbuildresour.sendEmptyMessage(0);
				}
			}
		};
		
		/**
		 * On an accepted mining request, appends a local event for the building so drawflag shows
		 * its countdown at once; a refused request adds nothing and shows nothing.
		 */
		Handler mhanlerbuildresour = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mcontext, "网络异常", 2000).show();
					break;
				case 1:
					int buildingid = 0;
					trainingevent = (TrainingEvent) msg.obj;
					if(trainingevent.msgCodeProduce == 0){
						for(int i=0;i<Def.mCity.building3dlist.size();i++){
							Building3DInfo b3d = Def.mCity.building3dlist.elementAt(i);
							if(b3d.type == buildingtype){
								buildingid = b3d.buildingid;
							}
						}
						TrainingEvent trainingEvent = new TrainingEvent();
						trainingEvent.buildingid = buildingid;
						trainingEvent.isbuilding = true;
						trainingEvent.starttime = System.currentTimeMillis();
						// The event duration is kept in seconds, so the 6-hour cell stores 21,600;
						// drawflag multiplies by 1000 to compare with elapsed milliseconds.
						trainingEvent.count_time = produce_time[position1]*60*60;
						trainingEvent.soldier_num = produce_num[position1];
						trainingEvent.building_type = buildingtype;
						// The server-issued event id is stored so later finish and speed-up
						// requests can name this event.
						trainingEvent.eventid = trainingevent.eventid;
						Def.mtrainingevent.trainingevent.add(trainingEvent);
					}
					
					break;
				default:
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Confirm sends the speed-up through isSpeed before the dialog is dismissed; cancel only
		 * dismisses and rebuilds the view.
		 */
		View.OnClickListener addspeedocl = new View.OnClickListener() {
			public void onClick(View v) {
				if(v == surespeedbutton){
					isSpeed();
					setaddspeednull();
				}
				if(v == notsurebutton){
					setaddspeednull();
				}
			}
		};
		
		/**
		 * 2 sends a mining speed-up and 3 a training one; set by isSpeed just before
		 * speedtypeinternet reads it.
		 */
		int speedtype = 0;
		/**
		 * Reply of the speed-up request; a non-empty body is posted as what 2, an empty one as
		 * what 0.
		 */
		TextBaseParser speedparser = new TextBaseParser(){
			public void parsetTextData(String url, String data,
					String item, boolean isItemdata) {
				if(data != null && data.length() != 0){
					speedevent = DataBaseManager.getInstance(mcontext).explainSpeedEvent(data);
					Message message = new Message();
					message.what = 2;
					message.obj = speedevent;
					handler.sendMessage(message);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		};
		
		/**
		 * On an accepted speed-up, takes the price from the city's coins and sets the remaining
		 * time of each event on that building to 0, which makes drawflag show its harvest icon.
		 */
		Handler handler = new Handler(){
			@SuppressLint({ "ShowToast", "ShowToast" })
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mcontext, "网络异常", 2000).show();
					break;
				case 2:
					speedevent = (TrainingEvent) msg.obj;
					if(speedevent.msgCode == 0){
						// The price was set by wast_speed_coin when the confirmation dialog
						// opened.
						Def.mCity.bar_coin = Def.mCity.bar_coin - add_speed_produce_soldier_coin;
						for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
							TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
							if(trainevent.buildingid == buildiding){
								trainevent.count_time = 0;
							}
						}
					
					}
						((CityActivity)mcontext).initResBar();
					break;
				default:
				}
				super.handleMessage(msg);
			}
		};
		
		
		/**
		 * One click listener shared by every dialog; each branch compares the clicked view with
		 * the button field it stores, so only views from the most recently built dialogs match.
		 */
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@SuppressWarnings({ "unchecked", "unchecked" })
			
			public void onClick(View v) {
				if(v == imgcancle1){
					dialog_resoure.cancel();
				}
				if(v == surewastcoin_button){
					// spendcoin_count here is the coin substitute worked out by wastcoin_view for
					// the current queue.
					if(Def.mCity.bar_coin >= spendcoin_count){
						// wastcoin_view has capped the wood and stone totals at the current stock,
						// so the check inside trainSoldier passes and the request goes out.
						trainSoldier();
						setViewwastcoin_building_null();
					}else{
						dialog_chongzi();
						setViewwastcoin_building_null();
					}
				}
				if(v == nosurewastcoin_button){
					setViewwastcoin_building_null();
				}
				if(v == surechongzi_button){
					Intent intent = new Intent();
					intent.setClass(mcontext, ShopActivity.class);
					((Activity) mcontext).startActivityForResult(intent, 15);
					chongzi_viewull();
				}
				if(v == nosurechongzi_button){
					chongzi_viewull();
				}
				if(v == button_cancel){
					dialog.cancel();
				}
				//1
				if(v == imageButton1){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					Log.v("LOG", "list_save_soldiertype.size():"+list_save_soldiertype.size());
					for(int i=0;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					list_save_soldiertype.removeAllElements();
					Log.v("LOG", "list_save_soldiertype.size():"+list_save_soldiertype.size());
					count = 0;
				}
				//2
				if(v == imageButton2){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					for(int i=1;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					// Removing from the end keeps the lower indexes valid while the vector
					// shrinks.
					for(int i=list_save_soldiertype.size();i>1;i--){
						list_save_soldiertype.remove(i-1);
					}
					for(int i=0;i<list_save_soldiertype.size();i++){
						Log.v("LOG", "list_save_soldiertype.get(i):"+list_save_soldiertype.get(i));
					}
					count = 1;
				}
				//3
				if(v == imageButton3){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					for(int i=2;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					for(int i=list_save_soldiertype.size();i>2;i--){
						list_save_soldiertype.remove(i-1);
					}
					for(int i=0;i<list_save_soldiertype.size();i++){
						Log.v("LOG", "list_save_soldiertype.get(i):"+list_save_soldiertype.get(i));
					}
					count = 2;
				}
				//4
				if(v == imageButton4){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					for(int i=3;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					for(int i=list_save_soldiertype.size();i>3;i--){
						list_save_soldiertype.remove(i-1);
					}
					for(int i=0;i<list_save_soldiertype.size();i++){
						Log.v("LOG", "list_save_soldiertype.get(i):"+list_save_soldiertype.get(i));
					}
					count = 3;
				}
				//5
				if(v == imageButton5){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					for(int i=4;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					for(int i=list_save_soldiertype.size();i>4;i--){
						list_save_soldiertype.remove(i-1);
					}
					for(int i=0;i<list_save_soldiertype.size();i++){
						Log.v("LOG", "list_save_soldiertype.get(i):"+list_save_soldiertype.get(i));
					}
					count = 4;
				}
				//6
				if(v == imageButton6){
					ImageView[] imageview = {
							imageButton1,imageButton2,
							imageButton3,imageButton4,
							imageButton5,imageButton6
					};
					for(int i=5;i<list_save_soldiertype.size();i++){
						imageview[i].setImageResource(R.drawable.bing_no);
					}
					for(int i=list_save_soldiertype.size();i>5;i--){
						list_save_soldiertype.remove(i-1);
					}
					for(int i=0;i<list_save_soldiertype.size();i++){
						Log.v("LOG", "list_save_soldiertype.get(i):"+list_save_soldiertype.get(i));
					}
					count = 5;
				}
				// Submit: these local totals shadow the fields of the same names and only decide
				// the path; enough wood and stone fills the fields through wastresoult and trains,
				// otherwise the coin-substitute dialog opens.
				if(v == button_addsoldier){
				Log.v("IKG", "sasaasaaasa");
					
					int spendwood_count = 0;
					int spendstone_count = 0;
					int spendcoin_count = 0;
					for(int i=0;i<list_save_soldiertype.size();i++){
						// Each queued id is used as a position in Def.mSoldierModelList, so model
						// ids must match their list positions.
						SoldierModelInfo spend_count_bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
						spendwood_count+=spend_count_bi.spendwood;
						spendstone_count+=spend_count_bi.spendstone;
						spendcoin_count+=spend_count_bi.spendcoin;
					}
					if(Def.mCity.bar_wood >= spendwood_count && Def.mCity.bar_stone >= spendstone_count){
						wastresoult();
						trainSoldier();
					}else{
						wastcoin_dialog();
					}
				}
			}
		};
		/**
		 * Cost totals for the current queue, filled by wastresoult or wastcoin_view and then sent
		 * by PracticeSoldier and charged by mHandler.
		 */
		int spendwood_count = 0;
		int spendstone_count = 0;
		int spendcoin_count = 0;
		/**
		 * Number of slots filled so far; add_soldier_produce raises it and the slot clicks set it
		 * back.
		 */
		int count = 0;
		/**
		 * Soldier list click: looks up the level of the first type 4 building and queues the model
		 * only if that level reaches the model's locklv; the toast shows locklv plus one because
		 * levels are displayed one-based.
		 */
		AdapterView.OnItemClickListener oic = new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unchecked", "unused" })
			
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Log.v("LOG","position:"+position);
				
				try {
					int buildlv = 0;
					SoldierModelInfo bi = Def.mSoldierModelList.get(position);
					
					for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
						Building3DInfo b3d = Def.mCity.building3dlist.elementAt(i);
						if(b3d.type == 4){
							buildlv = b3d.mlv;
							Log.v("LOG","buildlv:"+buildlv);
							break;
						}
					}	
					if(buildlv >= bi.locklv){
						add_soldier_produce(bi);
						// add_soldier_produce has already raised count, so it names the slot just
						// filled, from 1 to 6; with more than six, no image is set.
						if(count == 1){
							imageButton1.setImageResource(Def.soldiersFaceList[bi.id]);
						}else if(count == 2){
							imageButton2.setImageResource(Def.soldiersFaceList[bi.id]);
						}else if(count == 3){
							imageButton3.setImageResource(Def.soldiersFaceList[bi.id]);
						}else if(count == 4){
							imageButton4.setImageResource(Def.soldiersFaceList[bi.id]);
						}else if(count == 5){
							imageButton5.setImageResource(Def.soldiersFaceList[bi.id]);
						}else if(count == 6){
							imageButton6.setImageResource(Def.soldiersFaceList[bi.id]);
						}
						
					}else{
						Toast.makeText(mcontext, "建筑等级要到"+(bi.locklv+1)+"级才开启", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Design-space positions of the five flag bitmaps; rows 1, 2 and 3 also place the
		 * training, wood and stone event markers, and every use multiplies by the scale and adds
		 * the pan offset.
		 */
		public static int coordinate1[][] = { {280,66},{450,157},{609,246},{585,70}, {325,282} };
		/**
		 * Static bitmaps are loaded once and shared by every instance of this view.
		 */
		static Bitmap bitmapbluesky = null;
		/**
		 * One slot per Def.citybuilding resource; drawflag reads the first five, one per
		 * coordinate1 row, so that array needs at least five entries.
		 */
		static Bitmap[] bitmapflag = new Bitmap[Def.citybuilding.length];
		Matrix matrix = new Matrix();
		/**
		 * Map size used for pan clamping and cloud wrap-around, set to the screen size on the
		 * first frame.
		 */
		float maxMapWidth = 0;
		float maxMapHeight = 0;
		/**
		 * 云朵
		 */
		Bitmap bitmapcloudup = null;
		Bitmap bitmapclouddown = null;
		/**
		 * Horizontal cloud offsets, advanced 3 pixels per frame and wrapped once the cloud has
		 * crossed the map.
		 */
		int cloudupcount = 0;
		int clouddowncount = 0;
		
		/**
		 * 风景移动
		 */
		
		int countdeytime = 0;
		int type = 0;
		
		
		Bitmap[] bitmapplan = new Bitmap[Def.plainicon.length];
		/**
		 * 遮罩地图浮动
		 */	
		public int[][] floatmt = { {6,18},{550,8},{137,326},{521,390},{708,303},{94,120}};
		/**
		 * Holds all five mountain bitmaps; index i is drawn at floatmt row i.
		 */
		Bitmap[] lefttopfloatmt = new Bitmap[Def.floatmticon.length];
		
		/**
		 * Each overlay keeps its own vertical offset, matrix and direction flag, so the five bob
		 * independently.
		 */
		int countlefttopfloatmt = 0;
		Matrix matrixlefttopfloatmt = new Matrix();
		boolean isdownbottom = false;
		
		int counttopfloatmt = 0;
		Matrix matrixtopfloatmt = new Matrix();
		boolean isdowntop = false;
		
		int countleftbottonfloatmt = 0;
		Matrix matrixleftbottonfloatmt = new Matrix();
		boolean isdownleftbotton = false;
		
		int countbottonfloatmt = 0;
		Matrix matrixbottonfloatmt = new Matrix();
		boolean isdownbotton = false;
		
		int countrightfloatmt = 0;
		Matrix matrixrightfloatmt = new Matrix();
		boolean isdownright = false;
		
		Matrix mMatrix = new Matrix();
		/**
		 * True between ACTION_DOWN and ACTION_UP.
		 */
		boolean isdown = false;
		
		Matrix soldiermatrix = new Matrix();
		
		/**
		 * Pan offset captured at ACTION_DOWN; moves are computed from it plus the total finger
		 * travel, so small deltas do not pile up.
		 */
		float bufstartX = 0;
		float bufstartY = 0;
		
		/**
		 * Flag row under the finger at ACTION_DOWN, or -1.
		 */
		int downcount = -1;
		
		/**
		 * Speed-up price in coins and the remaining minutes it came from, both set by
		 * wast_speed_coin.
		 */
		int add_speed_produce_soldier_coin = 0;
		int add_speed_produce_soldier_time = 0;
		int buildtype = 0;
		/**
		 * buildiding is the building id the speed-up targets; buildid is the training building id
		 * sent by PracticeSoldier and stored in the new event.
		 */
		int buildiding = 0 ;
		int buildid = 0;
		
		/**
		 * Reply of the training request; an empty body posts what 0, anything else is parsed and
		 * posted as what 1.
		 */
		TextBaseParser PracticeParser = new TextBaseParser() {

			public void parsetTextData(String url, String data, String tag,
					boolean isNetdata) {
				Log.v("TOG", "data:" + data + "URL:" + url);

				if (data == null || data.length() == 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					soldier = DataBaseManager.getInstance(mcontext)
							.explainPracticeSoldier(data);
					Message mesage = new Message();
					mesage.what = 1;
					mesage.obj = soldier;
					mHandler.sendMessage(mesage);
				}

			}
		};
		
		/**
		 * Closes the progress overlay in both cases; on an accepted training request it charges
		 * the queued totals to the city and appends an event lasting the sum of the models'
		 * spendtime.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					initcloseprogress();
					Toast.makeText(mcontext, "网络异常", 2000).show();
					break;
				case 1:
					initcloseprogress();
					dialog.cancel();
					soldier = (SoldierInfo) msg.obj;
					if (soldier.msgCode == 0) {
						// Seconds of training; two models of 30 and 45 seconds give 75.
						int soldiercounttime = 0;
						for(int i=0;i<list_save_soldiertype.size();i++){
							SoldierModelInfo bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
							soldiercounttime += bi.spendtime;
						}
						Def.mCity.bar_wood = Def.mCity.bar_wood - spendwood_count;
						Def.mCity.bar_stone = Def.mCity.bar_stone - spendstone_count;
						Def.mCity.bar_coin = Def.mCity.bar_coin - spendcoin_count;
						
						TrainingEvent trainingEvent = new TrainingEvent();
						trainingEvent.soldier_num = list_save_soldiertype.size();
						trainingEvent.buildingid = buildid;
						trainingEvent.starttime = System.currentTimeMillis();
						// Copied so that later edits to the queue do not change the recorded
						// event.
						trainingEvent.soldiertype = new ArrayList<Integer>(list_save_soldiertype);
						trainingEvent.count_time = soldiercounttime;
						trainingEvent.isbuilding = true;
						trainingEvent.building_type = 0;
						trainingEvent.eventid = soldier.eventid;
						Def.mtrainingevent.trainingevent.add(trainingEvent);
						
						for(int i= 0;i<Def.mtrainingevent.trainingevent.size();i++){
							TrainingEvent training1 = Def.mtrainingevent.trainingevent.get(i);
							if(buildid == training1.buildingid){
								Log.v("training.eventid", "training.eventid:"+training1.eventid);
							}
						}
					}
					
					
					break;

				}
			};
		};
		
		/**
		 * Reply of the finish-event request; eventtype chooses the parser, and with a value other
		 * than 2 or 3 nothing is posted.
		 */
		TextBaseParser eventparser = new TextBaseParser(){
			public void parsetTextData(String url, String data,
					String eventid, boolean isItemdata) {
				Log.v("LOG", "data:"+data);
				if(data != null && data.length() != 0){
					if(eventtype == 3){
						soldierinfo = DataBaseManager.getInstance(mcontext).explainTrainEvent(data);
						Message message = new Message();
						message.what = 1;
						message.obj = soldierinfo;
						eventHandler.sendMessage(message);
					}
					if(eventtype == 2){
						resouleinfo = DataBaseManager.getInstance(mcontext).explainResouldEvent(data);
						Message messageresould = new Message();
						messageresould.what = 2;
						messageresould.obj = resouleinfo;
						eventHandler.sendMessage(messageresould);
					}
				}else{
					eventHandler.sendEmptyMessage(0);
				}
			}
		};
		
		@SuppressWarnings({ "unchecked", "unchecked" })
		Handler eventHandler = new Handler(){
			@SuppressWarnings("unchecked")
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mcontext, "网络异常", 2000).show();
					initcloseprogress();
					break;
				case 1:
					soldierinfo = (List<Map<String, Object>>) msg.obj;
					
					// trainindex was set by the touch handler before the request, so the event
					// list must still hold that index.
					TrainingEvent trainsoldier = Def.mtrainingevent.trainingevent.elementAt(trainindex);
					
					Map<String,Object> mapString = null;
					Vector<Integer> list_key = new Vector<Integer>();
					Vector<Integer> list_value = new Vector<Integer>();
					if(soldierinfo != null){
						// This pass only leaves mapString at the last map, whose msgCode decides
						// success.
						for(int i=0;i<soldierinfo.size();i++){
							mapString = soldierinfo.get(i);
							Set<String> its = mapString.keySet();   
							for(Iterator<String> it=its.iterator();it.hasNext();){   
								String key = it.next();   
								Object value = mapString.get(key);
							}
						}
						if(mapString != null && Integer.parseInt(mapString.get("msgCode").toString()) == 0){
							List<Integer> list_soldier_type = new ArrayList<Integer>();
							for(int i=0;i<soldierinfo.size();i++){
								Map<String,Object> mapString1 = soldierinfo.get(i);
								Set<String> its = mapString1.keySet();   
								for(Iterator<String> it=its.iterator();it.hasNext();){   
									String key = it.next();   
									Object value = mapString1.get(key);
									if(!key.equals("msgCode") && !key.equals("eventid") && !key.equals("buildingid")){
										list_key.add(Integer.parseInt(key.toString()));
										list_value.add(Integer.parseInt(value.toString()));
										// Each type is repeated by its count; {"2":"3","5":"1"}
										// expands to three 2s and one 5, in the order the map
										// yields its keys.
										for(int j=0;j<Integer.parseInt(value.toString());j++){
											list_soldier_type.add(Integer.parseInt(key.toString()));
										}
									}
								}
							}
							for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
								TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
								// Every event on the same building gets the expanded soldier list
								// and a 0 code.
								if(trainevent.buildingid == trainsoldier.buildingid){
									trainevent.soldier_num = list_soldier_type.size();
									trainevent.soldiertype = list_soldier_type;
									trainevent.building_type = 0;
									trainevent.msgCode = 0;
									
								}
							}
						}
					}
					initcloseprogress();
					break;
				case 2:
					resouleinfo = (TrainingEvent) msg.obj;
					TrainingEvent train = Def.mtrainingevent.trainingevent.elementAt(trainindex);
					if(resouleinfo.msgCodeProduce == 0){
						train.msgCode = 0;
						// Server totals replace the local values instead of being added to them.
						Def.mCity.bar_stone = resouleinfo.stone;
						Def.mCity.bar_wood = resouleinfo.wood;
					}else{
						for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
							TrainingEvent trainfaile = Def.mtrainingevent.trainingevent.get(i);
							if(trainfaile.eventid == resouleinfo.eventid){
								// With a new count_time and the old starttime, drawflag shows the
								// countdown again for the time the server reports.
								trainfaile.count_time = resouleinfo.count_time;
							}
						}
					}
					initcloseprogress();
					break;
				default:
				}
				super.handleMessage(msg);
			}
			
		};
		
		/**
		 * Rebuilds the training dialog view: empties the queue, inflates the layout, reads the
		 * training building's level, fills the header and resource bar, and wires the slots and
		 * submit button to ocl. It must run before the dialog is shown because ocl matches clicks
		 * against the fields set here.
		 */
		private void setveiwinit() {
			count = 0;
			list_save_soldiertype.removeAllElements();

			layoutinflate = LayoutInflater.from(mcontext);
			view = layoutinflate.inflate(R.layout.act_trainsoldier, null);
			
			
			//获取建造等级增加兵类型控制

			int buildlv = 0 ;
			
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
					Building3DInfo b3d = Def.mCity.building3dlist.elementAt(i);
					if(b3d.type == 4){
						buildlv = b3d.mlv;
						Log.v("LOG","buildlv:"+buildlv);
						break;
					}
				}	
			
			soldierlistview = (ListView) view.findViewById(R.id.soldierlistview);
			 ba = new SoldierListViewBaseAdapter(mcontext,oic,buildlv);
			soldierlistview.setAdapter(ba);

			button_cancel = (ImageButton) view.findViewById(R.id.button_cancel);
			button_cancel.setOnClickListener(ocl);
			
			TextView item_title = (TextView) view.findViewById(R.id.item_title);
			TextView item_intro = (TextView) view.findViewById(R.id.item_intro);
			ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
			
			TextView textview_buildinglv = (TextView) view.findViewById(R.id.textview_buildinglv);
			textview_buildinglv.setText("建筑等级:"+(buildlv+1));
			
			// The header always describes the building at position 2 of the city list, looked up
			// in Def.mBuildingList by its type.
			mb3d = Def.mCity.building3dlist.elementAt(2);
			mbi = Def.mBuildingList.elementAt(mb3d.type);
			item_title.setText(""+mbi.mName);
			item_intro.setText(""+mbi.mIntros[0]);
			// The icon id is an offset from buildingicon_0, so building icons must be consecutive
			// resources in mPicID order.
			item_img.setImageResource(R.drawable.buildingicon_0+mbi.mPicID);
			
			bar_coin = (TextView) view.findViewById(R.id.bar_coin);
			bar_wood = (TextView) view.findViewById(R.id.bar_wood);
			bar_stone = (TextView) view.findViewById(R.id.bar_stone);
			bar_house = (TextView) view.findViewById(R.id.bar_house);
			bar_house.setVisibility(View.VISIBLE);
			try {
				bar_coin.setText(""+Def.mCity.bar_coin);
				bar_wood.setText(""+Def.mCity.bar_wood);
				bar_stone.setText(""+Def.mCity.bar_stone);
				bar_house.setText(Def.nowsoldier+"/"+Def.countsoldier);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			train_itemlist_bg = (LinearLayout) view.findViewById(R.id.train_itemlist_bg);

			imageButton1 = (ImageView) view.findViewById(R.id.imageButton1);
			imageButton2 = (ImageView) view.findViewById(R.id.imageButton2);
			imageButton3 = (ImageView) view.findViewById(R.id.imageButton3);
			imageButton4 = (ImageView) view.findViewById(R.id.imageButton4);
			imageButton5 = (ImageView) view.findViewById(R.id.imageButton5);
			imageButton6 = (ImageView) view.findViewById(R.id.imageButton6);
			imageButton1.setOnClickListener(ocl);
			imageButton2.setOnClickListener(ocl);
			imageButton3.setOnClickListener(ocl);
			imageButton4.setOnClickListener(ocl);
			imageButton5.setOnClickListener(ocl);
			imageButton6.setOnClickListener(ocl);
			button_addsoldier = (ImageButton) view.findViewById(R.id.button_addsoldier);
			button_addsoldier.setOnClickListener(ocl);
		}
		
		/**
		 * Shows the training dialog at 92 percent of screen width; 800 pixels gives 736. The width
		 * is applied after show, once the window exists.
		 */
		private void setDialoginit() {
			setveiwinit();

			dialog = new Dialog(mcontext, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.show();
			
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = (int) (Def.SCREEN_WIDTH*0.92);
			dialog.getWindow().setAttributes(params);
		}
	 
		/**
		 * Needs produce_num, produce_time and produce_icon set first; clickAction sets them just
		 * before calling here.
		 */
		public void setDialogProduceResoure(){
			produceadapter = new ProduceResoureAdapter(mcontext,produce_num,produce_time,produce_icon);
			layoutinflater_resour = LayoutInflater.from(mcontext);
			view_resour = layoutinflater_resour.inflate(R.layout.produce_resoure, null);
			produce_type = (TextView) view_resour.findViewById(R.id.produce_type);
			imgcancle1 = (ImageButton) view_resour.findViewById(R.id.imgcancle1);
			gridview_produce_resoure_list = (GridView) view_resour.findViewById(R.id.gridview_produce_resoure_list);
			gridview_produce_resoure_list.setAdapter(produceadapter);
			gridview_produce_resoure_list.setOnItemClickListener(oicl);
			
			imgcancle1.setOnClickListener(ocl);
		}
		
		public void isProduceResoure(){
				setDialogProduceResoure();
				dialog_resoure = new Dialog(mcontext,R.style.dialog);
				dialog_resoure.setCanceledOnTouchOutside(true);
				dialog_resoure.setContentView(view_resour);
				dialog_resoure.show();
	  
		 	 // Cancelling, including the cancel in the grid click handler, inflates a fresh view
		 	 // and adapter for the next time the grid opens.
		 	 dialog_resoure.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						setViewOption();
					}
				});
			}
 		
		
		private void setViewOption() {
			view_resour = null;
			View view2 = new View(mcontext);
			view2 = layoutinflater_resour.inflate(R.layout.produce_resoure, null);
			view_resour = view2;
			setDialogProduceResoure();
		}
		
		/**
		 * Type 2 sends wood as the mining type and any other type sends stone; if building the
		 * JSON throws, the request still goes out with a null body.
		 */
		public void BuildingResoure(int type ,String nowtime,String latetime,int resourenum,int buildingid){
			String jsontoString = null;
			try {
					JSONObject json = new JSONObject();
					json.put("userid",Def.my_ID);
					json.put("buildingid",buildingid);
					if(type == 2){
						json.put("miningtype","wood");
					}else {
						json.put("miningtype","stone");
					}
					json.put("quantity", resourenum);
					json.put("starttime",nowtime);
					json.put("endtime",latetime);
					
					jsontoString = json.toString();
					Log.v("TOG", "jsontoString---->>>>"+jsontoString);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(mcontext).postActionBuildResour(jsontoString, buildresourparser);
		}
		
		/**
		 * Builds the recharge views first so the message label exists before the text is set.
		 */
		public void dialog_chongzi(){
			chongzi_view();
			textview_chongzi.setText("资源不足,是否充值?");
			dialog_chongzhi = new Dialog(mcontext, R.style.dialog);
			dialog_chongzhi.setContentView(view_chongzi);
			dialog_chongzhi.show();
			dialog_chongzhi.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					chongzi_viewull();
				}
			});
		}
		
		public void chongzi_view() {
			layout_chaongzi = LayoutInflater.from(mcontext);
			view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
			
			textview_chongzi = (TextView) view_chongzi.findViewById(R.id.issuregradtext);
			surechongzi_button = (Button) view_chongzi.findViewById(R.id.suregradbutton);
			nosurechongzi_button = (Button) view_chongzi.findViewById(R.id.nosuregradbutton);
			
			surechongzi_button.setOnClickListener(ocl);
			nosurechongzi_button.setOnClickListener(ocl);
		}
		
		/**
		 * Needs chongzi_view to have run, since it reuses its inflater, and dismisses the recharge
		 * dialog after inflating a spare view.
		 */
		public void chongzi_viewull(){
			view_chongzi = null;
			View view = new View(mcontext);
			view = layout_chaongzi.inflate(R.layout.updatagrad, null);
			view_chongzi = view;
			dialog_chongzhi.dismiss();
		}
		
		/**
		 * The price text is set by clickAction after wast_speed_coin, once this dialog is already
		 * showing.
		 */
		public void issureaddspeed(){
			setaddspeedDialog();
			issureaddspeeddialog = new Dialog(mcontext,R.style.dialog);
			issureaddspeeddialog.setContentView(viewissure);
			issureaddspeeddialog.show();

			issureaddspeeddialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					setaddspeednull();
				}
			});
		}
		
		public void setaddspeedDialog(){
			layoutsurespeed = LayoutInflater.from(mcontext);
			viewissure = layoutsurespeed.inflate(R.layout.addspeeddialog, null);
			
			textissureaddspeed = (TextView) viewissure.findViewById(R.id.issurecosttext);
			surespeedbutton = (Button) viewissure.findViewById(R.id.surecostbutton);
			notsurebutton = (Button) viewissure.findViewById(R.id.nosurecostbutton);
			
			surespeedbutton.setOnClickListener(addspeedocl);
			notsurebutton.setOnClickListener(addspeedocl);
		}
		
		/**
		 * Needs issureaddspeed to have run; it dismisses the dialog and inflates a spare view for
		 * the next use.
		 */
		public void setaddspeednull(){
			issureaddspeeddialog.dismiss();
			viewissure = null;
			View viewis = new View(mcontext);
			viewis = layoutsurespeed.inflate(R.layout.addspeeddialog, null);
			viewissure = viewis;
		}
		
		/**
		 * Sends one finish request for each active event on the speed-up building when the coins
		 * cover the price; wood and stone buildings (types 2 and 3) use the mining type and
		 * everything else the training type.
		 */
		public void isSpeed(){
			for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
				TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
				if(trainevent.buildingid == buildiding && trainevent.isbuilding){
					boolean isenoughcoinspeed = isenoughCoinSpeed(add_speed_produce_soldier_coin);
					if(isenoughcoinspeed){
						if(buildtype > 1 && buildtype < 4){
							speedtype = 2;
							speedtypeinternet(trainevent.eventid);
						}else{
							speedtype = 3;
							speedtypeinternet(trainevent.eventid);
						}
						
					}
				}
			}
		}
		
		/**
		 * Coins equal to the price are enough.
		 */
		public boolean isenoughCoinSpeed(int coincount){
			boolean isok = false;
			if(Def.mCity.bar_coin >= coincount){
				isok = true;
			}
			return isok;
		}
		
		/**
		 * The JSON is URL-encoded as a whole and sent as the body; speedtype must already be 2 or
		 * 3 or the eventtype key is left out.
		 */
		public void speedtypeinternet(int eventid){
			StringEntity se = null;
			try {
				JSONObject json = new JSONObject();
					json.put("eventid", eventid);
					if(speedtype == 2){
						json.put("eventtype", "mining");
					}
					if(speedtype == 3){
						json.put("eventtype", "training");
					}
					json.put("coin", add_speed_produce_soldier_coin);
					String speedtypejson = URLEncoder.encode(json.toString(), "UTF-8");
				    se = new StringEntity(speedtypejson);
				    Log.v("LOG", "json.toString():" + speedtypejson);
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(mcontext).postActionFinshEvent(se, speedparser);
		}
		
		
		/**
		 * The order matters: wastcoin_bulilding creates the label, and wastcoin_view computes the
		 * coin figure shown in it.
		 */
		public void wastcoin_dialog(){
			wastcoin_bulilding();
			wastcoin_view();
			textview_wastcoin.setText("资源不足是否用"+spendcoin_count+"金币 补足资源");
			dialog_wastcoin = new Dialog(mcontext, R.style.dialog);
			dialog_wastcoin.setContentView(view_wastcoin);
			dialog_wastcoin.show();
			dialog_wastcoin.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					setViewwastcoin_building_null();
				}
			});
		}
		
		public void wastcoin_bulilding() {
			layout_wastcoin = LayoutInflater.from(mcontext);
			view_wastcoin = layout_wastcoin.inflate(R.layout.updatagrad, null);
			
			textview_wastcoin = (TextView) view_wastcoin.findViewById(R.id.issuregradtext);
			surewastcoin_button = (Button) view_wastcoin.findViewById(R.id.suregradbutton);
			nosurewastcoin_button = (Button) view_wastcoin.findViewById(R.id.nosuregradbutton);
			
			surewastcoin_button.setOnClickListener(ocl);
			nosurewastcoin_button.setOnClickListener(ocl);
		}
		
		/**
		 * Totals the queue's wood, stone and coin costs; when wood or stone is short, each short
		 * resource is capped at the stock and the coin cost becomes wood deficit/200 plus stone
		 * deficit/40 plus 1. Needing 500 wood with 100 in stock and 90 stone with 100 in stock
		 * gives 400/200 + 0 + 1 = 3 coins, spending 100 wood and 90 stone.
		 */
		public void wastcoin_view(){
			spendwood_count = 0;
			spendstone_count = 0;
			spendcoin_count = 0;
			for(int i=0;i<list_save_soldiertype.size();i++){
				SoldierModelInfo spend_count_bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
				spendwood_count+=spend_count_bi.spendwood;
				spendstone_count+=spend_count_bi.spendstone;
				spendcoin_count+=spend_count_bi.spendcoin;
			}
			if(Def.mCity.bar_wood < spendwood_count || Def.mCity.bar_stone < spendstone_count){
				int differwood = 0;
				int differstone = 0;
				
				if(spendwood_count >= Def.mCity.bar_wood){
					differwood = spendwood_count - Def.mCity.bar_wood;
					spendwood_count = Def.mCity.bar_wood;
				}
				if(spendstone_count >= Def.mCity.bar_stone){
					differstone = spendstone_count - Def.mCity.bar_stone;
					spendstone_count = Def.mCity.bar_stone;
				}
				// Integer division rounds each part down, and the extra coin makes the price at
				// least 1 whenever this branch runs.
				spendcoin_count = differwood/200+differstone/40+1;
			}
		}
		
		public void setViewwastcoin_building_null(){
			view_wastcoin = null;
			View view = new View(mcontext);
			view = layout_wastcoin.inflate(R.layout.updatagrad, null);
			view_wastcoin = view;
			dialog_wastcoin.dismiss();
		}
		
		/**
		 * Fills the cost fields from the queue for the path where wood and stone suffice.
		 */
		public void wastresoult(){
			spendwood_count = 0;
			spendstone_count = 0;
			spendcoin_count = 0;
			for(int i=0;i<list_save_soldiertype.size();i++){
				SoldierModelInfo spend_count_bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
					spendwood_count+=spend_count_bi.spendwood;
					spendstone_count+=spend_count_bi.spendstone;
					spendcoin_count+=spend_count_bi.spendcoin;
			}
		}
		
		/**
		 * Sends the request only if wood and stone cover the totals and the queue fits the
		 * population cap; 4 queued with 18 present and a cap of 20 gives 22, which shows the
		 * population toast.
		 */
		public void trainSoldier(){
			if(Def.mCity.bar_wood >= spendwood_count && Def.mCity.bar_stone >= spendstone_count){
				if((list_save_soldiertype.size()+Def.nowsoldier)<=Def.countsoldier){
					PracticeSoldier();
				}else{
					Toast.makeText(mcontext, "人口已达上限,需要升级或建造更多民房来容纳部队", 2000).show();
				}
			}
		}
		
		/**
		 * Raises count even past six, so later list clicks neither queue nor set a slot image;
		 * within the limit the submit button is shown and animated.
		 */
		public void add_soldier_produce(SoldierModelInfo bi){
			count+=1; 				
			// At most six soldier types are queued.
			if(count <= 6){
				// 加载动画  
				Animation animation = AnimationUtils.loadAnimation(mcontext,
						R.anim.animation);
				animation.setRepeatCount(200);
				button_addsoldier.startAnimation(animation);
				button_addsoldier.setVisibility(View.VISIBLE);
				
				list_save_soldiertype.add(bi.id);
			}
		}
		
	/**
	 * 构造器，无配置属性时走这里
	 */
	public City2DDisplayViwe(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造器，有配置属性时走这里
	 */
	public City2DDisplayViwe(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared setup for both constructors; the city background is static and decoded only if no
	 * earlier instance loaded it.
	 */
	private void init(Context context) {
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;
		mScreenHeight = display.heightPixels;
		list_save_soldiertype = new Vector<Integer>();
		alerdloding = new AlerdLoding(context);

		mHarvestStone = null;
		
		if (bitmaps == null) {
			bitmaps = readBitmap(R.drawable.citybg);

		}
	}

	


	/** 绘制 */
	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		// Any exception in a frame is printed and swallowed, so it does not reach the caller that
		// drives drawing.
		try {
			mCanvas.save();
			mCanvas.drawColor(Color.BLACK);
			
			drawCity2DDisplayView(mCanvas);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void drawCity2DDisplayView(Canvas mCanvas) {
		// CLEAR mode wipes the whole surface, including the black fill just drawn.
		mCanvas.drawColor(0,PorterDuff.Mode.CLEAR); 
		
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(30);
		paint.setAntiAlias(true);
		paint.setTypeface(font);     // use a system-default font.

		float drawX = startX;
		float drawY = startY;

		if (bitmapbluesky == null) {
			bitmapbluesky = readBitmap(R.drawable.skybg);
			maxMapWidth = Def.SCREEN_WIDTH;
			maxMapHeight = Def.SCREEN_HEIGHT;
		}

		if (drawX > 0)
			drawX = 0;
		if (drawY > 0)
			drawY = 0;

		// With map and view of equal width the lower bound is 0 as well, so drag has no effect;
		// the map only pans when it is larger than the view.
		float maxW = Math.min(0, (float) ((-maxMapWidth) + mWidth));
		if (drawX < maxW) {
			drawX = maxW;
		}
		float maxH = Math.min(0, (float) ((-maxMapHeight) + mHeight));
		if (drawY < maxH) {
			drawY = maxH;
		}
		
		
		// The two backgrounds are drawn at the origin and ignore the pan offset; only the overlays
		// drawn after them follow the drag.
		bitmapbluesky = BitmapUtils.scale(bitmapbluesky, Def.SCREEN_WIDTH,Def.SCREEN_HEIGHT);
		mCanvas.drawBitmap(bitmapbluesky, 0, 0, paint);
		
		bitmaps = BitmapUtils.scale(bitmaps, Def.SCREEN_WIDTH,Def.SCREEN_HEIGHT);
		mCanvas.drawBitmap(bitmaps, 0, 0, paint);

		/**
		 * 绘制遮罩地图
		 */
		drawFloatMountain(mCanvas, drawX, drawY);
		drawFloatMountaintop(mCanvas, drawX, drawY);
		drawFloatMountainleftbotton(mCanvas, drawX, drawY);
		drawFloatMountainbotton(mCanvas, drawX, drawY);
		drawFloatMountainright(mCanvas, drawX, drawY);
		drawPlantTransfer(mCanvas, drawX, drawY);
		//绘制旗子
		drawflag(mCanvas, drawX, drawY);
		/**
		 * 绘制云朵
		 */
		drawcloudup(mCanvas,drawX,drawY);

		// 保留
		startX = drawX;
		startY = drawY;
	}
	
	
	/**
	 * 绘制云或者烟雾
	 */
	public void drawcloudup(Canvas canvas,float fx,float fy){
		// Starts one scaled cloud width left of the map's left edge and moves right; with a map
		// 800 wide and a cloud 200 wide, the counter wraps after passing 1000, about 334 frames.
		if(bitmapcloudup == null){
			bitmapcloudup = BitmapFactory.decodeResource(this.getResources(), R.drawable.clouddown);
		}
		cloudupcount +=3;
		canvas.drawBitmap(bitmapcloudup, 
					fx-(bitmapcloudup.getWidth() * 1 * mCurrentRate)+cloudupcount,
					mCurrentRatey+fy, paint);
		if(cloudupcount >= (maxMapWidth+(bitmapcloudup.getWidth() * 1 * mCurrentRate))){
			cloudupcount = 0;
		}
	}
	
	/**
	 * Moves right to left from the map's right edge at design height 621, wrapping on the same
	 * rule as drawcloudup.
	 */
	public void drawclouddown(Canvas canvas,float fx,float fy){
		if(bitmapclouddown == null){
			bitmapclouddown = BitmapFactory.decodeResource(this.getResources(), R.drawable.cloudup);
		}
		clouddowncount+=3;
		canvas.drawBitmap(bitmapclouddown, 
				maxMapWidth+fx-clouddowncount,
				((621*mCurrentRatey)+fy), paint);
		if(clouddowncount >= (maxMapWidth+(bitmapclouddown.getWidth() * 1 * mCurrentRate))){
			clouddowncount = 0;
		}
	}
		
	/**
	 * 风景图移动
	 */
	
	public void drawPlantTransfer(Canvas canvas,float fx,float fy){
		// Loads the scenery frames lazily, then advances a frame counter so the index runs 0, 1,
		// 1, 2, 2, 0 and repeats, which needs at least three frames in bitmapplan.
		for(int i=0;i<bitmapplan.length;i++){
			if(bitmapplan[i] == null){
				SoldierManager.loadplanicon(mcontext, i);
				bitmapplan[i] = SoldierManager.planicon[i];
			}
		}
		countdeytime++;
		if(countdeytime%2 == 0){
			type = 1;
		}
		if(countdeytime%4 == 0){
			type = 2;
		}
		if(countdeytime>=6){
			type = 0;
			countdeytime = 0;
		}
			canvas.drawBitmap(bitmapplan[type], 
				(floatmt[5][0]*mCurrentRate)+fx,
				(floatmt[5][1]*mCurrentRatey)+fy, paint);
	}
	
	
	
	/**
	 * 绘制遮罩地图
	 */
	public void drawFloatMountain(Canvas canvas ,float fx ,float fy){
		// Bobs the first mountain: the offset rises by one pixel per frame until it passes half
		// the bitmap height, then falls back to 0. A 40-pixel-tall bitmap moves from 0 to 21 and
		// back. The offset is added in screen pixels, unscaled.
		matrixlefttopfloatmt.reset();
		if(lefttopfloatmt[0] == null){
			SoldierManager.loadfloatmticon(mcontext, 0);
			lefttopfloatmt[0] = SoldierManager.floatmticon[0];
		}
		if(!isdownbottom){
			if(countlefttopfloatmt <= (lefttopfloatmt[0].getHeight()/2)){
				countlefttopfloatmt++;
			}else{
				isdownbottom = true;
			}
		}else{
			if(countlefttopfloatmt == 0){
				isdownbottom = false;
			}else{
				countlefttopfloatmt--;
			}
		}
		// Scaling about the origin first, then translating, puts the bitmap's top-left at the
		// scaled design position plus the pan offset.
		matrixlefttopfloatmt.postScale(mCurrentRate, mCurrentRatey, 0, 0); 
		matrixlefttopfloatmt.postTranslate((floatmt[0][0]*mCurrentRate)+fx,(floatmt[0][1]*mCurrentRatey)+fy+countlefttopfloatmt);
		canvas.drawBitmap(lefttopfloatmt[0], matrixlefttopfloatmt, paint);
	}
	
	/**
	 * Same bobbing as drawFloatMountain, with its own counter and flag, for overlay 1.
	 */
	public void drawFloatMountaintop(Canvas canvas ,float fx ,float fy){
		matrixtopfloatmt.reset();
		if(lefttopfloatmt[1] == null){
			SoldierManager.loadfloatmticon(mcontext, 1);
			lefttopfloatmt[1] = SoldierManager.floatmticon[1];
		}
		if(!isdowntop){
			if(counttopfloatmt <= (lefttopfloatmt[1].getHeight()/2)){
				counttopfloatmt++;
			}else{
				isdowntop = true;
			}
		}else{
			if(counttopfloatmt == 0){
				isdowntop = false;
			}else{
				counttopfloatmt--;
			}
		}
		matrixtopfloatmt.postScale(mCurrentRate, mCurrentRatey, 0, 0); 
		matrixtopfloatmt.postTranslate((floatmt[1][0]*mCurrentRate)+fx,(floatmt[1][1]*mCurrentRatey)+fy+counttopfloatmt);
		canvas.drawBitmap(lefttopfloatmt[1], matrixtopfloatmt, paint);
	}
	
	/**
	 * Same bobbing for overlay 2.
	 */
	public void drawFloatMountainleftbotton(Canvas canvas ,float fx ,float fy){
		matrixleftbottonfloatmt.reset();
		if(lefttopfloatmt[2] == null){
			SoldierManager.loadfloatmticon(mcontext, 2);
			lefttopfloatmt[2] = SoldierManager.floatmticon[2];
		}
		if(!isdownleftbotton){
			if(countleftbottonfloatmt <= (lefttopfloatmt[2].getHeight()/2)){
				countleftbottonfloatmt++;
			}else{
				isdownleftbotton = true;
			}
		}else{
			if(countleftbottonfloatmt == 0){
				isdownleftbotton = false;
			}else{
				countleftbottonfloatmt--;
			}
		}
		matrixleftbottonfloatmt.postScale(mCurrentRate, mCurrentRatey, 0, 0); 
		matrixleftbottonfloatmt.postTranslate((floatmt[2][0]*mCurrentRate)+fx,(floatmt[2][1]*mCurrentRatey)+fy+countleftbottonfloatmt);
		canvas.drawBitmap(lefttopfloatmt[2], matrixleftbottonfloatmt, paint);
	}
	
	/**
	 * Same bobbing for overlay 3.
	 */
	public void drawFloatMountainbotton(Canvas canvas ,float fx ,float fy){
		matrixbottonfloatmt.reset();
		if(lefttopfloatmt[3] == null){
			SoldierManager.loadfloatmticon(mcontext, 3);
			lefttopfloatmt[3] = SoldierManager.floatmticon[3];
		}
		if(!isdownbotton){
			if(countbottonfloatmt <= (lefttopfloatmt[3].getHeight()/2)){
				countbottonfloatmt++;
			}else{
				isdownbotton = true;
			}
		}else{
			if(countbottonfloatmt == 0){
				isdownbotton = false;
			}else{
				countbottonfloatmt--;
			}
		}
		matrixbottonfloatmt.postScale(mCurrentRate, mCurrentRatey, 0, 0); 
		matrixbottonfloatmt.postTranslate((floatmt[3][0]*mCurrentRate)+fx,(floatmt[3][1]*mCurrentRatey)+fy+countbottonfloatmt);
		canvas.drawBitmap(lefttopfloatmt[3], matrixbottonfloatmt, paint);
	}
	
	/**
	 * Same bobbing for overlay 4.
	 */
	public void drawFloatMountainright(Canvas canvas ,float fx ,float fy){
		matrixrightfloatmt.reset();
		if(lefttopfloatmt[4] == null){
			SoldierManager.loadfloatmticon(mcontext, 4);
			lefttopfloatmt[4] = SoldierManager.floatmticon[4];
		}
		if(!isdownright){
			if(countrightfloatmt <= (lefttopfloatmt[4].getHeight()/2)){
				countrightfloatmt++;
			}else{
				isdownright = true;
			}
		}else{
			if(countrightfloatmt == 0){
				isdownright = false;
			}else{
				countrightfloatmt--;
			}
		}
		matrixrightfloatmt.postScale(mCurrentRate, mCurrentRatey, 0, 0); 
		matrixrightfloatmt.postTranslate((floatmt[4][0]*mCurrentRate)+fx,(floatmt[4][1]*mCurrentRatey)+fy+countrightfloatmt);
		canvas.drawBitmap(lefttopfloatmt[4], matrixrightfloatmt, paint);
	}
	
	
	
	
	/**
	 * 绘制旗子
	 * @param mCanvas
	 * @param mX
	 * @param mY
	 */
	public void drawflag(Canvas mCanvas, float mX, float mY) { 
		
		//读取要显示的大图
		for (int i = 0; i < bitmapflag.length; i++) {
			// Flags are decoded once into the static array and then reused.
			if(bitmapflag[i] == null){
				bitmapflag[i] = readBitmap(Def.citybuilding[i]);
			}
		}
		//绘画大图
		for (int i = 0; i < coordinate1.length; i++) {
			if (bitmapflag[i] != null) {
				mMatrix.reset();
				mMatrix.postScale(mCurrentRate, mCurrentRatey, 0, 0);
				mMatrix.postTranslate(
						(coordinate1[i][0] * mCurrentRate) + mX,
						(coordinate1[i][1] * mCurrentRatey) + mY);
				mCanvas.drawBitmap(bitmapflag[i], mMatrix, paint);
			}

		}
		
		// For each building, every active event on it gets a marker: a countdown while time
		// remains, or the harvest icon once its duration has been set to 0. Event building_type 0,
		// 2 or 3 picks flag row 1, 2 or 3; any other type keeps position (0, 0) and row 0.
		if(Def.mCity != null && Def.mCity.building3dlist != null){
			for(int i=0;i<Def.mCity.building3dlist.size();i++){
				Building3DInfo ci = Def.mCity.building3dlist.elementAt(i);
				if(Def.mtrainingevent.trainingevent .size() > 0){
					for(int j=0;j<Def.mtrainingevent.trainingevent.size();j++){
						TrainingEvent train = Def.mtrainingevent.trainingevent.elementAt(j);
						if(train.buildingid == ci.buildingid && train.isbuilding){
							long buildingtime = System.currentTimeMillis() - train.starttime;
							// Milliseconds left; a 3725-second event just started leaves
							// 3,725,000, which prints as 1:2:5 with no zero padding.
							long distime = (train.count_time*1000)-buildingtime;
							
							float posX = 0;
							float posY = 0;
							int flagrow = 0;
							if(train.building_type == 0){
								posX = coordinate1[1][0];
								posY = coordinate1[1][1];
								flagrow = 1;
							}
							if(train.building_type == 2){
								posX = coordinate1[2][0];
								posY = coordinate1[2][1];
								flagrow = 2;
							}
							if(train.building_type == 3){
								posX = coordinate1[3][0];
								posY = coordinate1[3][1];
								flagrow = 3;
							}
							if(distime >= 0){
								int hour = (int) (distime/1000)/60/60;
								if(hour <= 0){
									hour = 0;
								}
								int min = (int) (distime/1000)/60%60;
								int secone = (int) (distime/1000)%60%60;
								// When the minute field is 0 the hour field is lowered by one;
								// 7205 seconds left gives 2, 0, 5 and prints 1:0:5.
								if(min == 0){
									if(hour <= 0){
										hour = 0;
									}else{
										hour -= 1;
									}
									if(secone == 0){
										if(min>0){
											min-=1;
										}else{
											min=0;
										}
									
									}
								}
								paint.setTextSize(18*mCurrentRate);
								mCanvas.drawText(hour+":"+min+":"+secone, posX*mCurrentRate+mX+20, posY*mCurrentRate+mY+(bitmapflag[flagrow].getHeight()/2)*mCurrentRate, paint);
							}else if(train.count_time == 0){
								SoldierManager.loadHarvestResould(mcontext, train.building_type);
								mHarvestStone = SoldierManager.mHarvestResould[train.building_type];
								if(mHarvestStone != null){
									soldiermatrix.reset();
									int bwidth =  mHarvestStone.getWidth()/2;
									int bheight = mHarvestStone.getHeight();
									soldiermatrix.postScale(1, 1);
									// The icon sits one icon height above the flag position and a
									// quarter of its width to the right, unscaled.
									soldiermatrix.postTranslate(posX*mCurrentRate + mX + bwidth/2 , posY*mCurrentRate + mY - bheight);
									mCanvas.drawBitmap(mHarvestStone, soldiermatrix, paint);
								}
							}
						}
					}
				}
				
			}		
		}
		
		
	}

	/** 触屏事件检测 */
	@SuppressLint({ "FloatMath", "FloatMath" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so the view keeps receiving move and up events after a down.
		float posX = event.getX();
		float posY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			bufstartX = startX;
			bufstartY = startY;
			// Subtracting the non-positive pan offset turns screen coordinates into map
			// coordinates.
			float absX = -startX + mDownX;	// 加上转屏的偏移
			float absY = -startY + mDownY;	// 加上转屏的偏移
			isdown = true;
			downcount = checkdown(absX, absY);
			
			// Tapping a harvest icon whose event has finished sends a finish request; buildings of
			// type 2 or 3 use mining and others training. Several matching events send several
			// requests, and trainindex keeps the last.
			int selectedmenuid = isProduceSoldier(posX, posY, bufstartX, bufstartY);
			Log.v("LOG","selectedmenuid:"+selectedmenuid);
			if(selectedmenuid> -1){
				Log.v("IKG", "selectedmenuid:"+selectedmenuid);
				Building3DInfo b3d = null;
				for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
					TrainingEvent train_time = Def.mtrainingevent.trainingevent.elementAt(i);
					b3d = Def.mCity.building3dlist.elementAt(selectedmenuid);
					if(train_time.buildingid == b3d.buildingid && train_time.isbuilding){
						if(train_time.count_time == 0){
							if(b3d.type > 1 && b3d.type < 4){
								eventtype = 2;
							}else{
								eventtype = 3;
							}
							trainindex = i;
							initprogress();
							eventInternet(train_time.eventid);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mUpX = event.getX();
			mUpY = event.getY();
			// 计算移动距离是否有大的变化
			isdown = false;
			// A tap is a release within 5 pixels of the press on both axes; down at (100,100) and
			// up at (103,98) counts as one.
			if ((Math.abs(mUpX - mDownX) < 5) && (Math.abs(mUpY - mDownY) < 5)) {
				absX = -startX + mUpX;// 加上转屏的偏移
				absY = -startY + mUpY;// 加上转屏的偏移
				clickAction(absX, absY);
			}
			mOldRate = mCurrentRate;
			mIsFirst = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = event.getX();
			mMoveY = event.getY();
			
			// The clamp in the next frame keeps the map inside its bounds.
			startX = bufstartX+ mMoveX -mDownX;
			startY = bufstartY + mMoveY -mDownY;
			break;
		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * 是否点击训练建筑
	 * @param x:点击的X坐标
	 * @param y:点击的Y坐标
	 * @param mX:移动的距离
	 * @param mY:移动的距离
	 * @return 返回点中建筑的索引，未点中返回-1
	 */	
	public int isProduceSoldier(float x, float y,float mX,float mY){
		// Hit-tests the harvest icon above each building's flag, using the size of the last drawn
		// icon; the box spans the icon's full width and twice its height, everything multiplied by
		// the scale. The last building that matches wins.
		int produiceindex = -1;

		if(mHarvestStone != null){
			int bwidth =  mHarvestStone.getWidth()/2;
			int bheight = mHarvestStone.getHeight();
			for(int i=0;i<Def.mCity.building3dlist.size();i++){
				Building3DInfo building3Dinfo = Def.mCity.building3dlist.elementAt(i);

				float posX = 0;
				float posY = 0;
				int flagrow = 0;
				if (building3Dinfo.type == 4) {
				 	posX = coordinate1[1][0];
					posY = coordinate1[1][1];
					flagrow = 1;
				}
				if (building3Dinfo.type == 2) {
					posX = coordinate1[2][0];
					posY = coordinate1[2][1];
					flagrow = 2;
				}
				if (building3Dinfo.type == 3){
					posX = coordinate1[3][0];
					posY = coordinate1[3][1];
					flagrow = 3;
				}
				
				float posMenuX = mX+posX + (bitmapflag[flagrow].getWidth()/2)-bwidth;
				float posMenuY = mY+posY - bheight;
				
				Log.v("LOG","x:"+x+",y:"+y+",posMenuX:"+posMenuX+",posMenuY:"+posMenuY);
				if ((x > posMenuX*mCurrentRate) && (x < (posMenuX + bwidth*2)*mCurrentRate) 
						&& (y > (posMenuY)*mCurrentRate)	&& (y < (posMenuY+bheight*2)*mCurrentRate)) {
					produiceindex = i;
				}
			}
		}
		return produiceindex;
	}

	// 检查鼠标点击位置是否点击到菜单按钮
	public  int checkdown(float fx, float fy){
		// Returns the first flag row whose box holds the point; at scale 1, row 0 at (280,66)
		// covers x 180 to 480 and y 66 to 266.
		try {
			float posX = fx;
			float posY= fy;
			for (int i = 0; i < coordinate1.length; i++) {
				if (posX > (coordinate1[i][0]*mCurrentRate - 100)&& posX < ((coordinate1[i][0] + 200)*mCurrentRate)	&& 
						posY > (coordinate1[i][1]*mCurrentRate)&& posY < (coordinate1[i][1]*mCurrentRate + (200*mCurrentRate))) {
					Log.v("LOG", "down---->>>:"+i);
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 鼠标点击模拟
	public void clickAction(float fx, float fy) {
		// Uses a smaller box than checkdown, 100 scaled units instead of 200; the first row hit
		// chooses the action and ends the search. Row 1 opens training or speed-up, rows 2 and 3
		// open wood or stone production or speed-up, and other rows only show a toast.
		float posX = fx;
		float posY = fy;
		try {
			for (int i = 0; i < coordinate1.length; i++) {
				if (posX > (coordinate1[i][0]*mCurrentRate - 100)&& posX < ((coordinate1[i][0] + 100)*mCurrentRate)	&& 
						posY > (coordinate1[i][1]*mCurrentRate)&& posY < (coordinate1[i][1]*mCurrentRate + (100*mCurrentRate))) {
					int count = i;
					if(count == 1){
						boolean isbuilding = isbuilding(4);
						Log.v("LOG", "isbuilding:"+isbuilding);
						if(isbuilding){
							issureaddspeed();
							// wast_speed_coin must run before the label is set, since it computes
							// the price shown.
							wast_speed_coin(4);
							textissureaddspeed.setText("您确定花费"+add_speed_produce_soldier_coin+"金币加速吗？");
						}else{
							setDialoginit();
						}
					}else if(count == 2){
						boolean isbuilding = isbuilding(2);
						if(isbuilding){
							issureaddspeed();
							wast_speed_coin(2);
							textissureaddspeed.setText("您确定花费"+add_speed_produce_soldier_coin+"金币加速吗？");
						}else{
							buildingtype = 2;
							BuildingInfo bi = Def.mBuildingList.elementAt(2);
							produce_icon = R.drawable.small_wood;
							// Amounts grow in step with hours; a base rate of 10 gives 360, 1080,
							// 2160 and 3240 for 1, 3, 6 and 9 hours.
							produce_num = new int[]{bi.flashwood[0]*36,(bi.flashwood[0]*36)*3,(bi.flashwood[0]*36)*6,(bi.flashwood[0]*36)*9};
							produce_time = new int[]{1,3,6,9};
							isProduceResoure();
						}
					}else if(count == 3){
						boolean isbuilding = isbuilding(3);
						if(isbuilding){
							issureaddspeed();
							wast_speed_coin(3);
							textissureaddspeed.setText("您确定花费"+add_speed_produce_soldier_coin+"金币加速吗？");
						}else{
							buildingtype = 3;
							BuildingInfo bi = Def.mBuildingList.elementAt(3);
							produce_icon = R.drawable.small_stone;
							produce_num = new int[]{bi.flashstone[0]*36,(bi.flashstone[0]*36)*3,(bi.flashstone[0]*36)*6,(bi.flashstone[0]*36)*9};
							produce_time = new int[]{1,3,6,9};
							isProduceResoure();
						}
					}else{
						Toast.makeText(mcontext, "暂未开启", 2000).show();
					}
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes the id of the last building of the given type, or 0 if none, and reports whether any
	 * active event sits on it.
	 */
	public boolean isbuilding(int type){
		boolean isok = false;
		int buildid = 0;
		int buildtype = type;
		

		for(int i=0;i<Def.mCity.building3dlist.size();i++){
			Building3DInfo build3dinfo = Def.mCity.building3dlist.elementAt(i);
			if(build3dinfo.type == buildtype){
				buildid = build3dinfo.buildingid;
			}
		}
		for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
			TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
			if(trainevent.buildingid == buildid && trainevent.isbuilding){
				isok = true;
				break;
			}
		}
		return isok;
	}
	/**
	 * Prices a speed-up as remaining minutes, rounded up, divided by 15 and rounded up again: 1000
	 * seconds gives 17 minutes and 2 coins, 900 seconds gives 1 coin, and elapsed time gives 0.
	 * With several active events the last one's price stays, and with none the previous price is
	 * kept.
	 */
	public void wast_speed_coin(int type){
			buildtype = type;
			for(int i=0;i<Def.mCity.building3dlist.size();i++){
				Building3DInfo build3dinfo = Def.mCity.building3dlist.elementAt(i);
				if(build3dinfo.type == buildtype){
					buildiding = build3dinfo.buildingid;
				}
			}
			for(int i=0;i<Def.mtrainingevent.trainingevent.size();i++){
				TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
				
				if(trainevent.buildingid == buildiding && trainevent.isbuilding){
					long buildingtime = System.currentTimeMillis() - trainevent.starttime;
					long distime = Math.max(0, ((trainevent.count_time*1000)-buildingtime)/1000);
					
					if(distime%60 != 0 ){
						add_speed_produce_soldier_time = (int) (distime/60)+1;
					}else{
						add_speed_produce_soldier_time = (int) (distime/60);
					}
					
						if(add_speed_produce_soldier_time%15 != 0){
							add_speed_produce_soldier_coin = (add_speed_produce_soldier_time/15)+1;
						}else{
							add_speed_produce_soldier_coin = add_speed_produce_soldier_time/15;
						}
					}
			}
	}
		
		private void initprogress(){
			alerdloding.openprogress();
		}
		private void initcloseprogress(){
			alerdloding.initclose();
		}
		
		/**
		 * Finds the training building, adds the queue size to Def.buildsoldier before any reply,
		 * sets the end time to now plus the queue's total spendtime in seconds, and posts the
		 * costs with a per-type soldier tally.
		 */
		private void PracticeSoldier() {
			initprogress();
			buildid = 0;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo b3d = Def.mCity.building3dlist.elementAt(i);
				if (b3d.type == 4) {
					buildid = b3d.buildingid;
					Log.v("IKG", "b3d.type:" + b3d.type);
				}
			}
			int soldierendtime = 0;
			Def.buildsoldier += list_save_soldiertype.size();
			for(int i=0;i<list_save_soldiertype.size();i++){
				soldierendtime += Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i)).spendtime;
			}
			
			long currentime = System.currentTimeMillis();
			long currentimelate = currentime + soldierendtime*1000;
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date	date = new Date(currentime);  
			Date  datelate = new Date(currentimelate);
			String starttime = formatter.format(date);  
			String endtime = formatter.format(datelate);  
			
			StringEntity se = null;
			try {
				JSONObject json = new JSONObject();
				json.put("userid", Def.my_ID);
				json.put("buildingid", buildid);
				json.put("wood", spendwood_count);
				json.put("stone", spendstone_count);
				json.put("starttime",starttime);
				json.put("endtime",endtime);
				json.put("coin", spendcoin_count);
				
				JSONObject jsonsoldier = new JSONObject();
				int cout = 0;
				int count1 = 0;
				int type = 0;
				
				// Entries are counted under their own soldier type. Example: a queue of [1, 1,
				// 2] gives {"1":2, "2":1}.
				for(int i=0;i<list_save_soldiertype.size();i++){
					if(list_save_soldiertype.get(0) == list_save_soldiertype.get(i)){
						cout++;
					}else{
						type = list_save_soldiertype.get(i);
						count1 = jsonsoldier.optInt(""+type, 0)+1;
						jsonsoldier.put(""+type, count1);
					}
				}
				// The first queued type's tally is written after the loop, under its own key, and
				// only while the slot counter is above 0.
				if(count>0){
					jsonsoldier.put(""+list_save_soldiertype.get(0), cout);
				}
				
				json.put("soldiers", jsonsoldier);
				
				// The whole JSON text is URL-encoded and used as the request body, as in the other
				// posts.
				String jsontoString = URLEncoder.encode(json.toString(), "UTF-8");
				se = new StringEntity(jsontoString);
				Log.v("IKG", "json.toString():" + json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(mcontext).postActionPractSoldier(se, PracticeParser);
		}
		
		/**
		 * eventtype must be set first, since it picks the eventtype value sent and, later, the
		 * parser branch in eventparser.
		 */
		public void eventInternet(int eventid){
			StringEntity se = null;
			try {
				JSONObject json = new JSONObject();
					json.put("eventid", eventid);
					if(eventtype == 3){
						json.put("eventtype", "training");
					}
					if(eventtype == 2){
						json.put("eventtype", "mining");
					}
					String jstoString = URLEncoder.encode(json.toString(), "UTF-8");
				    se = new StringEntity(jstoString);
				    Log.v("LOG", "json.toString():" + json.toString());
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(mcontext).postActionFinshEvent(se, eventparser);
		}
		
		

	/**
	 * Decodes a raw resource as RGB_565, which uses two bytes per pixel and keeps no alpha
	 * channel; the stream is closed in finally whether or not decoding succeeds.
	 */
	public Bitmap readBitmap(int resourId) {  
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inPreferredConfig = Bitmap.Config.RGB_565;  
        options.inPurgeable = true;  
        options.inInputShareable = true;  
        InputStream is = getResources().openRawResource(resourId);  
        try {
            return BitmapFactory.decodeStream(is, null, options);  
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }

	
}
