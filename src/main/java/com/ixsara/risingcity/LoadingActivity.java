/*
 * Shows a loading screen whose disabled progress bar is driven by a background thread that counts
 * from 0 to 100, one step every 50 ms. At fixed steps that thread starts the setup work: city and
 * quest requests at 30; event list, hero, announcements and push setup at 60; the music broadcast
 * at 80. At 100 it opens the intro or the city screen. Asynchronous server replies come back
 * through TextBaseParser callbacks, which pass parsed data by Message to Handlers. The Handlers
 * then write it into the shared static state in Def. The hero request at 60 instead runs
 * synchronously on the counting thread.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixsara.gameutil.anime.AnimeEngine;
import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.QuestInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.NetQueueLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	// ================ Text ====================
	private SeekBar seekbar_loading;

	/** 城市信息 **/
	static Vector<CityInfo> tmpvec = null;
	/** 英雄道具信息 **/
	static Vector<ItemInfo> iteminfo = null;
	static JSONObject json = null;
	/** 城市 **/
	static CityInfo cityinfo = null;
	/** 任务 **/
	static QuestInfo questinfo = null;
	/** 英雄 **/
	static HeroInfo heroinfo = null;
	/** 城市英雄列表 **/
	static Vector<HeroInfo> tmpvechero = null;
	// 事件列表 建造、训练、挖矿
	static Vector<TrainingEvent> traingeteventlist = null;
	static Vector<Building3DInfo> building3D = null;

	// ================ Tag ====================
	private String frist_custem;
	// ================ Data ====================
	List<Map<String, Object>> listSoldier = null;

	/**
	 * Runs 101 iterations, so loading takes about 5 seconds plus any blocking work. Each step's
	 * exception is caught, so the loop goes on to the next value. Step work runs before the
	 * progress message is sent, so a slow synchronous call such as gethero at 60 holds the bar
	 * until it returns.
	 */
	Thread threadload = new Thread() {
		public void run() {
			for (int i = 0; i <= 100; i++) {
				try {
					Thread.sleep(50);
					Message msg = new Message();
					msg.arg1 = i;
					// At 100 the thread navigates away and returns before posting, so the bar's
					// last shown value is 99.
					if (msg.arg1 >= 100) {
						initCity();
						return;
					}
					// 新线程不可以操作UI 通知Handler去更新UI
					initUserGameData(i);
					mhandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created as a field while the activity is built, so its messages are handled on the main
	 * thread, where setProgress is allowed.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				seekbar_loading.setProgress(msg.arg1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		Intent intent = getIntent();
		// initCity compares this extra with "true" to choose between the intro and the city
		// screen.
		frist_custem = intent.getExtras().getString("frist_custem");
		AnimeEngine.getInstance(getApplicationContext());
		initLayout();
		// Started after initLayout so that seekbar_loading is assigned before the first progress
		// message arrives.
		threadLoading();
	}

	private void initLayout() {
		seekbar_loading = (SeekBar) findViewById(R.id.seekbar_loading);
		// With clicks, focus and input all disabled, the bar only reflects loading progress and
		// cannot be dragged.
		seekbar_loading.setClickable(false);
		seekbar_loading.setFocusable(false);
		seekbar_loading.setEnabled(false);
	}

	public void threadLoading() {
		threadload.start();
	}

	public void initUserGameData(int progress) {
		switch (progress) {
		case 30:
			// 获取玩家城市信息 呈现初始化资源
			jsonway();
			gettaskid();
			break;
		// The event handler started here matches events against Def.mCity.building3dlist, so the
		// city request made at step 30 comes first.
		case 60:
			getEventlist();
			gethero();
			// 准备好初始服务器
			Def.iswordserver = true;
			// 初始化公告展示
			SelectCity select = new SelectCity(this);
			select.announcementintnet();
			// 初始化推送
			SelectCity select1 = new SelectCity(this);
			select1.pmtintent();
			break;
		case 80:
			// The music receiver is only told to start track 0 when Def.switchon is on.
			if (Def.switchon == true) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 0);
				sendBroadcast(notiintent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends {"userid": id} URL-encoded inside a UTF-8 entity, unlike gettaskid and gethero, which
	 * send the raw JSON text. The reply is handled asynchronously by getEventListparser.
	 */
	public void getEventlist() {
		JSONObject json;
		StringEntity se = null;
		try {
			json = new JSONObject();
			json.put("userid", Def.my_ID);
			String getEventlistString = URLEncoder.encode(json.toString());
			se = new StringEntity(getEventlistString, "UTF-8");
			Log.v("IKG", "json----->>>>>:" + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).postActionGetEventList(se,
				getEventListparser);
	}

	TextBaseParser getEventListparser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String item,
				boolean isitemdata) {
			Log.v("IKG", "data:" + data);
			// An empty or missing reply becomes message 0, which the handler shows as a network
			// error toast.
			if (data == null || data.length() == 0) {
				GetEventListHandler.sendEmptyMessage(0);
				return;
			}
			traingeteventlist = DataBaseManager
					.getInstance(LoadingActivity.this)
					.explainSelectGetEventList(data);

			Message message = new Message();
			message.what = 1;
			message.obj = traingeteventlist;
			GetEventListHandler.sendMessage(message);
		}
	};

	/**
	 * Turns each server event into a TrainingEvent in Def.mtrainingevent. Unknown event types are
	 * skipped.
	 */
	Handler GetEventListHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(LoadingActivity.this, "网络异常", 2000).show();
				break;
			case 1:
				traingeteventlist = (Vector<TrainingEvent>) msg.obj;
				if (traingeteventlist == null) {
					Toast.makeText(LoadingActivity.this, "网络异常", 2000).show();
					break;
				}
				for (int i = 0; i < traingeteventlist.size(); i++) {
					TrainingEvent train = new TrainingEvent();
					// A "building" event marks every 3D building with the same id as under
					// construction. It stamps the local clock into buildcouttime alongside the
					// server start and end times, and adds one TrainingEvent per match. No match
					// means nothing is added.
					if (traingeteventlist.get(i).eventtype.equals("building")) {
						for (int j = 0; j < Def.mCity.building3dlist.size(); j++) {
							Building3DInfo build3dinfo = Def.mCity.building3dlist
									.elementAt(j);
							// 找到服务器返回的， buildingid 相同的3dbuilding
							if (traingeteventlist.get(i).buildingid == build3dinfo.buildingid) {
								Log.v("Tog", "building");
								// 把服务器返回的 starttime itme[]
								build3dinfo.isBuilding = true;
								build3dinfo.startTime = traingeteventlist
										.get(i).starttime;
								build3dinfo.buildcouttime = System
										.currentTimeMillis();
								build3dinfo.endtime = traingeteventlist.get(i).endtime;
								build3dinfo.evendid = traingeteventlist.get(i).eventid;
								build3dinfo.buildmsgcode = -1;
								train.buildingid = build3dinfo.buildingid;
								train.eventid = traingeteventlist.get(i).eventid;
								Def.mtrainingevent.trainingevent.add(train);
							}
						}

					} else if (traingeteventlist.get(i).eventtype
							.equals("training")) {
						Log.v("Tog", "training");
						// Training events take building_type 0 and copy the server's id, count and
						// time fields directly.
						train.building_type = 0;
						train.buildingid = traingeteventlist.get(i).buildingid;
						train.eventid = traingeteventlist.get(i).eventid;
						train.count_time = traingeteventlist.get(i).count_time;
						train.starttime = traingeteventlist.get(i).starttime;
						train.endtime = traingeteventlist.get(i).endtime;
						train.isbuilding = true;
						Def.mtrainingevent.trainingevent.add(train);

					} else if (traingeteventlist.get(i).eventtype
							.equals("mining")) {
						Log.v("Tog", "mining");
						// For mining, building_type comes from the matching 3D building's type; if
						// several match, the last one wins, and if none match it keeps its
						// default.
						for (int j = 0; j < Def.mCity.building3dlist.size(); j++) {
							Building3DInfo build3dinfo = Def.mCity.building3dlist
									.elementAt(j);
							if (build3dinfo.buildingid == traingeteventlist
									.get(i).buildingid) {
								train.building_type = build3dinfo.type;
							}
						}
						train.buildingid = traingeteventlist.get(i).buildingid;
						train.eventid = traingeteventlist.get(i).eventid;
						train.count_time = traingeteventlist.get(i).count_time;
						train.starttime = traingeteventlist.get(i).starttime;
						train.endtime = traingeteventlist.get(i).endtime;
						train.isbuilding = true;
						Def.mtrainingevent.trainingevent.add(train);

					}
				}
				// Only logs the collected events; no state changes here.
				for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
					TrainingEvent train1 = Def.mtrainingevent.trainingevent
							.elementAt(i);
					Log.v("TOG", "train1.eventtype:" + train1.building_type
							+ ",train1.eventid:" + train1.eventid
							+ ",train1.buildingid:" + train1.buildingid);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called from the worker thread at step 100. finish() drops the loading screen, so pressing
	 * back on the next screen does not return here.
	 */
	public void initCity() {
		IKALog.v(TAG, "initCity");
		try {
			Intent intent = new Intent();
			if (frist_custem.equals("true")) {
				intent.setClass(this, IntroActivity.class);
			} else {
				intent.setClass(this, CityActivity.class);
			}
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts {"userid": id} to the task URL; the reply arrives later through parsermission.
	 */
	private void gettaskid() {
		String tag = "gettask";
		String urlSring = DefUrl.URL_TASK;
		try {
			JSONObject paramss;
			paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					parsermission, tag, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextBaseParser parsermission = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			if (data == null || data.length() == 0) {
				mHandlermission.sendEmptyMessage(0);
				return;
			}
			// 解析数据
			questinfo = DataBaseManager.getInstance(LoadingActivity.this)
					.explainSelectQuestList(data);

			Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = questinfo;
			mHandlermission.sendMessage(msg1);
		}
	};

	/**
	 * Only the quest id is copied into Def.mQuest. Message 0 (empty reply) falls to default and is
	 * ignored, and a null or wrong-typed quest is caught.
	 */
	Handler mHandlermission = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					QuestInfo questinfo = (QuestInfo) msg.obj;
					Def.mQuest.id = questinfo.id;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Blocks the worker thread on a synchronous request. The hero and its items are both parsed
	 * from the same reply string, and Def.mHero is updated only when msgCode is 0.
	 */
	public void gethero() {
		String urlString = DefUrl.URL_HERO_GETHERO;
		try {
			JSONObject paramss;
			paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			Log.v("tag", "params.toString() >>> :" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			String success_or_fail = NetQueueLoader.getDefault_2(this)
					.loadUrlStringData(urlString, se, null, null, false);
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					heroinfo = DataBaseManager.getInstance(this).explaingetHero(
							success_or_fail);
					iteminfo = DataBaseManager.getInstance(this)
							.explainGetHeroItemInfo(success_or_fail);
					if (heroinfo.msgCode == 0) {
						// 获取英雄创建 经验 HP 攻击 防御
						Def.mHero.mExp = heroinfo.mExp;
						Def.mHero.mHeroID = heroinfo.mHeroID;
						Def.mHero.mHeroTyp = heroinfo.mHeroTyp;

						// Level is the floor of the cube root of (exp - 3) / 6, the inverse of
						// mMaxExp below. For example, exp 200 gives 197 / 6, about 32, whose cube
						// root of about 3.2 makes level 3.
						double tmp1 = (Def.mHero.mExp - 3) / 6;
						double facelv_pow = Math.cbrt(tmp1);
						Def.mHero.mHeroLv = (int) facelv_pow;
						// At level 1 or below the server's ATK/DEF/HP are used. Above it they are rebuilt
						// from the level plus the hero's model, which sits at index mHeroTyp + 10
						// in mSoldierModelList.
						if (Def.mHero.mHeroLv <= 1) {
							Def.mHero.mATK = heroinfo.mATK;
							Def.mHero.mDEF = heroinfo.mDEF;
							Def.mHero.mHP = heroinfo.mHP;
						} else {
							// Example at level 3: ATK = 9 + 10 + model atk, DEF = 6 + 10 + model
							// def, HP = 60 + model hp.
							Def.mHero.mATK = Def.mHero.mHeroLv * 3 + 10
									+ Def.mSoldierModelList.elementAt(
											Def.mHero.mHeroTyp + 10).atk;
							Def.mHero.mDEF = Def.mHero.mHeroLv * 2 + 10
									+ Def.mSoldierModelList.elementAt(
											Def.mHero.mHeroTyp + 10).def;
							Def.mHero.mHP = Def.mHero.mHeroLv * 20
									+ Def.mSoldierModelList.elementAt(
											Def.mHero.mHeroTyp + 10).hp;
						}
						// Experience needed to reach the next level. Level 3 gives 6 * 64 + 3 =
						// 387, and exp 387 yields (384) / 6 = 64, cube root 4, so the level
						// formula above moves up exactly there.
						Def.mHero.mMaxExp = 6 * (Def.mHero.mHeroLv + 1)
								* (Def.mHero.mHeroLv + 1)
								* (Def.mHero.mHeroLv + 1) + 3;
						// Uses level + 1, so at level 3 max HP is 80 + model hp, one step above
						// the mHP formula's 60 + model hp.
						Def.mHero.mMaxHP = (Def.mHero.mHeroLv + 1) * 20
								+ Def.mSoldierModelList.elementAt(
										Def.mHero.mHeroTyp + 10).hp;

						// A negative hero type adds no hero soldier. Otherwise the hero joins
						// Def.mSoldieList as model type + 10, placed at (-1, -1), with its width
						// and height taken from that model.
						if (heroinfo.mHeroTyp > -1) {
							// 先判断英雄类型 添加到 士兵队列
							SoldierInfo soldier = new SoldierInfo();
							soldier.mX = -1;
							soldier.mY = -1;
							soldier.mType = heroinfo.mHeroTyp + 10;
							soldier.isTraning = false;
							SoldierModelInfo smi2 = Def.mSoldierModelList
									.elementAt(soldier.mType);
							soldier.soldierwidth = smi2.soldierwidth;
							soldier.soldierheight = smi2.soldierheight;

							Def.mSoldieList.add(soldier);
						}
						// Set from the list size whether or not the hero was added.
						Def.buildsoldier = Def.mSoldieList.size();

						// Each parsed item object itself is appended to Def.mHero.itemlist. The
						// isQue and mID lines write the object's own values back, and the ItemInfo
						// created before the loop is replaced on the first pass.
						ItemInfo iifo = new ItemInfo();
						for (int i = 0; i < iteminfo.size(); i++) {
							iifo = iteminfo.get(i);
							iifo.isQue = iteminfo.get(i).isQue;
							iifo.mID = iteminfo.get(i).mID;
							Def.mHero.itemlist.add(iifo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 验证是否有新邮件 **/
	public void isNewMail() {
		SelectCity selectisnewmail = new SelectCity(this);
		selectisnewmail.setInformServlet(Def.my_ID);
	}

	public void jsonway() {
		// A new SelectCity bound to this activity issues the city request for the current player
		// id.
		SelectCity selectCity = new SelectCity(this);
		selectCity.selectCity(Def.my_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 加载中屏蔽返回键
			ret = true;
			break;
		}
		default: {
			// Keys other than back keep their default handling.
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return ret;
	}
}
