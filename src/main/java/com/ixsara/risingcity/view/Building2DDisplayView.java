/*
 * Draws a transparent 2D overlay above the city's 3D buildings and turns taps on it into game
 * actions. On each frame onUpdateDraw paints the open ring menu around the selected building,
 * countdowns and harvest icons for running events, and a resource icon flying along a path that
 * iconaction computes; onTouchEvent hit-tests the same screen positions and dispatches to the
 * click methods. Upgrade, speed-up, production, event-finish and billing requests each post JSON
 * through a TextBaseParser, which hands the parsed result to a Handler that updates the shared
 * Def.mCity and Def.mtrainingevent state. The isdonwfinsh flag is set while a finish request or
 * flight animation is pending, and it blocks starting another.
 */
package com.ixsara.risingcity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.gameutil.opengl.IKA3DConfig;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.TrainsoldierActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 2D菜单显示
 * 
 */
public class Building2DDisplayView extends IKATransLowSurfaceView {
	/**
	 * Paint for menu bitmaps and level text. onUpdateDraw sets it back to yellow, bold and size 30
	 * at the start of every frame because the countdown drawing later in the same frame shrinks it
	 * to 22.
	 */
	Paint paint = new Paint();
	Paint paint1 = new Paint();
	/**
	 * Each of the five menu flags picks which ring menu onUpdateDraw draws and which hit test
	 * onTouchEvent applies. The setMenuDialogShow* methods set them, and a press inside or outside
	 * the ring clears them.
	 */
	public boolean isMenuDialogShow = false;
	public boolean isMenuDialogShowIsBuilding = false;
	public boolean isMenuDialogShowProduceResources = false;
	public boolean isMenuDialogShowPeopleHouse = false;
	public boolean isMenuDialogShowCity = false;
	/**
	 * Position in Def.mCity.building3dlist, not a building id. The click methods receive it under
	 * the parameter name buildingid and pass it to elementAt.
	 */
	public int mSelectedBuildingIndex = 0;
	Bitmap mHarvestWood = null;
	Bitmap mHarvestStone = null;
	Bitmap mHarvestSoldier = null;
	Bitmap mMenuPic = null;
	Bitmap mMenuPic2 = null;
	Bitmap mMenuPic3 = null;
	Bitmap mMenuPic4 = null;
	Bitmap mSpeedEvent = null;
	Bitmap mSpeedEvent2 = null;
	Bitmap mSpeedEvent3 = null;
	Building3DInfo mb3d = null;
	BuildingInfo mbi = null;
	float mX_down = 0;
	float mY_down = 0;
	float mX_up = 0;
	float mY_up = 0;
	float buf_mX = 0;
	float buf_mY = 0;

	public Building2DDisplayView(Context context) {
		super(context);
	}

	public Building2DDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resets every flag, bitmap and animation field. listx and listy must be non-null before the
	 * first frame because onUpdateDraw calls listy.size() unconditionally. startX of 400 is only a
	 * default, since each animation overwrites it. isEn is read by casting the context to
	 * Activity, so the view must live in an Activity.
	 */
	@Override
	public void onInitView(Context context) {
		isdonwfinsh = false;
		isMenuDialogShow = false;
		isMenuDialogShowIsBuilding = false;
		isMenuDialogShowProduceResources = false;
		isMenuDialogShowPeopleHouse = false;
		isMenuDialogShowCity = false;
		mSelectedBuildingIndex = 0;
		mHarvestWood = null;
		mHarvestStone = null;
		mHarvestSoldier = null;
		mMenuPic = null;
		mMenuPic2 = null;
		mMenuPic3 = null;
		mMenuPic4 = null;
		mSpeedEvent = null;
		mSpeedEvent2 = null;
		mSpeedEvent3 = null;
		returncanshu = null;

		mb3d = null;
		mbi = null;
		isCheckBuild = false;
		isEn = Def.isEn((Activity) context);
		startX = 400;
		startY = 0;
		endX = 0;
		endY = 0;
		controlX = 0;
		controlY = 0;
		listy = new ArrayList<Float>();
		listx = new ArrayList<Float>();
		issoldiericon = null;
		iswoodicon = null;
		isstoneicon = null;

		paintquxian = new Paint();
		paintquxian.setAntiAlias(true);
		path = new Path();
		paintQ = new Paint();
	}

	/** 生产 */
	TextView produce_type = null;
	ImageButton imgcancle1 = null;
	GridView gridview_produce_resoure_list = null;
	ProduceResoureAdapter produceadapter = null;
	Dialog dialog = null;
	View view = null;
	LayoutInflater layoutinflater = null;
	/**
	 * clickMenuProduceResource fills these before setDialogProduceResoure builds the adapter.
	 * produce_time holds hours and produce_num holds the matching quantities, index for index.
	 */
	private int[] produce_num = null;
	private int[] produce_time = null;
	private int produce_icon = 0;
	/**
	 * Set true by every "查看" menu option; only onInitView clears it here.
	 */
	public boolean isCheckBuild = false;
	TrainingEvent trainingevent = null;
	/**
	 * Grid position of the chosen production option. It is kept so that mHandler reads the same
	 * produce_time and produce_num entries when the server replies.
	 */
	int position1 = 0;
	/**
	 * Pending finish-request kind: 1 building, 2 mining, 3 training. onTouchEvent sets it,
	 * eventInternet writes it into the JSON, and eventparser uses it to choose the parse method,
	 * so it must not change between request and reply.
	 */
	int eventtype = 0;
	Building3DInfo buildinfo = null;
	TrainingEvent resouleinfo = null;
	TrainingEvent speedevent = null;
	List<Map<String, Object>> soldierinfo = null;
	/**
	 * List index of the building whose construction finish was requested; eventHandler case 1
	 * updates that entry.
	 */
	int buildid = 0;
	/**
	 * Index into Def.mtrainingevent.trainingevent of the tapped event, which eventHandler cases 2
	 * and 3 read back.
	 */
	int trainindex = 0;
	Dialog issureaddspeeddialog = null;
	View viewissure = null;
	LayoutInflater layoutsurespeed = null;
	TextView textissureaddspeed = null;
	Button surespeedbutton = null;
	Button notsurebutton = null;

	// 升级
	Dialog issureupdategraddialog = null;
	View viewissureupdate = null;
	LayoutInflater layoutsuregrad = null;
	TextView textsuregrad = null;
	Button sureupdategrad = null;
	Button notsureupdategrad = null;

	// 充值
	Dialog dialog_chongzhi = null;
	LayoutInflater layout_chaongzi = null;
	View view_chongzi = null;
	TextView textview_chongzi = null;
	Button surechongzi_button = null;
	Button nosurechongzi_button = null;

	boolean isEn = false;

	// 消耗资源
	Dialog dialog_resolut = null;
	LayoutInflater layout_resolut = null;
	View view_resolut = null;
	TextView textview_resolut = null;
	Button surebutton_resolut = null;
	Button nosurebutton_resolut = null;

	/**
	 * True from sending a finish request, or from calling coinprofile, until the reply is handled
	 * or the flight animation ends. Neither onTouchEvent nor coinprofile starts anything while it
	 * is true.
	 */
	boolean isdonwfinsh = false;
	/**
	 * Parallel lists of flight-path points. iconaction fills them; onUpdateDraw draws one point
	 * per frame and clears both when the last index is reached.
	 */
	List<Float> listy = null;
	List<Float> listx = null;
	// 贝塞尔曲线
	private Paint paintquxian;
	/**
	 * Start, end and control points of the flight path. The start comes from CityActivity.startxy,
	 * the end from the tap or from 90% of the screen size, and the control point is derived in
	 * onTouchEvent or coinprofile before iconaction runs.
	 */
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	private double controlX;
	private double controlY;

	private Path path;
	private Paint paintQ;
	/**
	 * Frame counter into listx and listy.
	 */
	int con = 0;
	boolean isdown = true;
	Bitmap issoldiericon = null;
	Bitmap iswoodicon = null;
	Bitmap isstoneicon = null;
	/**
	 * Flying icon kind: 2 wood, 3 stone, 4 training, 5 coin. It selects mresoulticon[resoulttype -
	 * 2] and decides which total is written back when the animation ends.
	 */
	int resoulttype = 0;
	/**
	 * These hold new totals, not increments; the end of the animation assigns them directly to
	 * Def.mCity.
	 */
	private int coinsum = 0;
	private int woodsum = 0;
	private int stonesum = 0;

