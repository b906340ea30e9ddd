package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixsara.gameutil.opengl.IKA3DConfig;
import com.ixsara.risingcity.BuildingActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.TrainsoldierActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.Building2DDisplayView;

import rcserver.GameServer;

/**
 * Jobs: the city and its buildings, each from a new player's way into the city. A player's earlier
 * sessions (buildings, work under way) are set up on the server stand-in through its own endpoints before the game
 * signs in. Clock: the app and the server stand-in both read System.currentTimeMillis(), which Robolectric leaves
 * real (only SystemClock is the looper's fake clock), so work is made due by the game's own speed-up or by setting
 * it up due on the server; no test waits for a timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh-rCN")
public class CityJobsTest {
	static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;
	static final int[][] MENU = { { -100, 0 }, { 100, 0 }, { 0, -100 }, { 0, 100 } };
	GameHost host;

	@Before
	public void up() {
		GameServer.startOnce();
		GameServer.reset();
	}

	@After
	public void down() {
		host.close();
	}

	/** The server stand-in asked as the game asks it (a JSON body), for a test's setup. */
	static JSONObject post(String servlet, String type, Object... kv) throws Exception {
		JSONObject q = new JSONObject().put("operate_type", type);
		for (int i = 0; i < kv.length; i += 2)
			q.put((String) kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://rcsrv.server.example/rc_server/" + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * A player known to the server before the game signs in (not yet registered), with finished buildings
	 * {type, x, y, level}; their server ids are put into ids.
	 */
	static GameServer.Player seed(String account, int[] ids, int[]... buildings) throws Exception {
		String id = post("GBLogin", "", "moid", account).getString("userid");
		for (int i = 0; i < buildings.length; i++) {
			int[] b = buildings[i];
			JSONObject r = post("TimerServlet", "building", "userid", id, "buildingtype", "new", "type", b[0], "x_cord", b[1],
					"y_cord", b[2], "grade", b[3]);
			post("TimerServlet", "complete", "eventid", r.getInt("eventid"));
			ids[i] = r.getInt("buildingid");
		}
		return GameServer.player(id);
	}

	/** The server's timer of a building: {start, end} in ms, or null. */
	static long[] serverEvent(int buildingid) throws Exception {
		JSONArray l = post("TimerServlet", "geteventlist", "userid", Def.my_ID).getJSONArray("eventlist");
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getInt("buildingid") == buildingid) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return new long[] { f.parse(l.getJSONObject(i).getString("starttime")).getTime(),
						f.parse(l.getJSONObject(i).getString("endtime")).getTime() };
			}
		return null;
	}

	/** The new player's way into the city; the day's login reward is claimed unless asked to keep it. */
	void enter(String account, boolean claim) {
		host = new GameHost(account);
		assertNotNull(host.newPlayerCity());
		if (claim) {
			host.tap(dialog().findViewById(R.id.getreword_button));
			host.run(2500);
		}
	}

	Building3DInfo building(int type) {
		for (Building3DInfo b : Def.mCity.building3dlist)
			if (b.type == type)
				return b;
		return null;
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		host.current().getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A player's tap on the city: the overlay (Building2DDisplayView) sees it first, then the 3D view. */
	void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		host.run(300);
	}

	/** Where a building stands on the screen, once the renderer has drawn it. */
	float[] at(final Building3DInfo b) {
		assertTrue(host.until(() -> IKA3DConfig.gpViewport != null && b.mScreenPos[0] != 0, 5000));
		return new float[] { b.mScreenPos[0], IKA3DConfig.gpViewport[3] - b.mScreenPos[1] };
	}

	/** Taps a building, then the item of the menu the overlay draws around it. */
	void menu(Building3DInfo b, int item) {
		float[] p = at(b);
		tapAt(p[0], p[1]);
		tapAt(p[0] + MENU[item][0], p[1] + MENU[item][1]);
	}

	/** Taps the harvest sign the overlay draws above a building whose work is due. */
	void collect(Building3DInfo b) {
		float[] p = at(b);
		tapAt(p[0], p[1] - 100);
		host.run(1500);
	}

	String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	void pick(int grid, int position) {
		AdapterView<?> g = host.view(grid);
		g.performItemClick(g.getChildAt(position), position, g.getItemIdAtPosition(position));
		host.step();
	}

	TrainingEvent event(Building3DInfo b) {
		for (TrainingEvent e : Def.mtrainingevent.trainingevent)
			if (e.buildingid == b.buildingid)
				return e;
		return null;
	}

	@Test
	public void viewOwnCityAndClaimDailyReward() throws Exception {
		enter("13900000091", false);
		GameServer.Player p = GameServer.player(Def.my_ID);
		// the server paid the day's reward (day 1: 1 coin) when the loading screen asked; the bar has it once claimed
		Dialog reward = dialog();
		assertTrue(reward.isShowing());
		host.run(1200);
		assertEquals(String.valueOf(p.coin - 1), text(R.id.bar_coin));
		assertEquals(String.valueOf(p.wood), text(R.id.bar_wood));
		assertEquals(String.valueOf(p.stone), text(R.id.bar_stone));
		assertEquals("9/20", text(R.id.bar_house));
		assertEquals("1", text(R.id.facelv));
		assertEquals("0/45(10)", text(R.id.faceexp));
		host.tap(reward.findViewById(R.id.getreword_button));
		assertFalse(reward.isShowing());
		assertTrue(host.until(() -> text(R.id.bar_coin).equals(String.valueOf(p.coin)), 5000));
		// the scene shows the server's city hall where it stands, and a tap picks it
		Building3DInfo hall = building(0);
		assertEquals(1, Def.mCity.building3dlist.size());
		assertEquals(256f, hall.mX, 0);
		float[] at = at(hall);
		tapAt(at[0], at[1]);
		assertTrue(((Building2DDisplayView) host.view(R.id.buildingstateView)).isMenuDialogShowCity);
		host.tap(host.view(R.id.menu_open));
		assertEquals(View.GONE, host.view(R.id.layout_leftmenu).getVisibility());
		host.tap(host.view(R.id.menu_open));
		assertEquals(View.VISIBLE, host.view(R.id.layout_leftmenu).getVisibility());
	}

	/** Opens the build menu and picks a building of a tab. */
	void build(int tab, int position) {
		host.tap(host.view(R.id.menu_build));
		assertNotNull(host.waitFor(BuildingActivity.class, 3000));
		host.tap(host.view(tab == 0 ? R.id.tabbutton1 : R.id.tabbutton2));
		pick(tab == 0 ? R.id.gridView1 : R.id.gridView2, position);
	}

	/** Drags the building being placed by (dx, dy) pixels. */
	void drag(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_MOVE, 400 + dx / 2, 240 + dy / 2);
		touch(MotionEvent.ACTION_MOVE, 400 + dx, 240 + dy);
		touch(MotionEvent.ACTION_UP, 400 + dx, 240 + dy);
		host.step();
	}

	@Test
	public void buildNewBuilding() throws Exception {
		GameServer.Player p = seed("13900000092", null);
		p.wood = 120;
		enter("13900000092", true);
		build(1, 2);
		assertTrue(host.toast("LV2开启", 1000));
		pick(R.id.gridView2, 0);
		assertTrue(host.toast("不能建造更多此建筑", 1000));
		// a house: placing it, then cancelling
		host.tap(host.view(R.id.tabbutton1));
		pick(R.id.gridView1, 0);
		assertNotNull(host.waitFor(CityActivity.class, 3000));
		assertEquals(View.VISIBLE, host.view(R.id.building_ok).getVisibility());
		host.tap(host.view(R.id.building_cancel));
		assertEquals(View.GONE, host.view(R.id.layout_buildingmenu).getVisibility());
		// again, first onto the city hall, then beside it
		build(0, 0);
		assertNotNull(host.waitFor(CityActivity.class, 3000));
		drag(128, -192);
		host.tap(host.view(R.id.building_ok));
		assertTrue(host.toast("您要建造建筑物的地方已经存在建筑,请换一个位置", 1000));
		drag(-128, 192);
		host.tap(host.view(R.id.building_ok));
		assertEquals("建筑需要100木头,50石头", ((TextView) dialog().findViewById(R.id.issuregradtext)).getText().toString());
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertTrue(host.until(() -> text(R.id.bar_wood).equals("20") && text(R.id.bar_stone).equals(String.valueOf(p.stone)), 5000));
		assertEquals(20, p.wood);
		Building3DInfo house = building(1);
		assertTrue(house.isBuilding);
		long[] t = serverEvent(house.buildingid);
		assertEquals(10000, t[1] - t[0]);
		assertNotNull(event(house));
		// too little wood: the rest is paid in coins
		build(0, 0);
		assertNotNull(host.waitFor(CityActivity.class, 3000));
		drag(-128, 0);
		host.tap(host.view(R.id.building_ok));
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertEquals("资源不足是否使用1金币补足资源", ((TextView) dialog().findViewById(R.id.isresoluttext)).getText().toString());
		final int coin = p.coin;
		host.tap(dialog().findViewById(R.id.sureresolutbutton));
		assertTrue(host.until(() -> p.coin == coin - 1 && text(R.id.bar_coin).equals(String.valueOf(coin - 1)), 5000));
		assertEquals(3, Def.mCity.building3dlist.size());
		// no server answers: the lumber mill placed is taken off the city again
		GameServer.stop();
		build(0, 1);
		assertNotNull(host.waitFor(CityActivity.class, 3000));
		drag(256, 0);
		host.tap(host.view(R.id.building_ok));
		host.tap(dialog().findViewById(R.id.suregradbutton));
		host.tap(dialog().findViewById(R.id.sureresolutbutton));
		assertTrue(host.toast("网络异常", 3000));
		assertEquals(3, Def.mCity.building3dlist.size());
		GameServer.startOnce();
		// a coin price above the player's coins asks for a top-up even with wood and stone enough
		Def.mCity.bar_wood = Def.mCity.bar_stone = 1000;
		int[] price = Def.mBuildingList.elementAt(2).mSpendcoin;
		price[0] = p.coin + 1;
		build(0, 1);
		assertEquals("资源不足,是否充值?", ((TextView) dialog().findViewById(R.id.issuregradtext)).getText().toString());
		assertTrue(host.current() instanceof BuildingActivity);
		price[0] = 0;
	}

	@Test
	public void upgradeBuilding() throws Exception {
		// a house at the top level, a quarry at level 2 (the next needs city level 2), a lumber mill at level 1
		seed("13900000093", new int[3], new int[] { 1, -64, -192, 4 }, new int[] { 3, 128, 192, 1 }, new int[] { 2, 0, 64, 0 });
		enter("13900000093", true);
		menu(building(1), UP);
		assertTrue(host.toast("已经是最高级,不能在升级了", 1000));
		menu(building(3), UP);
		assertTrue(host.toast("人物LV:2能升级", 1000));
		Building3DInfo mill = building(2);
		// a coin price above the coins held refuses the upgrade even with wood and stone enough
		int[] price = Def.mBuildingList.elementAt(2).mSpendcoin;
		price[1] = Def.mCity.bar_coin + 1;
		menu(mill, UP);
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertTrue(host.toast("没有足够的资源,请充值", 1000));
		assertFalse(mill.isBuilding);
		price[1] = 0;
		menu(mill, UP);
		assertEquals("升级所需资源  150木头   120石头", ((TextView) dialog().findViewById(R.id.issuregradtext)).getText().toString());
		host.tap(dialog().findViewById(R.id.suregradbutton));
		GameServer.Player p = GameServer.player(Def.my_ID);
		assertTrue(host.until(() -> text(R.id.bar_wood).equals("1850") && text(R.id.bar_stone).equals("1880"), 5000));
		assertEquals(1850, p.wood);
		assertEquals(1880, p.stone);
		assertTrue(mill.isBuilding);
		long[] t = serverEvent(mill.buildingid);
		assertEquals(30000, t[1] - t[0]);
		assertEquals(30000, mill.endtime - mill.startTime);
	}

	@Test
	public void inspectBuilding() throws Exception {
		enter("13900000094", true);
		menu(building(0), RIGHT);
		assertTrue(host.until(() -> host.view(R.id.build_check_visibility).getVisibility() == View.VISIBLE, 3000));
		assertEquals("主城", text(R.id.item_title));
		assertEquals("城市的核心，升级主城让城市更加繁荣。", text(R.id.item_intro));
		assertEquals(R.drawable.buildingicon_0, shadowOf(((ImageView) host.view(R.id.item_img)).getDrawable()).getCreatedFromResId());
		assertTrue(host.until(() -> host.view(R.id.build_check_visibility).getVisibility() == View.GONE, 5000));
	}

	/** A lumber mill's menu: production, 1 hour. */
	TrainingEvent produce(Building3DInfo mill) {
		menu(mill, RIGHT);
		AdapterView<?> g = dialog().findViewById(R.id.gridview_produce_resoure_list);
		assertEquals(4, g.getAdapter().getCount());
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertTrue(host.until(() -> event(mill) != null, 5000));
		return event(mill);
	}

	@Test
	public void startProduction() throws Exception {
		seed("13900000095", new int[1], new int[] { 2, 0, 64, 0 });
		enter("13900000095", true);
		Building3DInfo mill = building(2);
		TrainingEvent e = produce(mill);
		assertEquals(3600, e.count_time);
		assertEquals(360, e.soldier_num);
		assertTrue(e.isbuilding);
		long[] t = serverEvent(mill.buildingid);
		assertEquals(3600000, t[1] - t[0]);
	}

	@Test
	public void collectFinishedWork() throws Exception {
		int[] ids = new int[3];
		GameServer.Player p = seed("13900000096", ids, new int[] { 1, -64, -192, 0 }, new int[] { 2, 0, 64, 0 }, new int[] { 4, 128, 192, 0 });
		p.exp = 60; // city level 2
		// work of an earlier session: the house's upgrade (an hour), the mill's wood and the barracks' soldiers, due now
		post("TimerServlet", "building", "userid", p.userid, "buildingtype", "upgrade", "buildingid", ids[0], "grade", 1,
				"starttime", "2000-01-01 00:00:00", "endtime", "2000-01-01 01:00:00");
		post("TimerServlet", "mining", "userid", p.userid, "buildingid", ids[1], "miningtype", "wood", "quantity", 360);
		post("TimerServlet", "training", "userid", p.userid, "buildingid", ids[2], "soldiers", new JSONObject().put("0", 2));
		enter("13900000096", true);
		Building3DInfo house = building(1);
		assertTrue(house.isBuilding);
		collect(house); // too early: the server says "未完成"
		post("TimerServlet", "complete", "eventid", event(house).eventid, "coin", 0);
		collect(house);
		assertTrue(host.until(() -> !house.isBuilding, 3000));
		assertEquals(1, house.mlv);
		collect(building(2));
		assertEquals(2360, p.wood);
		assertTrue(host.until(() -> text(R.id.bar_wood).equals("2360"), 5000));
		int soldiers = Def.mSoldieList.size();
		collect(building(4));
		assertEquals(7, (int) p.army.get("0"));
		assertEquals(2, event(building(4)).soldier_num);
		// the service's timer brings the trained soldiers into the game's own army
		assertTrue(host.until(() -> Def.mSoldieList.size() == soldiers + 2, 5000));
		// the house's next upgrade, sped up: the coin is taken once, houses keep their build time
		menu(house, UP);
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertTrue(host.until(() -> house.isBuilding, 3000));
		assertEquals(-1, house.buildmsgcode);
		final int coin = p.coin;
		menu(house, RIGHT);
		host.tap(dialog().findViewById(R.id.surecostbutton));
		assertTrue(host.until(() -> Def.mCity.bar_coin < coin, 5000));
		assertEquals(p.coin, Def.mCity.bar_coin);
		assertEquals(20, Def.mBuildingList.elementAt(1).spendtime[1]);
	}

	@Test
	public void speedUpWithCoins() throws Exception {
		seed("13900000097", new int[1], new int[] { 2, 0, 64, 0 });
		enter("13900000097", true);
		GameServer.Player p = GameServer.player(Def.my_ID);
		Building3DInfo mill = building(2);
		TrainingEvent e = produce(mill);
		final int coin = p.coin;
		p.coin = 3;
		menu(mill, RIGHT);
		assertEquals("您确定花费4金币加速吗？", ((TextView) dialog().findViewById(R.id.issurecosttext)).getText().toString());
		host.tap(dialog().findViewById(R.id.surecostbutton));
		assertTrue(host.toast("金币不足,请充值", 3000));
		p.coin = coin;
		menu(mill, RIGHT);
		host.tap(dialog().findViewById(R.id.surecostbutton));
		assertTrue(host.until(() -> e.count_time == 0 && text(R.id.bar_coin).equals(String.valueOf(coin - 4)), 5000));
		assertEquals(coin - 4, p.coin);
		assertTrue(serverEvent(mill.buildingid)[1] <= System.currentTimeMillis());
	}

	@Test
	public void trainSoldiers() throws Exception {
		// a barracks and an archery range; 10 + 3 soldiers and the hero
		GameServer.Player p = seed("13900000098", new int[2], new int[] { 4, 128, 192, 0 }, new int[] { 5, -64, -192, 0 });
		p.army.put("0", 10);
		p.stone = 30; // too little: the rest is paid in coins
		p.exp = 60; // city level 2, the archery range's last unlock level
		enter("13900000098", true);
		assertEquals("14/20", text(R.id.bar_house));
		Building3DInfo barracks = building(4);
		menu(barracks, RIGHT);
		assertNotNull(host.waitFor(TrainsoldierActivity.class, 3000));
		pick(R.id.gridView1, 1);
		assertTrue(host.toast("建筑LV2才能训练此士兵.", 1000));
		for (int i = 0; i < 7; i++)
			pick(R.id.gridView1, 0);
		host.tap(host.view(R.id.button_addsoldier));
		host.tap(dialog().findViewById(R.id.nosuregradbutton)); // not now: tried again, the price is the same
		host.tap(host.view(R.id.button_addsoldier));
		assertEquals("资源不足是否用1金币 补足资源", ((TextView) dialog().findViewById(R.id.issuregradtext)).getText().toString());
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertNotNull(host.waitFor(CityActivity.class, 5000));
		assertEquals(6, event(barracks).soldier_num);
		assertEquals(2000 - 6 * 20, p.wood);
		assertEquals(0, p.stone);
		assertTrue(host.until(() -> text(R.id.bar_wood).equals("1880") && text(R.id.bar_house).equals("20/20"), 3000));
		long[] t = serverEvent(barracks.buildingid);
		assertEquals(60000, t[1] - t[0]);
		menu(building(5), RIGHT);
		assertNotNull(host.waitFor(TrainsoldierActivity.class, 3000));
		assertEquals("靶场", text(R.id.item_title));
		pick(R.id.gridView1, 0);
		host.tap(host.view(R.id.button_addsoldier));
		host.tap(dialog().findViewById(R.id.suregradbutton));
		assertTrue(host.toast("人口已达上限,需要升级或建造更多民房来容纳部队", 1000));
		host.tap(host.view(R.id.button_cancel));
		assertNotNull(host.waitFor(CityActivity.class, 3000));
		build(1, 2);
		assertTrue(host.toast("不能建造更多此建筑", 1000));
	}

	@Test
	public void moveAndSellNeedLevel30() throws Exception {
		seed("13900000099", new int[1], new int[] { 1, -64, -192, 0 });
		enter("13900000099", true);
		menu(building(0), DOWN);
		assertTrue(host.toast("玩家30级后开启", 1000));
		ShadowToast.reset();
		menu(building(1), LEFT);
		assertTrue(host.toast("玩家30级后开启", 1000));
		ShadowToast.reset();
		host.tap(host.view(R.id.menu_build));
		assertNotNull(host.waitFor(BuildingActivity.class, 3000));
		host.tap(host.view(R.id.gamemenu_button_move));
		assertTrue(host.toast("玩家30级后开启", 1000));
	}
}
