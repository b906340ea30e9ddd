package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixsara.risingcity.ADVActivity;
import com.ixsara.risingcity.BattleActivity;
import com.ixsara.risingcity.BigMapActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.EnterBattleIndex;
import com.ixsara.risingcity.FightingActivity;
import com.ixsara.risingcity.FriendsActivity;
import com.ixsara.risingcity.MyZhenXingActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.host.HostSurfaceView;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/** Jobs: formation, campaign missions, world map, arena, fighting, leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
	/**
	 * Set by every test, because down closes it after each one.
	 */
	GameHost host;

	@Before
	public void up() {
		// startOnce comes before reset so the server exists whichever test runs first.
		GameServer.startOnce();
		GameServer.reset();
	}

	@After
	public void down() {
		// Closing ends every screen and service so their surfaces and draw threads stop before the
		// next test builds a host.
		host.close();
	}

	/** Formation: faces dragged onto the grid, the reset button, no soldier placed; the saved-formation screen's buttons. */
	@Test
	public void formation() {
		host = new GameHost("4000018");
		host.newPlayerCity();
		// Opens the city's mission list, takes row 0 and waits for its battle screen.
		BattleActivity battle = mission(0);
		// The drag below needs both the battle view's size and the first face bitmap's width, so
		// it waits for both.
		View bv = battleSurface();
		// With nothing placed, the fight button only shows a toast.
		host.tap(host.view(R.id.command_button1));
		assertTrue(host.toast("战场上没有士兵，请放置我方的士兵", 1000));
		// The first face of the strip along the bottom, dropped on the grid's top row, nearest column.
		int w = bv.getWidth(), h = bv.getHeight(), face = SoldierManager.mFaceList[0].getWidth();
		// With w=800, h=480 and a 60-wide face, the drag runs from (35,445) to (10+740/12, 240+26)
		// = (71,266), using integer division.
		drag(bv, 5 + face / 2, h - 5 - face / 2, 10 + (w - 60) / 12, h / 2 + h / 18);
		// A soldier counts as placed when both coordinates are non-negative; exactly one, in
		// allied group 2.
		int placed = placed();
		assertEquals(1, placed);
		assertEquals(1, Def.mAllieGroups[2].mSoldierCount);
		// The fight screen ends with no result, as when its report cannot reach the server.
		host.tap(host.view(R.id.command_button1));
		// The fight screen is finished without a result; the next step restarts the battle screen,
		// its caller, and hands it the empty result.
		host.waitFor(FightingActivity.class, 2000).finish();
		host.step();
		assertTrue(host.current() == battle);
		// command_button2 places the whole soldier list.
		host.tap(host.view(R.id.command_button2));
		assertEquals(Def.mSoldieList.size(), placed());
		// cancle_button1 closes the battle screen itself.
		host.tap(host.view(R.id.cancle_button1));
		assertTrue(battle.isFinishing());

		// Replaced before the screen starts, so the screen reads this layout.
		Def.savemyZhenXing = new int[42];
		Def.savemyZhenXing[0] = 1; // as saved before: a foot soldier in the grid's first row and column
		// Started by the host, so no result goes back to the finished battle screen.
		MyZhenXingActivity z = host.start(MyZhenXingActivity.class, null);
		View close = host.view(R.id.command_button2);
		// The back button brings the close button and the next-page arrow into view.
		host.tap(host.view(R.id.command_button_back));
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, host.view(R.id.button_page_next_image_head).getVisibility());
		host.tap(close);
		assertTrue(z.isFinishing());
		// A fresh screen left with the Back key must leave the saved first slot as it was.
		z = host.start(MyZhenXingActivity.class, null);
		z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, Def.savemyZhenXing[0]);
	}

	/** The city's mission list, a locked mission, a mission's battle, no action power. */
	@Test
	public void campaignMission() {
		host = new GameHost("4000019");
		host.newPlayerCity();
		Dialog d = missionDialog();
		AdapterView<?> list = (AdapterView<?>) d.findViewById(R.id.missionlistview);
		// The list has one row per mission model.
		assertEquals(Def.mMissionModelList.size(), list.getCount());
		// Row 1 stays locked until row 0 is passed, so picking it only toasts.
		pick(list, 1);
		assertTrue(host.toast("请先通过上一关", 1000));
		// showedToast would still find the first toast; the reset makes the next check need a new
		// one from the go button.
		ShadowToast.reset();
		host.tap(d.findViewById(R.id.missiongobt));
		assertTrue(host.toast("请先通过上一关", 2000));
		pick(list, 0);
		MissionModelInfo m = Def.mMissionModelList.elementAt(0);
		// The coin field shows row 0's wincoin as plain digits.
		assertEquals("" + m.wincoin, ((TextView) d.findViewById(R.id.cointext)).getText().toString());
		host.tap(d.findViewById(R.id.missiongobt));
		BattleActivity battle = host.waitFor(BattleActivity.class, 3000);
		assertNotNull(battle);
		// The rewards travel to the battle screen as Intent extras.
		assertEquals(m.winwood, battle.getIntent().getIntExtra("winwood", -1));
		assertEquals(m.exphero, battle.getIntent().getIntExtra("exphero", -1));
		// Sums every odd index of matrix; for example {a,3,b,2} gives 5 enemies.
		int enemies = 0;
		for (int i = 1; i < m.matrix.length; i += 2)
			enemies += m.matrix[i];
		assertEquals(enemies, Def.mEmenyList.size());
		assertEquals(m.missionname, ((TextView) host.view(R.id.enemy_facename_test)).getText().toString());
		// Cancel returns the player to the city, which is on top again.
		host.tap(host.view(R.id.cancle_button1));
		host.waitFor(CityActivity.class, 2000);

		// With no action power, go only toasts and the city stays on top.
		Def.mCity.actionPower = 0; // as after the day's last battle
		d = missionDialog();
		pick((AdapterView<?>) d.findViewById(R.id.missionlistview), 0);
		host.tap(d.findViewById(R.id.missiongobt));
		assertTrue(host.toast("体力不足", 2000));
		assertTrue(host.current() instanceof CityActivity);
	}

	/** The world map of a "mapid", its locked maps, a mission marker, the briefing, its fight button. */
	@Test
	public void worldMapAndBriefing() {
		host = new GameHost("4000020");
		host.newPlayerCity();
		Def.mQuest.id = 33; // as after the first three maps' missions
		// mapid 1 opens the first map; map5 is drawn but left unclickable there.
		host.start(BigMapActivity.class, new Intent().putExtra("mapid", 1));
		View map5 = host.view(R.id.map5);
		assertTrue(!map5.isClickable());
		// Cleared so the count below covers only the touch on map5.
		ShadowToast.reset();
		touch(map5);
		assertEquals(0, ShadowToast.shownToastCount());
		// map4 takes the tap but answers with the map-locked toast.
		touch(host.view(R.id.map4));
		assertTrue(host.toast("地图未开启", 1000));
		// Touching map2 switches the static mapid to 2 within 200 ms.
		touch(host.view(R.id.map2));
		host.run(200);
		assertEquals(2, BigMapActivity.mapid);
		// Mission model 11 sits on map 2.
		MissionModelInfo m = Def.mMissionModelList.elementAt(11);
		assertEquals(2, m.mapid);
		View map = host.view(R.id.battleView1);
		// Waits for the map view's surface frame; the result is not checked.
		host.until(surface(map), 2000);
		// Marker positions are on an 800 by 480 grid, scaled to the view; pos (400,240) on a 1600
		// by 960 view gives (800,480).
		tapAt(map, m.pos[0] * map.getWidth() / 800f, m.pos[1] * map.getHeight() / 480f);
		ADVActivity adv = host.waitFor(ADVActivity.class, 2000);
		assertNotNull(adv);
		assertEquals(m.mission + " " + m.missionname, ((TextView) host.view(R.id.missionname)).getText().toString());
		// A mission already passed pays a third and no coin.
		assertEquals("" + m.winwood / 3, ((TextView) host.view(R.id.winwood)).getText().toString());
		assertEquals("0", ((TextView) host.view(R.id.wincoin)).getText().toString());
		// Fight from the briefing opens a battle for mission 11 against that mission's name.
		host.tap(host.view(R.id.button_fight));
		BattleActivity battle = host.waitFor(BattleActivity.class, 2000);
		assertNotNull(battle);
		assertEquals(11, battle.getIntent().getIntExtra("missionid", -1));
		assertEquals(m.missionname, Def.enemyname);
	}

	/** The arena's opponents from the server, a challenge with the opponent's army and hero; no action power. */
	@Test
	public void arena() {
		host = new GameHost("4000211");
		host.newPlayerCity();
		// The first account becomes the rival; its hero gets one armor entry on the server.
		String rival = Def.my_ID, rivalName = Def.nickname;
		GameServer.player(rival).hero.armor.add(new int[] { 0, 1 });
		// The first host is closed before the second account starts, so only one host runs at a
		// time.
		host.close();
		host = new GameHost("4000212");
		host.newPlayerCity();
		AdapterView<?> grid = arenaGrid();
		// Exactly two rows arrive from the server.
		assertEquals(2, grid.getCount());
		pick(grid, 0);
		// Picking row 0 makes the first account the enemy.
		assertEquals(rival, Def.enemy_id);
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.challengebtn));
		assertNotNull(host.waitFor(BattleActivity.class, 3000));
		assertEquals(rivalName, Def.enemyname);
		GameServer.Player r = GameServer.player(rival);
		// The hero is the enemy whose mType is 10 plus the rival hero's type; the enemy list is
		// the rival's men plus that one hero.
		int hero = 0;
		for (SoldierInfo s : Def.mEmenyList)
			hero += s.mType == 10 + r.hero.type ? 1 : 0;
		assertEquals(men(r) + 1, Def.mEmenyList.size());
		assertEquals(1, hero);
		host.tap(host.view(R.id.cancle_button1));
		EnterBattleIndex arena = host.waitFor(EnterBattleIndex.class, 2000);
		// A second challenge against the same rival must still leave one enemy item, the armor
		// added above, not two.
		pick(grid, 0); // again: the hero's items once
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.challengebtn));
		assertNotNull(host.waitFor(BattleActivity.class, 3000));
		assertEquals(1, Def.mHero.enemyitemlist.size());
		host.tap(host.view(R.id.cancle_button1));
		arena = host.waitFor(EnterBattleIndex.class, 2000);

		// With no action power, the challenge shows an alert instead of a battle.
		Def.mCity.actionPower = 0; // as after the day's last battle
		pick(grid, 0);
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.challengebtn));
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}, 3000);
		AlertDialog tired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的士兵今天十分疲劳,请明天再战斗", shadowOf(tired).getMessage().toString());
		// Its positive button also finishes the arena screen.
		host.tap(tired.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(arena.isFinishing());
	}

	/**
	 * The battle runs until one side is gone, a magic button casts, the result panel shows the rewards the
	 * server was told of, a tap credits them and spends action power; Back, confirmed, reports a loss.
	 */
	@Test
	public void fightAndReport() {
		host = new GameHost("4000022");
		host.newPlayerCity();
		GameServer.Player p = GameServer.player(Def.my_ID);
		// Server and local values are snapshot before the fight so each change can be checked as a
		// difference.
		int wood = p.wood, coin = p.coin, ap = Def.mCity.actionPower, bar = Def.mCity.bar_wood, men = men(p);
		ItemInfo magic = new ItemInfo(); // as the hero equipment screen leaves an equipped magic
		// An item with mID 20 and isQue 1 in the hero's list makes the first magic button show.
		magic.mID = 20;
		magic.isQue = 1;
		Def.mHero.itemlist.add(magic);
		mission(0);
		// command_button2 places every soldier; command_button1 starts the fight.
		host.tap(host.view(R.id.command_button2));
		host.tap(host.view(R.id.command_button1));
		assertNotNull(host.waitFor(FightingActivity.class, 2000));
		View cast = host.view(R.id.button_fightingmagic1);
		assertEquals(View.VISIBLE, cast.getVisibility());
		host.until(surface(host.view(R.id.battleView1)), 2000);
		// One cast must remove at least one enemy from the groups' counts.
		int before = enemies();
		host.tap(cast);
		assertTrue(enemies() < before);
		// The panel appears only after the battle ends, and by then no enemy is left.
		Dialog panel = resultPanel();
		assertEquals(0, enemies());
		// The first tap on the panel is followed by 200 ms of play before the server figures are
		// read.
		host.tap(panel.findViewById(R.id.linear_id));
		host.run(200);
		int won = Integer.parseInt(((TextView) panel.findViewById(R.id.winwoodnum)).getText().toString());
		assertTrue(won > 0);
		// The server gets the panel's wood and row 0's coin, task 1, and one action point less.
		assertEquals(wood + won, p.wood);
		assertEquals(coin + Def.mMissionModelList.elementAt(0).wincoin, p.coin);
		// No soldier lost: none shown, none taken off on the server.
		assertEquals(0, ((ViewGroup) panel.findViewById(R.id.relativelayout_mylose_solder)).getChildCount());
		assertEquals(men, men(p));
		assertEquals(1, p.taskid);
		assertEquals(ap - 1, p.actionPower);
		// The second tap returns to the city, which now holds the same figures locally.
		host.tap(panel.findViewById(R.id.linear_id));
		assertNotNull(host.waitFor(CityActivity.class, 2000));
		assertEquals(bar + won, Def.mCity.bar_wood);
		assertEquals(ap - 1, Def.mCity.actionPower);
		assertEquals(1, Def.mQuest.id);

		mission(1);
		host.tap(host.view(R.id.command_button2));
		host.tap(host.view(R.id.command_button1));
		FightingActivity f = host.waitFor(FightingActivity.class, 2000);
		// Back, then the confirm button on the exit dialog, abandons mission 1 mid-fight.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.step();
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sureexitbutton));
		assertNotNull(host.waitFor(CityActivity.class, 2000));
		// Waits until the server's action power is one below the local value; wood and quest id
		// are left unchanged.
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameServer.player(Def.my_ID).actionPower == Def.mCity.actionPower - 1;
			}
		}, 2000);
		assertEquals(Def.mCity.actionPower - 1, p.actionPower);
		assertEquals(wood + won, p.wood);
		assertEquals(1, Def.mQuest.id);

		// Quest 33 unlocks row 33, where this army loses.
		Def.mQuest.id = 33; // as after the first three maps: a mission the army cannot win
		mission(33);
		host.tap(host.view(R.id.command_button2));
		host.tap(host.view(R.id.command_button1));
		assertNotNull(host.waitFor(FightingActivity.class, 2000));
		// one row for each kind lost: both kinds of foot soldier and the hero
		assertEquals(3, ((ViewGroup) resultPanel().findViewById(R.id.relativelayout_mylose_solder)).getChildCount());
	}

	/** The arena's top list and own rank, the friends screen's ranking tab. */
	@Test
	public void leaderboards() {
		host = new GameHost("4000023");
		host.newPlayerCity();
		GameServer.Player p = GameServer.player(Def.my_ID);
		arenaGrid();
		host.tap(host.view(R.id.button_list_top));
		AdapterView<?> top = host.view(R.id.gridview_battle_list_top);
		host.until(count(top, 1), 3000);
		assertEquals(View.VISIBLE, top.getVisibility());
		View row = top.getAdapter().getView(0, null, top);
		assertEquals(Def.nickname, ((TextView) row.findViewById(R.id.mybattlename)).getText().toString());
		assertEquals(String.valueOf(p.rank).length(), ((ViewGroup) host.view(R.id.ranklayout)).getChildCount());
		host.tap(host.view(R.id.button_battle_cancel));
		host.waitFor(CityActivity.class, 2000);

		host.tap(host.view(R.id.menu_add));
		assertNotNull(host.waitFor(FriendsActivity.class, 3000));
		host.tap(host.view(R.id.tabbutton3));
		AdapterView<?> rank = host.view(R.id.gridview_friends);
		assertTrue(host.until(count(rank, 1), 3000));
		row = rank.getAdapter().getView(0, null, rank);
		assertEquals(Def.nickname, ((TextView) row.findViewById(R.id.item_title)).getText().toString());
	}

	// ---------------------------------------------------------------------------------------------------------

	/** From the city: the mission list, a row, go. */
	BattleActivity mission(int row) {
		// Returns null if no battle screen comes up within 3 s.
		Dialog d = missionDialog();
		pick((AdapterView<?>) d.findViewById(R.id.missionlistview), row);
		host.tap(d.findViewById(R.id.missiongobt));
		return host.waitFor(BattleActivity.class, 3000);
	}

	/** The battle's result panel, once the battle is over. */
	Dialog resultPanel() {
		// A one-element array lets the anonymous condition pass the dialog out; the assignment
		// inside it is always non-null once d is.
		final Dialog[] panel = new Dialog[1];
		// 40 s, times SLOW, covers a whole battle played out by the game.
		assertTrue(host.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.linear_id) != null && (panel[0] = d) != null;
			}
		}, 40000));
		return panel[0];
	}

	/**
	 * This helper has no assert: after a timeout it returns whatever dialog was last seen, which
	 * may be null.
	 */
	Dialog missionDialog() {
		final Dialog[] d = new Dialog[1];
		host.tap(host.view(R.id.menu_quest));
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				d[0] = ShadowDialog.getLatestDialog();
				return d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.missionlistview) != null;
			}
		}, 3000);
		return d[0];
	}

	/** From the city: the arena, once its list has come. */
	AdapterView<?> arenaGrid() {
		// The arena screen, then at least one row from the server.
		host.tap(host.view(R.id.menu_fight));
		assertNotNull(host.waitFor(EnterBattleIndex.class, 3000));
		AdapterView<?> grid = host.view(R.id.gridview_battle_index_list);
		assertTrue(host.until(count(grid, 1), 3000));
		return grid;
	}

	View battleSurface() {
		final View bv = host.view(R.id.battleView1);
		host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return surface(bv).call() && SoldierManager.mFaceList[0] != null;
			}
		}, 3000);
		return bv;
	}

	/**
	 * The frame exists only once GameHost has created the holder's surface; v must be a
	 * SurfaceView with a HostHolder.
	 */
	Callable<Boolean> surface(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((HostSurfaceView.HostHolder) ((SurfaceView) v).getHolder()).frame != null;
			}
		};
	}

	/**
	 * The adapter can be null until the screen's data arrives.
	 */
	static Callable<Boolean> count(final AdapterView<?> v, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getAdapter().getCount() >= n;
			}
		};
	}

	/** A tap on a row of a list or grid. */
	void pick(AdapterView<?> list, int position) {
		// The row view comes from the adapter itself, and its position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		host.step();
	}

	int placed() {
		int n = 0;
		for (SoldierInfo s : Def.mSoldieList)
			n += s.mX >= 0 && s.mY >= 0 ? 1 : 0;
		return n;
	}

	/**
	 * Negative group counts are clamped to 0, so {3,-1,2} gives 5, not 4.
	 */
	static int enemies() {
		int n = 0;
		for (int i = 0; i < Def.mEnemyGroups.length; i++)
			n += Math.max(0, Def.mEnemyGroups[i].mSoldierCount);
		return n;
	}

	/**
	 * The total number of men across the player's army map on the server.
	 */
	static int men(GameServer.Player p) {
		int n = 0;
		for (int i : p.army.values())
			n += i;
		return n;
	}

	/**
	 * Down, a step, then moves to the midpoint and the target, a step, then up and a step; all
	 * share one down time, with event times 100 ms apart.
	 */
	void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		host.step();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x1, y1, 0));
		host.step();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
		host.step();
	}

	/**
	 * Down and up at the same point 50 ms apart, then one step of play.
	 */
	void tapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.step();
	}

	/** A finger's tap in the middle of a view: a view that is not clickable ignores it. */
	void touch(View v) {
		// Taps the exact middle: for a 200 by 100 view, (100,50).
		tapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}
}
