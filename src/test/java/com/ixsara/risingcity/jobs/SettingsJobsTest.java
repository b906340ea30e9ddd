/*
 * Checks the settings and sound switches, the app's timer, leaving through the menus, sharing a
 * battle, user info, the game-center start and the test screen. Each test makes its own GameHost,
 * usually with a new player's city, and down closes it and starts the server again, so the next
 * test finds the server running. Every media player the app creates is recorded through the
 * ShadowMediaPlayer create listener, so playing can list the raw resources sounding at any moment.
 * assertServiceStoppedAndProcessEnded checks three signs of a full exit: service gone, process
 * killed, activity finishing.
 */
package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.BattleActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.GamecenterActivity;
import com.ixsara.risingcity.LoginActivity;
import com.ixsara.risingcity.MainMenuActivity;
import com.ixsara.risingcity.MainmenuUCActivity;
import com.ixsara.risingcity.SetupActivity;
import com.ixsara.risingcity.ShopActivity;
import com.ixsara.risingcity.TestActivity;
import com.ixsara.risingcity.UserInfoActivity;
import com.ixsara.risingcity.alipay.AlixDemo;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.service.RisingCityService;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/** Jobs: settings, music and sound, more games and quit, share, user info, the other start, the test screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	GameHost host;
	/** Every media player the app has made. */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void up() {
		// Registered before any host exists, so no player the app creates is missed.
		ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(s));
	}

	@After
	public void down() {
		host.close();
		GameServer.startOnce();
	}

	/** The raw resources playing now. */
	List<Integer> playing() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer s : players)
			if (s.getState() == ShadowMediaPlayer.State.STARTED)
				ids.add(s.getSourceResId());
		return ids;
	}

	boolean plays(final Integer... raw) {
		// Compares the whole list in creation order, so plays() with no ids means silence, and
		// plays(R.raw.music_adv) fails while the city music still sounds alongside.
		return host.until(() -> playing().equals(Arrays.asList(raw)), 3000);
	}

	void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the looper so the back key's exit or dialog takes effect before the next check.
		host.step();
	}

	void assertServiceStoppedAndProcessEnded(Activity a) {
		// host.services is keyed by class name; the service's absence means it was stopped.
		assertFalse(host.services.containsKey(RisingCityService.class.getName()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(a.isFinishing());
		// Cleared so that a later check in the same test (the quit after the main menu) cannot
		// pass on the earlier kill.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void settingsSwitchMusicAndSoundAndTheServicePlaysAndTimes() {
		host = new GameHost("10086801");
		host.newPlayerCity();
		assertTrue(plays(R.raw.music_city));
		host.tap(host.view(R.id.menu_shop));
		host.waitFor(ShopActivity.class, 5000);
		assertTrue(plays(R.raw.sfx_shop));
		host.tap(host.view(R.id.button_cancel));
		host.waitFor(CityActivity.class, 5000);
		host.tap(host.view(R.id.menu_chat));
		host.waitFor(SetupActivity.class, 5000);
		// Off then on restarts music with the settings screen's own track, not the city's.
		host.tap(host.view(R.id.main_myslipswitch)); // music off
		host.tap(host.view(R.id.main_myslipswitch)); // on: the settings' track
		assertTrue(plays(R.raw.music_adv));
		host.tap(host.view(R.id.main_myslipswitch)); // off
		assertTrue(plays());
		// Sound off as well: the shop opened below stays silent, neither music nor sfx_shop.
		host.tap(host.view(R.id.main_myslipswitch1)); // sound off
		host.tap(host.view(R.id.button_cancel));
		host.waitFor(CityActivity.class, 5000);
		host.tap(host.view(R.id.menu_shop));
		host.waitFor(ShopActivity.class, 5000);
		host.run(1000);
		assertEquals(new ArrayList<Integer>(), playing());

		// The timer: a build and a training whose time is up are marked done, the trained soldiers join the army.
		final Building3DInfo b = Def.mCity.building3dlist.get(0);
		b.buildmsgcode = 0;
		// Backdated by the level's spendtime plus one second, so the build is already due; with a
		// spendtime of 30 it counts as started 31 s ago.
		b.startTime = System.currentTimeMillis() - 1000L * (Def.mBuildingList.get(b.type).spendtime[b.mlv] + 1);
		b.isBuilding = true;
		final TrainingEvent t = new TrainingEvent();
		t.msgCode = t.building_type = 0;
		t.soldier_num = 2;
		t.soldiertype = Arrays.asList(0, 1);
		// A training of count_time 1 begun 2 s ago is also due.
		t.count_time = 1;
		t.starttime = System.currentTimeMillis() - 2000;
		t.isbuilding = true;
		int soldiers = Def.mSoldieList.size();
		Def.mtrainingevent.trainingevent.add(t);
		// Nothing in the test clears these flags, so they are cleared by the app's running timer.
		assertTrue(host.until(() -> !b.isBuilding && !t.isbuilding, 5000));
		// soldier_num 2 adds two soldiers to the army.
		assertEquals(soldiers + 2, Def.mSoldieList.size());
	}

	@Test
	public void moreGamesAndQuitStopTheServiceAndEndTheProcess() {
		// A null account starts with no logged-in player, reaching the main menu.
		host = new GameHost(null);
		host.start(AlphaSplashActivity.class, null);
		MainMenuActivity menu = host.waitFor(MainMenuActivity.class, 10000);
		back(menu);
		assertServiceStoppedAndProcessEnded(menu);
		host.close();

		host = new GameHost("10086802");
		CityActivity city = host.newPlayerCity();
		host.tap(host.view(R.id.menu_moregame));
		// Gives the more-games dialog time to show while the city stays the current screen.
		host.run(1500);
		assertSame(city, host.current());
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(more.isShowing());
		host.tap(more.getButton(DialogInterface.BUTTON_POSITIVE));
		host.tap(host.view(R.id.menu_quit));
		host.run(1500);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		host.tap(exit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertServiceStoppedAndProcessEnded(city);
	}

	@Test
	public void tapOnOwnFaceCardSharesTheBattle() {
		host = new GameHost("10086803");
		host.newPlayerCity();
		host.tap(host.view(R.id.menu_quest));
		host.run(1000);
		// missiongobt on the quest dialog starts a battle, whose face card offers the share.
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.missiongobt));
		host.waitFor(BattleActivity.class, 5000);
		host.tap(host.view(R.id.layout_face));
		// host.outside collects the intents that leave the app; the last one is the share chooser.
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在玩#城邦的崛起#"));
		// The picture is saved under /sdcard (the host gives the phone's storage) and attached.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void userInfoShowsThePlayerAndTakesANewFaceAndSignature() {
		host = new GameHost("10086804");
		host.newPlayerCity();
		// The server's record is what the screen must show.
		GameServer.Player p = GameServer.player(Def.my_ID);
		UserInfoActivity info = host.start(UserInfoActivity.class, null);
		assertEquals(p.nickname, ((TextView) host.view(R.id.user_name)).getText().toString());
		assertEquals(p.mail, ((TextView) host.view(R.id.user_mail)).getText().toString());
		ImageView face = host.view(R.id.user_face);
		assertEquals(Def.faceList[p.headImg], shadowOf(face.getDrawable()).getCreatedFromResId());
		host.tap(face);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.griview_face);
		// Picks face 3 from the face dialog's grid; the city's face_id follows.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		host.step();
		assertEquals(Def.faceList[3], shadowOf(face.getDrawable()).getCreatedFromResId());
		assertEquals(3, Def.mCity.face_id);
		((EditText) host.view(R.id.user_qianming)).setText("守城到底");
		// Leaving through cancel stores the typed signature and finishes the screen.
		host.tap(host.view(R.id.button_cancel));
		assertEquals("守城到底", Def.user_qianming);
		assertTrue(info.isFinishing());
	}

	@Test
	public void gamecenterChecksVersionOpensUCMenuWhoseQuitLogsOut() {
		host = new GameHost("10086805");
		host.newPlayerCity();
		final String id = Def.my_ID;
		// A logged-in player has a non-zero logid; quitting from the UC menu must set it back to
		// 0.
		assertTrue(GameServer.player(id).logid != 0);
		// Counted first, so growth shows that the game center made a new version check.
		final int checks = VerSionCheckInfo.versioncheck.size();
		host.start(GamecenterActivity.class, null);
		assertTrue(host.until(() -> VerSionCheckInfo.versioncheck.size() > checks, 5000));
		// button2 turns music off and carries on to the UC menu.
		host.tap(host.view(R.id.button2)); // music off
		assertFalse(Def.switchon);
		assertNotNull(host.waitFor(MainmenuUCActivity.class, 5000));
		host.tap(host.view(R.id.mainmenu_setting));
		assertNotNull(host.waitFor(SetupActivity.class, 5000));
		host.tap(host.view(R.id.button_cancel));
		host.waitFor(MainmenuUCActivity.class, 5000);
		host.tap(host.view(R.id.mainmenu_help));
		assertNotNull(host.waitFor(LoginActivity.class, 5000));
		host.tap(host.view(R.id.button_cancel));
		MainmenuUCActivity menu = host.waitFor(MainmenuUCActivity.class, 5000);
		back(menu);
		// Back on the UC menu opens a dialog whose quitgame button logs out and exits.
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.quitgame));
		assertTrue(host.until(() -> GameServer.player(id).logid == 0, 5000));
		assertServiceStoppedAndProcessEnded(menu);
	}

	@Test
	public void testScreenListsServersAndOpensAlipay() {
		host = new GameHost(null);
		host.start(TestActivity.class, null);
		host.tap(host.view(R.id.testSelectServerBtn));
		// host.toast waits up to 5 s for a toast with this text.
		assertTrue(host.toast("成功", 5000));
		// The screen's text ends with the server count the test server returns.
		assertTrue(((TextView) host.view(R.id.valueEdit)).getText().toString().endsWith("服务器数量：1"));
		host.tap(host.view(R.id.testZhifubaoBtn));
		assertNotNull(host.waitFor(AlixDemo.class, 5000));
	}
}