	/**
	 * One listener serves the speed-up confirm dialog, the upgrade confirm dialog and the
	 * coin-substitution dialog, told apart by comparing the clicked view with each held button.
	 */
	OnClickListener addspeedocl = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == surespeedbutton) {
				isSpeed(mSelectedBuildingIndex);
				setaddspeednull();
			}
			if (v == notsurebutton) {
				setaddspeednull();
			}
			if (v == sureupdategrad) { // 升级
				mb3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
				mbi = Def.mBuildingList.elementAt(mb3d.type);
				// The confirm compares only wood and stone against the next level's costs at index
				// mlv + 1. If either is short, the coin-substitution dialog opens, showing the
				// spendcoin_count that wastresour computed when the upgrade dialog was built.
				int spendwood_count = mbi.mSpendwood[mb3d.mlv + 1];
				int spendstone_count = mbi.mSpendstone[mb3d.mlv + 1];
				if (Def.mCity.bar_stone >= spendstone_count
						&& Def.mCity.bar_wood >= spendwood_count) {
					issurebuildgrad();
				} else {
					setisresoultdialog();
				}
				setupdatenull();
			}
			if (v == notsureupdategrad) {
				setupdatenull();
			}
			// Proceeds only if the coin amount shown is affordable. issurebuildgrad then
			// recomputes every amount itself before sending.
			if (v == surebutton_resolut) {
				if (spendcoin_count <= Def.mCity.bar_coin && spendcoin_count >= 0) {
					issurebuildgrad();
				}
				setisresoultviewnull();
			}
			if (v == nosurebutton_resolut) {
				setisresoultviewnull();
			}
		}
	};
	/**
	 * The amounts the latest upgrade request will charge. wastresour and issurebuildgrad set them,
	 * and handler case 1 subtracts them from Def.mCity on success, so they must still hold the
	 * sent amounts when the reply arrives.
	 */
	int spendwood_count = 0;
	int spendstone_count = 0;
	int spendcoin_count = 0;
	/**
	 * Parses a finish-event reply with the parser that matches eventtype and forwards it to
	 * eventHandler with what equal to eventtype. Null or empty data becomes message 0.
	 */
	TextBaseParser eventparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			IKALog.w("TextBaseParser", "data:" + data);
			if (data != null && data.length() != 0) {
				if (eventtype == 1) {
					buildinfo = DataBaseManager.getInstance(mcontext)
							.explainBuild3DEvent(data);
					Message messagebuild = new Message();
					messagebuild.what = 1;
					messagebuild.obj = buildinfo;
					eventHandler.sendMessage(messagebuild);
				}
				if (eventtype == 2) {
					resouleinfo = DataBaseManager.getInstance(mcontext)
							.explainResouldEvent(data);
					Message messageresould = new Message();
					messageresould.what = 2;
					messageresould.obj = resouleinfo;
					eventHandler.sendMessage(messageresould);
				}
				if (eventtype == 3) {
					soldierinfo = DataBaseManager.getInstance(mcontext)
							.explainTrainEvent(data);
					Message messagesoldier = new Message();
					messagesoldier.what = 3;
					messagesoldier.obj = soldierinfo;
					eventHandler.sendMessage(messagesoldier);
				}
			} else {
				eventHandler.sendEmptyMessage(0);
			}

		}
	};

	/**
	 * Created at field initialisation, so it dispatches on the thread that built the view. Case 0
	 * reports the network error, clears the pending flag and closes the progress display.
	 */
	Handler eventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mcontext, "网络异常", 2000).show();
				isdonwfinsh = false;
				closeprogress();
				break;
			case 1:
				buildinfo = (Building3DInfo) msg.obj;
				Building3DInfo build3dinfo = Def.mCity.building3dlist
						.elementAt(buildid);
				// msgCode 0 means construction finished: the building leaves the building state
				// and takes its level from the reply. Otherwise, for the matching event, the
				// server's remaining value is copied into buildcouttime and endtime, which the
				// construction countdown then reads through its endtime branch.
				if (buildinfo.msgCode == 0) {
					build3dinfo.buildmsgcode = 0;
					build3dinfo.isBuilding = false;
					build3dinfo.mlv = buildinfo.mlv;
					isdonwfinsh = false;
				} else {
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent train = Def.mtrainingevent.trainingevent
								.get(i);
						if (train.eventid == buildinfo.evendid) {
							build3dinfo.buildcouttime = buildinfo.buildcouttime;
							build3dinfo.endtime = buildinfo.buildcouttime;
						}
					}
					isdonwfinsh = false;
				}
				closeprogress();
				break;
			case 2:
				resouleinfo = (TrainingEvent) msg.obj;
				final TrainingEvent train = Def.mtrainingevent.trainingevent
						.elementAt(trainindex);
				// A non-zero msgCodeProduce means production is not finished, so the server's
				// count_time is copied to the matching event and the countdown continues. Zero
				// stores the new wood and stone totals and starts the flight 600 ms later; the
				// totals reach Def.mCity only when the flight ends.
				if (resouleinfo.msgCodeProduce != 0) {
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent trainfaile = Def.mtrainingevent.trainingevent
								.get(i);
						if (trainfaile.eventid == resouleinfo.eventid) {
							trainfaile.count_time = resouleinfo.count_time;
							Log.v("TOG", "trainfaile.eventid:"
									+ trainfaile.eventid + ",resouleinfo.eventid:"
									+ resouleinfo.eventid);
							Log.v("TOG", "trainfaile.count_time:"
									+ resouleinfo.count_time);
						}
					}
					isdonwfinsh = false;
				} else {
					woodsum = resouleinfo.wood;
					stonesum = resouleinfo.stone;
					train.msgCode = 0;
					Message mes = new Message();
					mes.what = 4;
					eventHandler.sendMessageDelayed(mes, 600);
				}

				closeprogress();
				break;
			case 3:
				soldierinfo = (List<Map<String, Object>>) msg.obj;
				final TrainingEvent trainsoldier = Def.mtrainingevent.trainingevent
						.elementAt(trainindex);
				Vector<Integer> list_key = new Vector<Integer>();
				Vector<Integer> list_value = new Vector<Integer>();
				Map<String, Object> mapString = null;
				if (soldierinfo != null) {
					for (int i = 0; i < soldierinfo.size(); i++) {
						mapString = soldierinfo.get(i);
						Iterator<String> its = mapString.keySet().iterator();
						while (its.hasNext()) {
							String key = its.next();
							Object value = mapString.get(key);
						}
					}
					// msgCode is read from the last map in the reply, the one left in mapString
					// after the loop.
					if (mapString != null
							&& Integer.parseInt(mapString.get("msgCode").toString()) == 0) {
						// 统计训练出的士兵类型并写回训练事件
						List<Integer> list_soldier_type = new ArrayList<Integer>();
						// Every entry other than msgCode, eventid and buildingid is a soldier-type
						// key with a count value, expanded into one list element per soldier. For
						// example {"3":"2","5":"1"} gives [3, 3, 5] in the map's iteration order.
						for (int i = 0; i < soldierinfo.size(); i++) {
							Map<String, Object> mapString1 = soldierinfo.get(i);
							Iterator<String> its = mapString1.keySet().iterator();
							while (its.hasNext()) {
								String key = its.next();
								Object value = mapString1.get(key);
								Log.v("TOG", "key:" + key + ",value:" + value);
								if (!(key.equals("msgCode"))
										&& !(key.equals("eventid"))
										&& !(key.equals("buildingid"))) {

									list_key.add(Integer.parseInt(key.toString()));
									list_value.add(Integer.parseInt(value
											.toString()));

									for (int j = 0; j < Integer
											.parseInt(value.toString()); j++) {
										list_soldier_type.add(Integer
												.parseInt(key.toString()));

									}
								}

							}

						}

						for (int i = 0; i < list_soldier_type.size(); i++) {
							Log.v("TOG", "list.size()" + list_soldier_type.size()
									+ ",list.get(" + i + "):"
									+ list_soldier_type.get(i));
						}

						// Every event on the same building receives the expanded list, a
						// soldier_num equal to its size, building_type 0 and msgCode 0.
						for (int i = 0; i < Def.mtrainingevent.trainingevent
								.size(); i++) {
							TrainingEvent trainevent = Def.mtrainingevent.trainingevent
									.elementAt(i);
							if (trainevent.buildingid == trainsoldier.buildingid) {
								trainevent.soldier_num = list_soldier_type.size();
								trainevent.soldiertype = list_soldier_type;
								trainevent.building_type = 0;
								trainevent.msgCode=0;
							}
						}

					}
					// 动画
					Message mes1 = new Message();
					mes1.what = 4;
					eventHandler.sendMessageDelayed(mes1, 700);

				} else {
					isdonwfinsh = false;
					Toast.makeText(mcontext, "网络异常", 2000).show();
				}

				closeprogress();
				break;
			// Delayed start of the flight. The pending flag is cleared first, then iconaction
			// fills the path lists, which onUpdateDraw begins drawing on the next frame.
			case 4:
				isdonwfinsh = false;
				iconaction((float) endX, (float) endY);
				break;
			}

		};
	};

	/**
	 * Inflates the production layout and binds a new adapter to the current produce arrays. It
	 * must run after those arrays are set and before isProduceResoure shows view.
	 */
	public void setDialogProduceResoure() {
		produceadapter = new ProduceResoureAdapter(mcontext, produce_num,
				produce_time, produce_icon);
		layoutinflater = LayoutInflater.from(mcontext);
		view = layoutinflater.inflate(R.layout.produce_resoure, null);
		produce_type = (TextView) view.findViewById(R.id.produce_type);
		imgcancle1 = (ImageButton) view.findViewById(R.id.imgcancle1);
		gridview_produce_resoure_list = (GridView) view
				.findViewById(R.id.gridview_produce_resoure_list);
		gridview_produce_resoure_list.setAdapter(produceadapter);
		gridview_produce_resoure_list.setOnItemClickListener(oicl);
		imgcancle1.setOnClickListener(ocl);
	}

	/**
	 * Swaps the held top-up view for a fresh inflation, then dismisses the dialog. The cancel
	 * listener and both top-up buttons all end here.
	 */
	public void chongzi_viewull() {
		view_chongzi = null;
		view_chongzi = new View(mcontext);
		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
		dialog_chongzhi.dismiss();
	}

	/**
	 * Builds the content through chongzi_view, chooses the message by isEn and shows it.
	 * Cancelling routes to chongzi_viewull.
	 */
	public void dialog_chongzi() {
		chongzi_view();
		if (isEn) {
			textview_chongzi.setText("Insufficient resources, whether top-up?");
		} else {
			textview_chongzi.setText("金币不足是否充值");
		}
		dialog_chongzhi = new Dialog(mcontext, R.style.dialog);
		dialog_chongzhi.setContentView(view_chongzi);
		dialog_chongzhi.show();
		dialog_chongzhi.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				chongzi_viewull();
			}
		});
	}

	/**
	 * Reuses the upgrade layout, but wires the buttons to ocl rather than addspeedocl, so ocl's
	 * top-up branches handle them.
	 */
	public void chongzi_view() {
		layout_chaongzi = LayoutInflater.from(mcontext);
		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
		textview_chongzi = (TextView) view_chongzi
				.findViewById(R.id.issuregradtext);
		surechongzi_button = (Button) view_chongzi
				.findViewById(R.id.suregradbutton);
		nosurechongzi_button = (Button) view_chongzi
				.findViewById(R.id.nosuregradbutton);
		surechongzi_button.setOnClickListener(ocl);
		nosurechongzi_button.setOnClickListener(ocl);
	}

	/**
	 * Inflates the upgrade confirm view with both buttons wired to addspeedocl.
	 * isUpGradeBuild_item calls it before setting the message text.
	 */
	public void setupdatagradDialog() {
		layoutsuregrad = LayoutInflater.from(mcontext);
		viewissureupdate = layoutsuregrad.inflate(R.layout.updatagrad, null);
		textsuregrad = (TextView) viewissureupdate
				.findViewById(R.id.issuregradtext);
		sureupdategrad = (Button) viewissureupdate
				.findViewById(R.id.suregradbutton);
		notsureupdategrad = (Button) viewissureupdate
				.findViewById(R.id.nosuregradbutton);
		sureupdategrad.setOnClickListener(addspeedocl);
		notsureupdategrad.setOnClickListener(addspeedocl);
	}

	/**
	 * Dismisses the upgrade dialog and replaces the held view with a fresh inflation. It needs
	 * issureupdategraddialog to have been created by isUpGradeBuild_item.
	 */
	public void setupdatenull() {
		issureupdategraddialog.dismiss();
		viewissureupdate = null;
		viewissureupdate = new View(mcontext);
		viewissureupdate = layoutsuregrad.inflate(R.layout.updatagrad, null);
	}

	public void setaddspeedDialog() {
		layoutsurespeed = LayoutInflater.from(mcontext);
		viewissure = layoutsurespeed.inflate(R.layout.addspeeddialog, null);
		textissureaddspeed = (TextView) viewissure
				.findViewById(R.id.issurecosttext);
		surespeedbutton = (Button) viewissure.findViewById(R.id.surecostbutton);
		notsurebutton = (Button) viewissure.findViewById(R.id.nosurecostbutton);
		surespeedbutton.setOnClickListener(addspeedocl);
		notsurebutton.setOnClickListener(addspeedocl);
	}

	/**
	 * Inflates the coin-substitution view with both buttons wired to addspeedocl.
	 */
	public void setisresoultview() {
		layout_resolut = LayoutInflater.from(mcontext);
		view_resolut = layout_resolut.inflate(R.layout.layout_wastcoin, null);
		textview_resolut = (TextView) view_resolut
				.findViewById(R.id.isresoluttext);
		surebutton_resolut = (Button) view_resolut
				.findViewById(R.id.sureresolutbutton);
		nosurebutton_resolut = (Button) view_resolut
				.findViewById(R.id.nosureresolutbutton);
		surebutton_resolut.setOnClickListener(addspeedocl);
		nosurebutton_resolut.setOnClickListener(addspeedocl);
	}

	/**
	 * The message shows spendcoin_count as it stands, so wastresour must have run for the same
	 * building first.
	 */
	public void setisresoultdialog() {
		setisresoultview();
		if (isEn) {
			textview_resolut.setText("Insufficient resource,use"
					+ spendcoin_count + "coin to Complement resources");
		} else {
			textview_resolut.setText("资源不足是否使用" + spendcoin_count + "金币补足资源");
		}
		dialog_resolut = new Dialog(mcontext, R.style.dialog);
		dialog_resolut.setContentView(view_resolut);
		dialog_resolut.show();
		dialog_resolut.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setisresoultviewnull();
			}
		});
	}

	/**
	 * Refreshes the held coin-substitution view, then dismisses dialog_resolut.
	 */
	public void setisresoultviewnull() {
		view_resolut = null;
		view_resolut = new View(mcontext);
		view_resolut = layout_resolut.inflate(R.layout.layout_wastcoin, null);
		dialog_resolut.dismiss();
	}

	/**
	 * Dismisses the speed-up dialog and refreshes its held view for the next time it is shown.
	 */
	public void setaddspeednull() {
		issureaddspeeddialog.dismiss();
		viewissure = null;
		viewissure = new View(mcontext);
		viewissure = layoutsurespeed.inflate(R.layout.addspeeddialog, null);
	}

	/**
	 * Several methods cast mcontext to CityActivity or Activity, so the activity passed here must
	 * be of that kind.
	 */
	public void setMainActivity(Activity activity) {
		mcontext = activity;
	}

	/**
	 * Logs the width mode and size, then measures as the superclass does.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		IKALog.v("HeroDisplayView", "surface-onMeasure" + specMode + "."
				+ specSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each show method sets its flag and the selected list index; each hide method clears the flag
	 * and resets the index to 0.
	 */
	public void setMenuDialogShow(int index) {
		isMenuDialogShow = true;
		mSelectedBuildingIndex = index;
	}

	public void setMenuDialogHiden() {
		isMenuDialogShow = false;
		mSelectedBuildingIndex = 0;
	}

	public void setMenuDialogShowIsBuilding(int index) {
		isMenuDialogShowIsBuilding = true;
		mSelectedBuildingIndex = index;
	}

	public void setMenuDialogHidenIsBuilding() {
		isMenuDialogShowIsBuilding = false;
		mSelectedBuildingIndex = 0;
	}

	public void setMenuDialogShowProduceResources(int index) {
		isMenuDialogShowProduceResources = true;
		mSelectedBuildingIndex = index;
	}

	public void setMenuDialogHidenIsProduceResources() {
		isMenuDialogShowProduceResources = false;
		mSelectedBuildingIndex = 0;
	}

	public void setMenuDialogShowPeopleHouse(int index) {
		isMenuDialogShowPeopleHouse = true;
		mSelectedBuildingIndex = index;
	}

	public void setMenuDialogHidenPeopleHouse() {
		isMenuDialogShowPeopleHouse = false;
		mSelectedBuildingIndex = 0;
	}

	public void setMenuDialogShowCity(int index) {
		isMenuDialogShowCity = true;
		mSelectedBuildingIndex = index;
	}

	public void setMenuDialogHidenCity() {
		isMenuDialogShowCity = false;
		mSelectedBuildingIndex = 0;
	}

	/**
	 * Levels stop at index 4: with mlv 4, mlv + 1 is 5 > 4 and a toast refuses. With mlv 3 the
	 * city level must reach nextlv[3], and costs come from index 4. wastresour runs before the
	 * dialog so that a later coin offer has its amount ready. The message text shows the full
	 * table costs.
	 */
	public void isUpGradeBuild_item() {
		mb3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
		mbi = Def.mBuildingList.elementAt(mb3d.type);
		if (mb3d.mlv + 1 > 4) {
			Toast.makeText(mcontext, "已经是最高级,不能在升级了", 2000).show();
		} else {
			if (Def.mCity.lv >= mbi.nextlv[mb3d.mlv]) {
				setupdatagradDialog();
				wastresour();
				if (isEn) {
					mb3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					mbi = Def.mBuildingList.elementAt(mb3d.type);
					int spendwood_count = mbi.mSpendwood[mb3d.mlv + 1];
					int spendstone_count = mbi.mSpendstone[mb3d.mlv + 1];
					textsuregrad.setText("Sure to cost" + spendwood_count
							+ "wood、" + spendstone_count + "stone、to upgrate?");
				} else {
					mb3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					mbi = Def.mBuildingList.elementAt(mb3d.type);
					int spendwood_count = mbi.mSpendwood[mb3d.mlv + 1];
					int spendstone_count = mbi.mSpendstone[mb3d.mlv + 1];
					textsuregrad.setText("升级所需资源  " + spendwood_count + "木头   "
							+ spendstone_count + "石头");
				}
				issureupdategraddialog = new Dialog(mcontext, R.style.dialog);
				issureupdategraddialog.setContentView(viewissureupdate);
				issureupdategraddialog.show();
				issureupdategraddialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						setupdatenull();
					}
				});
			} else {
				Toast.makeText(mcontext, "人物LV:" + mbi.nextlv[mb3d.mlv] + "能升级",
						2000).show();
			}
		}
	}

	/**
	 * Loads the next level's costs. If any of coin, wood or stone is short, wood and stone are
	 * capped at what is held and the shortfall is converted to coins.
	 */
	public void wastresour() {
		mb3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
		mbi = Def.mBuildingList.elementAt(mb3d.type);
		spendwood_count = mbi.mSpendwood[mb3d.mlv + 1];
		spendstone_count = mbi.mSpendstone[mb3d.mlv + 1];
		spendcoin_count = mbi.mSpendcoin[mb3d.mlv + 1];
		if (Def.mCity.bar_coin >= mbi.mSpendcoin[mb3d.mlv + 1]
				&& Def.mCity.bar_wood >= mbi.mSpendwood[mb3d.mlv + 1]
				&& Def.mCity.bar_stone >= mbi.mSpendstone[mb3d.mlv + 1]) {

		} else {
			int differwood = 0;
			if (spendwood_count >= Def.mCity.bar_wood) {
				differwood = spendwood_count - Def.mCity.bar_wood;
				spendwood_count = Def.mCity.bar_wood;
			}

			int differstone = 0;
			if (spendstone_count >= Def.mCity.bar_stone) {
				differstone = spendstone_count - Def.mCity.bar_stone;
				spendstone_count = Def.mCity.bar_stone;
			}

			// Example: wood cost 1000 with 600 held and stone cost 200 with 250 held gives
			// differwood 400, spendwood_count 600 and differstone 0, so coins are 400 / 200 + 0 /
			// 40 + 1 = 3.
			spendcoin_count = differwood / 200 + differstone / 40 + 1;
		}
	}

	/**
	 * Repeats the level checks, recomputes the costs and sends the upgrade with start and end
	 * timestamps. If every resource suffices it sends the table costs; otherwise it sends the
	 * capped wood and stone plus the coin substitute.
	 */
	public void issurebuildgrad() {
		mb3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
		mbi = Def.mBuildingList.elementAt(mb3d.type);
		if (mb3d.mlv + 1 > 4) {
			Toast.makeText(mcontext, "已经是最高级,不能在升级了", 2000).show();
		} else {
			if (Def.mCity.lv >= mbi.nextlv[mb3d.mlv]) {
				spendwood_count = mbi.mSpendwood[mb3d.mlv + 1];
				spendstone_count = mbi.mSpendstone[mb3d.mlv + 1];
				spendcoin_count = mbi.mSpendcoin[mb3d.mlv + 1];

				// The end time is now plus spendtime[mlv + 1] seconds. For example, 120 gives a
				// timestamp two minutes later in the "yyyy-MM-dd HH:mm:ss" format.
				long currentime = System.currentTimeMillis();
				long currentimelate = currentime
						+ mbi.spendtime[mb3d.mlv + 1] * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new Date(currentime);
				java.util.Date datelate = new Date(currentimelate);
				String starttime = formatter.format(date);
				String endtime = formatter.format(datelate);
				float posX = (float) mb3d.mScreenPos[0];
				// The vertical screen position is subtracted from gpViewport[3] to get a canvas y,
				// the same conversion the drawing and hit tests use.
				float posY = IKA3DConfig.gpViewport[3] - mb3d.mScreenPos[1];
				if (Def.mCity.bar_coin >= mbi.mSpendcoin[mb3d.mlv + 1]
						&& Def.mCity.bar_wood >= mbi.mSpendwood[mb3d.mlv + 1]
						&& Def.mCity.bar_stone >= mbi.mSpendstone[mb3d.mlv + 1]) {

					UpgradeInterface("" + mb3d.buildingid, ""
							+ (mb3d.mlv + 1), ""
							+ mbi.mSpendwood[mb3d.mlv + 1], ""
							+ mbi.mSpendstone[mb3d.mlv + 1], ""
							+ mbi.mSpendcoin[mb3d.mlv + 1], mb3d.type, posX,
							posY, starttime, endtime);
				} else {
					int differwood = 0;
					if (spendwood_count >= Def.mCity.bar_wood) {
						differwood = spendwood_count - Def.mCity.bar_wood;
						spendwood_count = Def.mCity.bar_wood;
					}

					int differstone = 0;
					if (spendstone_count >= Def.mCity.bar_stone) {
						differstone = spendstone_count - Def.mCity.bar_stone;
						spendstone_count = Def.mCity.bar_stone;
					}

					spendcoin_count = differwood / 200 + differstone / 40 + 1;

					// The coin path is used only when wood or stone was actually short and the
					// computed coins are affordable; otherwise a toast asks for a top-up.
					if ((differwood > 0 || differstone > 0) && spendcoin_count <= Def.mCity.bar_coin) {
						if (spendcoin_count >= 0) {
							UpgradeInterface("" + mb3d.buildingid, ""
									+ (mb3d.mlv + 1), "" + spendwood_count, ""
									+ spendstone_count, "" + spendcoin_count,
									mb3d.type, posX, posY, starttime, endtime);
						} else {
							Toast.makeText(mcontext, "您的金币和物资不够建设此建筑.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mcontext, "没有足够的资源,请充值", 2000).show();
					}

				}

			} else {
				Toast.makeText(mcontext, "人物LV:" + mbi.nextlv[mb3d.mlv] + "能升级", 2000).show();
			}
		}
	}

	// 生产对话框的取消与充值确认
	OnClickListener ocl = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == imgcancle1) {
				setViewOption();
				dialog.dismiss();
			}
			if (v == surechongzi_button) {
				gcdialog(10, 7);
				chongzi_viewull();
			}
			if (v == nosurechongzi_button) {
				chongzi_viewull();
			}
		}
	};

	/**
	 * mrePayCoin is the coin amount credited after a successful purchase. gcdialog sets it and
	 * dialogsuccess adds it.
	 */
	ProgressDialog progressDialog = null;
	int mrePayCoin = 0;
	ItemInfo billiteminfo = null;
	/**
	 * Parses the billing reply and forwards it to mHandlerbill as message 1; null or empty data
	 * becomes message 0.
	 */
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail != null && success_or_fail.length() != 0) {
					billiteminfo = DataBaseManager.getInstance(mcontext)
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
	 * On msgCode 0 it closes the payment progress dialog and shows the success dialog. Coins are
	 * added only when the user confirms that dialog.
	 */
	Handler mHandlerbill = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mcontext, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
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

					dialogsuccess(10);
				}
				break;
			}super.handleMessage(msg);
		};
	};

	/** 生产 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		// Dismisses the picker and rebuilds its view, then requests production for the chosen
		// option. The end time is now plus produce_time hours; position 2 gives 6 × 3,600,000 =
		// 21,600,000 ms later.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialog.dismiss();
			setViewOption();
			Log.v("TOG", "生产的数目：" + produce_num[position] + "生产的时间:"
					+ produce_time[position]);
			Building3DInfo ci = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			position1 = position;
			long currentime = System.currentTimeMillis();
			long currentimelate = currentime + produce_time[position] * 60 * 60
					* 1000;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date date = new Date(currentime);
			java.util.Date datelate = new Date(currentimelate);
			String nowtime = formatter.format(date);
			String latetime = formatter.format(datelate);
			BuildingResoure(ci.type, nowtime, latetime,
					produce_num[position], ci.buildingid);
		}
	};

	/**
	 * Parses the production-start reply and forwards it to mHandler as message 1, or sends message
	 * 0 on empty data.
	 */
	TextBaseParser buildresourparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			IKALog.w("TextBaseParser", "data:" + data);
			if (data != null && data.length() != 0) {
				trainingevent = DataBaseManager.getInstance(mcontext)
						.explainBuildResour(data);
				Message mesage = new Message();
				mesage.what = 1;
				mesage.obj = trainingevent;
				mHandler.sendMessage(mesage);
			} else {
				Toast.makeText(mcontext, "网络异常", 2000).show();
				mHandler.sendEmptyMessage(0);

			}
		}
	};

	/**
	 * Case 1 registers a new running event when msgCodeProduce is 0. count_time is stored in
	 * seconds, so 3 hours becomes 10,800, and the countdown in onUpdateDraw measures from
	 * starttime. The loop after it only logs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mcontext, "网络异常", 2000).show();
				break;
			case 1:
				trainingevent = (TrainingEvent) msg.obj;
				if (trainingevent.msgCodeProduce == 0) {
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					TrainingEvent trainingEvent = new TrainingEvent();
					trainingEvent.buildingid = b3d.buildingid;
					trainingEvent.isbuilding = true;
					trainingEvent.starttime = System.currentTimeMillis();
					trainingEvent.count_time = produce_time[position1] * 60 * 60;
					trainingEvent.soldier_num = produce_num[position1];
					trainingEvent.building_type = b3d.type;
					trainingEvent.eventid = trainingevent.eventid;
					Def.mtrainingevent.trainingevent.add(trainingEvent);
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent training1 = Def.mtrainingevent.trainingevent
								.get(i);
						if (b3d.buildingid == training1.buildingid) {
							Log.v("TOG",
									"training.eventid:"
											+ trainingevent.eventid
											+ ",trainingEvent.building_type:"
											+ trainingEvent.building_type
											+ ",trainingEvent.buildingid:"
											+ trainingEvent.buildingid);
						}
					}

				}

				break;
			// Sent at the end of the flight animation to refresh the resource bar.
			case 2:
				((CityActivity) mcontext).initResBar();
				break;
			}
		};
	};

	BuildingInfo returncanshu = null;
	/**
	 * Parses the upgrade reply into a BuildingInfo and forwards it to handler as message 1, or
	 * sends message 0 on empty data.
	 */
	TextBaseParser parser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			IKALog.w("TextBaseParser", "data:" + data);
			if (data != null && data.length() != 0) {
				returncanshu = DataBaseManager.getInstance(mcontext)
						.explainUpGrade(data);
				Message mesg = new Message();
				mesg.what = 1;
				mesg.obj = returncanshu;
				handler.sendMessage(mesg);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Case 1 answers an upgrade. On msgCode 0 it charges the stored spend amounts, refreshes the
	 * bar and puts the selected building into the building state.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mcontext, "网络异常", 2000).show();
				break;
			case 1:
				returncanshu = (BuildingInfo) msg.obj;
				if (returncanshu.msgCode == 0) {
					Def.mCity.bar_wood -= spendwood_count;
					Def.mCity.bar_stone -= spendstone_count;
					Def.mCity.bar_coin -= spendcoin_count;
					((CityActivity) mcontext).initResBar();
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					b3d.mlv = mb3d.mlv;
					b3d.isBuilding = true;
					b3d.startTime = System.currentTimeMillis();
					// A non-zero buildcouttime makes onUpdateDraw use the endtime branch. endtime
					// is the start plus spendtime[mlv + 1] seconds.
					b3d.buildcouttime = b3d.startTime;
					b3d.endtime = b3d.startTime + Def.mBuildingList.elementAt(b3d.type).spendtime[b3d.mlv + 1] * 1000;
					b3d.buildmsgcode = -1;

					// The new event links the building to the server's event id, which the later
					// construction-finish request in onTouchEvent sends.
					TrainingEvent training = new TrainingEvent();
					training.buildingid = b3d.buildingid;
					training.eventid = returncanshu.eventid;
					Def.mtrainingevent.trainingevent.add(training);
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent training1 = Def.mtrainingevent.trainingevent
								.get(i);
						if (b3d.buildingid == training1.buildingid) {
							Log.v("training.eventid",
									"training.eventid:" + training.eventid);
						}
					}
				} else {
					Toast.makeText(mcontext, "网络异常", 2000).show();
				}
				break;
			// Case 2 answers a speed-up, whose coins are charged only now. speedtype still holds
			// the kind chosen in isSpeed.
			case 2:
				// 加速
				speedevent = (TrainingEvent) msg.obj;
				if (speedevent.msgCode == 0) {
					if (speedtype == 1) {
						Building3DInfo b3d = Def.mCity.building3dlist
								.elementAt(mSelectedBuildingIndex);
						Def.mCity.bar_coin -= add_speed_produce_soldier_coin;

						for (int i = 0; i < Def.mtrainingevent.trainingevent
								.size(); i++) {
							TrainingEvent trainevent = Def.mtrainingevent.trainingevent
									.elementAt(i);

							if (trainevent.buildingid == b3d.buildingid) {
								// Setting both fields to the current time makes the remaining time
								// reach zero on the next frame, so the finished icon replaces the
								// countdown.
								b3d.buildcouttime = b3d.endtime = System.currentTimeMillis();

							}
						}
					} else {

							Def.mCity.bar_coin -= add_speed_produce_soldier_coin;
							Building3DInfo b3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
							for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
								TrainingEvent trainevent = Def.mtrainingevent.trainingevent.elementAt(i);
								if (trainevent.buildingid == b3d.buildingid) {
									// A count_time of 0 makes the production countdown show the
									// harvest icon for this building.
									trainevent.count_time = 0;
									Log.v("TOG", "speedtype:"+speedtype+",trainevent.count_time:" + trainevent.count_time+",trainevent.building_type:"+trainevent.building_type);
	
								}
							}
					}

				} else {
					Toast.makeText(mcontext, "金币不足,请充值", 2000).show();

				}
				((CityActivity) mcontext).initResBar();
				break;
				
			}
			
			super.handleMessage(msg);
		};
	};

	public void logic() {
	}

	/**
	 * Each frame clears to transparent, then draws in this order: the flight icon, the open ring
	 * menu, production and training countdowns, and construction countdowns. Any exception ends
	 * the frame and is printed.
	 */
	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		if (mCanvas != null) {
			try {
				mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
				paint.setColor(Color.YELLOW);
				paint.setTextSize(30);
				paint.setAntiAlias(true);
				paint.setTypeface(font);
				// ///////////////////////////////
				// 资源图标飞行动画
				if (listy.size() != 0) {
					con++;
					if (con == listy.size()) {
						// 动画结束
						con = 0;
						listy.clear();
						listx.clear();
						isdown = true;
						isdonwfinsh = false;
						// Wood and stone totals are written only if non-zero; the coin total is
						// written for kind 5. CityActivity then swaps its icon and mHandler
						// message 2 refreshes the bar.
						if (resoulttype > 1 && resoulttype < 4) {
							if (woodsum != 0) {
								Def.mCity.bar_wood = woodsum;
							}
							if (stonesum != 0) {
								Def.mCity.bar_stone = stonesum;
							}
						}
						if (resoulttype == 5) {
							Def.mCity.bar_coin = coinsum;
						}

						((CityActivity) mcontext)
								.changresoulticon(resoulttype);

						mHandler.sendEmptyMessage(2);

					} else {
						// Kinds 2 to 5 map to slots 0 to 3 of mresoulticon.
						SoldierManager.loadresoulticon(mcontext,
								resoulttype - 2);
						issoldiericon = SoldierManager.mresoulticon[resoulttype - 2];

						if (issoldiericon != null) {

							mCanvas.drawBitmap(issoldiericon, listx.get(con),
									listy.get(con), paintquxian);
						}
					}

				}
				// ///////////////////////////////////
				if (isMenuDialogShow) {
					mCanvas.drawColor(getResources().getColor(R.color.gray));

					// 先加入所有图片
					SoldierManager.loadCityIconList(mcontext, 5);
					SoldierManager.loadCityIconList(mcontext, 1);
					SoldierManager.loadCityIconList(mcontext, 2);
					SoldierManager.loadCityIconList(mcontext, 3);

					mMenuPic = SoldierManager.mCityIconList[5];
					mMenuPic2 = SoldierManager.mCityIconList[1];
					mMenuPic3 = SoldierManager.mCityIconList[2];
					mMenuPic4 = SoldierManager.mCityIconList[3];

					int bwidth = mMenuPic.getWidth() / 2;
					int bheight = mMenuPic.getHeight() / 2;
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					float posX = (float) b3d.mScreenPos[0];
					float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
					if (mMenuPic != null && mMenuPic2 != null
							&& mMenuPic3 != null && mMenuPic4 != null) {
						// 左 出售
						mCanvas.drawBitmap(mMenuPic3,
								posX - 100 - bwidth,
								posY - bheight, paint);
						// 右 招募
						mCanvas.drawBitmap(mMenuPic4,
								posX + 100 - bwidth,
								posY - bheight, paint);
						// 上 升级
						mCanvas.drawBitmap(mMenuPic2,
								posX - bwidth,
								posY - 100 - bheight, paint);
						// 下 移动
						mCanvas.drawBitmap(mMenuPic,
								posX - bwidth,
								posY + 100 - bheight, paint);
					}

					if (isEn) {
						mCanvas.drawText("Level" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight, paint);
					} else {
						mCanvas.drawText("等级" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight, paint);
					}
				}
				// //////////////////////////
				if (isMenuDialogShowProduceResources) {
					mCanvas.drawColor(getResources().getColor(R.color.gray));

					// 先加入所有图片
					SoldierManager.loadCityIconList(mcontext, 5);
					SoldierManager.loadCityIconList(mcontext, 1);
					SoldierManager.loadCityIconList(mcontext, 2);
					SoldierManager.loadCityIconList(mcontext, 4);

					mMenuPic = SoldierManager.mCityIconList[5];
					mMenuPic2 = SoldierManager.mCityIconList[1];
					mMenuPic3 = SoldierManager.mCityIconList[2];
					mMenuPic4 = SoldierManager.mCityIconList[4];

					int bwidth = mMenuPic.getWidth() / 2;
					int bheight = mMenuPic.getHeight() / 2;
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					float posX = (float) b3d.mScreenPos[0];
					float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
					if (mMenuPic != null && mMenuPic2 != null
							&& mMenuPic3 != null && mMenuPic4 != null) {
						// 左 出售
						mCanvas.drawBitmap(mMenuPic3,
								posX - 100 - bwidth,
								posY - bheight, paint);
						// 右 生产资源
						mCanvas.drawBitmap(mMenuPic4, posX + 100 - bwidth,
								posY - bheight, paint);
						// 上 升级
						mCanvas.drawBitmap(mMenuPic2, posX - bwidth,
								posY - 100 - bheight, paint);
						// 下 移动
						mCanvas.drawBitmap(mMenuPic, posX - bwidth, posY + 100
								- bheight, paint);
					}

					// 建筑等级
					mCanvas.drawText("等级" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight,
							paint);
				}
				// ////////////////////
				if (isMenuDialogShowPeopleHouse) {
					mCanvas.drawColor(getResources().getColor(R.color.gray));

					// 先加入所有图片
					SoldierManager.loadCityIconList(mcontext, 5);
					SoldierManager.loadCityIconList(mcontext, 1);
					SoldierManager.loadCityIconList(mcontext, 2);
					SoldierManager.loadCityIconList(mcontext, 6);

					mMenuPic = SoldierManager.mCityIconList[5];
					mMenuPic2 = SoldierManager.mCityIconList[1];
					mMenuPic3 = SoldierManager.mCityIconList[2];
					mMenuPic4 = SoldierManager.mCityIconList[6];
					int bwidth = mMenuPic.getWidth() / 2;
					int bheight = mMenuPic.getHeight() / 2;
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					float posX = (float) b3d.mScreenPos[0];
					float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
					if (mMenuPic != null && mMenuPic2 != null
							&& mMenuPic3 != null && mMenuPic4 != null) {
						// 左 出售
						mCanvas.drawBitmap(mMenuPic3, posX - 100 - bwidth,
								posY - bheight, paint);
						// 右 查看
						mCanvas.drawBitmap(mMenuPic4, posX + 100 - bwidth,
								posY - bheight, paint);
						// 上 升级
						mCanvas.drawBitmap(mMenuPic2, posX - bwidth, posY - 100
								- bheight, paint);
						// 下 移动
						mCanvas.drawBitmap(mMenuPic, posX - bwidth, posY + 100
								- bheight, paint);
					}
					mCanvas.drawText("等级" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight,
							paint);

				}
				// ///////////
				if (isMenuDialogShowIsBuilding) {
					mCanvas.drawColor(getResources().getColor(R.color.gray));

					// 先加入所有图片
					SoldierManager.loadCityIconList(mcontext, 5);
					SoldierManager.loadCityIconList(mcontext, 0);
					SoldierManager.loadCityIconList(mcontext, 6);

					mSpeedEvent = SoldierManager.mCityIconList[0];
					mSpeedEvent2 = SoldierManager.mCityIconList[5];
					mSpeedEvent3 = SoldierManager.mCityIconList[6];

					int bwidth = mSpeedEvent.getWidth() / 2;
					int bheight = mSpeedEvent.getHeight() / 2;
					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					float posX = (float) b3d.mScreenPos[0];
					float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
					if (mSpeedEvent != null && mSpeedEvent2 != null
							&& mSpeedEvent3 != null) {
						// 左 移动
						mCanvas.drawBitmap(mSpeedEvent2, posX - 100 - bwidth,
								posY - bheight, paint);
						// 右 加速
						mCanvas.drawBitmap(mSpeedEvent, posX + 100 - bwidth,
								posY - bheight, paint);
						// 上 查看
						mCanvas.drawBitmap(mSpeedEvent3, posX - bwidth, posY
								- 100 - bheight, paint);
					}
					mCanvas.drawText("等级" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight,
							paint);
				}
				// ////////////////////////
				if (isMenuDialogShowCity) {
					mCanvas.drawColor(getResources().getColor(R.color.gray));
					SoldierManager.loadCityIconList(mcontext, 5);
					SoldierManager.loadCityIconList(mcontext, 6);
					SoldierManager.loadCityIconList(mcontext, 7);
					SoldierManager.loadCityIconList(mcontext, 1);

					mMenuPic = SoldierManager.mCityIconList[5];
					mMenuPic2 = SoldierManager.mCityIconList[1];
					mMenuPic3 = SoldierManager.mCityIconList[7];
					mMenuPic4 = SoldierManager.mCityIconList[6];

					int bwidth = mMenuPic.getWidth() / 2;
					int bheight = mMenuPic.getHeight() / 2;

					Building3DInfo b3d = Def.mCity.building3dlist
							.elementAt(mSelectedBuildingIndex);
					float posX = (float) b3d.mScreenPos[0];
					float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
					if (mMenuPic != null && mMenuPic2 != null
							&& mMenuPic3 != null && mMenuPic4 != null) {
						// 左 布阵
						mCanvas.drawBitmap(mMenuPic3,
								posX - 100 - bwidth,
								posY - bheight, paint);
						// 右 查看
						mCanvas.drawBitmap(mMenuPic4, posX + 100 - bwidth,
								posY - bheight, paint);
						// 上 升级
						mCanvas.drawBitmap(mMenuPic2, posX - bwidth, posY - 100
								- bheight, paint);
						// 下 移动
						mCanvas.drawBitmap(mMenuPic, posX - bwidth, posY + 100
								- bheight, paint);
					}

					mCanvas.drawText("等级" + (b3d.mlv + 1), posX - bwidth - 90, posY - 50 - bheight,
							paint);
				}

				// For each building, each event marked isbuilding has remaining = count_time ×
				// 1000 minus the elapsed ms. Example: 3,725,000 ms remaining is 3725 s, giving
				// hour 1, min 2, sec 5, drawn as "1:2:5" with no zero padding.
				int hour = 0;
				int min = 0;
				if (Def.mCity != null) {
					if (Def.mCity.building3dlist != null) {
						for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
							Building3DInfo ci = Def.mCity.building3dlist
									.elementAt(i);
							if (Def.mtrainingevent.trainingevent.size() > 0) {
								for (int j = 0; j < Def.mtrainingevent.trainingevent
										.size(); j++) {

									TrainingEvent train = Def.mtrainingevent.trainingevent
											.elementAt(j);

									if (train.buildingid == ci.buildingid
											&& train.isbuilding) {
										long buildingtime = System
												.currentTimeMillis()
												- train.starttime;
										long distime = train.count_time * 1000
												- buildingtime;
										float posX = (float) ci.mScreenPos[0];
										float posY = IKA3DConfig.gpViewport[3]
												- ci.mScreenPos[1];
										// 生产或训练中的倒计时
										if (distime >= 0) {
											hour = (int) (distime / 1000) / 60
													/ 60;
											if (hour <= 0) {
												hour = 0;
											}
											min = (int) (distime / 1000) / 60
													% 60;
											int secone = (int) (distime / 1000)
													% 60 % 60;
											if (min == 0) {
												if (hour <= 0) {
													hour = 0;
												} else {
													hour -= 1;
												}

												if (secone == 0) {
													if (min > 0) {
														min -= 1;
													} else {
														min = 0;
													}
												}
											}
											paint.setTextSize(22);
											mCanvas.drawText(hour + ":" + min
													+ ":" + secone, posX - 20,
													posY, paint);
										} else {
											// Once time has run out, only events whose count_time
											// is 0 show a harvest icon. Its bitmap is chosen by
											// building_type, which training replies set to 0.
											if (train.count_time == 0) {
												SoldierManager
														.loadHarvestResould(
																mcontext,
																train.building_type);
												mHarvestStone = SoldierManager.mHarvestResould[train.building_type];
												if (mHarvestStone != null) {
													int bwidth = mHarvestStone
															.getWidth() / 2;
													int bheight = mHarvestStone
															.getHeight() / 2;

													mCanvas.drawBitmap(
															mHarvestStone, posX
																	- bwidth,
															posY - 100
																	- bheight,
															paint);
												}
											}
										}

									}

								}
							}

						}
					}
				}

				// Construction countdown. With buildcouttime 0 the remaining time comes from
				// spendtime[mlv] and startTime; otherwise it is endtime minus now.
				if (Def.mCity != null) {
					if (Def.mCity.building3dlist != null) {
						for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
							Building3DInfo b3d = Def.mCity.building3dlist
									.elementAt(i);
							BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
							// 正在升级的建筑
							if (b3d.isBuilding == true) {
								long distime;
								if (b3d.buildcouttime == 0) {
									long buildingtime = System
											.currentTimeMillis() - b3d.startTime;
									distime = bi.spendtime[b3d.mlv] * 1000
											- buildingtime;

								} else {
									distime = b3d.endtime
											- System.currentTimeMillis();

								}
								float posX = (float) b3d.mScreenPos[0];
								float posY = IKA3DConfig.gpViewport[3]
										- b3d.mScreenPos[1];

								if (distime >= 0) {
									hour = (int) (distime / 1000) / 60 / 60;
									if (hour <= 0) {
										hour = 0;
									}
									min = (int) (distime / 1000) / 60 % 60;
									int secone = (int) (distime / 1000) % 60
											% 60;
									if (min == 0) {
										if (hour <= 0) {
											hour = 0;
										} else {
											hour -= 1;
										}

										if (secone == 0) {
											if (min > 0) {
												min -= 1;
											} else {
												min = 0;
											}
										}

									}
									paint.setTextSize(22);
									mCanvas
											.drawText(hour + ":" + min + ":"
													+ secone, posX - 20, posY,
													paint);
								} else {
									// A finished construction shows harvest bitmap 4.
									// mHarvestStone keeps the last bitmap drawn, and the harvest
									// hit tests take their box size from it.
									SoldierManager
											.loadHarvestResould(mcontext, 4);
									mHarvestStone = SoldierManager.mHarvestResould[4];
									if (mHarvestStone != null) {
										int bwidth = mHarvestStone.getWidth() / 2;
										int bheight = mHarvestStone.getHeight() / 2;

										mCanvas.drawBitmap(
												mHarvestStone, posX - bwidth,
												posY - 100 - bheight, paint);
									}
								}

							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Each open ring menu handles only ACTION_DOWN. A press on a slot runs the action, clears the
	 * flag and consumes the event; a press elsewhere hides the menu and falls through. When the
	 * in-progress menu is closed, the press is instead tested against harvest icons. The method
	 * returns false unless a slot was hit.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isMenuDialogShow) {
			float posX = event.getX();
			float posY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int selectedmenuid = isClickedMenu(posX, posY);
				if (selectedmenuid >= 0) { // 直接处理
					clickMenu(mSelectedBuildingIndex, selectedmenuid);
					isMenuDialogShow = false;
					return true;
				} else { // 菜单以外隐藏
					setMenuDialogHiden();
				}
				break;

			default:
				break;
			}
		}
		if (isMenuDialogShowPeopleHouse) {
			float posX = event.getX();
			float posY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int selectedmenuid = isClickedMenuPeopleHouse(posX, posY);
				if (selectedmenuid >= 0) { // 直接处理
					clickMenuPeopleHouse(mSelectedBuildingIndex, selectedmenuid);
					isMenuDialogShowPeopleHouse = false;
					return true;
				} else { // 菜单以外隐藏
					setMenuDialogHidenPeopleHouse();
				}
				break;

			default:
				break;
			}
		}
		if (isMenuDialogShowProduceResources) {
			float posX = event.getX();
			float posY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				int selectedmenuid = isClickedMenuProduceResource(posX, posY);
				if (selectedmenuid >= 0) { // 直接处理
					clickMenuProduceResource(mSelectedBuildingIndex,
							selectedmenuid);
					isMenuDialogShowProduceResources = false;
					return true;
				} else { // 菜单以外隐藏
					setMenuDialogHidenIsProduceResources();
				}
				break;

			default:
				break;
			}
		}
		if (isMenuDialogShowCity) {
			float posX = event.getX();
			float posY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int selectedmenuid = isClickedMenuCity(posX, posY);
				if (selectedmenuid >= 0) { // 直接处理
					clickMenuCity(mSelectedBuildingIndex, selectedmenuid);
					isMenuDialogShowCity = false;

					return true;
				} else { // 菜单以外隐藏
					setMenuDialogHidenCity();
				}
				break;
			default:
				break;
			}
		}

		if (isMenuDialogShowIsBuilding) {

			float posX = event.getX();
			float posY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int selectedmenuid = isClickedMenuIsBuilding(posX, posY);
				Log.v("TOG", "selectedmenuid:" + selectedmenuid
						+ ",mSelectedBuildingIndex:" + mSelectedBuildingIndex);
				if (selectedmenuid >= 0) { // 直接处理
					clickMenuIsBuilding(mSelectedBuildingIndex, selectedmenuid);

					isMenuDialogShowIsBuilding = false;

					return true;
				} else { // 菜单以外隐藏
					setMenuDialogHidenIsBuilding();
				}
				break;
			default:
				break;
			}
		} else {
			float posX1 = event.getX();
			float posY1 = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// isProduceSoldier only signals whether any harvest box was hit. isProduceSoldier1
				// lists every building index whose box contains the point and whose id is above
				// -1.
				int selectedmenuid = isProduceSoldier(posX1, posY1);
				List<Integer> selectbuildid = isProduceSoldier1(posX1, posY1);
				if (selectbuildid != null) {
					for (int i = 0; i < selectbuildid.size(); i++) {
						Log.v("TOG", "selectbuildid[" + i + "]:"
								+ String.valueOf(selectbuildid.get(i)));
					}
				}

				if (selectedmenuid > -1) {
					Building3DInfo b3d = null;
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent train_time = Def.mtrainingevent.trainingevent
								.elementAt(i);
						if (selectbuildid != null) {
							for (int j = 0; j < selectbuildid.size(); j++) {
								b3d = Def.mCity.building3dlist
										.elementAt(selectbuildid.get(j));
								BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
								if (train_time.buildingid == b3d.buildingid && train_time.isbuilding) {
									
									// count_time 0 marks an event ready to collect. Buildings of
									// type 2 or 3 send a mining finish; others send a training
									// finish.
									if (train_time.count_time == 0 ) {
										if (b3d.type > 1 && b3d.type < 4) {
											eventtype = 2;
										}else{
											eventtype = 3;
										}
											trainindex = i;
										Log.v("TOG", "isdonwfinsh:"
												+ isdonwfinsh);
										if (isdonwfinsh == false) {
											endX = posX1;
											endY = posY1;
											float[] startxy = new float[2];
											if (eventtype == 3) {
												startxy = ((CityActivity) mcontext)
														.startxy(4);
												resoulttype = 4;
											} else {
												if (b3d.type == 2) {
													resoulttype = 2;
													startxy = ((CityActivity) mcontext)
															.startxy(2);
												} else if (b3d.type == 3) {
													resoulttype = 3;
													startxy = ((CityActivity) mcontext)
															.startxy(3);
												}
											}

											startX = startxy[0];
											startY = startxy[1];

											// The control point's x is half the horizontal
											// distance, shifted by 240. Example: startX 400 and
											// endX 100 give (100 − 400) / 2 + 240 = 90; controlY
											// is half the vertical distance.
											if (endX <= startX) {
												controlX = (endX - startX) / 2 + 240;
											} else {
												controlX = (endX - startX) / 2 - 240;
											}
											controlY = (endY - startY) / 2;

											setprogress();
											eventInternet(train_time.eventid);
											isdonwfinsh = true;
										}



										Log.v("TOG", "eventid:"
												+ train_time.eventid);
									} else {

										Log.v("bi.id", "" + bi.id);

									}

								}
							}
						}
					}

					// Second pass: for a tapped building under construction, its event is sent as
					// a construction finish. buildid records the list index so that eventHandler
					// case 1 can update it.
					for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
						TrainingEvent train = Def.mtrainingevent.trainingevent
								.get(i);
						if (selectbuildid != null) {
							for (int j = 0; j < selectbuildid.size(); j++) {
								Building3DInfo buildingidinfo = Def.mCity.building3dlist
										.elementAt(selectbuildid.get(j));
								Log.v("TOG", "train.buildingid:"+ train.buildingid + ",buildingidinfo.buildingid:"+ buildingidinfo.buildingid);
								if (train.buildingid == buildingidinfo.buildingid
										&& buildingidinfo.isBuilding == true) {
									long buildingbuild = System.currentTimeMillis()
											- b3d.startTime;
									if (buildingbuild > 0) {
										buildid = selectbuildid.get(j);
										eventtype = 1;
										Log.v("TOG", "isdonwfinsh:"
												+ isdonwfinsh);
										if (isdonwfinsh == false) {
											setprogress();
											eventInternet(train.eventid);
											isdonwfinsh = true;
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Fills listx and listy with the flight path from the tap back toward the start. When the
	 * horizontal distance is 120 px or less it walks the straight line y = a1·x + b1. Otherwise it
	 * walks y = a·x² + b·x + c, where b and c make the curve pass through the start and the end,
	 * and a is derived from the control point.
	 */
	public void iconaction(float endX, float endY) {
		float a1 = (float) ((endY - startY) / (endX - startX));
		float b1 = endY - endX * a1;

		float a = (float) ((float) (controlY - startY - (endY - startY)) / ((controlX
				* controlX - startX * startX)
				* ((endX - startX) / (controlX - startX)) - (endX * endX - startX
				* startX)));
		float b = (float) ((float) (endY - startY - (endX * endX - startX * startX) * a) / (endX - startX));
		float c = endY - endX * endX * a - endX * b;
		float countx;
		float county;
		if (endX >= startX) {
			// Example: start (400, 0) and end (450, 200) give a1 = 4 and b1 = −1600. y steps 200,
			// 160, … 0, giving six points with x from 450 down to 400.
			if ((endX - startX) <= 120) {
				for (float i = (float) endY; i >= startY; i += -40) {

					countx = (i - b1) / a1;
					listy.add(i);
					listx.add(countx);

				}
			} else {
				// Rightward ends step x back by 30 until it passes startX.
				for (float i = (float) endX; i >= startX; i += -30) {
					county = i * i * a + b * i + c;
					listx.add(i);
					listy.add(county);

				}
			}

		} else {
			if ((startX - endX) <= 120) {
				for (float i = (float) endY; i >= startY; i += -40) {
					countx = (i - b1) / a1;
					listy.add(i);
					listx.add(countx);
				}
			} else {
				// Leftward ends step x toward startX by 40 when at least 150 px away, and by 60
				// between 120 and 150 px.
				if ((startX - endX) >= 150) {
					for (float i = (float) endX; i <= startX; i += 40) {
						county = i * i * a + b * i + c;
						listx.add(i);
						listy.add(county);

					}
				} else {
					for (float i = (float) endX; i <= startX; i += 60) {
						county = i * i * a + b * i + c;
						listx.add(i);
						listy.add(county);
					}
				}

			}

		}
		try {
			for (int i = 0; i < listy.size(); i++) {
				Log.v("TOG", "(" + String.valueOf(listx.get(i)) + ","
						+ String.valueOf(listy.get(i)) + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts a flight ending at 90% of the screen width and height and records the new total to
	 * commit. Example: type 5 with sum 50 and 200 coins held sets coinsum to 250, which is written
	 * at the animation's end. It does nothing while another request or animation is pending.
	 */
	public void coinprofile(int type, int sum) {
		if (isdonwfinsh == false) {
			endX = Def.SCREEN_WIDTH * 0.9;
			endY = Def.SCREEN_HEIGHT * 0.9;
			resoulttype = type;
			if (type == 3) {
				stonesum = Def.mCity.bar_stone + sum;
			}
			if (type == 2) {
				woodsum = Def.mCity.bar_wood + sum;
			}
			if (type == 5) {
				coinsum = Def.mCity.bar_coin + sum;
			}
			float[] startxy = ((CityActivity) mcontext).startxy(type);
			startX = startxy[0];
			startY = startxy[1];

			if (endX <= startX) {
				controlX = (endX - startX) / 2 + 240;
			} else {
				controlX = (endX - startX) / 2 + 400;
			}
			controlY = (endY - startY) / 2;
			isdonwfinsh = true;
			Message mes = new Message();
			mes.what = 4;
			eventHandler.sendMessageDelayed(mes, 600);

		}
	}

	public void closeprogress() {
		((CityActivity) mcontext).initcloseprogress();
	}

	public void setprogress() {
		((CityActivity) mcontext).initopenprogress();
	}

	/**
	 * Posts {"eventid", "eventtype"} URL-encoded as UTF-8, with eventtype from the eventtype
	 * field; the reply returns through eventparser.
	 */
	public void eventInternet(int eventid) {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();

			json.put("eventid", eventid);
			if (eventtype == 1) {
				json.put("eventtype", "building");
			}
			if (eventtype == 2) {
				json.put("eventtype", "mining");
			}
			if (eventtype == 3) {
				json.put("eventtype", "training");
			}
			String jsotostring = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(jsotostring);
			Log.v("jsotostring--->>>", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(mcontext).postActionFinshEvent(se,
				eventparser);

	}

	/**
	 * Slots are tested left, right, up, down, with strict bounds and the first hit winning; all
	 * boxes use mMenuPic's size. The result is -1 before any menu icon has been loaded.
	 */
	public int isClickedMenu(float x, float y) {
		if (mMenuPic != null) {
			int bwidth = mMenuPic.getWidth() / 2;
			int bheight = mMenuPic.getHeight() / 2;
			Building3DInfo b3d = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			float posX = (float) b3d.mScreenPos[0];
			float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
			// 左 出售
			float posMenuX = posX - 100 - bwidth;
			float posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 0;
			}
			// 右 招募
			posMenuX = posX + 100 - bwidth;
			posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 1;
			}
			// 上 升级
			posMenuX = posX - bwidth;
			posMenuY = posY - 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 2;
			}
			// 下 移动
			posMenuX = posX - bwidth;
			posMenuY = posY + 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 3;
			}
		}
		return -1;
	}

	// 居民房子信息
	public int isClickedMenuPeopleHouse(float x, float y) {
		if (mMenuPic != null) {
			int bwidth = mMenuPic.getWidth() / 2;
			int bheight = mMenuPic.getHeight() / 2;
			Building3DInfo b3d = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			float posX = (float) b3d.mScreenPos[0];
			float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
			// 左 出售
			float posMenuX = posX - 100 - bwidth;
			float posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 0;
			}
			// 右 查看
			posMenuX = posX + 100 - bwidth;
			posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 1;
			}
			// 上 升级
			posMenuX = posX - bwidth;
			posMenuY = posY - 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 2;
			}
			// 下 移动
			posMenuX = posX - bwidth;
			posMenuY = posY + 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 3;
			}
		}
		return -1;
	}

	// 生产
	public int isClickedMenuProduceResource(float x, float y) {
		if (mMenuPic != null) {
			int bwidth = mMenuPic.getWidth() / 2;
			int bheight = mMenuPic.getHeight() / 2;
			Building3DInfo b3d = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			float posX = (float) b3d.mScreenPos[0];
			float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
			// 左 出售
			float posMenuX = posX - 100 - bwidth;
			float posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 0;
			}
			// 右 生产
			posMenuX = posX + 100 - bwidth;
			posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 1;
			}
			// 上 升级
			posMenuX = posX - bwidth;
			posMenuY = posY - 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 2;
			}
			// 下 移动
			posMenuX = posX - bwidth;
			posMenuY = posY + 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 3;
			}
		}
		return -1;
	}

	// 城市
	public int isClickedMenuCity(float x, float y) {
		if (mMenuPic != null) {
			int bwidth = mMenuPic.getWidth() / 2;
			int bheight = mMenuPic.getHeight() / 2;
			Building3DInfo b3d = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			float posX = (float) b3d.mScreenPos[0];
			float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
			// 左 布阵
			float posMenuX = posX - 100 - bwidth;
			float posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 0;
			}
			// 右 查看
			posMenuX = posX + 100 - bwidth;
			posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 1;
			}
			// 上 升级
			posMenuX = posX - bwidth;
			posMenuY = posY - 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 2;
			}
			// 下 移动
			posMenuX = posX - bwidth;
			posMenuY = posY + 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 3;
			}
		}
		return -1;
	}

	/**
	 * Tests the harvest box 100 px above every building and returns the last matching list index,
	 * or -1 when there is no match or no harvest bitmap has been drawn yet.
	 */
	public int isProduceSoldier(float x, float y) {
		int produiceindex = -1;
		if (mHarvestStone != null) {
			int bwidth = mHarvestStone.getWidth() / 2;
			int bheight = mHarvestStone.getHeight() / 2;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo building3Dinfo = Def.mCity.building3dlist
						.elementAt(i);
				float posX = (float) building3Dinfo.mScreenPos[0];
				float posY = IKA3DConfig.gpViewport[3]
						- building3Dinfo.mScreenPos[1];
				float posMenuX = posX - bwidth;
				float posMenuY = posY - 100 - bheight;
				if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
						&& y < posMenuY + bheight * 2) {
					produiceindex = i;
				}
			}

		}
		return produiceindex;
	}

	/**
	 * Like isProduceSoldier but returns every matching index, skipping buildings whose id is below
	 * 0. The list is empty when nothing matches.
	 */
	public List<Integer> isProduceSoldier1(float x, float y) {
		List<Integer> produiceindex = new ArrayList<Integer>();

		if (mHarvestStone != null) {
			int bwidth = mHarvestStone.getWidth() / 2;
			int bheight = mHarvestStone.getHeight() / 2;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo building3Dinfo = Def.mCity.building3dlist
						.elementAt(i);
				float posX = (float) building3Dinfo.mScreenPos[0];
				float posY = IKA3DConfig.gpViewport[3]
						- building3Dinfo.mScreenPos[1];
				float posMenuX = posX - bwidth;
				float posMenuY = posY - 100 - bheight;
				if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
						&& y < posMenuY + bheight * 2
						&& building3Dinfo.buildingid > -1) {
					produiceindex.add(i);
				}
			}
		}
		return produiceindex;
	}

	public void setViewMove() {
		Toast.makeText(mcontext, "玩家30级后开启", 2000).show();
	}

	/**
	 * The intent extra "build3did" carries the list index, and the activity is started with
	 * request code 15.
	 */
	public void clickMenu(int buildingid, int menuindex) {

		// 出售
		if (menuindex == 0) {
			Log.v("menuindex", "出售" + menuindex);
			salebuild();
		}

		// 招募
		if (menuindex == 1) {
			Log.v("menuindex", "招募" + menuindex);

			Intent intent = new Intent();
			intent.setClass(mcontext, TrainsoldierActivity.class);
			intent.putExtra("build3did", buildingid);
			((Activity) mcontext).startActivityForResult(intent, 15);

		}

		if (menuindex == 2) {
			// 升级
			Log.v("menuindex", "升级" + menuindex);
			isUpGradeBuild_item();
		}

		if (menuindex == 3) {
			// 移动
			Log.v("menuindex", "移动" + menuindex);
			setViewMove();
		}
	}

	/**
	 * The formation option only shows a toast; view sets isCheckBuild, and upgrade and move use
	 * the shared methods.
	 */
	public void clickMenuCity(int buildingid, int menuindex) {
		// 布阵
		if (menuindex == 0) {
			Log.v("menuindex", "布阵" + menuindex);
			Toast.makeText(mcontext, "未开启", 2000).show();
		}

		if (menuindex == 1) {
			Log.v("menuindex", "查看" + menuindex);
			isCheckBuild = true;
		}

		if (menuindex == 2) {
			isUpGradeBuild_item();

		}

		if (menuindex == 3) {
			// 移动
			Log.v("menuindex", "移动" + menuindex);
			setViewMove();
		}
	}

	public void salebuild() {
		Toast.makeText(mcontext, "玩家30级后开启", 2000).show();
	}

	/**
	 * House ring actions: sell, view, upgrade and move, by slot.
	 */
	public void clickMenuPeopleHouse(int buildingid, int menuindex) {

		if (menuindex == 0) {
			Log.v("menuindex", "出售" + menuindex);
			salebuild();
		}
		if (menuindex == 1) {
			Log.v("menuindex", "查看" + menuindex);
			isCheckBuild = true;
		}

		if (menuindex == 2) {
			// 升级
			Log.v("menuindex", "升级" + menuindex);
			isUpGradeBuild_item();
		}

		if (menuindex == 3) {
			Log.v("menuindex", "移动" + menuindex);
			// 移动
			setViewMove();
		}
	}

	// 生产
	public void clickMenuProduceResource(int buildingid, int menuindex) {
		// 出售

		if (menuindex == 0) {
			Log.v("menuindex", "出售" + menuindex);
			salebuild();
		}

		// Production options are 1, 3, 6 and 9 hours, yielding the per-level rate × 36 times 1, 3,
		// 6 and 9. For example, a rate of 10 gives 360, 1080, 2160 and 3240. The arrays must be
		// set before setDialogProduceResoure builds the adapter.
		if (menuindex == 1) {
			Log.v("menuindex", "生产" + menuindex);
			Building3DInfo b3d = Def.mCity.building3dlist.elementAt(mSelectedBuildingIndex);
			BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
			Log.v("b3d.type", b3d.type + ",bi.flashwood[b3d.mlv]," + bi.flashwood[b3d.mlv] + ",b3d.mlv," + b3d.mlv);
			Log.v("TOG", "b3d.mlv:" + b3d.mlv);
			if (b3d.type == 2) {
				produce_icon = R.drawable.small_wood;
				produce_num = new int[] { bi.flashwood[b3d.mlv]*36, bi.flashwood[b3d.mlv]*36 * 3, bi.flashwood[b3d.mlv]*36 * 6, bi.flashwood[b3d.mlv]*36 * 9 };
			} else if (b3d.type == 3) {
				produce_icon = R.drawable.small_stone;
				produce_num = new int[] { bi.flashstone[b3d.mlv]*36,
						bi.flashstone[b3d.mlv]*36 * 3, bi.flashstone[b3d.mlv]*36 * 6,  bi.flashstone[b3d.mlv]*36 * 9 };
			}
			 produce_time = new int[] {  1, 3,6, 9 };

			setDialogProduceResoure();
			isProduceResoure();
		}

		if (menuindex == 2) {
			Log.v("menuindex", "升级" + menuindex);
			// 升级
			isUpGradeBuild_item();
		}

		if (menuindex == 3) {
			Log.v("menuindex", "移动" + menuindex);
			// 移动
			setViewMove();
		}

	}

	/**
	 * Posts the upgrade request as JSON; the reply returns through parser to handler case 1.
	 */
	public void UpgradeInterface(String buildingid, String grade, String wood,
			String stone, String coin, int type, float x_cord, float y_cord,
			String starttime, String endtime) {
		String jsontoString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("buildingid", buildingid);
			json.put("buildingtype", "upgrade");
			json.put("type", type);
			json.put("x_cord", x_cord);
			json.put("y_cord", y_cord);
			json.put("grade", grade);
			json.put("wood", wood);
			json.put("stone", stone);
			json.put("coin", coin);
			json.put("starttime", starttime);
			json.put("endtime", endtime);

			jsontoString = json.toString();
			Log.v("jsontoString:>-", jsontoString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(mcontext).postActionUpGradeBuilding(
				jsontoString, parser);

	}

	// 是否在建筑的东西
	public int isClickedMenuIsBuilding(float x, float y) {

		// This ring draws the mSpeedEvent bitmaps, so mMenuPic is reloaded from icon 5 to size the
		// hit boxes. There are three slots and no lower one.
		mMenuPic = SoldierManager.mCityIconList[5];
		mMenuPic = SoldierManager.mCityIconList[5];
		if (mMenuPic != null) {
			int bwidth = mMenuPic.getWidth() / 2;
			int bheight = mMenuPic.getHeight() / 2;

			Building3DInfo b3d = Def.mCity.building3dlist
					.elementAt(mSelectedBuildingIndex);
			Log.v("TOG", "mSelectedBuildingIndex:" + mSelectedBuildingIndex
					+ "b3d.id" + b3d.buildingid);
			float posX = (float) b3d.mScreenPos[0];
			float posY = IKA3DConfig.gpViewport[3] - b3d.mScreenPos[1];
			// 左 移动
			float posMenuX = posX - 100 - bwidth;
			float posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 0;
			}

			// 右 加速
			posMenuX = posX + 100 - bwidth;
			posMenuY = posY - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 1;
			}

			// 上 查看
			posMenuX = posX - bwidth;
			posMenuY = posY - 100 - bheight;
			if (x > posMenuX && x < posMenuX + bwidth * 2 && y > posMenuY
					&& y < posMenuY + bheight * 2) {
				return 2;
			}

		}
		return -1;
	}

	/**
	 * The move option only logs. Speed-up computes the cost before opening the dialog so that the
	 * message can show it.
	 */
	public void clickMenuIsBuilding(int buildingid, int menuindex) {

		// 移动
		if (menuindex == 0) {
			Log.v("menuindex", "移动" + menuindex);

		}

		if (menuindex == 1) {
			Log.v("menuindex", "加速" + menuindex);

			soldier_add_speed(buildingid);

			issureaddspeed();
			if (isEn) {
				textissureaddspeed.setText("Are you sure spend "
						+ add_speed_produce_soldier_coin + "coin to speed up?");
			} else {
				textissureaddspeed.setText("您确定花费"
						+ add_speed_produce_soldier_coin + "金币加速吗？");
			}
		}

		if (menuindex == 2) {
			Log.v("menuindex", "查看" + menuindex);
			isCheckBuild = true;
		}

	}

	// 建筑加速
	// 花金币
	int add_speed_produce_soldier_coin = 0;
	int add_speed_produce_soldier_time = 0;

	/**
	 * The cost is the remaining seconds rounded up to whole minutes, then rounded up to 15-minute
	 * blocks, one coin per block. Example: 1000 s gives 16 min 40 s, so 17 minutes, and 17 / 15 +
	 * 1 = 2 coins. A building under construction is computed last and overwrites any event-based
	 * value.
	 */
	public void soldier_add_speed(int buildingid) {
		Building3DInfo m3d = Def.mCity.building3dlist.elementAt(buildingid);
		BuildingInfo info = Def.mBuildingList.elementAt(m3d.type);

		long distime;

		for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
			TrainingEvent trainingevent = Def.mtrainingevent.trainingevent
					.elementAt(i);
			if (trainingevent.isbuilding == true
					&& trainingevent.buildingid == m3d.buildingid) {
				long buildingtime = System.currentTimeMillis()
						- trainingevent.starttime;
				distime = (trainingevent.count_time * 1000 - buildingtime) / 1000;
				int secone = (int) (distime) % 60;
				if (secone != 0) {
					add_speed_produce_soldier_time = (int) distime / 60 + 1;
				} else {
					add_speed_produce_soldier_time = (int) distime / 60;
				}

				if (add_speed_produce_soldier_time % 15 != 0) {
					add_speed_produce_soldier_coin = add_speed_produce_soldier_time / 15 + 1;
				} else {
					add_speed_produce_soldier_coin = add_speed_produce_soldier_time / 15;
				}
			}
		}

		Building3DInfo b3d = Def.mCity.building3dlist.elementAt(buildingid);
		BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
		if (b3d.isBuilding == true) {

			if (b3d.buildcouttime == 0) {
				long buildingtime = System.currentTimeMillis() - b3d.startTime;
				distime = (bi.spendtime[b3d.mlv] * 1000 - buildingtime) / 1000;

			} else {
				distime = (b3d.endtime - System.currentTimeMillis()) / 1000;

			}

			int secone = (int) (distime) % 60;
			if (secone != 0) {
				add_speed_produce_soldier_time = (int) distime / 60 + 1;
			} else {
				add_speed_produce_soldier_time = (int) distime / 60;
			}
			Log.v("TOG", "add_speed_produce_soldier_time:"
					+ add_speed_produce_soldier_time + ",distime:" + distime);
			if (add_speed_produce_soldier_time % 15 != 0) {
				add_speed_produce_soldier_coin = add_speed_produce_soldier_time / 15 + 1;
			} else {
				add_speed_produce_soldier_coin = add_speed_produce_soldier_time / 15;
			}

		}
	}

	int speedtype = 0;

	/**
	 * Called with the selected index. It sends a mining or training speed-up for each active event
	 * on the building, then a building speed-up if the building itself is under construction.
	 * Coins are only checked here; they are charged when the reply arrives.
	 */
	public void isSpeed(int buildingid) {
		Building3DInfo m3d = Def.mCity.building3dlist.elementAt(buildingid);

		for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
			trainingevent = Def.mtrainingevent.trainingevent.elementAt(i);
			if (trainingevent.buildingid == m3d.buildingid
					&& trainingevent.isbuilding == true) {
				boolean speed_produce_soldier_success = add_speed_soldier(add_speed_produce_soldier_coin);
				if (speed_produce_soldier_success == true) {
					if (m3d.type > 1 && m3d.type < 4) {
						speedtype = 2;
						Log.v("TOG", "m3d.type:" + m3d.type
								+ ",trainingevent.buildingid:"
								+ trainingevent.buildingid);
						speedtypeinternet(trainingevent.eventid);
					} else {
						speedtype = 3;
						speedtypeinternet(trainingevent.eventid);
					}

				}

			}
		}

		Building3DInfo b3d = Def.mCity.building3dlist
				.elementAt(mSelectedBuildingIndex);
		for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
			TrainingEvent trainingevent = Def.mtrainingevent.trainingevent
					.elementAt(i);
			if (trainingevent.buildingid == b3d.buildingid
					&& b3d.isBuilding == true) {
				boolean speed_produce_soldier_success = add_speed_soldier(add_speed_produce_soldier_coin);
				if (speed_produce_soldier_success == true) {
					speedtype = 1;
					speedtypeinternet(trainingevent.eventid);
					Log.v("TOG", "trainingevent.eventid:"
							+ trainingevent.eventid + ",b3d.buildingid:"
							+ b3d.buildingid);

				}
			}
		}

	}

	/**
	 * Posts {"eventid", "eventtype", "coin"} URL-encoded as UTF-8; speedtype picks eventtype, and
	 * the reply returns through speedparser.
	 */
	public void speedtypeinternet(int eventid) {

		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("eventid", eventid);
			if (speedtype == 1) {
				json.put("eventtype", "building");
			}
			if (speedtype == 2) {
				json.put("eventtype", "mining");
			}
			if (speedtype == 3) {
				json.put("eventtype", "training");
			}
			json.put("coin", add_speed_produce_soldier_coin);
			Log.v("LOG", "json---->>>>>:" + json.toString());
			String speedtypejson = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(speedtypejson);

		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(mcontext).postActionFinshEvent(se,
				speedparser);

	}

	/**
	 * Forwards the parsed speed-up reply to handler as message 2.
	 */
	TextBaseParser speedparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String item,
				boolean isItemdata) {
			Log.v("TOG", "data:" + data + ",url:" + url);
			if (data != null && data.length() != 0) {
				speedevent = DataBaseManager.getInstance(mcontext)
						.explainSpeedEvent(data);
				Message message = new Message();
				message.what = 2;
				message.obj = speedevent;
				handler.sendMessage(message);
			} else {
				Toast.makeText(mcontext, "网络异常", 2000).show();
				handler.sendEmptyMessage(0);
			}

		};
	};

	/**
	 * Returns true when held coins are at least the cost, with equality allowed. It does not
	 * deduct anything.
	 */
	public boolean add_speed_soldier(int add_speed_produce_soldier_coin) {
		// 判断金币是否足够
		boolean isaddspeedsuccess = false;
		if (Def.mCity.bar_coin >= add_speed_produce_soldier_coin) {
			isaddspeedsuccess = true;
			Log.v("success", "" + add_speed_produce_soldier_coin);
		} else {
			isaddspeedsuccess = false;
			Log.v("faild", "" + add_speed_produce_soldier_coin);
		}
		return isaddspeedsuccess;
	}

	/**
	 * Shows the production picker built by setDialogProduceResoure. Cancelling rebuilds the view
	 * for the next opening.
	 */
	public void isProduceResoure() {

		dialog = new Dialog(mcontext, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				setViewOption();
			}
		});

	}

	/**
	 * Builds a fresh speed-up view, then shows it. The caller sets the message text afterwards.
	 */
	public void issureaddspeed() {
		setaddspeedDialog();
		issureaddspeeddialog = new Dialog(mcontext, R.style.dialog);
		issureaddspeeddialog.setContentView(viewissure);
		issureaddspeeddialog.show();
		issureaddspeeddialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setaddspeednull();

			}
		});

	}

	/**
	 * Reinflates the production layout and rebuilds the adapter so that the next dialog gets its
	 * own view.
	 */
	private void setViewOption() {
		view = null;
		view = new View(mcontext);
		view = layoutinflater.inflate(R.layout.produce_resoure, null);
		setDialogProduceResoure();
	}

	/**
	 * On confirm it shows a cancelable payment progress dialog and sends the bill. A value of 10
	 * credits 10 × 10 = 100 coins; a value below 1 sends 1 and credits 5.
	 */
	public void gcdialog(final double spendrmb, final int smsid) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setIcon(R.drawable.icon);
		builder.setMessage("尊敬的用户，您即将购买的是：\n" + "游戏名：城邦的崛起\n"
				+ "道具名：" + spendrmb + "元道具包\n" + "道具数量：1个" + "\n服务供应商：示例服务商\n"
				+ "资费说明：" + 100 * spendrmb +"点（即消费" + spendrmb +"元人民币）点击确认按钮确认购买，中国移动");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {
					progressDialog = new ProgressDialog(getContext());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setIcon(R.drawable.icon);
					progressDialog.setMessage("正在支付请稍候...");
					progressDialog.setCancelable(true);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ((int) spendrmb == 0) {
					mrePayCoin = 5;
					BillNet(1, 5);
				} else {
					mrePayCoin = (int) spendrmb * 10;
					BillNet((int) spendrmb, (int) spendrmb * 10);

				}

			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Adds mrePayCoin to the coin bar only when the user confirms this dialog.
	 */
	public void dialogsuccess(final double spendrmb) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setIcon(R.drawable.icon);
		builder.setMessage("您已经成功购买\n" + "道具名：" + spendrmb+"元道具包\n" + "道具数量：1个");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Def.mCity.bar_coin += mrePayCoin;
				Toast.makeText(mcontext,
						"支付成功,您的金币已添加" + mrePayCoin + "枚", Toast.LENGTH_SHORT).show();

				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts userid, coin, rmb, channel code, order id and the current time to the shop billing
	 * URL; the reply goes to jbparser.
	 */
	public void BillNet(int itemspendrmb, int itemspendcoin) {
		String urlSring = DefUrl.URL_SHOP_BILL;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("coin", itemspendcoin);
			paramss.put("rmb", itemspendrmb);
			paramss.put("channelid", DataActionManager.getInstance(mcontext)
					.getChannelCode());
			paramss.put("orderid", "00000000000000000000");
			long currentime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date date = new Date(currentime);
			String billtime = formatter.format(date);
			paramss.put("billtime", billtime);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(mcontext).loadUrl(urlSring, se, null,
					jbparser, "building", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 2 is sent as wood and any other type as stone; the reply returns through
	 * buildresourparser.
	 */
	public void BuildingResoure(int type, String nowtime, String latetime,
			int resourenum, int buildingid) {

		String jsontoString = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("buildingid", buildingid);
			if (type == 2) {
				json.put("miningtype", "wood");
			} else {
				json.put("miningtype", "stone");
			}
			json.put("quantity", resourenum);
			json.put("starttime", nowtime);
			json.put("endtime", latetime);
			jsontoString = json.toString();
			Log.v("jsontoString:>-", jsontoString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataActionManager.getInstance(mcontext).postActionBuildResour(
				jsontoString, buildresourparser);

	}

	/**
	 * Returns false so that key events are not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
