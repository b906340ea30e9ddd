/*
 * Drives the game's start screens end to end under Robolectric through a GameHost, with a
 * GameServer whose player records the tests read and change directly. Each test builds its own
 * host, starts an activity such as AlphaSplashActivity, then waits for a screen, a toast or a
 * condition and taps views. The shared @After closes that host and calls GameServer.startOnce
 * after every test, including the one that stops the server. Static game state in Def,
 * VerSionCheckInfo and GameServer.version outlives a host, so tests put back what they change.
 */
package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.GamecenterActivity;
import com.ixsara.risingcity.IntroActivity;
import com.ixsara.risingcity.LeadingActivity;
import com.ixsara.risingcity.LoginActivity;
import com.ixsara.risingcity.MainMenuActivity;
import com.ixsara.risingcity.MainmenuUCActivity;
import com.ixsara.risingcity.WriteInfo;
import com.ixsara.risingcity.application.CmgameApplication;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/** Jobs: the start, sign-in and loading, a new player, the tour, manual log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Assigned by each test; down() closes only the host assigned last, so a test that swaps hosts
	 * closes the earlier one itself first.
	 */
	GameHost host;

	@After
	public void down() {
		host.close();
		GameServer.startOnce();
	}

	@Test
	public void splashChecksVersionAndHandsOnToMainMenu() {
		host = new GameHost(null);
		// Confirms Robolectric built the game's own application class before the splash runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		host.start(AlphaSplashActivity.class, null);
		assertNotNull(host.waitFor(MainMenuActivity.class, 10000));
	}

	@Test
	public void splashWithoutServerShowsNetworkErrorAndStays() {
		host = new GameHost(null);
		// Stopped before the splash starts, so its version check has no server to reach; after
		// host.run(500) the splash must still be the current screen.
		GameServer.stop();
		host.start(AlphaSplashActivity.class, null);
		assertTrue(host.toast("网络异常", 10000));
		host.run(500);
		assertTrue(host.current() instanceof AlphaSplashActivity);
	}

	@Test
	public void newerServerVersionOffersTheUpdate() {
		host = new GameHost(null);
		String current = GameServer.version;
		// Appending ".1" makes the server's version differ from the client's, for example "1.0"
		// becomes "1.0.1".
		GameServer.version = current + ".1";
		// Taken before the start, so the wait below ends only once a new check result has been
		// added.
		int checks = VerSionCheckInfo.versioncheck.size();
		host.start(GamecenterActivity.class, null);
		assertTrue(host.until(() -> VerSionCheckInfo.versioncheck.size() > checks, 5000));
		// Put back as soon as the check is recorded, so later tests see the usual version; the
		// update dialog asserted below comes after this restore.
		GameServer.version = current;
		host.tap(host.view(R.id.button1));
		assertNotNull(host.waitFor(MainmenuUCActivity.class, 5000));
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("检测到最新版本,请及时更新!", ((TextView) update.findViewById(R.id.issureversiontext)).getText().toString());
	}

	/**
	 * The id must name a TextView in that activity, or the cast or the missing view fails the
	 * test.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void returningPlayerSignsInToCityShowingServerState() {
		host = new GameHost("start-returning");
		host.newPlayerCity();
		// Held across close so its fields can be changed while no game runs, as if the server's
		// state moved on meanwhile.
		GameServer.Player p = GameServer.player(Def.my_ID);
		host.close();
		// The player left the game, whose process ended: the screens' state starts afresh.
		Def.setopendialog = 0;
		// and comes back on a phone without a SIM card
		shadowOf((TelephonyManager) host.app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		// Distinct values, so each bar label is matched to its own resource.
		p.coin = 777;
		p.wood = 1234;
		p.stone = 4321;
		p.exp = 300;
		host.start(AlphaSplashActivity.class, null);
		CityActivity city = host.waitFor(CityActivity.class, 20000);
		assertNotNull(city);
		assertEquals("777", text(city, R.id.bar_coin));
		assertEquals("1234", text(city, R.id.bar_wood));
		assertEquals("4321", text(city, R.id.bar_stone));
		// With exp 300 the level face shows 3.
		assertEquals("3", text(city, R.id.facelv));
		host.close();
		// With no active network the next launch shows the no-network toast and, unlike the
		// server-down case, moves on to MainMenuActivity.
		shadowOf((ConnectivityManager) host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		host.start(AlphaSplashActivity.class, null);
		assertTrue(host.toast("当前无网络", 10000));
		host.run(500);
		assertTrue(host.current() instanceof MainMenuActivity);
	}

	@Test
	public void newPlayerRegistersCreatesHeroAndTakesTourToCity() {
		// A first player takes a nickname, which the new player later tries to claim.
		host = new GameHost("start-name-holder");
		host.newPlayerCity();
		String taken = Def.nickname;
		host.close();
		// A different key from the first host, so this start registers a new account, as the toast
		// below confirms.
		host = new GameHost("start-new");
		host.start(AlphaSplashActivity.class, null);
		assertTrue(host.toast("注册成功", 20000));
		host.tap(host.waitFor(IntroActivity.class, 20000).findViewById(R.id.intro));
		assertNotNull(host.waitFor(WriteInfo.class, 5000));
		host.tap(host.view(R.id.fashi));
		host.tap(host.view(R.id.choose_face_imageview));
		GridView faces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.griview_face);
		// Picks the face at position 3, which the server later records as headImg 3.
		faces.performItemClick(faces.getChildAt(3), 3, faces.getItemIdAtPosition(3));
		host.step();
		TextView name = host.view(R.id.usernametv);
		// The name comes only from the dice: setting usernametv is the only way to offer a name the server holds.
		name.setText(taken);
		host.tap(host.view(R.id.sure));
		assertTrue(host.toast("名字已存在", 5000));
		assertTrue(host.current() instanceof WriteInfo);
		// The dice roll a fresh name, which must differ from the taken one before the second
		// attempt.
		host.tap(host.view(R.id.shuaiziib));
		String rolled = name.getText().toString();
		assertNotEquals(taken, rolled);
		host.tap(host.view(R.id.sure));
		host.tap(host.waitFor(LeadingActivity.class, 10000).findViewById(R.id.pass));
		CityActivity city = host.waitFor(CityActivity.class, 20000);
		assertNotNull(city);
		// start is a new Player, whose default coin, wood and stone are the values the bar must
		// show.
		GameServer.Player p = GameServer.player(Def.my_ID), start = new GameServer.Player();
		assertEquals(rolled, p.nickname);
		assertEquals(2, p.hero.type);
		assertEquals(3, p.headImg);
		assertEquals(p.hero.heroid, Def.mHero.mHeroID);
		assertEquals(p.mail, Def.mail);
		// The bar shows the log-in's starting resources; the day's reward comes with the city's own dialog.
		assertEquals("" + start.coin, text(city, R.id.bar_coin));
		assertEquals("" + start.wood, text(city, R.id.bar_wood));
		assertEquals("" + start.stone, text(city, R.id.bar_stone));
	}

	@Test
	public void tourStepsOnAndBackAndOpensFromCityBook() {
		host = new GameHost("start-tour");
		CityActivity city = host.newPlayerCity();
		host.tap(city.findViewById(R.id.menu_book));
		LeadingActivity tour = host.waitFor(LeadingActivity.class, 5000);
		assertNotNull(tour);
		// Only on the second page is resourceleading visible.
		host.tap(tour.findViewById(R.id.next));
		String second = text(tour, R.id.leadingtext);
		assertEquals(View.VISIBLE, tour.findViewById(R.id.resourceleading).getVisibility());
		host.tap(tour.findViewById(R.id.next));
		// Back after a second next must bring back the second page's text.
		host.tap(tour.findViewById(R.id.back));
		assertEquals(second, text(tour, R.id.leadingtext));
		// Seven more taps move on to the page that shows know.
		for (int i = 0; i < 7; i++)
			host.tap(tour.findViewById(R.id.next));
		assertEquals(View.VISIBLE, tour.findViewById(R.id.know).getVisibility());
		host.tap(tour.findViewById(R.id.pass));
		// The same CityActivity instance, so the tour returned to the city it was opened from
		// instead of starting another.
		assertEquals(city, host.waitFor(CityActivity.class, 5000));
	}

	@Test
	public void manualLogInFromMainMenuHelp() {
		host = new GameHost("start-manual");
		host.newPlayerCity();
		String id = Def.my_ID;
		host.close();
		// No key: the splash lands on the main menu, whose help button opens the log-in screen.
		host = new GameHost(null);
		host.start(AlphaSplashActivity.class, null);
		host.tap(host.waitFor(MainMenuActivity.class, 10000).findViewById(R.id.mainmenu_help));
		LoginActivity login = host.waitFor(LoginActivity.class, 5000);
		TextView account = login.findViewById(R.id.login_editText1), password = login.findViewById(R.id.login_editText2);
		// The log-in screen is filled with the last signed-in account.
		assertEquals(id, account.getText().toString());
		// The checks run in order: empty account, empty password, then an account the server
		// lacks, each with its own toast.
		account.setText("");
		host.tap(login.findViewById(R.id.buttonlogin));
		assertTrue(host.toast("通行证不能为空", 2000));
		account.setText("99999");
		password.setText("");
		host.tap(login.findViewById(R.id.buttonlogin));
		assertTrue(host.toast("密码不能为空", 2000));
		password.setText("123456");
		host.tap(login.findViewById(R.id.buttonlogin));
		assertTrue(host.toast("登录失败,用户不存在", 5000));
		account.setText(id);
		// The server's stored password for the real account completes the log-in into the city.
		password.setText(GameServer.player(id).password);
		host.tap(login.findViewById(R.id.buttonlogin));
		assertNotNull(host.waitFor(CityActivity.class, 20000));
	}
}
