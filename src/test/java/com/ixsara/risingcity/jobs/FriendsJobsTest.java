package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.BigMapActivity;
import com.ixsara.risingcity.BuildingActivity;
import com.ixsara.risingcity.CheckfriendCity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.EnterBattleIndex;
import com.ixsara.risingcity.FriendsActivity;
import com.ixsara.risingcity.MessageActivity;
import com.ixsara.risingcity.MessageContentActivity;
import com.ixsara.risingcity.Monster_collection;
import com.ixsara.risingcity.ShopActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/** Jobs: friends lists, adding and deleting friends, visiting a player's city. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
	GameHost host;
	String other, me;
	Set<Integer> otherCity, myCity;

	/** The building ids of the city the game holds (Def.mCity). */
	static Set<Integer> city() {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Building3DInfo b : new ArrayList<Building3DInfo>(Def.mCity.building3dlist))
			ids.add(b.buildingid);
		return ids;
	}

	@After
	public void down() {
		host.close();
	}

	/** Two players made through the game: "other" first, then "me", who stays in the city. */
	void twoPlayers() {
		GameServer.reset();
		host = new GameHost("friend.other");
		assertNotNull(host.newPlayerCity());
		other = Def.my_ID;
		otherCity = city();
		host.close();
		host = new GameHost("friend.me");
		assertNotNull(host.newPlayerCity());
		me = Def.my_ID;
		myCity = city();
		assertFalse(myCity.isEmpty() || otherCity.isEmpty());
	}

	/** The row of the list whose text (of id) holds this text, or null. */
	static View row(AbsListView l, int id, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().contains(text))
				return l.getChildAt(i);
		}
		return null;
	}

	/** Waits for the row and taps it. */
	void tapRow(final AbsListView l, final int id, final String text) {
		assertTrue(text, host.until(() -> row(l, id, text) != null, 5000));
		View r = row(l, id, text);
		l.performItemClick(r, l.indexOfChild(r) + l.getFirstVisiblePosition(), 0);
		host.step();
	}

	String name(String userid) {
		return GameServer.player(userid).nickname;
	}

	String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** A view of the dialog shown last. */
	@SuppressWarnings("unchecked")
	<V extends View> V inDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return (V) d.findViewById(id);
	}

	static long showing() {
		return ShadowDialog.getShownDialogs().stream().distinct().filter(Dialog::isShowing).count();
	}

	/** Opens the friends screen from the city's menu_add. */
	GridView friends() {
		host.tap(host.view(R.id.menu_add));
		assertNotNull(host.waitFor(FriendsActivity.class, 5000));
		return host.view(R.id.gridview_friends);
	}

	/** The city's menu_add lists the friends (none yet) and the other players; a row opens its dialog. */
	@Test
	public void friendsListsShowFriendsAndOthers() {
		twoPlayers();
		GridView g = friends();
		assertTrue(host.until(() -> "friends(0)".equals(text(R.id.friend_button)), 5000));
		host.tap(host.view(R.id.tabbutton2));
		tapRow(g, R.id.item_title, name(other));
		assertEquals(name(other) + "is not your friend", ((TextView) inDialog(R.id.myfriend_name)).getText().toString());
	}

	void addByNickname(String nick) {
		host.tap(host.view(R.id.addfriend));
		((EditText) inDialog(R.id.addfriend_edittext)).setText(nick);
		host.tap(inDialog(R.id.addfriend));
	}

	/** Adding a friend by nickname: an unknown name fails; the other's name adds the friend, who is listed. */
	@Test
	public void addFriendByNickname() {
		twoPlayers();
		GridView g = friends();
		addByNickname("nobody");
		assertTrue(host.toast("添加失败", 5000));
		addByNickname(name(other));
		assertTrue(host.toast("添加成功", 5000));
		assertTrue(GameServer.player(me).friends.contains(other));
		host.tap(host.view(R.id.tabbutton1));
		tapRow(g, R.id.item_title, name(other));
		assertNotNull(inDialog(R.id.deletefriend));
		host.tap(inDialog(R.id.checkbtn));
		assertEquals(name(other) + "is your friend", ((TextView) inDialog(R.id.myfriend_name)).getText().toString());
	}

	/** Deleting a friend added from the other player's row: the friend's dialog, delete, confirm; the friend is gone. */
	@Test
	public void deleteFriend() {
		twoPlayers();
		GridView g = friends();
		host.tap(host.view(R.id.tabbutton2));
		tapRow(g, R.id.item_title, name(other));
		host.tap(inDialog(R.id.add_friend_Button));
		assertTrue(host.toast("添加成功", 5000));
		host.tap(host.view(R.id.tabbutton1));
		tapRow(g, R.id.item_title, name(other));
		host.tap(inDialog(R.id.deletefriend));
		host.tap(inDialog(R.id.sureButton));
		assertTrue(host.toast("删除成功", 5000));
		host.tap(host.view(R.id.tabbutton1));
		assertTrue(host.until(() -> "friends(0)".equals(text(R.id.friend_button)), 5000));
		assertEquals(null, row(g, R.id.item_title, name(other)));
		assertTrue(GameServer.player(me).friends.isEmpty());
	}

	/** In the visited city: that player's buildings and header; closing it goes back and reloads the own city. */
	void visit(Class<?> from, String whose, Set<Integer> theirs, Set<Integer> own) {
		assertNotNull(host.waitFor(CheckfriendCity.class, 5000));
		assertTrue(host.until(() -> city().equals(theirs), 5000));
		assertTrue(host.until(() -> name(whose).equals(text(R.id.facename)), 5000));
		assertEquals("" + GameServer.player(whose).coin, text(R.id.bar_coin));
		host.tap(host.view(R.id.cancle_imagebutton));
		assertTrue(from.isInstance(host.current()));
		assertTrue(host.until(() -> city().equals(own), 5000));
	}

	void back() {
		host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.step();
	}

	/** Visiting from the friends list and the arena (adding from the arena's dialog); the visited city's menus. */
	@Test
	public void visitPlayersCityFromFriendsAndArena() {
		twoPlayers();
		GameServer.player(other).exp = 100; // the owner's own city shows level 2, 47/195
		GridView g = friends();
		host.tap(host.view(R.id.tabbutton2));
		tapRow(g, R.id.item_title, name(other));
		host.tap(inDialog(R.id.checkButton));
		assertNotNull(host.waitFor(CheckfriendCity.class, 5000));
		assertTrue(host.until(() -> "2".equals(text(R.id.facelv)) && "47/195".equals(text(R.id.faceexp)), 5000));
		host.tap(host.view(R.id.menu_open));
		int[] menus = { R.id.menu_book, R.id.menu_fight, R.id.menu_mail, R.id.menu_add, R.id.menu_build, R.id.menu_shop, R.id.menu_quest };
		Class<?>[] screens = { Monster_collection.class, EnterBattleIndex.class, MessageActivity.class, FriendsActivity.class,
				BuildingActivity.class, ShopActivity.class, BigMapActivity.class };
		for (int i = 0; i < menus.length; i++) {
			View m = host.view(menus[i]);
			assertTrue(screens[i].getSimpleName(), m.isShown());
			host.tap(m);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(host.current()));
			back();
			assertNotNull(screens[i].getSimpleName(), host.waitFor(CheckfriendCity.class, 5000));
		}
		visit(FriendsActivity.class, other, otherCity, myCity);
		host.tap(host.view(R.id.button_cancel));
		assertNotNull(host.waitFor(CityActivity.class, 5000));
		host.tap(host.view(R.id.menu_fight));
		assertNotNull(host.waitFor(EnterBattleIndex.class, 5000));
		GridView a = host.view(R.id.gridview_battle_index_list);
		tapRow(a, R.id.mybattlename, name(other));
		host.tap(inDialog(R.id.checkbtn));
		host.tap(inDialog(R.id.add_friend_Button));
		assertTrue(host.until(() -> GameServer.player(me).friends.contains(other), 5000));
		tapRow(a, R.id.mybattlename, name(other));
		host.tap(inDialog(R.id.checkbtn));
		host.tap(inDialog(R.id.checkButton));
		visit(EnterBattleIndex.class, other, otherCity, myCity);
	}

	/** Adding and visiting from a mail: the other player reads a mail from me, adds me (my id, not the mail's) and visits. */
	@Test
	public void addFriendAndVisitFromAMail() {
		twoPlayers();
		GridView g = friends();
		host.tap(host.view(R.id.tabbutton2));
		tapRow(g, R.id.item_title, name(other));
		host.tap(inDialog(R.id.messageButton));
		((EditText) inDialog(R.id.answer_title_mail)).setText("hello");
		((EditText) inDialog(R.id.answer_content_mail)).setText("be my friend");
		host.tap(inDialog(R.id.answer_message_send));
		host.run(500);
		host.close();
		// The other player comes back: a new process, whose screens' state starts afresh.
		Def.setopendialog = 0;
		host = new GameHost("friend.other");
		host.start(AlphaSplashActivity.class, null);
		assertNotNull(host.waitFor(CityActivity.class, 20000));
		host.tap(host.view(R.id.menu_mail));
		assertNotNull(host.waitFor(MessageActivity.class, 5000));
		// the screen's own first load (personal mail) lands before the tab is chosen
		assertTrue(host.until(() -> ((AbsListView) host.view(R.id.listview_message)).getAdapter() != null, 5000));
		host.tap(host.view(R.id.tabbutton2));
		tapRow((AbsListView) host.view(R.id.listview_message), R.id.mailtitle, "hello");
		assertNotNull(host.waitFor(MessageContentActivity.class, 5000));
		assertTrue(host.until(() -> text(R.id.mailfrom).endsWith(me), 5000));
		long open = showing();
		host.tap(host.view(R.id.message_button3));
		host.tap(inDialog(R.id.add_friend_Button));
		assertTrue(host.toast("添加成功", 5000));
		assertEquals(open, showing()); // no spinner is left over the mail
		assertTrue(GameServer.player(other).friends.contains(me));
		host.tap(host.view(R.id.message_button3));
		host.tap(inDialog(R.id.checkButton));
		visit(MessageContentActivity.class, me, myCity, otherCity);
	}
}
