/*
 * Drives the main city screen: the 3D city scene, resource bar, player card, side menus, and a set
 * of modal dialogs for building, quests, rewards, notices, payment and exit. Game state lives in
 * static Def fields that every handler here reads and writes. UIupdateThread posts message 1 to
 * mHandler about once a second, so the bars redraw from that state. Requests go out through
 * DataActionManager or NetLoader with a TextBaseParser, which turns each reply into a Message for
 * one of the Handlers. Placing a building runs in this order: choose type, check overlap, price
 * it, confirm, add it locally, post it, then reconcile ids in buildparser.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.ixsara.gameutil.opengl.IKA3DGLView;
import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.AnnouncementInfo;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.service.RisingCityService;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.AnnouncementMessageAdapter;
import com.ixsara.risingcity.view.Building2DDisplayView;
import com.ixsara.risingcity.view.City2DDisplayViwe;
import com.ixsara.risingcity.view.City3DScene;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.risingcity.view.LevelupView;
import com.ixsara.risingcity.view.MarqueeTextView;
import com.ixsara.risingcity.view.MissionAdapter;
import com.ixsara.risingcity.view.NoticeMessageAdapter;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.social.ShareUtil;
import com.ixsara.util.view.AlerdLoding;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {

	/**
	 * Set from Def.isEn in onCreate. It picks English over Chinese wording in the cost, top-up and
	 * overlap messages.
	 */
	Boolean isEn = false;
	
	/** 金币 */
	TextView bar_coin = null;
	/** 木材 */
	TextView bar_wood = null;
	/** 石头 */
	TextView bar_stone = null;
	/** 人口 */
	TextView bar_house = null;
	
	/** 经验 */
	TextView faceexp = null;
	/**
	 * Experience bar on the player card. initFaceCard sets its max and progress from
	 * CityInfo.getExp.
	 */
	ProgressBar city_exp_pro = null;
	/** 玩家昵称 */
	TextView facename = null;
	/** 城市等级 */
	TextView facelv = null;
	/** 玩家头像 */
	ImageView faceuser = null;
	/**
	 * Gets getBuildingInfo's text on every tick; info_soldier is cleared at the same time.
	 */
	TextView info_building = null;
	TextView info_soldier = null;
	/** 左侧菜单布局 */
	LinearLayout layout_leftmenu = null;
	/** 底部菜单布局 */
	LinearLayout layout_bottommenu = null;
	/** 右侧菜单布局 */
	LinearLayout layout_rightmenu = null;
	/** 建筑操作菜单 */
	LinearLayout layout_buildingmenu = null;

	/**
	 * Resource bar container, which displayMenu shows and hides together with the side menus.
	 */
	LinearLayout myresould = null;

	RelativeLayout layout_face = null;

	ImageButton menu_book = null;
	ImageButton menu_fight = null;
	ImageButton menu_mail = null;
	ImageButton menu_add = null;
	ImageButton menu_build = null;
	ImageButton menu_shop = null;
	ImageButton menu_quest = null;

	/** 展开菜单 */
	ImageButton menu_open = null;
	/** 分享 */
	ImageButton menu_share = null;
	/** 更多游戏 */
	ImageButton menu_moregame = null;
	/** 退出菜单 */
	ImageButton menu_quit = null;

	/**
	 * 2D overlay that shows building menus and resource-gain effects. It receives this activity
	 * through setMainActivity and raises isCheckBuild, which isCheckBuild polls on each tick.
	 */
	Building2DDisplayView buildingstateView = null;
	
	LevelupView levelview = null;

	Button building_ok = null;
	Button building_move_ok = null;
	Button building_move_cancel = null;
	Button building_cancel = null;

	ImageButton menu_chat = null;

	LinearLayout layout_check_build = null;

	/**
	 * Last build reply parsed by buildparser; mHandler case 4 copies its evendid and buildingid
	 * into a new TrainingEvent.
	 */
	Building3DInfo buildinfo = null;
	/**
	 * Last move reply parsed by parser and checked in build_move_handler.
	 */
	Building3DInfo building_move = null;

	IKA3DGLView mGLSurfaceview = null;// 地图surfaceview
	City3DScene mScene = null;// 主地图Scene类

	/**
	 * Payment progress opened after gcdialog is confirmed; mHandlerbill dismisses it and sets it
	 * back to null when the bill reply has msgCode 0.
	 */
	ProgressDialog progressDialog = null;
	String data_ = "";
	long time_count = 0L;
	TextView item_title = null;
	TextView item_intro = null;
	ImageView item_img = null;
	/**
	 * Position in Def.mCity.building3dlist of the building last chosen in the scene.
	 * isCheckBuildIndex reads it, so selectBuilding must set it before the 2D view raises
	 * isCheckBuild.
	 */
	int build_index = -1;

	Dialog dialog = null;
	View view = null;
	LayoutInflater layoutinflate = null;

	AlerdLoding alerdloding = null;

	RelativeLayout cityAllScene = null;

	/** 数据异常退出 */
	LayoutInflater layoutinflater_city_bug = null;
	View view_city_exit_bug = null;
	Dialog dialog_city_exit = null;
	Button city_bug_button = null;

	/** 建造消耗确认 */
	Dialog dialog_wastcoin = null;
	LayoutInflater layout_wastcoin = null;
	View view_wastcoin = null;
	TextView textview_wastcoin = null;
	Button surewastcoin_button = null;
	Button nosurewastcoin_button = null;

	/** 充值 dialog资源不足 */
	Dialog dialog_chongzhi = null;
	LayoutInflater layout_chaongzi = null;
	View view_chongzi = null;
	TextView textview_chongzi = null;
	Button surechongzi_button = null;
	Button nosurechongzi_button = null;

	/** 资源不足时用金币补足 */
	Dialog dialog_resolut = null;
	LayoutInflater layout_resolut = null;
	View view_resolut = null;
	TextView textview_resolut = null;
	Button surebutton_resolut = null;
	Button nosurebutton_resolut = null;

	TextView message_topice = null;

	Dialog dialog_contiunew_loginreword = null;
	LayoutInflater layout_contiunew_loginreword = null;
	View view_contiunew_loginreword = null;
	//领取奖励	
	ImageView getreward_icon = null;
	TextView getreward_textView = null;
	Button getreword_button = null;
	/**
	 * Reward reply shared between getrewardparse, which fills it, and mHandler case 10, which
	 * applies it.
	 */
	AnnouncementInfo ann = null;
	//每日签到
	LinearLayout day_1 = null;
	LinearLayout day_2 = null;
	LinearLayout day_3 = null;
	LinearLayout day_4 = null;
	LinearLayout day_5 = null;
	LinearLayout day_6 = null;
	LinearLayout day_7 = null;
	
	ImageButton onedayimg_1 = null;
	ImageButton onedayimg_2 = null;
	ImageButton onedayimg_3 = null;
	ImageButton onedayimg_4 = null;
	ImageButton onedayimg_5 = null;
	ImageButton onedayimg_6 = null;
	ImageButton onedayimg_7 = null;
	
	/** 公告栏 */
	Dialog dialog_announcement = null;
	LayoutInflater layout_announcement = null;
	View view_announcement = null;
	ImageButton cacleimage = null;
	ListView listview_announcement = null;
	AnnouncementMessageAdapter an = null;
	/** 每日公告栏 */
	Dialog dialog_notice = null;
	LayoutInflater layout_notice = null;
	View view_notice = null;
	ImageButton notice_cacleimage = null;
	ListView listview_notice = null;
	NoticeMessageAdapter na = null;
	
	
	/** 幸运抽奖 */
	Dialog dialog_lottery = null;
	LayoutInflater layout_lottery = null;
	View view_lottery = null;
	/** 广播话筒 */
	MarqueeTextView marqueeTextView = null;
	ImageButton announment_icon = null;
	
	/**
	 * One press animation shared by the menu and dialog buttons. Each click replaces its listener
	 * before starting it, so the action that runs when it ends is the one set by the latest click.
	 */
	Animation ani1 = null;
	
	// 动画测试
	ImageButton animcoin_coin = null;
	ImageButton animwood_wood = null;
	ImageButton animstone_stone = null;
	ImageButton animsoldier_soldier = null;
	
	
	ImageButton coin_anim = null;
	ImageButton wood_anim = null;
	ImageButton stone_anim = null;
	ImageButton house_anim = null;

	/** 任务对话框 */
	Dialog mission_dialog = null;
	LayoutInflater mission_layoutinflater = null;
	View mission_view = null;
	ListView missionlistview = null;
	MissionAdapter ma = null;
	ImageButton missioncancle = null;
	Button everydaymission = null;
	Button missiongobt = null;
	Button missionnogobg = null;
	TextView missiontargettext = null;
	TextView stonetext = null;
	TextView woodtext = null;
	TextView cointext = null;
	TextView cityexptext = null;
	
	/**
	 * Mission row last tapped. The go button checks it against Def.mQuest.id again when its press
	 * animation ends.
	 */
	int  countposition = 0;
	
	City2DDisplayViwe city2ddisplayview = null;
	
	/**
	 * Static so a new activity instance can see and replace the running ticker. UIupdateThread
	 * keeps looping only while this field still refers to itself.
	 */
	static UIupdateThread uiThread = null;
	static Vector<Building3DInfo> building3D = null;

	static Vector<Building3DInfo> tmpvec = null;
	
	GuideView mguideview = null;
	
	/**
	 * Routes a tap on the tutorial overlay by the tag given to GuideView.showGuide. Each branch
	 * hides the hint, stores the next step for its tutorial key, then performs the action the hint
	 * pointed at. The steps saved here for guide_training are 1, 2, 10, 11 and 12, in the order
	 * the showGuideTrainsoldier checks expect.
	 */
	View.OnClickListener guideclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			if (v != null && v.getTag().equals("clickmagic"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_magic", 1);
				ocl.onClick(menu_quest);
			}
			
			// 小民房引导
			if (v != null && v.getTag().equals("buildingminfang"))
			{				
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_buildinghouse", 1);
				ocl.onClick(menu_build);		
			}
			
			if (v != null && v.getTag().equals("setminfang"))
			{				
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_buildinghouse", 3);
				// Simulates a tap on the build confirm button, so the tutorial house goes through
				// the normal overlap and cost checks.
				ocl.onClick(building_ok);	
				Toast.makeText(CityActivity.this, "完成建造教程", Toast.LENGTH_LONG).show();
			}
			
			if (v != null && v.getTag().equals("clickmission"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_mission", 1);
				ocl.onClick(menu_quest);
			}
			
			// 引导建营房
			if (v != null && v.getTag().equals("clickbuild"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_training", 1);
				// Opens the menu for building index 2. Message 0 then rechecks the hints;
				// guide_training is now 1, so showGuideTrainsoldier2 draws the train hint.
				buildingstateView.setMenuDialogShow(2);
				handler.sendEmptyMessage(0);				
			}
			
			// 引导训练士兵
			if (v != null && v.getTag().equals("clicktrain"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_training", 2);
				// clickMenu(2, 1) acts on the same building index 2 that the clickbuild branch
				// opened.
				buildingstateView.clickMenu(2, 1);
			}
			
			// 引导营房升级
			if (v != null && v.getTag().equals("clickbuild1"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_training", 10);
				buildingstateView.setMenuDialogShowIsBuilding(2);
				handler.sendEmptyMessage(0);				
			}
			
			// 引导加速
			if (v != null && v.getTag().equals("clickspeed"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_training", 11);
				buildingstateView.clickMenuIsBuilding(2, 1);
				// Clears the in-progress menu flag directly, so that menu closes before message 0
				// draws the next hint.
				buildingstateView.isMenuDialogShowIsBuilding = false;
				handler.sendEmptyMessage(0);	
			}
			
			// 引导营房完成
			if (v != null && v.getTag().equals("clickdone"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_training", 12);
				handler.sendEmptyMessage(0);
			}
			
			// 引导商店
			if (v != null && v.getTag().equals("clickshop"))
			{
				mguideview.hidenGuide();
				GuideManager.getInstance(CityActivity.this).saveNowStep("guide_shop", 1);
				ocl.onClick(menu_shop);
			}
		}
	};

	/**
	 * Message 0 follows a tutorial tap. Each showGuide call inside checks its own stored step, so
	 * running all four shows only the hints whose steps match.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 0:
					showGuideTrainsoldier2();
					showGuideTrainsoldier4();
					showGuideTrainsoldier5();
					showGuideMagic();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Mission row tap: stores the row, then either shows its rewards or refuses a locked row.
	 */
	OnItemClickListener moicl = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			countposition = position;
			// Rows up to the current quest id are open. For example, with Def.mQuest.id at 3, rows
			// 0 to 3 show their targets and row 4 only shows the reminder toast.
			if (position <= Def.mQuest.id)
			{
				MissionTarget(position);			
				// Tells the adapter which row is selected; notifyDataSetChanged makes the list
				// redraw with it.
				ma.ondownposition(position);
				ma.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(CityActivity.this, "请先通过上一关", 2000).show();
			}

		}
	};
	

	/**
	 * Buttons inside the mission dialog: close, daily (not yet open), go to battle and back.
	 */
	View.OnClickListener mol = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == missioncancle) {
				mission_dialog.dismiss();
			}
			
			if(v == everydaymission)
			{
				Toast.makeText(CityActivity.this, "暂未开启", 2000).show();
			}
			
			if (v == missiongobt) {

				// Battle entry waits for the press animation to end. The quest check then runs on
				// whatever row countposition holds at that moment.
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (countposition <= Def.mQuest.id)
						{
							Enterbattle(countposition);
						}
						else
						{
							Toast.makeText(CityActivity.this, "请先通过上一关", 2000).show();
						}

					}
				});
				missiongobt.startAnimation(ani1);
			}

			if (v == missionnogobg) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mission_dialog.dismiss();

					}
				});
				missionnogobg.startAnimation(ani1);

			}
		}
	};

	/** 是第几个按钮 */
	int index = 0;
	
	/**
	 * Each announcement row button carries its list position as a String tag, which parseInt turns
	 * into index. The index is kept in a field so mHandler case 10 can mark that row as claimed
	 * when the reply arrives.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			String sid = (String) v.getTag();
			index = Integer.parseInt(sid);
			// Marks the button as pressed at once, before the server answers.
			v.setBackgroundResource(R.drawable.quest_button2);
			int proid =Def.announment.vectannouncement.get(index).proid;
			
			if (!Def.announment.vectannouncement.get(index).isdownbutton) 
			{
				getreward(proid);
			}
			else
			{
				Toast.makeText(CityActivity.this, "已领取", 2000).show();
			}
				
			Log.v("TOG", "index:" + index + ",proid:" + proid);
		}
	};
	
	/**
	 * Turns the reward reply into an AnnouncementInfo and posts it as message 10. A null or empty
	 * reply posts message 0, which matches no case in mHandler's switch.
	 */
	TextBaseParser getrewardparse = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TOG", "data:"+data+",url:"+url);
			if (data != null && data.length() != 0) {
				ann = (AnnouncementInfo) DataBaseManager.getInstance(
						CityActivity.this).explaingetreward(data);
				Message message = new Message();
				message.what = 10;
				message.obj = ann;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(0);
			}

		}
	};

	/**
	 * Shared click handler for the coin top-up dialog, the announcement and notice close buttons,
	 * and the login reward button.
	 */
	View.OnClickListener addspeedocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (v == surebutton_resolut) {

				// Top-up goes ahead only when the coin price from wastcoin_buinding is between 0
				// and the coins held. Either way the dialog closes below.
				if (spendcoin_count <= Def.mCity.bar_coin && spendcoin_count >= 0 ) {
					boolean isbuild = buildthisBuilding();
					if (isbuild) {
						mScene.currentCastleInfo = null;
						mScene.SELECTTYPE = 0;
						setMenuMode(0);

					}
					
					// After a top-up build, offers the mission tutorial hint if guide_mission is
					// still 0.
					showGuideMission1();
				}
				setisresoultviewnull();
			}
			
			if (v == nosurebutton_resolut) {
				setisresoultviewnull();
			}
			
			if(v ==cacleimage)
			{
				announcementviewnull();
			}
			
			if (v == notice_cacleimage) 
			{
				noticeviewnull();
			}
			
			if (v == getreword_button) 
			{			
				Message mes = new Message();
				mes.what = 13;
				// The reward effects start one second later, after the login dialog has been
				// dismissed on the next line.
				mHandler.sendMessageDelayed(mes, 1000);
				continue_login_view_null();
			}
		}
	};
	
	AlertDialog buildingListDialog = null;
	/**
	 * BUTTON_POSITIVE is a negative constant, so the cancel button only closes the dialog. List
	 * rows arrive with which equal to their row position, and only positions inside building3dlist
	 * are passed on.
	 */
	DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			if(which == DialogInterface.BUTTON_POSITIVE)
				dialog.dismiss();
			if(which >= 0 && which < Def.mCity.building3dlist.size())
				gotoBuidingInside(which);
		}
	};
	
	/**
	 * Main click handler for the menus, the build, move and cost dialogs, the resource figures and
	 * the data-failure button.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) 
		{
			if (v == menu_open) 
			{
				displayMenu();
			}

			if (v == menu_book) 
			{
				// Each menu button starts the same press animation and does its real work in
				// onAnimationEnd. The request codes used here (11 to 15 and 101) are below 1000,
				// so onActivityResult never treats these results as billing.
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, LeadingActivity.class);
						startActivityForResult(intent, 14);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);

					}
				});

				v.startAnimation(ani1);

			}
			if (v == menu_fight) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, EnterBattleIndex.class);
						// Resets the battle screen's index before that screen opens.
						Def.battleindex = 0;
						startActivityForResult(intent, 11);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);

					}
				});
				v.startAnimation(ani1);

			}

			if (v == menu_mail) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, MessageActivity.class);
						Def.mialindex = 0;
						startActivityForResult(intent, 12);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
						// Clearing the new-mail flag stops newmailanim from blinking the icon on
						// later ticks.
						Def.isNewMail = false;
						menu_mail.setBackgroundResource(R.drawable.menu_mail);
					}
				});
				v.startAnimation(ani1);

			}
			
			if (v == menu_add) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, FriendsActivity.class);
						startActivityForResult(intent, 13);
						Def.isnewfriend = false;
						menu_add.setBackgroundResource(R.drawable.menu_add);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);

					}
				});
				v.startAnimation(ani1);
			}
			if (v == menu_build) 
			{
				ani1.setAnimationListener(new AnimationListener() 
				{
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Intent intent = new Intent();
						// Opens tab 0 of the building screen. A chosen building comes back as
						// result code 101 with a type extra, which onActivityResult turns into
						// placement mode.
						intent.putExtra("tab", 0);
						intent.setClass(CityActivity.this, BuildingActivity.class); 
						startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				});
				
				v.startAnimation(ani1);
			}
			
			if (v == menu_shop)
			{
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, ShopActivity.class);
						startActivityForResult(intent, 14);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				});
				v.startAnimation(ani1);
			}
			
			if (v == menu_chat) 
			{
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(CityActivity.this, SetupActivity.class);
						startActivityForResult(intent,15);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				});
				v.startAnimation(ani1);
			}
			
			if (v == menu_quest) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						missiondialoginit();
					}
				});
				v.startAnimation(ani1);
			}
			
			if (v == menu_share) {
				try 
				{
				
					ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) 
					{
						// Only sets the scene's screenshot flag; nothing else in this branch
						// starts a share.
						mScene.isScreenShot = true;
					}
					});

					v.startAnimation(ani1);
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (v == announment_icon) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						showDialog();
					}
				});
				v.startAnimation(ani1);
			}
			
			if (v == menu_moregame) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						GameInterface.viewMoreGames(CityActivity.this);
					}
				});
				v.startAnimation(ani1);
			}
			
			if (v == menu_quit) {
				ani1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Leaving is handed to GameInterface. callback stops the service and ends
						// the process only when the user confirms.
						GameInterface.exit(CityActivity.this, callback);

					}
				});
				v.startAnimation(ani1);
			}

			// 确定按键

			if (v == building_ok) 
			{
								
				// Overlap is checked before any cost dialog; on overlap isStandbuildwastcoin shows
				// a toast and returns false. With no building selected it returns true, and
				// wastcoin_dialog then shows nothing.
				boolean isbuild = isStandbuildwastcoin();
				if(isbuild)
				{
					wastcoin_dialog();
				}
				
			}
			
			if(v == surewastcoin_button) 
			{
				// Depends on wastcoin_dialog having run wastcoin_buinding for the same selection,
				// because buildthisBuilding spends the counts it stored.
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList
						.elementAt(buildingtype);
				int spendwood_count1 = bi.mSpendwood[0];
				int spendstone_count1 = bi.mSpendstone[0];
				// With enough wood and stone the building is placed at once. Otherwise the top-up
				// dialog offers to cover the shortfall for spendcoin_count coins.
				if (Def.mCity.bar_wood >= spendwood_count1 && Def.mCity.bar_stone >= spendstone_count1) {
					boolean isbuild = buildthisBuilding();
					if (isbuild) {
						mScene.currentCastleInfo = null;
						mScene.SELECTTYPE = 0;
						setMenuMode(0);

					}
					showGuideMission1();
				} 
				else
				{
					setisresoultdialog();
				}
				setViewwastcoin_building_null();
				
			}
			
			
			if(v == nosurechongzi_button)
			{
				chongzi_viewull();
				
			}
			
			//取消键
			if(v == nosurewastcoin_button)
			{
				setViewwastcoin_building_null();
			}

			if (v == building_move_ok) 
			{
				// Move confirm sends every building's coordinates. The selection is cleared here
				// without waiting for the reply, and parser's handler clears it again on msgCode
				// 0.
				boolean isbuild = isStandBuilding();
				if (isbuild) {

					build_move_ok();
					mScene.currentCastleInfo = null;
					mScene.SELECTTYPE = 0;
					setMenuMode(0);
				}
				
			}
			if (v == building_cancel) {
				mScene.currentCastleInfo = null;
				mScene.SELECTTYPE = 0;
				setMenuMode(0);
			}

			// Tapping any resource figure opens the shop with request code 14.
			if (v == bar_coin || v == bar_wood || v == bar_stone || v == bar_house) {
				Intent intent = new Intent();
				intent.setClass(CityActivity.this, ShopActivity.class);
				startActivityForResult(intent, 14);
			}
			
			// The data-failure dialog leaves by stopping the background service and then killing
			// this process.
			if(v == city_bug_button)
			{
				closeService();
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}


		}
	};

	/**
	 * Map number that initmapid picks from the quest id.
	 */
	int mapid = 0;


	/**
	 * Handles the move reply. A non-empty reply is parsed and posted as message 1, and an empty
	 * one as message 0.
	 */
	TextBaseParser parser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String text, String tag, boolean isNetdata) {
			Log.v("data>----", text);
			if (text != null && text.length() != 0) {
				building_move = DataBaseManager.getInstance(CityActivity.this).explainBuild3DMove(text);

				Message message_move = new Message();
				message_move.what = 1;
				message_move.obj = building_move;
				build_move_handler.sendMessage(message_move);
			} else {
				build_move_handler.sendEmptyMessage(0);
			}

		}
	};

	/**
	 * Case 0 reports a missing reply. Case 1 clears the scene selection only when the server
	 * returned msgCode 0.
	 */
	Handler build_move_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(CityActivity.this, "网络异常", 2000).show();
				break;
			case 1:
				Building3DInfo build3DMove = (Building3DInfo) msg.obj;
				if (build3DMove.msgCode == 0) {

					mScene.currentCastleInfo = null;
					mScene.SELECTTYPE = 0;
					setMenuMode(0);
					
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 建造花费的木材、石头和金币
	int spendwood_count = 0;
	int spendstone_count = 0;
	/**
	 * spendcoin_count holds the listed coin cost, or the shortfall price once wood or stone falls
	 * short.
	 */
	int spendcoin_count = 0;
	/**
	 * Last parsed bill reply, passed to mHandlerbill as message 1.
	 */
	ItemInfo billiteminfo = null;

	/**
	 * Handles the reply to BillNet. A non-empty reply becomes an ItemInfo posted as message 1;
	 * otherwise message 0 shows the network-error toast.
	 */
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {				
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail != null && success_or_fail.length() != 0) {
					billiteminfo = DataBaseManager.getInstance(CityActivity.this)
							.explainBuy(success_or_fail);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = billiteminfo;
					mHandlerbill.sendMessage(msg);
				} else {
					mHandlerbill.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On msgCode 0 it closes the payment progress and opens dialogsuccess, whose confirm button
	 * adds mrePayCoin to the coins. Any other code leaves the progress dialog open.
	 */
	Handler mHandlerbill = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					ItemInfo item = (ItemInfo) msg.obj;
					if (item.msgCode == 0) {
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							progressDialog = null;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						// The amount shown in the success text is the 10 passed here; the coins
						// added come from mrePayCoin.
						dialogsuccess(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 0:
				Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Exit callback given to GameInterface.exit: confirming stops the service and ends the
	 * process, and cancelling does nothing.
	 */
	GameInterface.GameExitCallback callback = new GameInterface.GameExitCallback() {
		public void onConfirmExit() {
			closeService();
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}

		public void onCancelExit() {
		}
	};

	/**
	 * UI-side switch for ticks, rewards, build replies, badge changes, the broadcast ticker and
	 * login reward effects. It was created during activity construction, so its messages run on
	 * the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Refresh posted once a second by UIupdateThread: it redraws the bars and house
				// count, polls the building intro flag, and blinks the mail and friend icons.
				// threadCount is raised before each post, so newwordservice runs on ticks 10, 20,
				// 30 and so on.
				case 1:
					updateResBar();
					updateBuildingInfo();
					isCheckBuild();
					newmailanim();
					newfriend();
					if (threadCount % 10 == 0) 
					{
						newwordservice();
					}
					break;
				case 10:
					ann = (AnnouncementInfo) msg.obj;
					Toast.makeText(CityActivity.this, ann.msg, 2000);
					// msgcode 0 means the reward was granted. The server amounts are added to
					// Def.mCity, and the bars and card are rebuilt.
					if (ann.msgcode == 0) 
					{
					Def.mCity.actionPower = Def.mCity.actionPower + ann.actionpower;
					Def.mCity.bar_wood = Def.mCity.bar_wood + ann.wood;
					Def.mCity.bar_stone = Def.mCity.bar_stone + ann.stone;
					Def.mCity.bar_coin = Def.mCity.bar_coin + ann.coin;
					initResBar();
					initFaceCard();
					// Marks the row held in index, which mItemClickListener set on the latest tap.
					Def.announment.vectannouncement.get(index).isdownbutton = true;
					Toast.makeText(CityActivity.this, "领取成功", 2000).show();
					Log.v("TOG", "Def.announment.vectannouncement.get(index).isdownbutton:"+ Def.announment.vectannouncement.get(index).isdownbutton);
					}
					break;

				case 2:
					Toast.makeText(CityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;

				case 4:
					// The reply has already been reconciled in buildparser. On msgCode 0 the spend
					// counts are deducted now, so resources drop only after the server accepts;
					// for example, spending 100 wood and 3 coins from 500 wood and 10 coins leaves
					// 400 wood and 7 coins.
					buildinfo = (Building3DInfo) msg.obj;
					if (buildinfo.msgCode == 0) 
					{
						
						Def.mCity.bar_wood = Def.mCity.bar_wood - spendwood_count;
						Def.mCity.bar_stone = Def.mCity.bar_stone - spendstone_count;
						Def.mCity.bar_coin = Def.mCity.bar_coin - spendcoin_count;
						// Records the construction as a TrainingEvent keyed by the server building
						// id; selectBuilding and isbuilding_soldier look events up by that id.
						TrainingEvent train = new TrainingEvent();
						train.eventid = buildinfo.evendid;
						train.buildingid = buildinfo.buildingid;

						Def.mtrainingevent.trainingevent.add(train);
						Log.v("TOG",
								"eventid:"
										+ train.eventid
										+ ",train.buildingid"
										+ train.buildingid
										+ ":buildifo.building:"
										+ buildinfo.buildingid);

					} else {
						// A refused build shows the network-error toast through case 2.
						mHandler.sendEmptyMessage(2);
					}

					break;
				case 5:
					layout_check_build.setVisibility(View.GONE);
					break;
				case 6:
					menu_mail.setBackgroundResource(R.drawable.menu_mail1);
					break;
				case 7:
					dialog.dismiss();
					// Def.setCityblack at 1 is the value onCreate checks to skip the welcome toast
					// and the login reward dialog.
					Def.setCityblack = 1;
					break;
				case 8:
					menu_add.setBackgroundResource(R.drawable.menu_add1);
					break;
				case 9:
					// Second half of the broadcast ticker: slides the line out, then message 12
					// after 5 seconds allows the next line. newwordservice posts case 11 at once
					// and this case 4 seconds later.
					Animation ani3 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.right_out);
					ani3.setDuration(1000);
					message_topice.startAnimation(ani3);
					message_topice.setVisibility(View.GONE);
					Message mes = new Message();
					mes.what = 12;
					mHandler.sendMessageDelayed(mes, 5000);
					break;
				case 11:
					message_topice.setVisibility(View.VISIBLE);
					Animation ani4 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.left_in);
					ani4.setDuration(1000);
					message_topice.startAnimation(ani4);
					try 
					{
						// Takes the front of the broadcast queue off, so each line is shown once.
						if (Def.tpmdinfo.vectpmd.size()>0)
						{
							message_topice.setText(Def.tpmdinfo.vectpmd.remove(0).content.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 12:
					Def.iswordserver = true;
					break;
				case 13:
					// Plays a resource-gain effect for each login reward entry. Codes 3, 2 and 5
					// stand for stone, wood and coin, the same codes startxy and changresoulticon
					// use.
					int tmp = Def.announment.vectlogin.size();
					for (int i = 0; i < tmp; i++) 
					{

						if (Def.announment.vectlogin.get(i).stone != 0) 
						{
							buildingstateView.coinprofile(3,Def.announment.vectlogin.get(i).stone);
						}
						if (Def.announment.vectlogin.get(i).wood != 0)
						{
							buildingstateView.coinprofile(2,Def.announment.vectlogin.get(i).wood);
						}
						if (Def.announment.vectlogin.get(i).coin != 0) 
						{
							buildingstateView.coinprofile(5,Def.announment.vectlogin.get(i).coin);
						}

					}
					break;
			}
			super.handleMessage(msg);
		}
	};


	// 处理建造建筑的服务器返回数据
	TextBaseParser buildparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			Log.v("TOG", "data:" + data + ":url:" + url);
			// tag is the temporary building id that addBuildingNet was given. It is used to find
			// the matching placeholder in building3dlist.
			if (data != null && data.length() != 0) 
			{
				buildinfo = (Building3DInfo) DataBaseManager
						.getInstance(CityActivity.this).explainBuild3Dbuild(data);
				Message messagebuild3D = new Message();
				messagebuild3D.what = 4;
				messagebuild3D.obj = buildinfo;
				
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) 
				{
					Building3DInfo m3dinfo = Def.mCity.building3dlist.elementAt(i);
					if ((new StringBuilder(String.valueOf(m3dinfo.buildingid))).toString().equals(tag)) 
					{	
						// A refused build removes the placeholder. An accepted one swaps the
						// temporary id for the server id so later requests use it; for example, a
						// placeholder with id 123456 and a reply buildingid of 42 ends with
						// buildingid 42.
						if (buildinfo.msgCode != 0)
							Def.mCity.building3dlist.removeElementAt(i);
						else
							m3dinfo.buildingid = buildinfo.buildingid;
						break;
					}
				}
				
				mHandler.sendMessage(messagebuild3D);			
			} 
			else
			{				
				// With no reply, entries whose id text equals the tag are removed, and message 2
				// shows the network-error toast.
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++)
					if (String.valueOf(Def.mCity.building3dlist.elementAt(i).buildingid).equals(tag))
						Def.mCity.building3dlist.removeElementAt(i);
				mHandler.sendEmptyMessage(2);
			}

		}
	};

	/**
	 * Takes a full building list, appends each entry to Def.mCity.building3dlist as finished with
	 * a start time of now, then restarts this activity.
	 */
	Handler buildlisthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(CityActivity.this, "网络异常", 2000).show();
				break;
			case 1:
				Vector<Building3DInfo> building3Dinfo = (Vector<Building3DInfo>) msg.obj;
				Building3DInfo b3dinTest = new Building3DInfo();

				for (int i = 0; i < building3Dinfo.size(); i++) {

					b3dinTest = building3Dinfo.get(i);
					b3dinTest.mX = building3Dinfo.get(i).mX;
					b3dinTest.mY = building3Dinfo.get(i).mY;
					b3dinTest.type = building3Dinfo.get(i).type;
					b3dinTest.mlv = building3Dinfo.get(i).mlv;
					b3dinTest.buildingid = building3Dinfo.get(i).buildingid;
					// Every entry taken from the list is marked finished and its start time is
					// reset to the moment it was added.
					b3dinTest.isBuilding = false;
					b3dinTest.startTime = System.currentTimeMillis();
					Def.mCity.building3dlist.add(b3dinTest);
				}

				// Starting a fresh CityActivity and finishing this one rebuilds every view and the
				// scene from Def.
				Intent intent = new Intent(CityActivity.this, CityActivity.class);
				startActivity(intent);
				finish();

				break;
			}
			super.handleMessage(msg);
		}
	};

	Dialog quitdialog = null;
	LayoutInflater quitinflater = null;
	View quitdialogview = null;
	ImageButton quitgamecanclebtn = null;
	Button continuegame = null;
	Button quitgame = null;

	TextView title = null;

	/**
	 * Buttons of the custom quit dialog: quit stops the service and kills the process, while
	 * continue and the close icon only cancel the dialog.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == quitgame) {
				closeService();
				android.os.Process.killProcess(android.os.Process.myPid());

				finish();

			}

			if (v == continuegame) {

				quitdialog.cancel();

			}

			if (v == quitgamecanclebtn) {

				quitdialog.cancel();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//设置屏幕无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setContentView must come after requestWindowFeature, which Android rejects once content
		// has been set.
		setContentView(R.layout.act_city);
		
		isEn = Def.isEn(this);
		
		cityAllScene = (RelativeLayout) findViewById(R.id.city_bg);
		
		city2ddisplayview = (City2DDisplayViwe)findViewById(R.id.city2ddisplayview);
		
		// Scale factors against an 800 x 480 design; for example, a 1280 x 720 screen gives 1.6
		// and 1.5. Both the 2D view and Def keep them.
		float mCurrentRate = Def.SCREEN_WIDTH / (float) (800);
		float mCurrentRatey = Def.SCREEN_HEIGHT / (float) (480);
		
		city2ddisplayview.mCurrentRate = mCurrentRate;
		city2ddisplayview.mCurrentRatey = mCurrentRatey;
		
		Def.mCurrentRate = mCurrentRate;
		Def.mCurrentRatey = mCurrentRatey;
		
		// 初始化动画
		ani1 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.menuanimation);
		Def.setopendialog = 1;
		Def.musicindex = 1;
		// 初始化视图
		initLayout();
		
		// Def.setCityblack at 0 shows the welcome toast and the login rewards; mHandler case 7
		// sets it to 1.
		if(Def.setCityblack  == 0)
		{
			LayoutInflater layoutinflate_tocask = LayoutInflater.from(this);
			View view_toask = layoutinflate_tocask.inflate(R.layout.toask_layout, null);
			TextView view = (TextView)view_toask.findViewById(R.id.toask_text);
			Toast toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view_toask);
			toast.setGravity(Gravity.CENTER, -10, 100);
			toast.show();
			// At most one reward dialog opens. continue_login_view marks every login entry as
			// received, so later passes through the loop find isreceived true.
			for (int i = 0; i < Def.announment.vectlogin.size(); i++)
			{
				AnnouncementInfo ann = Def.announment.vectlogin.elementAt(i);
				Log.v("", "ann.isreceived:"+ann.isreceived);
				if (!ann.isreceived)
				{
					 continue_login_dialog();
				}
			}
		}
		
		try 
		{
			// Starts the once-a-second ticker. Assigning the static uiThread first makes any older
			// ticker leave its loop.
			uiThread = new UIupdateThread();
			uiThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		// Every tutorial key is saved at step 12 before showGuidebuild1 runs. The showGuide checks
		// look for steps 0 to 11, except showGuideMagic, which also needs guide_training at 12.
		GuideManager.getInstance(this).saveNowStep("guide_buildinghouse", 12);
		GuideManager.getInstance(this).saveNowStep("guide_mission", 12);
		GuideManager.getInstance(this).saveNowStep("guide_battle", 12);
		GuideManager.getInstance(this).saveNowStep("guide_magic", 12);
		GuideManager.getInstance(this).saveNowStep("guide_shop", 12);
		GuideManager.getInstance(this).saveNowStep("guide_training", 12);
		
		showGuidebuild1();
		
	}
	
	// 建造小民房的引导性教程
		public void showGuidebuild1()
		{
			// Step 0 of guide_buildinghouse points at the build button. Tapping it fires
			// guideclick with tag buildingminfang, which saves step 1 and opens the building
			// screen.
			mguideview = (GuideView)this.findViewById(R.id.myguideview);			
			int state = GuideManager.getInstance(this).loadNowStep("guide_buildinghouse");
			
			if (state == 0)
			{	
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro1);				
				mguideview.showGuide(Def.SCREEN_WIDTH/2 -100, Def.SCREEN_HEIGHT - 50, mbitmap, Def.SCREEN_WIDTH/2 + 100, 130, guideclick,"buildingminfang");
			}
		}
		
		public void showGuidebuild2()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);			
			// Step 2 of guide_buildinghouse is checked on return from a child screen. It points at
			// the confirm button, and the tap saves step 3 and places the building.
			int state = GuideManager.getInstance(this).loadNowStep("guide_buildinghouse");
			
			if (state == 2)
			{	
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro3);				
				mguideview.showGuide(Def.SCREEN_WIDTH/2 , Def.SCREEN_HEIGHT - 30, mbitmap, 600, 150, guideclick,"setminfang");
			}
		}
		
		// 任务
		public void showGuideMission1()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// Checked after a building is placed while guide_mission is still 0; the hint's tap
			// opens the mission dialog.
			int statemission = GuideManager.getInstance(this).loadNowStep("guide_mission");
			
			if (statemission == 0)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro4);
				mguideview.showGuide(70, Def.SCREEN_HEIGHT / 2, mbitmap, 220, 220, guideclick, "clickmission");
			}
		}
		
		// 法术
		public void showGuideMagic()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// The magic hint waits until guide_training reaches 12 while guide_magic is still 0.
			int statemagic = GuideManager.getInstance(this).loadNowStep("guide_magic");
			int statetrain = GuideManager.getInstance(this).loadNowStep("guide_training");
			
			if (statemagic == 0 && statetrain == 12)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro4);
				mguideview.showGuide(70, 220, mbitmap, 220, 220, guideclick, "clickmagic");
			}
		}
		
		// 训练士兵引导性教程 - 士兵
		public void showGuideTrainsoldier1()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			int statetrain = GuideManager.getInstance(this).loadNowStep("guide_training");
			// The training hint appears only when guide_mission has reached 5 and guide_training
			// is still 0. Its tap opens the menu of building index 2.
			int statequest = GuideManager.getInstance(this).loadNowStep("guide_mission");
			
			if (statetrain == 0 && statequest == 5)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro9);
				
				mguideview.showGuide(Def.SCREEN_WIDTH - 250, Def.SCREEN_HEIGHT - 350, mbitmap, 
						Def.SCREEN_WIDTH - 200, Def.SCREEN_HEIGHT - 200, guideclick, "clickbuild");
				
				
			}
		}
		
		// 训练士兵引导性教程 - 营房
		public void showGuideTrainsoldier2()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// guide_training 1 points at the train entry of that menu. Message 0, sent after the
			// previous tap, triggers this check.
			int state = GuideManager.getInstance(this).loadNowStep("guide_training");
			
			if (state == 1)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro10);
				mguideview.showGuide(Def.SCREEN_WIDTH - 150, Def.SCREEN_HEIGHT - 350, mbitmap, 
						Def.SCREEN_WIDTH - 180, Def.SCREEN_HEIGHT - 180, guideclick, "clicktrain");
			}
		}
		
		// 训练士兵引导性教程 - 营房升级
		public void showGuideTrainsoldier3()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// guide_training 9 repeats the building hint, now with tag clickbuild1, which opens
			// the in-progress menu and saves 10.
			int state = GuideManager.getInstance(this).loadNowStep("guide_training");
			if (state == 9)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro9);
				mguideview.showGuide(Def.SCREEN_WIDTH - 250, Def.SCREEN_HEIGHT - 350, mbitmap, 
						Def.SCREEN_WIDTH - 200, Def.SCREEN_HEIGHT - 200, guideclick, "clickbuild1");
			}
		}
		
		// 加速
		public void showGuideTrainsoldier4()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// Step 10 points at the speed-up entry, and its tap saves 11.
			int state = GuideManager.getInstance(this).loadNowStep("guide_training");
			if (state == 10)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro13);
				mguideview.showGuide(Def.SCREEN_WIDTH - 150, Def.SCREEN_HEIGHT - 350, mbitmap, 
						Def.SCREEN_WIDTH - 180, Def.SCREEN_HEIGHT - 180, guideclick, "clickspeed");
			}
		}
		
		// 完成
		public void showGuideTrainsoldier5()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// Step 11 points at the finished building. Its tap saves 12, which also lets
			// showGuideMagic show.
			int state = GuideManager.getInstance(this).loadNowStep("guide_training");
			if (state == 11)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro14);
				mguideview.showGuide(Def.SCREEN_WIDTH / 2 + Def.SCREEN_WIDTH / 4, 100, mbitmap, 
						Def.SCREEN_WIDTH / 2 - 50, Def.SCREEN_HEIGHT / 2, guideclick, "clickdone");
			}
		}
		
		// Shop 引导性教程
		public void showGuideShop()
		{
			mguideview = (GuideView)this.findViewById(R.id.myguideview);
			// The shop hint needs guide_magic at 5 and guide_shop still at 0.
			int stateshop = GuideManager.getInstance(this).loadNowStep("guide_shop");
			int statemagic = GuideManager.getInstance(this).loadNowStep("guide_magic");
			if (stateshop == 0 && statemagic == 5)
			{
				Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro18);
				mguideview.showGuide(Def.SCREEN_WIDTH / 2 - 50, Def.SCREEN_HEIGHT - 50, mbitmap, Def.SCREEN_WIDTH / 4, 130, guideclick, "clickshop");
			}	
		}
		
		public void marqueeTextview()
		{
			// Shows and removes the front of the broadcast queue. get(0) throws on an empty queue,
			// so callers must check its size first.
			Log.v("TOG","Def.tpmdinfo.vectpmd.get(0).content.toString():"+Def.tpmdinfo.vectpmd.get(0).content.toString());
			
			marqueeTextView.setText(Def.tpmdinfo.vectpmd.get(0).content.toString());
			Def.tpmdinfo.vectpmd.remove(0);
			marqueeTextView.setVisibility(View.VISIBLE);
		}
		
		public void marqueeTextViewgone()
		{
			marqueeTextView.setVisibility(View.GONE);
		}
		
		
		
		public void missionviewinit()
		{
			// Builds a fresh view and adapter each time the dialog opens, wiring rows to moicl and
			// buttons to mol. The target panel then shows mission 0.
			mission_layoutinflater = LayoutInflater.from(CityActivity.this);
			mission_view = mission_layoutinflater.inflate(R.layout.mission_dialog, null);
			ma = new MissionAdapter(this, Def.mMissionModelList);
			missionlistview = (ListView) mission_view.findViewById(R.id.missionlistview);
			missionlistview.setAdapter(ma);
			missionlistview.setOnItemClickListener(moicl);
			
			missioncancle = (ImageButton) mission_view.findViewById(R.id.missioncancle);
			missioncancle.setOnClickListener(mol);
			
			everydaymission = (Button) mission_view.findViewById(R.id.everydaymission);
			everydaymission.setOnClickListener(mol);

			missionnogobg = (Button) mission_view.findViewById(R.id.missionnogobg);
			missionnogobg.setOnClickListener(mol);
			missiongobt = (Button) mission_view.findViewById(R.id.missiongobt);
			missiongobt.setOnClickListener(mol);

			missiontargettext = (TextView) mission_view.findViewById(R.id.missiontargettext);
			stonetext = (TextView) mission_view.findViewById(R.id.stonetext);
			woodtext = (TextView) mission_view.findViewById(R.id.woodtext);
			cointext = (TextView) mission_view.findViewById(R.id.cointext);
			cityexptext = (TextView) mission_view.findViewById(R.id.cityexptext);
			
			
			// 初始化
			MissionTarget(0);
		}

		public void missiondialoginit() {
			missionviewinit();
			// The dialog is shown before it is resized. The window then gets 92% by 93% of the
			// screen, for example 736 by 446 on 800 by 480.
			mission_dialog = new Dialog(CityActivity.this, R.style.dialog);
			mission_dialog.setContentView(mission_view);
			mission_dialog.show();

			WindowManager.LayoutParams params = mission_dialog.getWindow()
					.getAttributes();
			params.width = (int) (Def.SCREEN_WIDTH * 0.92);
			params.height = (int) (Def.SCREEN_HEIGHT * 0.93);
			mission_dialog.getWindow().setAttributes(params);
			mission_dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					mission_dialog.dismiss();

				}
			});

		}
		
		// 任务目标
		public void MissionTarget(int position) {
			// position indexes Def.mMissionModelList directly, so it must be a valid row.
			MissionModelInfo missionmodelinfo = Def.mMissionModelList.elementAt(position);
			missiontargettext.setText("" + missionmodelinfo.missionintro);
			stonetext.setText("" + missionmodelinfo.winstone);
			woodtext.setText("" + missionmodelinfo.winwood);
			cointext.setText("" + missionmodelinfo.wincoin);
			cityexptext.setText("" + missionmodelinfo.expcity);

		}

		@Override
		protected void onStart() {
			Log.v("LOG", "onStart--->>>>");
			// When coming back, for example from a battle, the mission list is refreshed if its
			// dialog was created.
			if (ma != null && mission_dialog != null) {
				ma.notifyDataSetChanged();
			}
			super.onStart();
		}
		
		public void Enterbattle(int missionid)
		{
			// Needs at least one action point. It stores the battle setup in Def and passes the
			// rewards in the intent bundle; the result comes back with request code 11.
			MissionModelInfo missionmodelinfo = Def.mMissionModelList.elementAt(missionid);
			if (Def.mCity.actionPower > 0)
			{
				Intent intent = new Intent();
				Def.mZhenxingID=missionid;
				Def.Zhenxing_type = 2;
				Def.setchangjing = 0;
				intent.setClass(CityActivity.this, BattleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("missionid", missionid);

				// 当前关卡全额奖励，已通过的关卡奖励减为三分之一
				if(missionid == Def.mQuest.id)
				{
					bundle.putInt("wincoin", missionmodelinfo.wincoin);
					bundle.putInt("winstone", missionmodelinfo.winstone);
					bundle.putInt("winwood", missionmodelinfo.winwood);
					
					bundle.putInt("expcity", missionmodelinfo.expcity);
					
					bundle.putInt("exphero", missionmodelinfo.exphero);
				}
				else
				{
					bundle.putInt("wincoin", 0);
					// Integer division rounds down: a winstone of 100 gives 33, and 2 gives 0.
					// Coin is 0 for replays.
					bundle.putInt("winstone", missionmodelinfo.winstone / 3);
					bundle.putInt("winwood", missionmodelinfo.winwood / 3);
					
					bundle.putInt("expcity", missionmodelinfo.expcity / 3);
					
					bundle.putInt("exphero", missionmodelinfo.exphero / 3);
				}

				intent.putExtras(bundle);


				// The enemy list is rebuilt from the mission's matrix. Each positive cell adds one
				// soldier of that type at position -1, -1, and zero cells are skipped.
				Def.mEmenyList.removeAllElements();
				for (int i = 0; i < missionmodelinfo.matrix.length; i++) {
					if (missionmodelinfo.matrix[i] > 0) {
						SoldierInfo enemysoldier = new SoldierInfo();
						enemysoldier.mX = -1;
						enemysoldier.mY = -1;
						enemysoldier.mType = missionmodelinfo.matrix[i];
						Def.mEmenyList.add(enemysoldier);
					}
				}
				SelectCity select = new SelectCity(CityActivity.this);
				select.morehero();			
				
				// Enemy level is missionid plus 1, and city blood is 3 times missionid squared
				// plus 800. missionid 4 gives level 5 and 848, the same blood initFaceCard gives a
				// level-5 player city.
				Def.enemy_lv = missionid + 1;
				int enemy_city_blood = missionid*3*missionid +800;
				Def.enemycity_blood = enemy_city_blood;
				
				Def.enemyname = missionmodelinfo.missionname;
				Def.enemyfaceid = 5;
				
				startActivityForResult(intent,11);
			} else {
				Toast.makeText(CityActivity.this, "体力不足", 2000).show();

			}
		}
		
		public void noticeview()
		{
			// Inflates the daily notice list over Def.announment.vectnoticelist; the close button
			// goes to addspeedocl.
			layout_notice = LayoutInflater.from(CityActivity.this);
			view_notice = layout_notice.inflate(R.layout.act_notice_layout, null);
			notice_cacleimage = (ImageButton) view_notice.findViewById(R.id.notice_cacleimage);
			listview_notice = (ListView) view_notice.findViewById(R.id.notice_listview_announcement);

			na = new NoticeMessageAdapter(this, Def.announment.vectnoticelist);
			listview_notice.setAdapter(na);			
			notice_cacleimage.setOnClickListener(addspeedocl);
		}
		
		public void noticeviewnull()
		{
			// Puts a newly inflated layout into the old view reference and dismisses the dialog.
			// layout_notice must have been set by noticeview first.
			view_notice = null;
			new View(CityActivity.this);
			View view = (View) layout_notice.inflate(R.layout.act_notice_layout, null);
			view_notice = view;
			dialog_notice.dismiss();
		}
		
		
		public void noticedialog() 
		{
			noticeview();
			dialog_notice = new Dialog(CityActivity.this, R.style.dialog);
			dialog_notice.setContentView(view_notice);
			dialog_notice.show();

			WindowManager.LayoutParams params = dialog_notice.getWindow().getAttributes();
			params.width = (int) (Def.SCREEN_WIDTH * 0.9);
			params.height = (int) (Def.SCREEN_HEIGHT * 0.8);
			dialog_notice.getWindow().setAttributes(params);
			dialog_notice.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					noticeviewnull();
				}
			});

		}
		
		public void announcementview() 
		{
			// Each row's claim button calls mItemClickListener. The loop only logs the type of
			// every announcement.
			layout_announcement = LayoutInflater.from(CityActivity.this);
			view_announcement = layout_announcement.inflate(R.layout.act_announcement_message, null);
			cacleimage = (ImageButton) view_announcement.findViewById(R.id.cacleimage);
			listview_announcement = (ListView) view_announcement.findViewById(R.id.listview_announcement);

			an = new AnnouncementMessageAdapter(this, Def.announment.vectannouncement,
					mItemClickListener);
			listview_announcement.setAdapter(an);
			for (int i = 0; i < Def.announment.vectannouncement.size(); i++)
			{
				AnnouncementInfo an = Def.announment.vectannouncement.elementAt(i);
				Log.v("TOG", "announment.type:"+an.type);
			}
			
			cacleimage.setOnClickListener(addspeedocl);

		}
		
		public void getreward(int proid)
		{
			// Sends {userid, proid} as URL-encoded JSON text; the reply goes to getrewardparse.
			StringEntity se = null;
			try 
			{
				JSONObject json = new JSONObject();
				json.put("userid", Def.my_ID);
				json.put("proid", proid);
				Log.v("TOG", "json--->>>>:"+json.toString());
				String str = URLEncoder.encode(json.toString(), "UTF-8");
				se = new StringEntity(str);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			DataActionManager.getInstance(this).getActionreward(se, getrewardparse);
			
		}
		
		public void announcementviewnull()
		{
			view_announcement = null;
			new View(CityActivity.this);
			View view = (View) layout_announcement.inflate(R.layout.act_announcement_message, null);
			view_announcement = view;
			dialog_announcement.dismiss();
			
		}
		
		
		public void announcementdialog()
		{
			announcementview();
			dialog_announcement = new Dialog(CityActivity.this, R.style.dialog);
			dialog_announcement.setContentView(view_announcement);
			dialog_announcement.show();

			WindowManager.LayoutParams params = dialog_announcement.getWindow().getAttributes();
			params.width = (int) (Def.SCREEN_WIDTH * 0.9);
			params.height = (int) (Def.SCREEN_HEIGHT * 0.8);
			dialog_announcement.getWindow().setAttributes(params);
			dialog_announcement.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					announcementviewnull();
				}
			});
		}
		
		
		public void chongzi_view()
		{
			// Reuses the updatagrad layout for the top-up prompt, with both buttons routed to ocl.
			layout_chaongzi = LayoutInflater.from(CityActivity.this);
			view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
			textview_chongzi = (TextView) view_chongzi.findViewById(R.id.issuregradtext);
			surechongzi_button = (Button) view_chongzi.findViewById(R.id.suregradbutton);
			nosurechongzi_button = (Button) view_chongzi.findViewById(R.id.nosuregradbutton);
			surechongzi_button.setOnClickListener(ocl);
			nosurechongzi_button.setOnClickListener(ocl);
		}
		
		public void chongzi_viewull()
		{
			view_chongzi = null;
			new View(CityActivity.this);
			View view = (View) layout_chaongzi.inflate(R.layout.updatagrad, null);
			view_chongzi = view;
			dialog_chongzhi.dismiss();
			
		}
		
		public void dialog_chongzi()
		{
			chongzi_view();
			// isEn picks the English or Chinese prompt text.
			if (isEn) {
				textview_chongzi.setText("No enough resource,bill?");
			} else {
				textview_chongzi.setText("资源不足,是否充值?");
			}
					
			dialog_chongzhi = new Dialog(CityActivity.this, R.style.dialog);
			dialog_chongzhi.setContentView(view_chongzi);
			dialog_chongzhi.show();
			dialog_chongzhi.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					chongzi_viewull();
				}
			});
		}
		
		public void continue_login_view()
		{
			// Each login entry's days value, 1 to 7, picks the reward icon and count from
			// Def.reward_icon and Def.reward_num, animates that day's button, and shades days 1
			// through days; for example, days 3 shades day_1 to day_3. With several entries, the
			// last one sets the icon and text.
			layout_contiunew_loginreword = LayoutInflater.from(CityActivity.this);
			view_contiunew_loginreword = layout_contiunew_loginreword.inflate(R.layout.layout_continnew_login, null);
			
			//领取奖励			
			getreward_icon = (ImageView) view_contiunew_loginreword.findViewById(R.id.getreward_icon);
			getreward_textView = (TextView) view_contiunew_loginreword.findViewById(R.id.getreward_textView);
			
			day_1 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_1);
			day_2 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_2);
			day_3 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_3);
			day_4 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_4);
			day_5 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_5);
			day_6 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_6);
			day_7 = (LinearLayout) view_contiunew_loginreword.findViewById(R.id.day_7);
			
			onedayimg_1 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_1);
			onedayimg_2 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_2);
			onedayimg_3 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_3);
			onedayimg_4 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_4);
			onedayimg_5 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_5);
			onedayimg_6 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_6);
			onedayimg_7 = (ImageButton) view_contiunew_loginreword.findViewById(R.id.onedayimg_7);
			
			LinearLayout[] days = {day_1,day_2,day_3,day_4,day_5,day_6,day_7};
			ImageButton[] imagebuttons = {onedayimg_1,onedayimg_2,onedayimg_3,onedayimg_4,onedayimg_5,onedayimg_6,onedayimg_7};
			
			getreword_button = (Button) view_contiunew_loginreword.findViewById(R.id.getreword_button);
			getreword_button.setOnClickListener(addspeedocl);
			
			for (int i = 0; i < Def.announment.vectlogin.size(); i++) 
			{
				getreward_icon.setImageResource(Def.reward_icon[Def.announment.vectlogin.get(i).days-1]);
				getreward_textView.setText(" x"+Def.reward_num[Def.announment.vectlogin.get(i).days-1]);
				Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.animation);
				// The day animation repeats 200 times after its first run.
				ani1.setRepeatCount(200);
				imagebuttons[Def.announment.vectlogin.get(i).days-1].startAnimation(ani1);
				
				for (int j = 0; j<=Def.announment.vectlogin.get(i).days-1; j++) 
				{
					try 
					{
						days[j].setBackgroundResource(R.drawable.bing_no);

					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				// Marking the entry received here is what stops onCreate from opening another
				// reward dialog for it.
				Def.announment.vectlogin.get(i).isreceived = true;
			
			}
			
			
		}
		
		public void continue_login_dialog()
		{
			continue_login_view();
			dialog_contiunew_loginreword = new Dialog(CityActivity.this, R.style.dialog);
			dialog_contiunew_loginreword.setContentView(view_contiunew_loginreword);
			// The dialog is not cancelable, so it closes only through getreword_button, which
			// calls continue_login_view_null.
			dialog_contiunew_loginreword.setCancelable(false);
			dialog_contiunew_loginreword.show();
			
			WindowManager.LayoutParams params = dialog_contiunew_loginreword.getWindow().getAttributes();
			params.width = (int) (Def.SCREEN_WIDTH * 0.9);
			dialog_contiunew_loginreword.getWindow().setAttributes(params);
			dialog_contiunew_loginreword.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					continue_login_view_null();
				}
			});
		}
		
		
		public void continue_login_view_null()
		{
			view_contiunew_loginreword = null;
			new View(CityActivity.this);
			View view = (View) layout_contiunew_loginreword.inflate(R.layout.layout_continnew_login, null);
			view_contiunew_loginreword = view;
			dialog_contiunew_loginreword.dismiss();
			
		}
		
		public void wastcoin_bulilding()
		{
			// Reuses the updatagrad layout for the build-cost confirm, with both buttons routed to
			// ocl.
			layout_wastcoin = LayoutInflater.from(CityActivity.this);
			view_wastcoin = layout_wastcoin.inflate(R.layout.updatagrad, null);
			textview_wastcoin = (TextView) view_wastcoin.findViewById(R.id.issuregradtext);
			surewastcoin_button = (Button) view_wastcoin.findViewById(R.id.suregradbutton);
			nosurewastcoin_button = (Button) view_wastcoin.findViewById(R.id.nosuregradbutton);
			surewastcoin_button.setOnClickListener(ocl);
			nosurewastcoin_button.setOnClickListener(ocl);
		}
		
		public void setViewwastcoin_building_null()
		{
			view_wastcoin = null;
			new View(CityActivity.this);
			View view = (View) layout_wastcoin.inflate(R.layout.updatagrad, null);
			view_wastcoin = view;
			dialog_wastcoin.dismiss();
			
		}
		
//		建造物
		public void wastcoin_dialog()
		{
			// The view must be inflated before the text is set, and wastcoin_buinding must run
			// first so the spend counts match this selection when confirm is pressed.
			wastcoin_bulilding();
			wastcoin_buinding();
			if (mScene.currentCastleInfo != null)
				
			{
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);
				// Only wood and stone are shown. The coin price applies later, if resources fall
				// short.
				int spendwood_count1 = bi.mSpendwood[0];
				int spendstone_count1 = bi.mSpendstone[0];
				
				if (isEn) {
					textview_wastcoin.setText("Building need"+spendwood_count1+"wood,"+spendstone_count1+"stone");
				} else {
					textview_wastcoin.setText("建筑需要"+spendwood_count1+"木头,"+spendstone_count1+"石头");
				}
				
				dialog_wastcoin = new Dialog(CityActivity.this, R.style.dialog);
				dialog_wastcoin.setContentView(view_wastcoin);
				dialog_wastcoin.show();
				dialog_wastcoin.setOnCancelListener(new OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						setViewwastcoin_building_null();
					}
				});
			}

		}
		
		// 计算建造花费，资源不足时折算成金币
		public void wastcoin_buinding()
		{
			try {
			if (mScene.currentCastleInfo != null) 
			{
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);
				spendwood_count = bi.mSpendwood[0];
				spendstone_count = bi.mSpendstone[0];
				spendcoin_count = bi.mSpendcoin[0];
				// When wood or stone is short, all that is held is spent, and the shortfall is
				// priced in coins at 200 wood or 40 stone per coin, plus one; this replaces the
				// listed coin cost. Example: needing 500 wood and 100 stone while holding 100 and
				// 300 spends 100 wood and 100 stone, and costs 400/200 + 0 + 1 = 3 coins.
				if (!(Def.mCity.bar_wood >= spendwood_count && Def.mCity.bar_stone >= spendstone_count)) 
				{
					int differwood = 0;
					int differstone = 0;
					// The >= test also takes this branch when the amount held equals the cost; the
					// shortfall is then 0 and the spend stays the same.
					if (spendwood_count >= Def.mCity.bar_wood) 
					{
						differwood = spendwood_count - Def.mCity.bar_wood;
						spendwood_count = Def.mCity.bar_wood;
					}
					if (spendstone_count >= Def.mCity.bar_stone) {
						differstone = spendstone_count - Def.mCity.bar_stone;
						spendstone_count = Def.mCity.bar_stone;
					}
					spendcoin_count = differwood / 200
							+ differstone / 40 + 1;
				}
			}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		
		
		/**
		 * The coin top-up prompt uses layout_wastcoin, with its buttons routed to addspeedocl.
		 */
		public void setisresoultview()
		{
			layout_resolut = LayoutInflater.from(CityActivity.this);
			view_resolut = layout_resolut.inflate(R.layout.layout_wastcoin, null);
			textview_resolut = (TextView) view_resolut.findViewById(R.id.isresoluttext);
			surebutton_resolut = (Button) view_resolut.findViewById(R.id.sureresolutbutton);
			nosurebutton_resolut = (Button) view_resolut.findViewById(R.id.nosureresolutbutton);
			surebutton_resolut.setOnClickListener(addspeedocl);
			nosurebutton_resolut.setOnClickListener(addspeedocl);
		}
		
		public void setisresoultdialog()
		{
			setisresoultview();
			if (isEn) {
				// The coin figure comes from wastcoin_buinding, so the price shown matches the
				// check in addspeedocl.
				textview_resolut.setText("Insufficient resource,use"+spendcoin_count+"coin to Complement resources");
			} else {
				textview_resolut.setText("资源不足是否使用"+spendcoin_count+"金币补足资源");
			}
			
			dialog_resolut = new Dialog(CityActivity.this, R.style.dialog);
			dialog_resolut.setContentView(view_resolut);
			dialog_resolut.show();
			dialog_resolut.setOnCancelListener(new OnCancelListener() 
			{

				@Override
				public void onCancel(DialogInterface dialog) 
				{
					setisresoultviewnull();
				}
			});
		}
		
		public void setisresoultviewnull()
		{
			view_resolut = null;
			new View(CityActivity.this);
			View view = (View) layout_resolut.inflate(R.layout.layout_wastcoin, null);
			view_resolut = view;
			dialog_resolut.dismiss();
			
		}
				
		/**
		 * These three methods delegate to the AlerdLoding created in initLayout.
		 */
		public void initprogress(final long lasttime,final long againtime)
		{
			alerdloding.init(lasttime, againtime);
		}
		
		public void initcloseprogress()
		{
			alerdloding.initclose();
		}
		
		public void initopenprogress()
		{
			alerdloding.openprogress();
		}
		
		public void setview()
		{
			layoutinflate = LayoutInflater.from(CityActivity.this);
			view = (View) layoutinflate.inflate(R.layout.cityblack_layout, null);
		}
		
		// 数据异常退出
		public void city_bug()
		{
			// Inflates the data-failure view, whose single button is handled in ocl.
			layoutinflater_city_bug = LayoutInflater.from(CityActivity.this);		
			view_city_exit_bug = layoutinflater_city_bug.inflate(R.layout.city_bug_exit, null);
			city_bug_button = (Button) view_city_exit_bug.findViewById(R.id.city_bug_button);
			city_bug_button.setOnClickListener(ocl);
		}
		
		//Dialog 数据异常退出
		public void dialog_city()
		{
			city_bug();
			// Not cancelable; the only way out is city_bug_button, which ends the process through
			// ocl.
			dialog_city_exit = new Dialog(CityActivity.this, R.style.dialog);
			dialog_city_exit.setContentView(view_city_exit_bug);
			dialog_city_exit.setCancelable(false);
			dialog_city_exit.show();
			
		}
		
		public void initLayout() {
			// 建筑surfaceview

			mGLSurfaceview = (IKA3DGLView) findViewById(R.id.iKADGLView1);
			// The scene subclass decides which building menu the 2D view opens when a building is
			// tapped.
			mScene = new City3DScene(this){
				@Override
				public void selectBuilding(int index) 
				{
					Log.v(TAG,"index=="+index);
					build_index = index;
					// index must be a valid position in building3dlist, and the building's type a
					// valid position in Def.mBuildingList.
					Building3DInfo b3d = Def.mCity.building3dlist.elementAt(index);
					BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
					
					
					if(b3d.isBuilding)
					{
						buildingstateView.setMenuDialogShowIsBuilding(index);
						
					}else{
						
						// Types 2 and 3 count as busy when an active TrainingEvent carries their
						// building id. Busy ones show the in-progress menu and idle ones the
						// produce-resources menu; the return skips the branches below.
						if(b3d.type > 1 && b3d.type < 4)
						{
							int building = 0;
							for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++)
							{
								TrainingEvent trainingevent = Def.mtrainingevent.trainingevent.elementAt(i);
								if (trainingevent.isbuilding
										&& trainingevent.buildingid == b3d.buildingid) {
									building = b3d.type;
								}
							}
							
							if (building == 0)
							{
								buildingstateView.setMenuDialogShowProduceResources(index);
							}
							else
							{
									buildingstateView.setMenuDialogShowIsBuilding(index);
							}
							
							return ;
								
						}
						// Finished type 0 opens the city menu and type 1 the house menu. Other
						// types check training events only when any exist.
						if(!b3d.isBuilding&& b3d.type == 0)
						{
							buildingstateView.setMenuDialogShowCity(index);
						}
						else if(!b3d.isBuilding&& b3d.type == 1){
							buildingstateView.setMenuDialogShowPeopleHouse(index);
						}else if(Def.mtrainingevent.trainingevent.size()>0){	
							
							boolean isbuilding = isbuilding_soldier(bi, b3d);
							Log.v("isbuilding_soldier", isbuilding+"");
							if (isbuilding) {
								buildingstateView.setMenuDialogShowIsBuilding(index);
							} else{
								buildingstateView.setMenuDialogShow(index);
							}
							
						}else
						{
							buildingstateView.setMenuDialogShow(index);
						}			
					}

				}
				
				@Override
				public void click3DBuilding(int index){
					gotoBuidingInside(index);
				}
			};
			mGLSurfaceview.setIKA3DGLRender(mScene);
			// Toggles the scene's rotation flag once during setup.
			mScene.isRotion = !mScene.isRotion;

			message_topice = (TextView) findViewById(R.id.message_topice);
			
			announment_icon = (ImageButton) findViewById(R.id.announment_icon);
			// The announcement icon and share button start hidden, though their click handlers are
			// still wired.
			announment_icon.setVisibility(View.GONE);
			announment_icon.setOnClickListener(ocl);

			
			buildingstateView = (Building2DDisplayView) findViewById(R.id.buildingstateView);

			layout_leftmenu = (LinearLayout) findViewById(R.id.layout_leftmenu);
			layout_bottommenu = (LinearLayout) findViewById(R.id.layout_bottommenu);
			layout_rightmenu = (LinearLayout) findViewById(R.id.layout_rightmenu);
			layout_buildingmenu = (LinearLayout) findViewById(R.id.layout_buildingmenu);
			myresould = (LinearLayout) findViewById(R.id.myresould);
			layout_face = (RelativeLayout) findViewById(R.id.layout_face);

			layout_check_build = (LinearLayout) findViewById(R.id.build_check_visibility);

			menu_quest = (ImageButton) findViewById(R.id.menu_quest);
			menu_fight = (ImageButton) findViewById(R.id.menu_fight);
			menu_mail = (ImageButton) findViewById(R.id.menu_mail);
			
			// Without new mail the plain mail icon is set; newmailanim blinks it while mail is
			// flagged.
			if (!Def.isNewMail) 
			{
				menu_mail.setBackgroundResource(R.drawable.menu_mail);
			}
			
			menu_add = (ImageButton) findViewById(R.id.menu_add);
			menu_build = (ImageButton) findViewById(R.id.menu_build);
			menu_shop = (ImageButton) findViewById(R.id.menu_shop);
			menu_chat = (ImageButton) findViewById(R.id.menu_chat);
			menu_book = (ImageButton) findViewById(R.id.menu_book);

			menu_open = (ImageButton) findViewById(R.id.menu_open);
			
			menu_share = (ImageButton) findViewById(R.id.menu_share);
			menu_moregame = (ImageButton) findViewById(R.id.menu_moregame);
			menu_quit = (ImageButton) findViewById(R.id.menu_quit);
			
			menu_share.setVisibility(View.GONE);

			building_ok = (Button) findViewById(R.id.building_ok);
			building_move_ok = (Button) findViewById(R.id.building_move_ok);
			building_move_cancel = (Button) findViewById(R.id.building_move_cancel);
			building_cancel = (Button) findViewById(R.id.building_cancel);

			info_building = (TextView) findViewById(R.id.info_building);
			info_soldier = (TextView) findViewById(R.id.info_soldier);

			alerdloding = new AlerdLoding(this);

			// 确定按键
			building_ok.setOnClickListener(ocl);

			building_move_ok.setOnClickListener(ocl);
			building_move_cancel.setOnClickListener(ocl);

			// 取消按键
			building_cancel.setOnClickListener(ocl);

			menu_book.setOnClickListener(ocl);
			menu_fight.setOnClickListener(ocl);
			menu_mail.setOnClickListener(ocl);
			menu_add.setOnClickListener(ocl);
			menu_build.setOnClickListener(ocl);
			menu_shop.setOnClickListener(ocl);
			menu_quest.setOnClickListener(ocl);

			menu_open.setOnClickListener(ocl);
			menu_share.setOnClickListener(ocl);
			menu_chat.setOnClickListener(ocl);
			menu_moregame.setOnClickListener(ocl);
			menu_quit.setOnClickListener(ocl);
			
			// 角色头像
			faceuser = (ImageView) findViewById(R.id.faceuser);
			// face_id indexes Def.faceList here; initFaceCard later sets the image from
			// Def.faceListp.
			faceuser.setImageResource(Def.faceList[Def.mCity.face_id]);

			// The bars and card read Def, so Def.mCity must be loaded before setMenuMode(0) shows
			// the normal menus.
			initResBar();
			initFaceCard();

			setMenuMode(0);
			
			buildingstateView.setMainActivity(this);
		}

		public void showBuildingListDialog()
		{
			// Labels show the level as mlv plus 1, so mlv 0 reads Lv.1. Tapped rows go to docl
			// with their position.
			String[] bulidinglist = new String[Def.mCity.building3dlist.size()];
			for(int i=0;i<Def.mCity.building3dlist.size();i++)
			{
				Building3DInfo ser = Def.mCity.building3dlist.elementAt(i);
				BuildingInfo bi = Def.mBuildingList.elementAt(ser.type);
				bulidinglist[i]=bi.mName+"(Lv."+(ser.mlv+1)+")";	
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, bulidinglist);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("建筑列表");
		    dialogBuilder.setAdapter(adapter,docl);
			dialogBuilder.setPositiveButton("取消", docl);
			// 显示AlertDialog
			buildingListDialog = dialogBuilder.create();
			buildingListDialog.show();
		}
		
		/**
		 * Static with an empty body; docl and the scene's click3DBuilding both call it.
		 */
		public static void gotoBuidingInside(int index)
		{
		}
		
		public boolean isbuilding_soldier(BuildingInfo mbi,Building3DInfo b3d) 
		{
			// Returns true when an active TrainingEvent has this building's id. eventid holds that
			// id, so a building whose id is 0 counts as idle.
			int eventid = 0;
			
			for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
				TrainingEvent trainingevent = Def.mtrainingevent.trainingevent
						.elementAt(i);
				if (trainingevent.isbuilding
						&& trainingevent.buildingid == b3d.buildingid) {

					eventid = trainingevent.buildingid;
				}
			}
			Log.v("TOG", "eventid:"+eventid);
			if (eventid != 0) {
				return true;
			}

			return false;
		}
		
		
		public void animtest()
		{
			
			// Moves the four resource icons over 3 seconds. The wood, stone and soldier icons step
			// right by one more coin-label width plus 5 each.
			Animation anim_coin = new TranslateAnimation(0, 1, 1, Def.SCREEN_HEIGHT + 40);
			anim_coin.setDuration(3000);
			animcoin_coin.setAnimation(anim_coin);
			animcoin_coin.startAnimation(anim_coin);
			
			Animation anim_wood = new TranslateAnimation(0, bar_coin.getWidth() + 5, 0, -Def.SCREEN_HEIGHT/2 + 40);
			anim_wood.setDuration(3000);
			animwood_wood.setAnimation(anim_wood);
			animwood_wood.startAnimation(anim_wood);
			
			Animation anim_stone = new TranslateAnimation(0, (bar_coin.getWidth() + 5)*2, 0, -Def.SCREEN_HEIGHT/2 + 40);
			anim_stone.setDuration(3000);
			animstone_stone.setAnimation(anim_stone);
			animstone_stone.startAnimation(anim_stone);
			
			Animation anim_soldier = new TranslateAnimation(0, (bar_coin.getWidth() + 5)*3, 0, -Def.SCREEN_HEIGHT/2 + 40);
			anim_soldier.setDuration(3000);
			animsoldier_soldier.setAnimation(anim_soldier);
			animsoldier_soldier.startAnimation(anim_soldier);
			
			
		}
		
		
		
		/**
		 * Start point for a resource effect: x steps right from the screen centre by one
		 * coin-label width per slot plus a tenth of a width, and y is fixed at 30. Example: a
		 * screen 800 wide and a label 100 wide give type 3 an x of 400 + 200 + 10 = 610. Types
		 * other than 2 to 5 return 0, 0.
		 */
		public float[] startxy(int type)
		{
			float[] xy = new float[2];
			if (type == 5)
			{
				xy[0] = Def.SCREEN_WIDTH / 2;
				xy[1] = 30;
			} 
			else if(type == 2)
			{
				xy[0] = Def.SCREEN_WIDTH / 2 + bar_coin.getWidth()* 1 +bar_coin.getWidth()/10;
				xy[1] = 30;
			}
			else if(type == 3)
			{
				xy[0] = Def.SCREEN_WIDTH / 2 + bar_coin.getWidth() * 2 +bar_coin.getWidth()/10;
				xy[1] = 30;
			}
			else if(type == 4)
			{
				xy[0] = Def.SCREEN_WIDTH / 2 + bar_coin.getWidth() * 3 +bar_coin.getWidth()/10;
				xy[1] = 30;
			}

			return xy;

		}
		
		/**
		 * Uses the same type codes as startxy: 5 coin, 2 wood, 3 stone, 4 house.
		 */
		public void changresoulticon(int type)
		{

			Animation animation = AnimationUtils.loadAnimation(CityActivity.this,
					R.anim.act_changresoult);
			if (type == 5)
			{
				bar_coin.setAnimation(animation);
			}
			
			if (type == 2)
			{
				bar_wood.setAnimation(animation);
			}
			
			if (type == 3)
			{
				bar_stone.setAnimation(animation);
			}
			
			if (type == 4)
			{
				bar_house.setAnimation(animation);
			}

		}

		/**
		 * Looks the views up again on every call, so it also serves as a refresh. A failure inside
		 * updateHouse is caught here and only logged.
		 */
		public void initResBar()
		{
			bar_coin = (TextView) findViewById(R.id.bar_coin);
			bar_wood = (TextView) findViewById(R.id.bar_wood);
			bar_stone = (TextView) findViewById(R.id.bar_stone);
			bar_house = (TextView) findViewById(R.id.bar_house);
			
			bar_house.setVisibility(View.VISIBLE);
			
			animcoin_coin = (ImageButton) findViewById(R.id.animcoin_coin);
			animwood_wood = (ImageButton) findViewById(R.id.animwood_wood);
			animstone_stone = (ImageButton) findViewById(R.id.animstone_stone);
			animsoldier_soldier = (ImageButton) findViewById(R.id.animsoldier_soldier);
			facename = (TextView) findViewById(R.id.facename);
			
			try 
			{
				facename.setText("" + Def.nickname);
				bar_coin.setText("" + Def.mCity.bar_coin);
				bar_wood.setText("" + Def.mCity.bar_wood);
				bar_stone.setText("" + Def.mCity.bar_stone);
				updateHouse();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

			
		public void updateResBar()
		{
			try 
			{
				// initResBar shows the raw values first; the clamped values are written again
				// below.
				initResBar();
				// 资源不能为负
				if (Def.mCity.bar_coin < 0)
				{
					Def.mCity.bar_coin = 0;
				}
				if (Def.mCity.bar_wood < 0)
				{
					Def.mCity.bar_wood = 0;
				}
				if (Def.mCity.bar_stone < 0)
				{
					Def.mCity.bar_stone = 0;
				}			
				
				facename.setText("" + Def.nickname);
				bar_coin.setText("" + Def.mCity.bar_coin);
				bar_wood.setText("" + Def.mCity.bar_wood);
				bar_stone.setText("" + Def.mCity.bar_stone);
				updateHouse();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Capacity is 20 plus uppeople at the level of each finished type-1 building, so two
		 * houses giving 10 and 15 make 45. The current count is Def.mSoldieList's size plus
		 * soldier_num of active events whose building_type is 0.
		 */
		public void updateHouse() {
			int countsoldier = 20;
			int nowsoldier = 0;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				
				Building3DInfo buildinfo = Def.mCity.building3dlist.get(i);
				if (buildinfo.type==1 && !buildinfo.isBuilding)
				{
					BuildingInfo bi = Def.mBuildingList.elementAt(buildinfo.type);
					countsoldier = countsoldier + bi.uppeople[buildinfo.mlv];
				}				
			}			
			// Both totals are stored in Def so other screens read the same numbers.
			Def.countsoldier = countsoldier;
			try {
				int totalcount = Def.mSoldieList.size();
				for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
					TrainingEvent te = Def.mtrainingevent.trainingevent.elementAt(i);
					if (te.building_type == 0 && te.isbuilding) {
						
						totalcount += te.soldier_num;						
					}
				}
				nowsoldier = totalcount;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Def.nowsoldier = nowsoldier;
			bar_house.setText(nowsoldier + "/" + countsoldier);
		}

		public void updateBuildingInfo() {
			try 
			{
				info_building.setText("" + getBuildingInfo());
				info_soldier.setText("");
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}

		/**
		 * Returns an empty string, so info_building is cleared on each tick.
		 */
		public String getBuildingInfo() {

			StringBuffer sbstr = new StringBuffer();
			return sbstr.toString();

		}

		public void initFaceCard() {
			faceexp = (TextView) findViewById(R.id.faceexp);
			city_exp_pro = (ProgressBar) findViewById(R.id.cityexp_progress);
			facename = (TextView) findViewById(R.id.facename);
			facelv = (TextView) findViewById(R.id.facelv);
			faceuser = (ImageView) findViewById(R.id.faceuser);
			item_title = (TextView) findViewById(R.id.item_title);
			item_intro = (TextView) findViewById(R.id.item_intro);
			item_img = (ImageView) findViewById(R.id.item_img);
			facename.setOnClickListener(ocl);
			faceuser.setOnClickListener(ocl);
			
			try {
				faceuser.setImageResource(Def.faceListp[Def.mCity.face_id]);
				
				// The level is recomputed from experience on each call. The level-up sound plays
				// only when the stored level is positive and exactly one below the new level, so a
				// jump of two levels plays nothing.
				int facelv_pow = CityInfo.getLevel(Def.mCity.exp);
				if ( Def.mCity.lv > 0
						&&(Def.mCity.lv + 1) == facelv_pow) 
				{
					if (Def.switchonswf)
					{
						Intent notiintent = new Intent("risingcityaction_music_start");
						 notiintent.putExtra("music_id", 106);
						  sendBroadcast(notiintent);
					}
					
				}
				Def.mCity.lv = facelv_pow;
				
				// City blood is 3 times (level - 1) squared plus 800: level 1 gives 800 and level
				// 5 gives 848.
				int city_blood = (Def.mCity.lv - 1)*3*(Def.mCity.lv - 1)+800;
				Def.mycity_blood = city_blood;
				
				// The lvexp array from CityInfo.getExp feeds the bar. Max is lvexp[0] minus
				// lvexp[1] and progress is lvexp[2]; the label shows lvexp[2]/lvexp[3] with action
				// power in brackets.
				int[] lvexp = CityInfo.getExp(Def.mCity.lv, Def.mCity.exp);
				city_exp_pro.setMax(lvexp[0] - lvexp[1]);
				city_exp_pro.setProgress(lvexp[2]);
				faceexp.setText(lvexp[2] + "/" + lvexp[3] + "("
						+ Def.mCity.actionPower + ")");
				facename.setText(Def.nickname);
				facelv.setText("" + Def.mCity.lv);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void setHeroExp(int heroexp)
		{
			// (heroexp - 3) / 6 is integer division done before widening, so heroexp 50 gives 7
			// and a cube root near 1.91. The result is only logged.
			double tmp1 = (heroexp -3) /6 ;
			double tmp2 = 0.3333333333333333;
			double herolv_pow = Math.pow(tmp1, tmp2);
			Log.v("herolv_pow", ""+herolv_pow);
		}
		
		/**
		 * Mode 0 shows the normal menus, 1 shows the place-building buttons, and 2 shows the move
		 * buttons. Any other value changes nothing.
		 */
		public void setMenuMode(int type) {
			switch (type) {
			case 0:
				layout_leftmenu.setVisibility(View.VISIBLE);
				layout_bottommenu.setVisibility(View.VISIBLE);
				layout_rightmenu.setVisibility(View.VISIBLE);
				menu_open.setVisibility(View.VISIBLE);

				layout_buildingmenu.setVisibility(View.GONE);
				break;
			case 1:
				layout_leftmenu.setVisibility(View.GONE);
				layout_bottommenu.setVisibility(View.GONE);
				layout_rightmenu.setVisibility(View.GONE);
				menu_open.setVisibility(View.GONE);

				menu_share.setVisibility(View.GONE);
				
				layout_buildingmenu.setVisibility(View.VISIBLE);
				building_move_ok.setVisibility(View.GONE);
				building_move_cancel.setVisibility(View.GONE);

				building_ok.setVisibility(View.VISIBLE);
				building_cancel.setVisibility(View.VISIBLE);
				break;

			case 2:
				layout_leftmenu.setVisibility(View.GONE);
				layout_bottommenu.setVisibility(View.GONE);
				layout_rightmenu.setVisibility(View.GONE);
				menu_open.setVisibility(View.GONE);
				
				menu_share.setVisibility(View.GONE);
				

				layout_buildingmenu.setVisibility(View.VISIBLE);

				building_ok.setVisibility(View.GONE);
				building_cancel.setVisibility(View.GONE);

				building_move_ok.setVisibility(View.VISIBLE);
				building_move_cancel.setVisibility(View.VISIBLE);

				break;
			}

		}

		/**
		 * About box showing service details and the version from DataActionManager. A failure to
		 * create it is only logged.
		 */
		public void showDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(CityActivity.this);
			builder.setTitle("关于");
			builder.setMessage("服务供应商：示例开发商\n客服电话：00000000000\n客服邮箱：service@support.example\n当前版本："
					+ DataActionManager.getInstance(CityActivity.this).getVersion());
			builder.setIcon(R.drawable.icon);

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			try {
				AlertDialog adialog = builder.create();
				adialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		
		/**
		 * Confirming opens a payment progress dialog and calls BillNet. Amounts under 1 truncate
		 * to 0 and are billed as 1 for 5 coins; otherwise (int)spendrmb is billed at ten coins per
		 * unit, so 2.5 becomes 2 for 20 coins. mrePayCoin keeps the coin count for dialogsuccess.
		 */
		public void gcdialog(final double spendrmb,final int smsid) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setMessage("尊敬的用户，您即将购买的是：\n游戏名：城邦的崛起\n道具名："+(spendrmb)+"元道具包\n道具数量：1个\n服务供应商：示例开发商\n资费说明：" + (spendrmb * 100)+ "点（即消费" + spendrmb + "元人民币）"+"点击确认按钮确认购买，中国移动");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							try 
							{
								progressDialog = new ProgressDialog(CityActivity.this);

								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setIcon(R.drawable.icon);
								progressDialog.setMessage("正在支付请稍候...");
								progressDialog.setCancelable(true);
								progressDialog.show();

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							if((int)spendrmb == 0)
							{
								mrePayCoin = 5;
								BillNet(1, mrePayCoin);
							}
							else
							{
								mrePayCoin = (int)spendrmb * 10;
								BillNet((int)spendrmb, mrePayCoin);
							}
							

						}
					});
			
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}

		
		
		/**
		 * Static payment state shared by gcdialog, onActivityResult and dialogsuccess; mrePayCoin
		 * is what dialogsuccess adds. threadCount counts ticker posts.
		 */
		public static int[] mPayCodes = { 1001, 1002, 1003, 1004 };
		public static int mrePayRMB = 8;
		public static int mrePayCoin = 90;
		public static int mrePayCode = 0;
		public static int threadCount = 0;
		
		

		
		/**
		 * Coins are credited only when the user presses confirm in this dialog, not when the bill
		 * reply arrives.
		 */
		public void dialogsuccess(double spendrmb)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(CityActivity.this);
			builder.setIcon(R.drawable.icon);
			builder.setMessage("您已经成功购买\n道具名："+spendrmb+"元道具包\n道具数量：1个");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Def.mCity.bar_coin = Def.mCity.bar_coin + mrePayCoin;
					bar_coin.setText("" + Def.mCity.bar_coin);
					Toast.makeText(CityActivity.this, "支付成功,您的金币已添加"+mrePayCoin+"枚", Toast.LENGTH_SHORT).show();
				}
			});
			builder.create().show();
		}
		
		/**
		 * Later tests override earlier ones: ids 0 to 10 give 1, 11 to 21 give 2 (11 first matches
		 * 1), and 22 and above give 3. A negative id leaves mapid unchanged.
		 */
		public void initmapid()
		{
			if (Def.mQuest.id >= 0&& Def.mQuest.id <= 11)
			{
				mapid = 1;
			}
			if (Def.mQuest.id >= 11&& Def.mQuest.id <= 22)
			{
				mapid = 2;
			}
			if (Def.mQuest.id >= 22 && Def.mQuest.id <= 33)
			{
				mapid = 3;
			}
			if (Def.mQuest.id >= 33 && Def.mQuest.id <= 44)
			{
				mapid = 3;
			}
			if (Def.mQuest.id > 41)
			{
				mapid = 3;
			}
		}
		
		/**
		 * Sends every building's id and coordinates, not only the moved one, as building_movelist.
		 * If building the JSON fails, the error is logged and nothing is sent.
		 */
		private void build_move_ok() {
			try {

				JSONObject jsonparams = new JSONObject();
				JSONArray jsonarray = new JSONArray();
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
					JSONObject jsonobject = new JSONObject();
					Building3DInfo ser = Def.mCity.building3dlist
							.elementAt(i);
					jsonobject.put("buildingid", ser.buildingid);
					jsonobject.put("x_cord", ser.mX);
					jsonobject.put("y_cord", ser.mY);
					jsonarray.put(jsonobject);
				}
				jsonparams.put("building_movelist", jsonarray);

				String json_build_move = jsonparams.toString();
				Log.v("json_build_move", json_build_move);
				build_move_ok_internet(json_build_move);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void build_move_ok_internet(String json_build_move) {

			DataActionManager.getInstance(CityActivity.this).postActionBuildingMove(
					json_build_move, parser);
		}
		
		/**
		 * Places the selection through buildissuccess, using the spend counts left by
		 * wastcoin_buinding. It returns true on every path; the overlap outcome reaches the user
		 * through buildissuccess's toast.
		 */
		public boolean buildthisBuilding()
		{
			try {
			if (mScene.currentCastleInfo != null)
			{
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);
				buildissuccess(bi, spendcoin_count,
							spendwood_count, spendstone_count);
				if(Def.mCity.bar_coin >= spendcoin_count
						&& Def.mCity.bar_wood >= spendwood_count)
				{
					int bar_stone = Def.mCity.bar_stone;
				}
			}		
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			return true;
		}

		

		/**
		 * Compares every cell of the new footprint, taken from getBox, with every cell of each
		 * existing building, and stops at the first shared cell. The selection is not in the list
		 * yet, so no self-skip is needed here.
		 */
		private boolean buildissuccess(BuildingInfo bi, int coin, int wood,
				int stone) {
			boolean iscol = false;
			int mypos[] = City3DScene.getBox(mScene.currentCastleInfo,
					City3DScene.mBoxsize);

			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo b3dinfo = Def.mCity.building3dlist.elementAt(i);

				BuildingInfo binfo = Def.mBuildingList.elementAt(b3dinfo.type);
				int citybuildingpos[] = City3DScene.getBox(b3dinfo,
						City3DScene.mBoxsize);
				for (int mbw = 0; mbw < bi.mBoxWidth; mbw++) {
					for (int mbh = 0; mbh < bi.mBoxHeight; mbh++) {
						int posX = mypos[0] + mbw;
						int posY = mypos[1] + mbh;
						for (int cbw = 0; cbw < binfo.mBoxWidth; cbw++) {
							for (int cbh = 0; cbh < binfo.mBoxHeight; cbh++) {
								int cbX = citybuildingpos[0] + cbw;
								int cbY = citybuildingpos[1] + cbh;
								if (posX == cbX && posY == cbY) {
									iscol = true;
									break;
								}
							}
						}
						if (iscol) {
							break;
						}
					}
				}
				if (iscol) {
					break;
				}
			}
			if (!iscol) 
			{
				// The placeholder gets buildmsgcode -1 and a temporary id from the clock cut to
				// int. addBuildingNet passes that id as the tag so buildparser can find the
				// placeholder again.
				mScene.currentCastleInfo.startTime = System.currentTimeMillis();
				mScene.currentCastleInfo.buildmsgcode = -1;
				mScene.currentCastleInfo.buildingid = (int)System.currentTimeMillis();
				Def.mCity.building3dlist.add(mScene.currentCastleInfo);

				long currentime = System.currentTimeMillis();
				// End time is now plus spendtime at the building's level, in seconds; a spendtime
				// of 60 puts it 60000 ms later. Both times go out as yyyy-MM-dd HH:mm:ss text.
				long currentimelate = currentime + bi.spendtime[mScene.currentCastleInfo.mlv] * 1000;

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date(currentime);
				Date datelate = new Date(currentimelate);
				String nowtime = formatter.format(date);
				String endtime = formatter.format(datelate);

				addBuildingNet(mScene.currentCastleInfo.mX,
						mScene.currentCastleInfo.mY,
						"" + mScene.currentCastleInfo.type, 0, coin, wood,
						stone, nowtime, endtime, "" + mScene.currentCastleInfo.buildingid);

				// Resources are not deducted here; mHandler case 4 does that once the server
				// accepts.
				mScene.currentCastleInfo = null;
				updateResBar();

				if (Def.switchonswf) {

					Intent notiintent = new Intent("risingcityaction_music_start");
					notiintent.putExtra("music_id", 102);
					sendBroadcast(notiintent);
				}
			} else {
				Toast.makeText(CityActivity.this, "您要建造建筑物的地方已经存在建筑,请换一个位置", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			return true;
		}

		/**
		 * Same overlap test as buildissuccess, but it skips the selection itself by identity in
		 * case it is already in the list. With nothing selected it returns true.
		 */
		public boolean isStandbuildwastcoin()
		{
			if (mScene.currentCastleInfo != null) 
			{
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);
				int mypos[] = City3DScene.getBox(mScene.currentCastleInfo,
						City3DScene.mBoxsize);
				boolean iscol = false;
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
					Building3DInfo b3dinfo = Def.mCity.building3dlist
							.elementAt(i);

					if (mScene.currentCastleInfo == b3dinfo) {
						continue;
					}
					BuildingInfo binfo = Def.mBuildingList
							.elementAt(b3dinfo.type);
					int citybuildingpos[] = City3DScene.getBox(b3dinfo,
							City3DScene.mBoxsize);
					for (int mbw = 0; mbw < bi.mBoxWidth; mbw++) {
						for (int mbh = 0; mbh < bi.mBoxHeight; mbh++) {
							int posX = mypos[0] + mbw;
							int posY = mypos[1] + mbh;
							for (int cbw = 0; cbw < binfo.mBoxWidth; cbw++) {
								for (int cbh = 0; cbh < binfo.mBoxHeight; cbh++) {
									int cbX = citybuildingpos[0] + cbw;
									int cbY = citybuildingpos[1] + cbh;
									if (posX == cbX && posY == cbY) {
										iscol = true;
										break;
									}
								}
							}
							if (iscol) {
								break;
							}
						}
					}
					if (iscol) {
						break;
					}
				}
				if (!iscol)
				{
					return true;
				}
				else 
				{
					Toast.makeText(CityActivity.this, "您要建造建筑物的地方已经存在建筑,请换一个位置", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			}
			return true;
		
		}
		
		/**
		 * Used when confirming a move. The moved building is already in the list, so the identity
		 * skip stops it from colliding with itself, and success shows a toast before the server is
		 * asked.
		 */
		public boolean isStandBuilding() {
			if (mScene.currentCastleInfo != null) 
			{
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);
				int mypos[] = City3DScene.getBox(mScene.currentCastleInfo,
						City3DScene.mBoxsize);
				boolean iscol = false;
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
					Building3DInfo b3dinfo = Def.mCity.building3dlist
							.elementAt(i);

					if (mScene.currentCastleInfo == b3dinfo) {
						continue;
					}
					BuildingInfo binfo = Def.mBuildingList
							.elementAt(b3dinfo.type);
					int citybuildingpos[] = City3DScene.getBox(b3dinfo,
							City3DScene.mBoxsize);
					for (int mbw = 0; mbw < bi.mBoxWidth; mbw++) {
						for (int mbh = 0; mbh < bi.mBoxHeight; mbh++) {
							int posX = mypos[0] + mbw;
							int posY = mypos[1] + mbh;
							for (int cbw = 0; cbw < binfo.mBoxWidth; cbw++) {
								for (int cbh = 0; cbh < binfo.mBoxHeight; cbh++) {
									int cbX = citybuildingpos[0] + cbw;
									int cbY = citybuildingpos[1] + cbh;
									if (posX == cbX && posY == cbY) {
										iscol = true;
										break;
									}
								}
							}
							if (iscol) {
								break;
							}
						}
					}
					if (iscol) {
						break;
					}
				}
				if (!iscol) {
					Toast.makeText(CityActivity.this, "移动成功", Toast.LENGTH_SHORT).show();

				} else {

					if (isEn) {
						Toast.makeText(this, "The place you build remain building ,please change a place", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(CityActivity.this, "您要建造建筑物的地方已经存在建筑,请换一个位置", Toast.LENGTH_SHORT)
								.show();
					}

					return false;
				}
			}
			return true;
		}

		/**
		 * Uses the left menu's visibility as the open state and toggles the three menus and the
		 * resource bar together. The share button stays hidden either way.
		 */
		public void displayMenu() {
			if (layout_leftmenu.getVisibility() == View.GONE) {
				disAnimationVisible();

				layout_leftmenu.setVisibility(View.VISIBLE);
				layout_bottommenu.setVisibility(View.VISIBLE);
				layout_rightmenu.setVisibility(View.VISIBLE);
				myresould.setVisibility(View.VISIBLE);
				menu_share.setVisibility(View.GONE);
				menu_open.setBackgroundResource(R.drawable.menu_open);
			} else {
				disAnimationGone();
				layout_leftmenu.setVisibility(View.GONE);
				layout_bottommenu.setVisibility(View.GONE);
				layout_rightmenu.setVisibility(View.GONE);
				myresould.setVisibility(View.GONE);
				menu_open.setBackgroundResource(R.drawable.menu_right);

			}

		}
		
		public void disAnimationVisible()
		{
			Animation ani1 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.right_in);
			ani1.setDuration(800);
			layout_bottommenu.startAnimation(ani1);
			Animation ani2 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.up_in);
			ani2.setDuration(800);
			layout_leftmenu.startAnimation(ani2);
			Animation ani3 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.left_in);
			ani3.setDuration(800);
			layout_rightmenu.startAnimation(ani3);
			
			Animation ani4 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.down_out);
			ani4.setDuration(800);
			myresould.startAnimation(ani4);
			Animation ani5 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.up_out);
			ani5.setDuration(800);
			menu_share.startAnimation(ani5);
		}

		public void disAnimationGone()
		{
			Animation ani1 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.left_out);
			ani1.setDuration(800);
			layout_bottommenu.startAnimation(ani1);
			Animation ani2 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.down_in);
			ani2.setDuration(800);
			layout_leftmenu.startAnimation(ani2);
			Animation ani3 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.right_out);
			ani3.setDuration(800);
			layout_rightmenu.startAnimation(ani3);

			Animation ani4 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.up_out);
			ani4.setDuration(800);
			myresould.startAnimation(ani4);
			Animation ani5 = AnimationUtils.loadAnimation(CityActivity.this, R.anim.down_out);
			ani5.setDuration(800);
			menu_share.startAnimation(ani5);

		}

		// 处理子界面返回结果
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Every child result clears SoldierManager and rechecks four tutorial hints before the
			// result itself is read.
			try {
				SoldierManager.setNull();
				
				Log.v("LOG", "onActivityResult--->>>");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			showGuidebuild2();
			showGuideTrainsoldier1();
			showGuideTrainsoldier3();
			showGuideShop();
			
			IKALog.v(TAG, "resultCode=" + resultCode);
			Log.v("data", ""+data);
			try {
				// Result 12 enters move mode, 101 enters placement with the type extra, 0 does
				// nothing, and any other result clears the scene selection.
				switch (resultCode) {

				case 0:
					Log.v("false", "false");
					break;
				case 12:
					setMoveBuild();
					setMenuMode(2);
					break;
				case 101:
					String mtype = data.getStringExtra("type");
					IKALog.v(TAG, "mtype=" + mtype);
					if (mtype != null && mtype.length() > 0) {
						int type = Integer.parseInt(mtype);
						setButton(type);
					}
					setMenuMode(1);
					break;
				default:
					mScene.SELECTTYPE = 0;
					break;
				}
				// 计费结果
				if (requestCode >= 1000 && data != null) {
					// Request codes of 1000 or more carry a billing result. RCPAY_STATE 1 makes
					// BillNet report the returned amounts to the server.
					mrePayRMB = data.getIntExtra("RCPAY_RMB", 0);
					mrePayCoin = data.getIntExtra("RCPAY_COIN", 0);
					mrePayCode = data.getIntExtra("RCPAY_STATE", 0);
					
					if (mrePayCode == 1)
					{
						BillNet(mrePayRMB, mrePayCoin);
					}
				}

				// Restarts the background music by broadcast when sound is on.
				if (Def.switchon) 
				{

					Intent notiintent = new Intent("risingcityaction_music_start");
					notiintent.putExtra("music_id", 0);
					sendBroadcast(notiintent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		/**
		 * Posts userid, coin, rmb, channel, a fixed order id and the current time to
		 * DefUrl.URL_SHOP_BILL as plain JSON text. The reply goes to jbparser.
		 */
		public void BillNet(int itemspendrmb,int itemspendcoin)
		{
			String urlSring = DefUrl.URL_SHOP_BILL;
			StringEntity se = null;
			try {
				JSONObject paramss = new JSONObject();
				paramss.put("userid", Def.my_ID);
				paramss.put("coin", itemspendcoin);
				paramss.put("rmb", itemspendrmb);
				paramss.put("channelid", DataActionManager.getInstance(this).getChannelCode());
				paramss.put("orderid", "00000000000000000000");	
				long currentime = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date(currentime);
				
				String billtime = formatter.format(date);
				paramss.put("billtime", billtime);
				Log.v("tag", "params.toString()>>>:" + paramss.toString());
				se = new StringEntity(paramss.toString());
				
				NetLoader.getDefault(CityActivity.this).loadUrl(urlSring, se, null, jbparser,
						"building", false);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setView() {
			setMoveBuild();
			setMenuMode(2);
		}
		
		/**
		 * Enters placement mode for a new building of the given type, at the negated default
		 * camera eye position, with map rotation reset. building_ok then checks and builds it.
		 */
		private void setButton(int type) {
			mScene.SELECTTYPE = 1;
			mScene.mMapRotX = 0;
			Building3DInfo ci = new Building3DInfo();
			ci.type = type;
			ci.mX = -City3DScene.defalutCasleEyeX;
			ci.mY = -City3DScene.defalutCasleEyeY;
			mScene.currentCastleInfo = ci;
		}
		
		
		public void setMoveBuild()
		{
			mScene.SELECTTYPE = 1;
		}
		
		
		
		/**
		 * Rebuilds the bars and card from Def, restarts the music, and restarts the ticker if it
		 * has died.
		 */
		@Override
		protected void onResume() {
			
			super.onResume();
			try {
				
				
				initResBar();
				initFaceCard();
				
				if (Def.switchon)
				 {
	              Intent notiintent = new Intent("risingcityaction_music_start");
	              notiintent.putExtra("music_id", 0);
	              sendBroadcast(notiintent);
	           	}				
				
				// If all four bar texts are empty, the city data counts as missing: the error
				// dialog is shown and the process is ended.
				if (bar_coin.getText().toString().equals("") && 
						bar_wood.getText().toString().equals("") && 
							bar_stone.getText().toString().equals("") && 
								bar_house.getText().toString().equals(""))
				{
					dialog_city();  
					closeService();
					android.os.Process.killProcess(android.os.Process.myPid());
					finish();
				} 

				// A missing or dead ticker is replaced; the static field lets a new activity
				// instance find the old one.
				if (uiThread == null || !uiThread.isAlive()) {
					uiThread = new UIupdateThread();
					uiThread.start();
				}
				
				// Def.closeserver at 1 ends the process the same way.
				if (Def.closeserver == 1) 
				{
					closeService();
					android.os.Process.killProcess(android.os.Process.myPid());
					
					finish();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Refreshes the card so Def.mCity.lv and the city blood are current, then stops the music
		 * by broadcast.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			try {
				initFaceCard();
				
				 Intent notiintent = new Intent("risingcityaction_music_stop");
	             sendBroadcast(notiintent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}

		/**
		 * Stops RisingCityService; a failure is only logged.
		 */
		public void closeService() {
			try {
				Intent intent = new Intent(CityActivity.this, RisingCityService.class);
				stopService(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void ucSdkExit() {

		}
		
		// 屏蔽返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Only the first back-key event is consumed; repeats from a held key reach the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{

				return true;
			}
			return super.onKeyDown(keyCode, event);

		}
		
		
		/**
		 * Builds the new-building request as JSON, URL-encodes it into the body, and posts it with
		 * buildparser and the tag.
		 */
		public void addBuildingNet(float x, float y, String building_type, int grade, int coin, int wood, int stone, String starttime,String endtime, String tag) 
		{
			StringEntity se = null;
			try {
				JSONObject paramss = new JSONObject();
				paramss.put("userid", Def.my_ID);
				paramss.put("buildingtype", "new");
				paramss.put("type", building_type);
				paramss.put("x_cord", x);
				paramss.put("y_cord", y);
				paramss.put("grade", grade);
				paramss.put("wood", wood);
				paramss.put("stone", stone);
				paramss.put("coin", coin);
				paramss.put("starttime", starttime);
				paramss.put("endtime", endtime);
				String jsontoString = URLEncoder.encode(paramss.toString(),"UTF-8");
				se = new StringEntity(jsontoString);
				Log.v("tag", "params.toString()>>>:" + paramss.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(CityActivity.this).postActionBuilding(se, buildparser, tag);
		}
		
		/**
		 * Called on every tick. threadCount % 2 alternates between 0 and 1, so the icon swaps
		 * images each second while new mail of type 1 is flagged.
		 */
		private void newmailanim()
		{
			if (Def.isNewMail && Def.typemailorfriend == 1) 
			{
				if (threadCount % 2 < 1) 
				{
					menu_mail.setBackgroundResource(R.drawable.menu_mail2);
				} 
				else
				{
					menu_mail.setBackgroundResource(R.drawable.menu_mail1);
				}
			}
		}
		
		/**
		 * Blinks the friend icon the same way while Def.isnewfriend is set.
		 */
		private void newfriend()
		{
			if (Def.isnewfriend) 
			{
				if (threadCount % 2 < 1) 
				{
					menu_add.setBackgroundResource(R.drawable.menu_add2);
				} 
				else 
				{
					menu_add.setBackgroundResource(R.drawable.menu_add1);
				}
			}			
		}
		
		/**
		 * Runs every tenth tick. An empty queue asks SelectCity for broadcasts once, guarded by
		 * Def.isnetpmd. A non-empty queue shows the next line now (message 11), hides it after 4
		 * seconds (message 9), and blocks new lines until case 12 runs 5 seconds after that.
		 */
		private void newwordservice()
		{
			if (Def.iswordserver == true)
			{
				if (Def.tpmdinfo.vectpmd.size()<=0)
				{
					if (!Def.isnetpmd)
					{
						SelectCity se = new SelectCity(CityActivity.this);
						se.pmtintent();
						Def.isnetpmd = true;
					}
					
				}
				else 
				{
					try 
					{
						mHandler.sendEmptyMessage(11);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					Message mes = new Message();
					mes.what = 9;
					mHandler.sendMessageDelayed(mes, 4000);
					Def.iswordserver = false;
				}
			}	
		}
		
		/**
		 * Blinks the announcement icon while announcements exist and Def.isnewannoun is false.
		 */
		private void newisannouncement() 
		{
			if(!Def.isnewannoun && Def.announment.vectannouncement.size()>0)
			{
					if (threadCount % 2 < 1) 
					{
						announment_icon.setBackgroundResource(R.drawable.menu_dialy2);
					} 
					else
					{
						announment_icon.setBackgroundResource(R.drawable.menu_dialy1);
					}	
			}
			
		}
		
		/**
		 * Polls the flag the 2D view raises. The intro panel for build_index shows for 3 seconds
		 * through message 5, and the flag is reset so the panel shows once per request.
		 */
		private void isCheckBuild() {
			if (buildingstateView.isCheckBuild) 
			{
				Log.v("CityActivity", "displayBuildingIntro...");
				isCheckBuildIndex();
				layout_check_build.setVisibility(View.VISIBLE);
				Message mes = new Message();
				mes.what = 5;
				mHandler.sendMessageDelayed(mes, 3000);
				buildingstateView.isCheckBuild = false;
			}

		}
		
		private void isCheckBuildIndex() {
			// build_index must have been set by selectBuilding before this runs. The icon id is
			// buildingicon_0 plus mPicID, which only works while those drawables have consecutive
			// ids.
			Building3DInfo mb3d = Def.mCity.building3dlist.elementAt(build_index);
			BuildingInfo mbi = Def.mBuildingList.elementAt(mb3d.type);
			item_title.setText("" + mbi.mName);
			item_intro.setText("" + mbi.mIntros[0]);
			// 图片资源ID基数 + 建筑图片序号
			item_img.setImageResource(R.drawable.buildingicon_0 + mbi.mPicID);

		}
		
		/** 进行碰撞检测 */
		public boolean isStandSoldier(int[] list, int sitype, int posX, int posY) {
			// The grid is 7 wide by 6 high, with cell i at x = i % 7 and y = i / 7; for example, i
			// = 10 is (3, 1). For each occupied cell it compares every cell of the occupant's
			// footprint with every cell of the new soldier's. It also returns true when the new
			// footprint passes the right or bottom edge, a test that runs only inside the
			// occupied-cell loop.
			int boxWidthCount = 7;
			int boxHeightCount = 6;
			SoldierModelInfo selfsi = Def.mSoldierModelList
			.elementAt(sitype);
			for (int i = 0; i < list.length; ++i) {
				if (list[i] > 0) {
					SoldierModelInfo smi = Def.mSoldierModelList
							.elementAt(list[i]);
					int mX = i % boxWidthCount;
					int mY = i / boxWidthCount;
					for (int m = 0; m < selfsi.soldierwidth; m++) {
						for (int n = 0; n < selfsi.soldierheight; n++) {

							for (int j = 0; j < smi.soldierwidth; j++) {
								for (int k = 0; k < smi.soldierheight; k++) {
									if ((mX + j == posX + m)
											&& (mY + k == posY + n)
											|| posX + m >= boxWidthCount
											|| posY + n >= boxHeightCount) {
										return true;
									}
								}
							}
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * Posts message 1 to mHandler about once a second. The loop ends once the static uiThread
		 * points to another thread, which is how onCreate and onResume replace it.
		 */
		public class UIupdateThread extends Thread {
			@Override
			public void run() 
			{
				while (uiThread == this) 
				{
					try {
						// threadCount rises before the post, so mHandler sees 1 on the first tick.
						threadCount++;
						
						mHandler.sendEmptyMessage(1);						
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Builds and shows the quit dialog. setViewOption afterwards only replaces quitdialogview
		 * with a new copy; the dialog on screen keeps the first one.
		 */
		public void quitdialog() {

			quitinflater = LayoutInflater.from(CityActivity.this);
			quitdialogview = quitinflater.inflate(R.layout.layout_quitgame, null);
			continuegame = (Button) quitdialogview.findViewById(R.id.continuegame);
			quitgame = (Button) quitdialogview.findViewById(R.id.quitgame);
			quitgamecanclebtn = (ImageButton) quitdialogview.findViewById(R.id.quitgamecanclebtn);
			title = (TextView) quitdialogview.findViewById(R.id.title);
			title.setText("更多游戏\n尽在游戏频道\ng.10086.cn");
			continuegame.setOnClickListener(ButtonListener);
			quitgame.setOnClickListener(ButtonListener);
			quitgamecanclebtn.setOnClickListener(ButtonListener);
			quitdialog = new Dialog(CityActivity.this, R.style.dialog);
			quitdialog.setContentView(quitdialogview);
			quitdialog.show();

			setViewOption();

		}
		
		private void setViewOption()
		{
			quitdialogview = null;
			new View(CityActivity.this);
			View view = (View) quitinflater.inflate(R.layout.layout_quitgame, null);
			quitdialogview = view;
			
		}
		
		public void initPluginUCSDK() {
			
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			Log.v(TAG, "onConfigurationChanged" + newConfig.orientation );
			int orientation = newConfig.orientation;
		}
		
		
		/**
		 * Writes the composed screenshot to a new timestamped file on external storage, then
		 * shares image and text if the file exists, or text only if it does not. A failure in
		 * either step is only logged.
		 */
		public void shareGame(Bitmap bitmap)
		{
			String path = "/sdcard/risingcity_city_" + System.currentTimeMillis() + ".jpg";
			File bitmapfile = new File(path);
			
			try {
					if (!bitmapfile.exists()) 
					{
						BitmapUtils.saveBitmapFileType(BitmapUtils.takeScreenshotMix(cityAllScene,bitmap), path, true);
					}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			try {
					if (bitmapfile.exists()) 
					{
						ShareUtil.shareImageTextMessage(this, "城邦的崛起", "我在玩#城邦的崛起#,来看看我的城市是否很赞? http://ng.9game.cn/game/detail_506327.html", bitmapfile);
					} 
					else 
					{
						ShareUtil.shareTextMessage(this, "城邦的崛起", "我在玩#城邦的崛起#,来看看我的城市是否很赞? http://ng.9game.cn/game/detail_506327.html");
					}
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
					
		}
		
		/**
		 * Same share flow with a fixed file name, so the menu background is written to disk only
		 * the first time.
		 */
		public void shareGame()
		{
			String path = "/sdcard/risingcity_logopage.jpg";
			File bitmapfile = new File(path);
			
			try {
					if (!bitmapfile.exists()) 
					{
						BitmapUtils.saveBitmapFileType(BitmapFactory.decodeResource(getResources(),R.drawable.mainmenu_bg) , path, true);
					}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			try {
					if (bitmapfile.exists()) 
					{
						ShareUtil.shareImageTextMessage(this, "城邦的崛起", "我在玩#城邦的崛起#,来看看我的城市是否很赞? http://ng.9game.cn/game/detail_506327.html", bitmapfile);
					} 
					else 
					{
						ShareUtil.shareTextMessage(this, "城邦的崛起", "我在玩#城邦的崛起#,来看看我的城市是否很赞? http://ng.9game.cn/game/detail_506327.html");
					}
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
					
		}
		
	}
