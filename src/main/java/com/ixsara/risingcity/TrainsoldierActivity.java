/*
 * Lets the player queue up to six soldiers at one military building, price the batch in wood,
 * stone and coin, and send a training request to the server. onCreate resolves the building from
 * the "build3did" extra and lists that building's soldier models in a grid. Grid clicks, or the
 * scripted guide steps, append model ids to list_save_soldiertype. The add button sums the queue's
 * costs and either trains at once, offers a coin top-up, or offers a recharge; trainSoldier then
 * checks population before PracticeSoldier posts JSON. PracticeParser hands the reply to mHandler,
 * which deducts resources from Def.mCity, records a TrainingEvent and closes the screen.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.risingcity.view.SoldierModelAdapter;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TrainsoldierActivity extends BaseActivity {


	TextView bar_coin = null;
	TextView bar_wood = null;
	TextView bar_stone = null;
	TextView bar_house = null;
	LinearLayout linearlayout_train_itemlist = null;
	ImageButton button_cancel = null;
	ImageButton button_addsoldier = null;
	TextView textview_addsoldier_time = null;
	GridView gridview1 = null;
	int mSelectTab = -1;
	/**
	 * Queue of soldier model ids picked on this screen, at most six because add_soldier_produce
	 * stops appending after the sixth pick. Each id is later used as a position in
	 * Def.mSoldierModelList and Def.soldiersFaceList, so model ids must match their positions
	 * there. The list object itself becomes the new TrainingEvent's soldiertype.
	 */
	List<Integer> list_save_soldiertype = null;
	/**
	 * Position of this building in Def.mCity.building3dlist. It is read from the intent in
	 * initData and reused by PracticeSoldier and mHandler to find the same building again.
	 */
	int index=0;
	/**
	 * Parsed server reply, written by PracticeParser and again by mHandler from the message
	 * object.
	 */
	SoldierInfo soldier=null;
	AlerdLoding alerdloding;
	long endtime;
	long strattime;
	LinearLayout train_itemlist_bg=null;
	ImageView imageButton1=null;
	ImageView imageButton2=null;
	ImageView imageButton3=null;
	ImageView imageButton4=null;
	ImageView imageButton5=null;
	ImageView imageButton6=null;
	/**
	 * Set from Def.isEn in onCreate; here it only picks the language of the building-level label.
	 */
	boolean isEn = false;
	
	/***士兵花费金币********/
	Dialog dialog_wastcoin = null;
	LayoutInflater layout_wastcoin = null;
	View view_wastcoin = null;
	TextView textview_wastcoin = null;
	/**
	 * ocl identifies clicks by comparing against these button fields, so they must point at the
	 * buttons of the dialog now showing; wastcoin_bulilding reassigns them each time the top-up
	 * dialog is built.
	 */
	Button surewastcoin_button = null;
	Button nosurewastcoin_button = null;
	
	/***士兵充值********/
	Dialog dialog_chongzhi = null;
	LayoutInflater layout_chaongzi = null;
	View view_chongzi = null;
	TextView textview_chongzi = null;
	/**
	 * Reassigned by chongzi_view on every recharge prompt, for the same reference comparison in
	 * ocl.
	 */
	Button surechongzi_button = null;
	Button nosurechongzi_button = null;
	TextView textview_buildinglv = null;
	/**
	 * The placed building and its static type record, both resolved in initData. mb3d.mlv gates
	 * which soldiers can be picked, and mbi.id selects the soldier list and the events
	 * confirm_consumption_coin touches.
	 */
	Building3DInfo mb3d = null;
	BuildingInfo mbi = null;
	
	
	
	
	/***新手引导*******/
	GuideView mguideview=null;
	/**
	 * Handles taps on the tutorial overlay. Tags clicksoilder1 to clicksoilder6 belong to saved
	 * guide steps 2 to 7: each hides the overlay, saves the next step, queues a soldier into the
	 * matching fixed slot, then posts message 0 so handler draws the overlay for the step just
	 * saved. Tag trainsoilder at step 8 saves step 9 and calls myClickListener as if the add
	 * button had been tapped. The tag is compared with equals, so the view must carry a non-null
	 * tag.
	 */
	View.OnClickListener guideclick=new View.OnClickListener() {
		
		public void onClick(View v) {
			if (v!=null&&v.getTag().equals("clicksoilder1")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",3);
				// The guide always picks element 0 of buildinglist1, so the building must offer at
				// least one soldier model; add_soldier_produce still advances count.
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton1.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("clicksoilder2")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",4);
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton2.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("clicksoilder3")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",5);
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton3.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("clicksoilder4")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",6);
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton4.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("clicksoilder5")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",7);
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton5.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("clicksoilder6")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",8);
				SoldierModelInfo bi = buildinglist1.get(0);
				add_soldier_produce(bi);
				imageButton6.setImageResource(Def.soldiersFaceList[bi.id]);
				handler.sendEmptyMessage(0);
			}
			if (v!=null&&v.getTag().equals("trainsoilder")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(TrainsoldierActivity.this).saveNowStep("guide_training",9);
				myClickListener.onClick(button_addsoldier);
			}
		}
	};
	
	
	/**
	 * Message 0 runs both guide checks, so after guideclick saves a step only the overlay matching
	 * that step is drawn; a saved step outside 2 to 8 draws nothing.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				
				showGuideTrainsoldier1();
				showGuideTrainsoldier2();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Shared by both dialogs. Confirming the top-up compares coins with spendcoin_count, which
	 * wastcoin_view has already replaced by the top-up price, so trainSoldier then sends the
	 * capped wood and stone together with that price. Too few coins swaps the dialog for the
	 * recharge prompt. Confirming recharge opens ShopActivity and closes the prompt.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		
		public void onClick(View v) {
			if (v == surewastcoin_button) {
				if (Def.mCity.bar_coin >= spendcoin_count) {
					trainSoldier(); 
					setViewwastcoin_building_null();
				} else {
					
					dialog_chongzi();
					setViewwastcoin_building_null();
				}
			}
			if (v == nosurewastcoin_button) {
				setViewwastcoin_building_null();
			}
			if (v == surechongzi_button) {
				Intent intent = new Intent(TrainsoldierActivity.this,ShopActivity.class);
				startActivity(intent);
				chongzi_viewull();
			}
			if (v == nosurechongzi_button) {
				chongzi_viewull();
			}
		}
	};

	

	
	/**
	 * Soldier models whose belongbuilding equals mbi.id, kept in Def.mSoldierModelList order; grid
	 * positions index into it directly.
	 */
	Vector<SoldierModelInfo> buildinglist1 = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trainsoldier);
		isEn = Def.isEn(this);
		list_save_soldiertype = new ArrayList<Integer>();
		// initLayout must run first, because initData fills gridview1, which initLayout looks up.
		initLayout();
		initData();
	}

	private void initData() {
		// A missing extra defaults to position 0 of building3dlist.
		index = getIntent().getIntExtra("build3did", 0);
		mb3d = Def.mCity.building3dlist.elementAt(index);
		mbi = Def.mBuildingList.elementAt(mb3d.type);
		
		TextView item_title = (TextView) findViewById(R.id.item_title);
		TextView item_intro = (TextView) findViewById(R.id.item_intro);
		ImageView item_img = (ImageView) findViewById(R.id.item_img);
		
		item_title.setText(mbi.mName + "");
		item_intro.setText(mbi.mIntros[0] + "");
		// 建筑图片资源id从第一张建筑图开始按mPicID偏移
		item_img.setImageResource(R.drawable.buildingicon_0 + mbi.mPicID);
		textview_buildinglv = (TextView)findViewById(R.id.textview_buildinglv);
		if (isEn) {
			// The stored level mlv is shown one higher, so mlv 0 displays level 1.
			textview_buildinglv.setText("build level:" + (mb3d.mlv + 1));
		}else{
			textview_buildinglv.setText("建筑等级:" + (mb3d.mlv + 1));
		}
		buildinglist1 = getDisplayList(mbi.id);
		
		SoldierModelAdapter ba = new SoldierModelAdapter(this, buildinglist1,mb3d.mlv);
		gridview1.setAdapter(ba);
		// Draws the first guide overlay only when the saved guide_training step lies between 2 and
		// 7.
		showGuideTrainsoldier1();
	}
	
	/**
	 * Reads the saved guide_training step and, for steps 2 to 7, draws the same intro image at x
	 * 250 and half the screen height. The tags run clicksoilder1 to clicksoilder6 in step order,
	 * so step 4 gets clicksoilder3; the tag tells guideclick which step is answering.
	 */
	public void showGuideTrainsoldier1(){
		mguideview=(GuideView) findViewById(R.id.myguideview);
		int statetrain=GuideManager.getInstance(this).loadNowStep("guide_training");
		if (statetrain==2) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder1");
		} 
		if (statetrain==3) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder2");
		}	
		if (statetrain==4) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder3");
		}	
		
		if (statetrain==5) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder4");
		}	
		
		if (statetrain==6) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder5");
		}
		
		if (statetrain==7) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro11);
			mguideview.showGuide(250.0F,Def.SCREEN_HEIGHT/2,mbitmap,440,130,guideclick,"clicksoilder6");
		}
	}
	
	/**
	 * Step 8 only: a different image placed 50 pixels in from the right and bottom edges, tagged
	 * trainsoilder.
	 */
	public void showGuideTrainsoldier2(){
		mguideview=(GuideView) findViewById(R.id.myguideview);
		int statetrain=GuideManager.getInstance(this).loadNowStep("guide_training");
		
		if (statetrain==8) {
			Bitmap mbitmap=BitmapFactory.decodeResource(getResources(),R.drawable.guide_intro12);
			mguideview.showGuide((Def.SCREEN_WIDTH-50),(Def.SCREEN_HEIGHT-50),mbitmap,440,130,guideclick,"trainsoilder");
		}
	}
	/***********充值士兵******************************/
	public void chongzi_view() {
		// Inflates a fresh recharge layout on each call and binds its buttons to ocl, replacing
		// the button fields ocl compares against.
		layout_chaongzi = LayoutInflater.from(this);
		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
		textview_chongzi = (TextView) view_chongzi.findViewById(R.id.issuregradtext);
		surechongzi_button = (Button) view_chongzi.findViewById(R.id.suregradbutton);
		nosurechongzi_button = (Button) view_chongzi.findViewById(R.id.nosuregradbutton);
		surechongzi_button.setOnClickListener(ocl);
		nosurechongzi_button.setOnClickListener(ocl);
	}

	/**
	 * Closes the recharge dialog. view_chongzi is left holding a newly inflated layout that no
	 * dialog uses, and chongzi_view replaces it before the next prompt.
	 */
	public void chongzi_viewull() {
		view_chongzi = null;
		view_chongzi = new View(this);
		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
		dialog_chongzhi.dismiss();
	}
	/**
	 * chongzi_view must run first so textview_chongzi and the buttons exist; cancelling with back
	 * goes through the same close path as the No button.
	 */
	public void dialog_chongzi() {
		chongzi_view();
		textview_chongzi.setText("资源不足,是否充值?");
		dialog_chongzhi = new Dialog(this, R.style.dialog);
		dialog_chongzhi.setContentView(view_chongzi);
		dialog_chongzhi.show();
		dialog_chongzhi.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						chongzi_viewull();
					}
		});
	}
	
	
	/*************花费金币的显示********************* */
	
	public void wastcoin_bulilding() {
		// Same construction as chongzi_view, for the top-up dialog: a fresh layout on every call,
		// with its buttons bound to ocl.
		layout_wastcoin = LayoutInflater.from(this);
		view_wastcoin = layout_wastcoin.inflate(R.layout.updatagrad, null);
		textview_wastcoin = (TextView) view_wastcoin.findViewById(R.id.issuregradtext);
		surewastcoin_button = (Button) view_wastcoin.findViewById(R.id.suregradbutton);
		nosurewastcoin_button = (Button) view_wastcoin.findViewById(R.id.nosuregradbutton);
		surewastcoin_button.setOnClickListener(ocl);
		nosurewastcoin_button.setOnClickListener(ocl);
	}

	/**
	 * Closes the top-up dialog; it is reached from both buttons and from cancel.
	 */
	public void setViewwastcoin_building_null() {
		view_wastcoin = null;
		view_wastcoin = new View(this);
		view_wastcoin = layout_wastcoin.inflate(R.layout.updatagrad, null);
		dialog_wastcoin.dismiss();
	}
	/**
	 * wastcoin_view runs before the text is set, because the message shows the top-up price that
	 * wastcoin_view stores in spendcoin_count.
	 */
	public void wastcoin_dialog() {
		wastcoin_bulilding();
		wastcoin_view();
		textview_wastcoin.setText("资源不足是否用" + spendcoin_count + "金币 补足资源");
		dialog_wastcoin = new Dialog(this, R.style.dialog);
		dialog_wastcoin.setContentView(view_wastcoin);
		dialog_wastcoin.show();
		dialog_wastcoin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				setViewwastcoin_building_null();
			}
	});
	}
	
	
	
	
	
	/**
	 * Clears the queue strip and wires the add button, the cancel button and the grid. The
	 * listeners are field initializers, so they already exist when this runs from onCreate.
	 */
	private void initLayout() {
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_addsoldier = (ImageButton) findViewById(R.id.button_addsoldier);
		gridview1 = (GridView) findViewById(R.id.gridView1);
		linearlayout_train_itemlist = (LinearLayout) findViewById(R.id.train_itemlist);
		
		train_itemlist_bg = (LinearLayout) findViewById(R.id.train_itemlist_bg);
		imageButton1 = (ImageView) findViewById(R.id.imageButton1);
		imageButton2 = (ImageView) findViewById(R.id.imageButton2);
		imageButton3 = (ImageView) findViewById(R.id.imageButton3);
		imageButton4 = (ImageView) findViewById(R.id.imageButton4);
		imageButton5 = (ImageView) findViewById(R.id.imageButton5);
		imageButton6 = (ImageView) findViewById(R.id.imageButton6);
		
		alerdloding = new AlerdLoding(this);
		linearlayout_train_itemlist.removeAllViews();
		button_addsoldier.setOnClickListener(myClickListener);
		button_cancel.setOnClickListener(myClickListener);
		gridview1.setOnItemClickListener(oicl);
		initResBar();
	}

	private void initprogress() {
		alerdloding.openprogress();
	}

	private void initcloseprogress() {
		alerdloding.initclose();
	}

	// -------------初始化顶部资源栏-------------
	public void initResBar() {
		// Every bar is bound to myClickListener, which reacts only to the cancel and add buttons,
		// so taps on the bars have no effect here. The population bar shows
		// nowsoldier/countsoldier, for example 8/20.
		bar_coin = (TextView) findViewById(R.id.bar_coin);
		bar_wood = (TextView) findViewById(R.id.bar_wood);
		bar_stone = (TextView) findViewById(R.id.bar_stone);
		bar_house = (TextView) findViewById(R.id.bar_house);
		bar_house.setVisibility(View.VISIBLE);
		bar_coin.setOnClickListener(myClickListener);
		bar_wood.setOnClickListener(myClickListener);
		bar_stone.setOnClickListener(myClickListener);
		bar_house.setOnClickListener(myClickListener);
		// A failure while reading Def.mCity is printed, and the bars not yet written keep their
		// layout text.
		try {
			bar_coin.setText(Def.mCity.bar_coin + "");
			bar_wood.setText(Def.mCity.bar_wood + "");
			bar_stone.setText(Def.mCity.bar_stone + "");
			bar_house.setText(Def.nowsoldier + "/" + Def.countsoldier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends one face icon for the given model id, with the bing_no background and 5-pixel
	 * margins, to the given row.
	 */
	private void initItemView(LinearLayout llayout, int solderid) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		ImageView iv = new ImageView(this);
		iv.setImageResource(Def.soldiersFaceList[solderid]);
		iv.setBackgroundResource(R.drawable.bing_no);
		llayout.addView(iv, lp);
	}
	
	/**
	 * Only creates layout params; nothing is added to any view.
	 */
	public void initItemViewBg(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Number of picks since the screen opened, from the grid and the guide alike. After the
	 * increment it names the slot to draw, 1 to 6; picks past six raise it without queueing or
	 * drawing anything.
	 */
	int count = 0;

	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				Log.v("arg2", "arg2==" + arg2);
				SoldierModelInfo bi = buildinglist1.get(arg2);
				// Level gate: a model with locklv 2 needs mlv 2 or higher, which the toast
				// presents to the player as level 3.
				if (mb3d.mlv>= bi.locklv) {
					add_soldier_produce(bi);
					// add_soldier_produce has just advanced count, so the first pick fills slot 1;
					// from the seventh pick on no slot matches.
					if (count == 1) {
						imageButton1.setImageResource(Def.soldiersFaceList[bi.id]);
					} else if (count == 2) {
						imageButton2.setImageResource(Def.soldiersFaceList[bi.id]);
					} else if (count == 3) {
						imageButton3.setImageResource(Def.soldiersFaceList[bi.id]);
					} else if (count == 4) {
						imageButton4.setImageResource(Def.soldiersFaceList[bi.id]);
					} else if (count == 5) {
						imageButton5.setImageResource(Def.soldiersFaceList[bi.id]);
					} else if (count == 6) {
						imageButton6.setImageResource(Def.soldiersFaceList[bi.id]);
					}
				} else {
					Toast.makeText(TrainsoldierActivity.this,"建筑LV" + (bi.locklv+1) + "才能训练此士兵.",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	// 得到对应建筑的士兵列表
	public Vector<SoldierModelInfo> getDisplayList(int belong) {
		// A linear scan keeps the master list order; if no model matches, the grid is empty.
		Vector<SoldierModelInfo> tmpvec = new Vector<SoldierModelInfo>();
		for (int i = 0; i < Def.mSoldierModelList.size(); i++) {
			SoldierModelInfo bi = Def.mSoldierModelList.elementAt(i);
			if (bi.belongbuilding == belong)
				tmpvec.add(bi);
		}
		return tmpvec;
	}

	// -----------------确定花费金币------
	public void confirm_consumption_coin() {
		// Zeroes count_time and msgCode of every in-progress event whose first queued soldier
		// belongs to this building type, judged through Def.mSoldierModelList, so each such event
		// needs a non-empty soldiertype.
		for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
			TrainingEvent train = Def.mtrainingevent.trainingevent.elementAt(i);
			if (train.isbuilding == true) {
				SoldierModelInfo bi = Def.mSoldierModelList.elementAt(train.soldiertype.get(0));
				if (bi.belongbuilding == mbi.id) {
					train.count_time = 0;
					train.msgCode = 0;
				}
			}
		}
	}

	/**
	 * Reports whether the city holds at least the given number of coins; it only logs and deducts
	 * nothing. With 50 coins held and 60 asked, it returns false.
	 */
	public boolean add_speed_soldier(int add_speed_produce_soldier_coin) {
		boolean b = false;
		if (Def.mCity.bar_coin >= add_speed_produce_soldier_coin) {
			Log.v("success", "" + add_speed_produce_soldier_coin);
			b = true;
		} else {
			Log.v("faild", "" + add_speed_produce_soldier_coin);
			b = false;
		}
		return b;
	}

	/**
	 * Always increments count. Only picks one to six pulse the add button, with the animation
	 * repeated 200 times, and append the model id. The seventh pick sets count to 7 and changes
	 * nothing else.
	 */
	public void add_soldier_produce(SoldierModelInfo bi) {
		count = count + 1;
		 if (count <=6) {
		Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.animation);
		ani1.setRepeatCount(200);
		button_addsoldier.startAnimation(ani1);
		button_addsoldier.setVisibility(View.VISIBLE);
		list_save_soldiertype.add(bi.id);
		 }

	}
	
	/**
	 * Batch costs sent to the server and deducted on success. wastresoult fills them with plain
	 * sums; wastcoin_view fills them with capped wood and stone plus the top-up price. The add
	 * button's same-named locals do not update them.
	 */
	int spendwood_count = 0;
	int spendstone_count = 0;
	int spendcoin_count = 0;

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v == button_cancel) {
				TrainsoldierActivity.this.finish();
			}

			if (v == button_addsoldier) {
				// These locals hide the fields of the same names; they only decide which of the
				// three paths below is taken.
				int spendwood_count = 0;
				int spendstone_count = 0;
				int spendcoin_count = 0;
				// Example: a queue of two soldiers of a model costing 100 wood, 20 stone and 5
				// coin each sums to 200, 40 and 10.
				for (int i = 0; i < list_save_soldiertype.size(); i++) {
					SoldierModelInfo spend_count_bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
					spendwood_count = spendwood_count + spend_count_bi.spendwood;
					spendstone_count = spendstone_count+ spend_count_bi.spendstone;
					spendcoin_count = spendcoin_count + spend_count_bi.spendcoin;
				}
				
				// Wood and stone are checked first, then the soldiers' coin cost. Top-up coin is
				// checked after the user agrees to the top-up.
				if (!(Def.mCity.bar_wood >= spendwood_count&&Def.mCity.bar_stone >= spendstone_count)) {
					wastcoin_dialog();
				} else if (Def.mCity.bar_coin < spendcoin_count) {
					dialog_chongzi();
				} else {
					// wastresoult must fill the fields before trainSoldier, which checks them and
					// sends them.
					wastresoult();
					trainSoldier();
				}
		     // The training sound is broadcast on every path taken by the add button, provided
		     // Def.switchonswf is set.
		     if (Def.switchonswf) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 103);
		        sendBroadcast(notiintent);
		   }
				return;
			}
		};
	};

	
	/**
	 * Created as an activity field, so its messages are handled on the main thread, where the
	 * views and Def.mCity are touched. Message 0 means an empty reply; message 1 carries the
	 * parsed SoldierInfo.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
	    	switch (msg.what) {
	    	case 0:
	    		initcloseprogress();
	    		Toast.makeText(TrainsoldierActivity.this, "网络异常", 2000).show();
	    		break;
	    		
	    	case 1:
	    		
	    		initcloseprogress();
	    		soldier=(SoldierInfo)msg.obj;
	    		// msgCode 0 means the server accepted the batch; only then are the stored spend
	    		// fields taken from the city and the event recorded.
	    		if (soldier.msgCode == 0) {
	    			Building3DInfo b3d = Def.mCity.building3dlist.elementAt(index);
	    			// Sum of spendtime over the queue, stored as the event's count_time; picks
	    			// costing 30 and 45 give 75.
	    			int soldiercounttime = 0;
	    			for (int i = 0; i < list_save_soldiertype.size(); i++) {
	    				SoldierModelInfo bi = Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
	    				soldiercounttime = soldiercounttime + bi.spendtime;
	    			}
	    			Def.mCity.bar_wood = Def.mCity.bar_wood - spendwood_count;
	    			Def.mCity.bar_stone = Def.mCity.bar_stone- spendstone_count;
	    			Def.mCity.bar_coin = Def.mCity.bar_coin - spendcoin_count;
	    			
	    			TrainingEvent trainingEvent = new TrainingEvent();
	    			trainingEvent.soldier_num = list_save_soldiertype.size();
	    			trainingEvent.buildingid = b3d.buildingid;
	    			trainingEvent.starttime = System.currentTimeMillis();
	    			// The queue list itself is stored, not a copy, and the activity finishes right
	    			// after, so the event owns the list from here.
	    			trainingEvent.soldiertype = list_save_soldiertype;
	    			trainingEvent.count_time = soldiercounttime;
	    			trainingEvent.isbuilding = true;
	    			trainingEvent.building_type = 0;
	    			trainingEvent.eventid=soldier.eventid;
	    			Def.mtrainingevent.trainingevent.add(trainingEvent);
	    			// Logs the event id of every recorded event for this building, the new one
	    			// included.
	    			for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
	    				TrainingEvent training = Def.mtrainingevent.trainingevent.get(i);
	    				if (b3d.buildingid == training.buildingid) {
	    					Log.v("training.eventid", "training.eventid:" + training.eventid); 
	    				}
	    			}
	    			finish();
	    		}else{
	    			Toast.makeText(TrainsoldierActivity.this, "网络异常", 2000).show();
	    		}
	    		
	    		break;

			default:
				break;
			}
	    	
	    	super.handleMessage(msg);
	        }

	};
	
	/**
	 * Callback for the training POST. A non-null empty body posts message 0. Anything else, null
	 * included, goes to explainPracticeSoldier, and the result is posted as message 1.
	 */
	TextBaseParser PracticeParser = new TextBaseParser() {

		public void parsetTextData(String Url, String data, String subtag,
				boolean isNewData) {
			Log.v("TOG", "data:" + data + "URL:" + Url);
			if (data != null && data.length() == 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				soldier=DataBaseManager.getInstance(TrainsoldierActivity.this).explainPracticeSoldier(data);
				Message mesage=new Message();
				mesage.what=1;
				mesage.obj=soldier;
				mHandler.sendMessage(mesage);	
			}
				
		}
	};

	/**
	 * Does nothing when wood or stone is below the spend fields. After wastcoin_view those fields
	 * are capped at what the city holds, so the top-up path always passes this check. Then
	 * population: a queue of 3 with nowsoldier 10 and countsoldier 12 gives 13, which is over 12,
	 * so only the full-population toast appears.
	 */
	public void trainSoldier() {
		if (Def.mCity.bar_wood < spendwood_count||Def.mCity.bar_stone < spendstone_count) {
		} 
		else if (list_save_soldiertype.size()+Def.nowsoldier<= Def.countsoldier) {
			PracticeSoldier();
		} else {
			Toast.makeText(this, "人口已达上限,需要升级或建造更多民房来容纳部队",
					2000).show();
		}

	}
	

	/**
	 * Sums start from 0 on each call. When wood or stone falls
	 * short, the wood and stone to spend are capped at what the city holds, and spendcoin_count is
	 * replaced by a top-up price. Example: 1000 wood needed with 600 held gives differwood 400 and
	 * wood spend 600; 100 stone needed with 100 held gives differstone 0. The coin cost is then
	 * 400/200 + 0/40 + 1 = 3.
	 */
	public void wastcoin_view() {
		spendwood_count = spendstone_count = spendcoin_count = 0;
		for (int i = 0; i < list_save_soldiertype.size(); i++) {
			SoldierModelInfo spend_count_bi = Def.mSoldierModelList
					.elementAt(list_save_soldiertype.get(i));
			spendwood_count = spendwood_count + spend_count_bi.spendwood;
			spendstone_count = spendstone_count + spend_count_bi.spendstone;
			spendcoin_count = spendcoin_count + spend_count_bi.spendcoin;
		}
		if (Def.mCity.bar_wood < spendwood_count
				|| Def.mCity.bar_stone < spendstone_count) {
			int differwood = 0;
			int differstone = 0;
			// A capped amount equals the city's stock, so a successful request leaves that
			// resource at zero once mHandler subtracts it.
			if (spendwood_count >= Def.mCity.bar_wood) {
				differwood = spendwood_count - Def.mCity.bar_wood;
				spendwood_count = Def.mCity.bar_wood;
			}
			if (spendstone_count >= Def.mCity.bar_stone) {
				differstone = spendstone_count - Def.mCity.bar_stone;
				spendstone_count = Def.mCity.bar_stone;
			}
			// Integer division drops remainders before the fixed 1 is added, so 399 wood short
			// costs 1 + 0 + 1 = 2 coins.
			spendcoin_count = differwood / 200 + differstone / 40 + 1;
		}
	}
	
	
	/**
	 * Plain sums with no capping, used when wood and stone already suffice.
	 */
	public void wastresoult() {
		spendwood_count = spendstone_count = spendcoin_count = 0;
		for (int i = 0; i < list_save_soldiertype.size(); i++) {
			SoldierModelInfo spend_count_bi = Def.mSoldierModelList
					.elementAt(list_save_soldiertype.get(i));
			spendwood_count = spendwood_count + spend_count_bi.spendwood;
			spendstone_count = spendstone_count + spend_count_bi.spendstone;
			spendcoin_count = spendcoin_count + spend_count_bi.spendcoin;
		}
	}
	/**
	 * Opens the progress indicator, which mHandler closes on either reply. Def.buildsoldier grows
	 * by the queue size as soon as the request is sent, before any reply.
	 */
	private void PracticeSoldier() {
		initprogress();
		Building3DInfo b3d = Def.mCity.building3dlist.elementAt(index);
		int soldierendtime=0;
		Def.buildsoldier=Def.buildsoldier+list_save_soldiertype.size();
		for (int i = 0; i < list_save_soldiertype.size(); i++) {
			SoldierModelInfo  spend_count_bi=Def.mSoldierModelList.elementAt(list_save_soldiertype.get(i));
			int spendtime=spend_count_bi.spendtime;
			soldierendtime=soldierendtime+spendtime;
		}
		long currentime=System.currentTimeMillis();
		// spendtime sums are turned into milliseconds, so 75 gives an end time 75000 ms after the
		// start; the product soldierendtime*1000 is computed in int arithmetic before it is added
		// to the long timestamp.
		long currentimelate=currentime+soldierendtime*(1000);
		// Both times are formatted in the device's default time zone.
		SimpleDateFormat   formatter   =  new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		Date date = new Date(currentime);
	    Date datelate = new Date(currentimelate);
	   String starttime= formatter.format(date);
	   String endtime=formatter.format(datelate);
		  StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("buildingid", b3d.buildingid);
			json.put("wood", spendwood_count);
			json.put("stone", spendstone_count);
			json.put("starttime", starttime);
			json.put("endtime", endtime);
			json.put("coin", spendcoin_count);
			
			JSONObject jsonsoldier = new JSONObject();
			// Counts picks per model id, so a queue [2, 2, 5] gives {"2":2,"5":1}; optInt supplies
			// 0 for an id seen for the first time.
			for (int i = 0; i < list_save_soldiertype.size(); i++) {
				String type = "" + list_save_soldiertype.get(i);
				jsonsoldier.put(type, jsonsoldier.optInt(type) + 1);
			}
			json.put("soldiers", jsonsoldier);
			// The whole JSON text is URL-encoded as UTF-8 before it becomes the request body. If
			// building the body throws, se stays null and is still posted.
			String jsontoString= URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(jsontoString);
			Log.v("jsontoString--->>>>>>",json.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The reply arrives in PracticeParser.
		DataActionManager.getInstance(this).postActionPractSoldier(se, PracticeParser);
	}
}
