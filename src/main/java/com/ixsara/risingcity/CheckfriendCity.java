/*
 * Shows a visited player's city, chosen by Def.enemy_id, in a 3D scene and lets the user place or
 * move buildings on it. onCreate clears the shared building list, then requests that player's
 * profile through LoginNet and loads the city through SelectCity; jbparser hands the profile to
 * mHandler as message 8. UIupdateThread posts message 1 to mHandler every 500 ms, and each tick
 * refreshes soldier capacity, building text, the check-building panel and the mail icon. Placement
 * and moves first test grid overlap and then post to the server; the replies come back through
 * buildparser and parser, which forward the results to handlers by message. Most state is shared
 * through static Def fields and the static uiThread.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.gameutil.opengl.IKA3DGLView;
import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.netinfo.LoginInfo;
import com.ixsara.risingcity.service.RisingCityService;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.Building2DDisplayView;
import com.ixsara.risingcity.view.City3DScene;
import com.ixsara.risingcity.view.LevelupView;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城堡 模块负责外城的一些事件 如编辑城创 巡游外城 等
 */
public class CheckfriendCity extends BaseActivity {

	static Vector<Building3DInfo> tmpvec = null;
	/**
	 * Static so it outlives one activity instance; onResume replaces it when it is dead or was
	 * started by another instance.
	 */
	static UIupdateThread uiThread = null;
	static Vector<Building3DInfo> building3D = null;
	/**
	 * Last parsed login reply from jbparser; only its msgCode is read here.
	 */
	static LoginInfo logininfo = null;
	/**
	 * City info list from the login reply, set by jbparser and read again in message 8 of
	 * mHandler.
	 */
	static Vector<CityInfo> tmpvec12 = null;

	// 资源头
	TextView bar_coin = null;

	TextView bar_wood = null;

	TextView bar_stone = null;

	TextView bar_house = null;

	// 左头像 名字
	TextView faceexp = null;

	ProgressBar city_exp_pro = null;
	TextView facename = null;
	TextView facelv = null;
	ImageView faceuser = null;

	// 建筑与士兵信息
	TextView info_building = null;
	TextView info_soldier = null;

	LinearLayout layout_leftmenu = null;
	LinearLayout layout_bottommenu = null;
	LinearLayout layout_rightmenu = null;
	LinearLayout layout_buildingmenu = null;

	ImageButton menu_book = null;
	ImageButton menu_fight = null;
	ImageButton menu_mail = null;
	ImageButton menu_add = null;
	ImageButton menu_build = null;
	ImageButton menu_shop = null;
	ImageButton menu_quest = null;
	ImageButton menu_open = null;

	Building2DDisplayView buildingstateView = null;
	LevelupView levelupview = null;
	Button building_ok = null;

	Button building_move_ok = null;

	Button building_move_cancel = null;

	Button building_cancel = null;

	LinearLayout layout_check_build = null;

	Building3DInfo buildinfo = null;
	Building3DInfo building_move = null;

	IKA3DGLView mGLSurfaceview = null;

	City3DScene mScene = null;

	ProgressDialog progressDialog = null;

	/**
	 * Shown after "成功：" when mHandler receives message 3.
	 */
	String data_ = "";
	long time_count = 0;

	// /////////////////查看建筑信息//////////////////////
	TextView item_title = null;
	TextView item_intro = null;
	ImageView item_img = null;

	/**
	 * Index into Def.mCity.building3dlist of the last clicked 3D building; it stays -1 until
	 * click3DBuilding sets it.
	 */
	int build_index = -1;

	AlerdLoding alerdloding = null;
	Dialog dialog = null;
	View view = null;
	LayoutInflater layoutinflate = null;

	RelativeLayout re = null;
	LinearLayout li = null;
	ImageButton cancle_imagebutton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_city);
		Def.setopendialog = 1;
		initLayout();
		// While Def.setCityblack is 0 a 4000 waiting indicator and a centred toast are shown;
		// message 7 of mHandler is what sets the flag to 1.
		if (Def.setCityblack == 0) {
			initprogress(4000, 0);

			View view_toask = LayoutInflater.from(CheckfriendCity.this).inflate(
					R.layout.toask_layout, null);
			TextView view = (TextView) view_toask.findViewById(R.id.toask_text);
			Toast toast = new Toast(CheckfriendCity.this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view_toask);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		}
		// The list is shared through Def, so it is emptied first to keep buildings of the
		// previously shown city from mixing with the visited one.
		Def.mCity.building3dlist.removeAllElements();
		LoginNet();
		SelectCity selectCity = new SelectCity(CheckfriendCity.this);
		selectCity.selectCity(Def.enemy_id);
		// initLayout already made the left and bottom menus visible through setMenuMode(0), so
		// this toggle hides them together with menu_book.
		displayMenu();
		try {
			// Only one refresh thread is started here; onResume handles a dead thread or one left
			// by an earlier instance.
			if (uiThread == null) {
				uiThread = new UIupdateThread();
				uiThread.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 等待
	public void initprogress(long lasttime, long againtime) {
		alerdloding.init(lasttime, againtime);
	}

	/**
	 * Inflates the view that initView puts into its dialog, so it must run before that dialog is
	 * built.
	 */
	public void setview() {
		layoutinflate = LayoutInflater.from(this);
		view = layoutinflate.inflate(R.layout.cityblack_layout, null);
	}

	/**
	 * Shows the full-screen cityblack dialog; a helper thread sleeps 4000 ms and then sends
	 * message 7, which dismisses it on the UI thread and sets Def.setCityblack to 1.
	 */
	public void initView() {
		setview();
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
					mHandler.sendEmptyMessage(7);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

	}

	/**
	 * Binds every view field, hooks them to the shared listeners and ends in menu mode 0. The
	 * scene subclass records the tapped index in build_index before handing it on.
	 */
	public void initLayout() {

		mGLSurfaceview = (IKA3DGLView) this.findViewById(R.id.iKADGLView1);
		mScene = new City3DScene(this) {
			@Override
			public void click3DBuilding(int index) {
				build_index = index;
				gotoBuidingInside(index);
			}
		};
		mGLSurfaceview.setIKA3DGLRender(mScene);
		// Flips the scene's rotation flag away from whatever City3DScene set by default.
		mScene.isRotion = !mScene.isRotion;

		buildingstateView = (Building2DDisplayView) this
				.findViewById(R.id.buildingstateView);

		levelupview = (LevelupView) this.findViewById(R.id.levelupview);
		levelupview.setVisibility(View.GONE);

		re = (RelativeLayout) this.findViewById(R.id.layout_face);
		li = (LinearLayout) this.findViewById(R.id.myresould);

		layout_leftmenu = (LinearLayout) findViewById(R.id.layout_leftmenu);
		// The menus start hidden; setMenuMode(0) at the end of this method shows the left, bottom
		// and right menus again and keeps the building menu hidden.
		layout_leftmenu.setVisibility(View.GONE);
		layout_bottommenu = (LinearLayout) findViewById(R.id.layout_bottommenu);
		layout_bottommenu.setVisibility(View.GONE);
		layout_rightmenu = (LinearLayout) findViewById(R.id.layout_rightmenu);
		layout_rightmenu.setVisibility(View.GONE);
		layout_buildingmenu = (LinearLayout) findViewById(R.id.layout_buildingmenu);
		layout_buildingmenu.setVisibility(View.GONE);
		layout_check_build = (LinearLayout) findViewById(R.id.build_check_visibility);
		layout_check_build.setVisibility(View.GONE);

		menu_quest = (ImageButton) findViewById(R.id.menu_quest);
		menu_fight = (ImageButton) findViewById(R.id.menu_fight);
		menu_mail = (ImageButton) findViewById(R.id.menu_mail);
		menu_add = (ImageButton) findViewById(R.id.menu_add);
		menu_build = (ImageButton) findViewById(R.id.menu_build);
		menu_shop = (ImageButton) findViewById(R.id.menu_shop);
		menu_book = (ImageButton) findViewById(R.id.menu_book);
		menu_open = (ImageButton) findViewById(R.id.menu_open);
		menu_open.setVisibility(View.GONE);
		building_ok = (Button) this.findViewById(R.id.building_ok);
		building_move_ok = (Button) this.findViewById(R.id.building_move_ok);
		building_move_cancel = (Button) this
				.findViewById(R.id.building_move_cancel);
		building_cancel = (Button) this.findViewById(R.id.building_cancel);
		info_building = (TextView) this.findViewById(R.id.info_building);
		info_soldier = (TextView) this.findViewById(R.id.info_soldier);

		// Must exist before initprogress is called from onCreate.
		alerdloding = new AlerdLoding(CheckfriendCity.this);

		cancle_imagebutton = (ImageButton) this
				.findViewById(R.id.cancle_imagebutton);
		// Visible on this screen: it closes the activity with result code 50 through ocl.
		cancle_imagebutton.setVisibility(View.VISIBLE);
		cancle_imagebutton.setOnClickListener(ocl);

		// All buttons share ocl, which dispatches by comparing the clicked view with each field.
		building_ok.setOnClickListener(ocl);
		building_move_ok.setOnClickListener(ocl);
		building_move_cancel.setOnClickListener(ocl);
		building_cancel.setOnClickListener(ocl);

		menu_book.setOnClickListener(ocl);
		menu_fight.setOnClickListener(ocl);
		menu_mail.setOnClickListener(ocl);
		menu_add.setOnClickListener(ocl);
		menu_build.setOnClickListener(ocl);
		menu_shop.setOnClickListener(ocl);
		menu_quest.setOnClickListener(ocl);
		menu_open.setOnClickListener(ocl);

		initResBar();
		initFaceCard();

		setMenuMode(0);
		buildingstateView.setMainActivity(this);
	}

	/**
	 * Serves both the item list and the "取消" button. BUTTON_POSITIVE is negative, so that press
	 * only dismisses; item taps pass their index, which is bounds-checked against the current list
	 * before navigating.
	 */
	DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
			}
			if (which >= 0 && which < Def.mCity.building3dlist.size()) {
				gotoBuidingInside(which);
			}
		}
	};

	AlertDialog buildingListDialog = null;

	/**
	 * Builds one label per building as name plus "(Lv.n)". mlv is zero based, so a building with
	 * mlv 2 shows "Lv.3". type indexes Def.mBuildingList for the name.
	 */
	public void showBuildingListDialog() {
		String[] bulidinglist = new String[Def.mCity.building3dlist.size()];
		for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
			Building3DInfo ser = Def.mCity.building3dlist.elementAt(i);
			BuildingInfo bi = Def.mBuildingList.elementAt(ser.type);
			bulidinglist[i] = bi.mName + "(Lv." + (ser.mlv + 1) + ")";
		}
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, bulidinglist);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("建筑列表");
		dialogBuilder.setAdapter(adapter, docl);
		dialogBuilder.setPositiveButton("取消", docl);
		buildingListDialog = dialogBuilder.create();
		buildingListDialog.show();
	}

	public static void gotoBuidingInside(int index) {

	}

	/**
	 * Returns true when any training event flagged isbuilding has the same buildingid as b3d.
	 * Because the match is stored as the id itself, a matching building whose id is 0 leaves
	 * eventid at 0 and the method returns false.
	 */
	public boolean isbuilding_soldier(BuildingInfo mbi, Building3DInfo b3d) {

		int eventid = 0;
		for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {

			TrainingEvent trainingevent = Def.mtrainingevent.trainingevent
					.elementAt(i);
			if (trainingevent.isbuilding == true) {
				if (trainingevent.buildingid == b3d.buildingid) {
					eventid = trainingevent.buildingid;
				}
			}

		}
		Log.v("TOG", "eventid:" + eventid);
		if (eventid != 0)
			return true;

		return false;
	}

	/**
	 * Binds the resource bar and computes an initial soldier capacity of 20 plus 5 for each
	 * building of type 1. Three such buildings give 35. Both values go into Def; bar_house is
	 * GONE, so the text is set but not shown.
	 */
	public void initResBar() {
		bar_coin = (TextView) this.findViewById(R.id.bar_coin);
		bar_wood = (TextView) this.findViewById(R.id.bar_wood);
		bar_stone = (TextView) this.findViewById(R.id.bar_stone);
		bar_house = (TextView) this.findViewById(R.id.bar_house);
		bar_house.setVisibility(View.GONE);
		facename = (TextView) this.findViewById(R.id.facename);
		faceuser = (ImageView) this.findViewById(R.id.faceuser);
		try {
			int countsoldier = 0;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo buildinfo = Def.mCity.building3dlist.get(i);
				if (buildinfo.type == 1) {

					countsoldier++;
				}

			}
			countsoldier = 20 + countsoldier * 5;
			int nowsoldier = Def.mSoldieList.size();
			Def.countsoldier = countsoldier;
			Def.nowsoldier = nowsoldier;
			bar_house.setText(nowsoldier + "/" + countsoldier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on every message 1, about twice a second. Capacity is 20 plus uppeople at the current
	 * level of each type-1 building; two buildings giving 5 and 10 yield 35. Any exception, such
	 * as a level beyond the uppeople array, is printed and the previous text is kept.
	 */
	public void updateResBar() {
		try {
			int countsoldier = 0;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo buildinfo = Def.mCity.building3dlist.get(i);
				if (buildinfo.type == 1) {

					BuildingInfo bi = Def.mBuildingList.elementAt(buildinfo.type);
					countsoldier = countsoldier + bi.uppeople[buildinfo.mlv];
				}

			}
			countsoldier = 20 + countsoldier;
			int nowsoldier = Def.mSoldieList.size();
			Def.countsoldier = countsoldier;
			Def.nowsoldier = nowsoldier;
			bar_house.setText(nowsoldier + "/" + countsoldier);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * getBuildingInfo returns the content of an empty buffer, so both text fields end up empty on
	 * each tick.
	 */
	public void updateBuildingInfo() {

		try {

			info_building.setText("" + getBuildingInfo());

			info_soldier.setText("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getBuildingInfo() {
		StringBuffer sbstr = new StringBuffer();
		return sbstr.toString();
	}

	/**
	 * Called again from onResume and onPause, so the face and item views are looked up anew each
	 * time.
	 */
	public void initFaceCard() {
		faceexp = (TextView) this.findViewById(R.id.faceexp);
		city_exp_pro = (ProgressBar) findViewById(R.id.cityexp_progress);
		facename = (TextView) this.findViewById(R.id.facename);
		facelv = (TextView) this.findViewById(R.id.facelv);
		faceuser = (ImageView) this.findViewById(R.id.faceuser);

		item_title = (TextView) this.findViewById(R.id.item_title);
		item_intro = (TextView) this.findViewById(R.id.item_intro);
		item_img = (ImageView) this.findViewById(R.id.item_img);
	}

	/**
	 * The subtraction and division are integer arithmetic, done before the cube root: heroexp 60
	 * gives 57/6 = 9 and a logged value of about 2.08, while any heroexp below 9 gives 0. The
	 * result is only logged.
	 */
	public void setHeroExp(int heroexp) {
		double tmp1 = (heroexp - 3) / 6;
		double tmp2 = 1.0d / 3;
		double herolv_pow = Math.pow(tmp1, tmp2);
		Log.v("herolv_pow", herolv_pow + "");
	}

	/**
	 * 0 默认显示 1 建造建筑显示 2 移动建筑显示
	 * 
	 * @param type
	 */
	public void setMenuMode(int type) {
		// Modes 1 and 2 both hide the normal menus and show the building bar; they differ only in
		// which confirm and cancel pair is visible. Any other value changes nothing.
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
			layout_buildingmenu.setVisibility(View.VISIBLE);
			building_ok.setVisibility(View.GONE);
			building_cancel.setVisibility(View.GONE);
			building_move_ok.setVisibility(View.VISIBLE);
			building_move_cancel.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sends the position of every building, not only the moved one, as
	 * {"building_movelist":[{buildingid,x_cord,y_cord},...]}. The reply reaches parser and then
	 * build_move_handler.
	 */
	private void build_move_ok() {
		try {
			JSONObject jsonparams = new JSONObject();

			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				JSONObject jsonobject = new JSONObject();
				Building3DInfo ser = Def.mCity.building3dlist.elementAt(i);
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
		DataActionManager.getInstance(this).postActionBuildingMove(
				json_build_move, parser);
	}

	/**
	 * Cost of the pending build, kept in fields because message 4 of mHandler subtracts these
	 * amounts only after the server accepts the build.
	 */
	int spendwood_count = 0;
	int spendstone_count = 0;
	int spendcoin_count = 0;

	/**
	 * Returns true when nothing is selected. Only level-0 costs are used. With enough of
	 * everything the full price is paid. Otherwise the shortfall is converted to coin at 1 coin
	 * per 200 wood plus 1 per 40 stone, plus 1: needing 500 wood and 100 stone while holding 100
	 * and 20 gives 400/200 + 80/40 + 1 = 5 coin, and all held wood and stone are spent.
	 */
	public boolean buildthisBuilding() {
		boolean built = true;
		try {
			if (mScene.currentCastleInfo != null) {
				int buildingtype = mScene.currentCastleInfo.type;
				BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);

				spendwood_count = bi.mSpendwood[0];
				spendstone_count = bi.mSpendstone[0];
				spendcoin_count = bi.mSpendcoin[0];

				if (Def.mCity.bar_coin >= spendcoin_count
						&& Def.mCity.bar_wood >= spendwood_count
						&& Def.mCity.bar_stone >= spendstone_count) {
					built = buildissuccess(bi, spendcoin_count, spendwood_count,
							spendstone_count);
				} else {
					// 资源不够的时候....
					// 计算差额
					int differwood = Math.max(0, spendwood_count - Def.mCity.bar_wood);
					int differstone = Math.max(0, spendstone_count - Def.mCity.bar_stone);
					// This conversion replaces the listed coin cost rather than adding to it.
					spendcoin_count = differwood / 200 + differstone / 40 + 1;
					spendwood_count = Def.mCity.bar_wood;
					spendstone_count = Def.mCity.bar_stone;
					Log.v("TOG", "coin:" + spendcoin_count + ",wood:"
							+ spendwood_count + ",stone:" + spendstone_count);
					// Coin must be strictly below the balance. When wood and stone suffice but
					// coin does not, both differences are 0 and this branch refuses the build.
					if ((differwood > 0 || differstone > 0)
							&& spendcoin_count < Def.mCity.bar_coin) {
						built = buildissuccess(bi, spendcoin_count, spendwood_count,
								spendstone_count);
					} else {
						built = false;
						Toast.makeText(this, "您的金币和物资不够建设此建筑.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return built;
	}

	/**
	 * 建造完成
	 */
	private boolean buildissuccess(BuildingInfo bi, int coin, int wood,
			int stone) {

		boolean iscol = false;
		int[] mypos = City3DScene.getBox(mScene.currentCastleInfo,
				City3DScene.mBoxsize);
		for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
			Building3DInfo b3dinfo = Def.mCity.building3dlist.elementAt(i);
			BuildingInfo binfo = Def.mBuildingList.elementAt(b3dinfo.type);
			int[] citybuildingpos = City3DScene.getBox(b3dinfo,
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
								// This break leaves only the innermost loop; the iscol checks
								// below carry the exit out through the remaining loops.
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
			mScene.currentCastleInfo.startTime = System.currentTimeMillis();
			mScene.currentCastleInfo.buildmsgcode = -1;
			// Temporary id from the clock, truncated to int. It is also sent as the request tag so
			// buildparser can find this entry and replace it with the server id or remove it.
			mScene.currentCastleInfo.buildingid = (int) System
					.currentTimeMillis();
			Def.mCity.building3dlist.add(mScene.currentCastleInfo);

			long currentime = System.currentTimeMillis();
			// spendtime is in seconds at the building's level; a value of 60 puts the end time one
			// minute after the start. Both times are formatted as "yyyy-MM-dd HH:mm:ss" for the
			// request.
			long currentimelate = currentime
					+ bi.spendtime[mScene.currentCastleInfo.mlv] * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(currentime);
			Date datelate = new Date(currentimelate);
			String nowtime = formatter.format(date);
			String endtime = formatter.format(datelate);

			addBuildingNet(mScene.currentCastleInfo.mX,
					mScene.currentCastleInfo.mY,
					mScene.currentCastleInfo.type + "", 0, coin, wood, stone,
					nowtime, endtime, (mScene.currentCastleInfo.buildingid)
							+ "");

			Toast.makeText(this, "建筑添加完毕.", Toast.LENGTH_SHORT).show();
			mScene.currentCastleInfo = null;
			updateResBar();

			// When Def.switchonswf is set, broadcasts a request to play sound 102.
			if (Def.switchonswf) {
				Intent notiintent = new Intent(
						"risingcityaction_music_start");
				notiintent.putExtra("music_id", 102);
				sendBroadcast(notiintent);
			}
			return true;
		} else {

			Toast.makeText(this, "您要建造建筑物的地方已经存在建筑,请换一个位置",
					Toast.LENGTH_SHORT).show();
			return false;
		}

	}

	/**
	 * Overlap test for a building being moved. The building is already in the list, so it is
	 * skipped by reference to avoid colliding with itself. Returns true when nothing is selected;
	 * the success toast appears before the server confirms.
	 */
	public boolean isStandBuilding() {
		if (mScene.currentCastleInfo != null) {
			int buildingtype = mScene.currentCastleInfo.type;
			BuildingInfo bi = Def.mBuildingList.elementAt(buildingtype);

			boolean iscol = false;
			int[] mypos = City3DScene.getBox(mScene.currentCastleInfo,
					City3DScene.mBoxsize);
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo b3dinfo = Def.mCity.building3dlist.elementAt(i);
				if (mScene.currentCastleInfo == b3dinfo) {
					continue;
				}
				BuildingInfo binfo = Def.mBuildingList.elementAt(b3dinfo.type);
				int[] citybuildingpos = City3DScene.getBox(b3dinfo,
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
				Toast.makeText(this, "移动成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "您要建造建筑物的地方已经存在建筑,请换一个位置",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held key. In selection mode 1, back
		// cancels the pending placement instead of leaving; otherwise the screen closes with
		// result code 50 and a "success" extra.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mScene.SELECTTYPE == 1) {

				mScene.currentCastleInfo = null;
				mScene.SELECTTYPE = 0;
				setMenuMode(0);
			} else {
				Intent intent = new Intent();
				Bundle mB = new Bundle();
				mB.putString("success", "success");
				intent.putExtras(mB);
				setResult(50, intent);
				finish();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the UI thread. Codes: 1 periodic refresh, 2 network error, 3 success text, 4 build
	 * reply, 5 hide check panel, 6 reset mail icon, 7 dismiss the blackout dialog, 8 profile data.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				updateResBar();
				updateBuildingInfo();
				isCheckBuild();
				newmailanim();
				break;
			case 2:

				Toast.makeText(CheckfriendCity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:

				Toast.makeText(CheckfriendCity.this, "成功：" + data_,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:

				buildinfo = (Building3DInfo) msg.obj;
				// msgCode 0 means the server accepted the build: the cost saved by
				// buildthisBuilding is deducted and a training event is recorded for the new
				// buildingid. Any other code is reported as a network error.
				if (buildinfo.msgCode == 0) {
					Toast.makeText(CheckfriendCity.this, "成功：",
							Toast.LENGTH_SHORT).show();
					Def.mCity.bar_wood = Def.mCity.bar_wood - spendwood_count;
					Def.mCity.bar_stone = Def.mCity.bar_stone
							- spendstone_count;
					Def.mCity.bar_coin = Def.mCity.bar_coin - spendcoin_count;
					TrainingEvent train = new TrainingEvent();
					train.eventid = buildinfo.evendid;
					train.buildingid = buildinfo.buildingid;
					Def.mtrainingevent.trainingevent.add(train);
					Log.v("TOG", "eventid:" + train.eventid + ",train.buildingid"
							+ train.buildingid + ":buildifo.building:"
							+ buildinfo.buildingid);

				} else {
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
				Def.setCityblack = 1;
				break;
			case 8:
				// /////////////////////////user//////////////////
				tmpvec12 = (Vector<CityInfo>) msg.obj;
				int exp = 0;
				// Each entry overwrites the same views, so with several entries the last one wins,
				// including the exp used below.
				for (int i = 0; i < tmpvec12.size(); i++) {
					CityInfo ci = tmpvec12.get(i);
					facename.setText("" + ci.nickname);
					bar_coin.setText("" + ci.bar_coin);
					bar_wood.setText("" + ci.bar_wood);
					bar_stone.setText("" + ci.bar_stone);
					faceuser.setImageResource(Def.faceListp[ci.face_id]);
					exp = ci.exp;
				}
				int lv = CityInfo.getLevel(exp);
				int[] lvexp = CityInfo.getExp(lv, exp);
				// The bar's maximum is the span lvexp[0] - lvexp[1], and lvexp[2] is both the
				// progress and the numerator of the text.
				city_exp_pro.setMax(lvexp[0] - lvexp[1]);
				city_exp_pro.setProgress(lvexp[2]);
				faceexp.setText(lvexp[2] + "/" + lvexp[3]);
				facelv.setText(lv + "");
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The checks are independent ifs compared by identity. Request codes: 10 map, 11 battle, 12
	 * mail, 13 friends, 14 book and shop, 101 building list.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == cancle_imagebutton) {
				cancle_imagebutton.setVisibility(View.GONE);
				
				Intent intent = new Intent();
				Bundle mB = new Bundle();
				mB.putString("success", "success");
				intent.putExtras(mB);
				setResult(50, intent);
				finish();
				CheckfriendCity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}

			if (v == menu_open) {
				displayMenu();
			}
			if (v == menu_book) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, Monster_collection.class);
				startActivityForResult(intent, 14);
			}
			if (v == menu_fight) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, EnterBattleIndex.class);
				startActivityForResult(intent, 11);
			}

			if (v == menu_mail) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, MessageActivity.class);
				startActivityForResult(intent, 12);
				// Opening mail clears the new-mail flag, which stops newmailanim from blinking the
				// icon.
				Def.isNewMail = false;
				menu_mail.setBackgroundResource(R.drawable.menu_mail);
			}

			if (v == menu_add) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, FriendsActivity.class);
				startActivityForResult(intent, 13);
			}

			if (v == menu_build) {
				Intent intent = new Intent();
				intent.putExtra("tab", 0);
				intent.setClass(CheckfriendCity.this, BuildingActivity.class);
				startActivityForResult(intent, 101);
			}

			if (v == menu_shop) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, ShopActivity.class);
				startActivityForResult(intent, 14);
			}

			if (v == menu_quest) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, BigMapActivity.class);
				intent.putExtra("mapid", 1);
				startActivityForResult(intent, 10);
			}

			if (v == building_ok) {
				boolean isbuild = buildthisBuilding();
				if (isbuild) {
					mScene.currentCastleInfo = null;
					mScene.SELECTTYPE = 0;
					setMenuMode(0);
				}
			}

			// The selection is cleared here right after the request is sent; build_move_handler
			// clears it again if the server reports msgCode 0.
			if (v == building_move_ok) {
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
			if (v == faceuser) {
				Toast.makeText(CheckfriendCity.this, "暂不开放", Toast.LENGTH_SHORT)
						.show();
			}
			if (v == bar_coin || v == bar_wood || v == bar_stone
					|| v == bar_house) {
				Intent intent = new Intent();
				intent.setClass(CheckfriendCity.this, ShopActivity.class);
				startActivityForResult(intent, 14);
			}
		}
	};

	/**
	 * 
	 * 移动建筑成功或失败 事件返回
	 * 
	 */
	TextBaseParser parser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String text, String tag,
				boolean isNetdata) {
			Log.v("data>----", text);
			if (text == null || text.length() == 0) {
				build_move_handler.sendEmptyMessage(0);
				return;
			}
			building_move = DataBaseManager
					.getInstance(CheckfriendCity.this)
					.explainBuild3DMove(text);

			Message message_move = new Message();
			message_move.what = 1;
			message_move.obj = building_move;
			build_move_handler.sendMessage(message_move);
		}
	};

	/**
	 * 
	 * handler 解析数据更新UI
	 * 
	 */
	Handler build_move_handler = new Handler() {
		private final static int NET_ERROR = 0;
		private final static int SUCCESS_FAIL = 1;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NET_ERROR:// 网络异常
				Toast.makeText(CheckfriendCity.this, "网络异常", 2000).show();
				break;
			case SUCCESS_FAIL:// 检查是否修改成功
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

	/**
	 * 
	 * 建筑检查handler
	 * 
	 */
	Handler buildlisthandler = new Handler() {
		private final static int NET_ERROR = 0;
		private final static int SUCCESS_FAIL = 1;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(CheckfriendCity.this, "网络异常", 2000).show();
				break;
			case SUCCESS_FAIL:
				@SuppressWarnings("unchecked")
				Vector<Building3DInfo> building3Dinfo = (Vector<Building3DInfo>) msg.obj;
				Building3DInfo b3dinTest = new Building3DInfo();
				b3dinTest = null;
				for (int i = 0; i < building3Dinfo.size(); i++) {
					b3dinTest = building3Dinfo.get(i);
					b3dinTest.mX = building3Dinfo.get(i).mX;
					b3dinTest.mY = building3Dinfo.get(i).mY;
					b3dinTest.type = building3Dinfo.get(i).type;
					b3dinTest.mlv = building3Dinfo.get(i).mlv;
					b3dinTest.buildingid = building3Dinfo.get(i).buildingid;
					b3dinTest.isBuilding = false;
					b3dinTest.startTime = System.currentTimeMillis();
					Def.mCity.building3dlist.add(b3dinTest);
				}
				Intent intent = new Intent(CheckfriendCity.this,
						CityActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Enters move mode: selection type 1 in the scene and the move confirm and cancel buttons in
	 * menu mode 2.
	 */
	public void setView() {
		setMoveBuild();
		setMenuMode(2);
	}

	public void setMoveBuild() {
		mScene.SELECTTYPE = 1;
	}

	/**
	 * The tag is the temporary id from buildissuccess. An empty reply removes that placeholder and
	 * reports a network error; otherwise the placeholder is removed when msgCode is nonzero or
	 * given the server id when it is 0, and message 4 then settles the resources.
	 */
	TextBaseParser buildparser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TOG", "data:" + data + ":url:" + url);
			if (data == null || data.length() == 0) {
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++)
					if (String.valueOf(Def.mCity.building3dlist.elementAt(i).buildingid).equals(tag))
						Def.mCity.building3dlist.removeElementAt(i);
				mHandler.sendEmptyMessage(2);
				return;
			}
			buildinfo = DataBaseManager.getInstance(CheckfriendCity.this)
					.explainBuild3Dbuild(data);

			Message messagebuild3D = new Message();
			messagebuild3D.what = 4;
			messagebuild3D.obj = buildinfo;
			for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
				Building3DInfo m3dinfo = Def.mCity.building3dlist
						.elementAt(i);
				if (new StringBuilder(String.valueOf(m3dinfo.buildingid))
						.toString().equals(tag)) {
					if (buildinfo.msgCode != 0)
						Def.mCity.building3dlist.removeElementAt(i);
					else
						m3dinfo.buildingid = buildinfo.buildingid;
					break;
				}

			}
			mHandler.sendMessage(messagebuild3D);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		try {
			initResBar();
			initFaceCard();
			if (uiThread == null || !uiThread.isAlive()
					|| uiThread.owner != CheckfriendCity.this) {
				uiThread = new UIupdateThread();
				uiThread.start();
			}
			if (Def.closeserver == 1) {
				closeService();
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 关闭service
	 */
	public void closeService() {
		try {

			Intent intent = new Intent(this, RisingCityService.class);
			stopService(intent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			initFaceCard();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Toggles the left menu, bottom menu and menu_book together, based on the left menu's current
	 * visibility; the right menu is not touched.
	 */
	public void displayMenu() {
		if (layout_leftmenu.getVisibility() == View.GONE) {

			layout_leftmenu.setVisibility(View.VISIBLE);
			layout_bottommenu.setVisibility(View.VISIBLE);
			menu_book.setVisibility(View.VISIBLE);
		} else {

			layout_leftmenu.setVisibility(View.GONE);
			layout_bottommenu.setVisibility(View.GONE);
			menu_book.setVisibility(View.GONE);
		}
	}

	/**
	 * Captures the creating activity in owner so onResume can tell whether the static thread
	 * belongs to the current instance. The loop posts message 1 every 500 ms until the activity is
	 * finishing.
	 */
	public class UIupdateThread extends Thread {

		private final CheckfriendCity owner = CheckfriendCity.this;

		@Override
		public void run() {

			while (!isFinishing()) {
				try {
					mHandler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a new-building request whose fields are serialized as JSON, URL-encoded as UTF-8 and
	 * used as the body. The tag is passed through unchanged so buildparser can match the reply to
	 * the placeholder entry.
	 */
	public void addBuildingNet(float x, float y, String building_type,
			int grade, int coin, int wood, int stone, String starttime,
			String endtime, String tag) {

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
			String jsontoString = URLEncoder.encode(paramss.toString(), "UTF-8");
			se = new StringEntity(jsontoString);

			Log.v("tag", "params.toString()>>>:" + paramss.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).postActionBuilding(se, buildparser,
				tag);
	}

	/**
	 * 新信件动画
	 */
	private void newmailanim() {
		if (Def.isNewMail && Def.typemailorfriend == 1) {
			menu_mail.setBackgroundResource(R.drawable.menu_mail2);
			new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						Message message = new Message();
						message.what = 6;
						mHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.run();
				}
			}.start();
		}
	}

	/**
	 * 判断是否为建造建筑
	 */
	private void isCheckBuild() {
		if (buildingstateView.isCheckBuild == true) {
			isCheckBuildIndex();
			layout_check_build.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
						Message mes = new Message();
						mes.what = 5;
						mHandler.sendMessage(mes);
						buildingstateView.isCheckBuild = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Requires build_index to have been set by a 3D click; its initial -1 makes elementAt throw.
	 */
	private void isCheckBuildIndex() {
		Building3DInfo mb3d = Def.mCity.building3dlist.elementAt(build_index);
		BuildingInfo mbi = Def.mBuildingList.elementAt(mb3d.type);
		item_title.setText("" + mbi.mName);
		item_intro.setText("" + mbi.mIntros[0]);
		// 建筑图片资源按 mPicID 从 buildingicon_0 起偏移
		item_img.setImageResource(R.drawable.buildingicon_0 + mbi.mPicID);
	}

	/**
	 * Reply to LoginNet. An empty body is reported as message 2; with msgCode 0 the city list is
	 * parsed from the same text and posted as message 8, and any other code leaves the screen
	 * unchanged.
	 */
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {

				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandler.sendEmptyMessage(2);
					return;
				} else {
					logininfo = DataBaseManager.getInstance(
							CheckfriendCity.this).explainLogin(success_or_fail);
					if (logininfo.msgCode == 0) {
						tmpvec12 = DataBaseManager.getInstance(
								CheckfriendCity.this).explainCity(success_or_fail);
						Message message = new Message();
						message.what = 8;
						message.obj = tmpvec12;
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Requests the visited player's profile by sending Def.enemy_id with the stored password,
	 * server 1 and the channel code as a plain JSON body; the reply goes to jbparser under the tag
	 * "URL_USER_LOGIN".
	 */
	public void LoginNet() {
		String urlSring = DefUrl.URL_USER_LOGIN;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.enemy_id);
			paramss.put("password", Def.my_passwd);
			paramss.put("serverId", 1);
			paramss.put("channelId", DataActionManager
					.getInstance(CheckfriendCity.this).getChannelCode());
			Log.v("tag", "params userid>>>:" + Def.enemy_id);
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(CheckfriendCity.this).loadUrl(urlSring, se,
					null, jbparser, "URL_USER_LOGIN", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
