/*
 * Drives the game's mail, chat, news ticker and menu badges end to end under Robolectric, against
 * the in-process GameServer, with a GameHost standing for one player's phone. Most tests first
 * build two accounts with twoPlayers and act as the sender, the host made last. receiverBack then
 * ends that game and relaunches the receiver through the splash into the city, so whatever the
 * receiver sees must have passed through the server. Def is static and shared by every host in the
 * JVM, which is why endGame resets its dialog flag between players. Helpers such as send,
 * receiverRow and tapRow wrap dialog lookups and list taps, and step the host so the UI settles
 * before the next assertion.
 */
package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.ChatActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.EnterBattleIndex;
import com.ixsara.risingcity.FriendsActivity;
import com.ixsara.risingcity.MessageActivity;
import com.ixsara.risingcity.MessageContentActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/** Jobs: reading, sending and deleting mail, chat, the broadcast ticker and badges. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
	/**
	 * The phone in use, replaced at each step of twoPlayers and receiverBack and closed after
	 * every test by down.
	 */
	GameHost host;
	/**
	 * receiver and sender hold server user ids read from Def.my_ID; receiverAccount keeps the
	 * login account so receiverBack can start that player again.
	 */
	String receiver, receiverAccount, sender;

	@After
	public void down() {
		endGame();
	}

	/** The player's game ends, and its process with it: the screens' state starts afresh. */
	void endGame() {
		host.close();
		// Def.setopendialog is static and outlives host.close, so it is cleared by hand to give
		// the next host the state of a freshly started process.
		Def.setopendialog = 0;
	}

	/** Two players made through the game: the receiver first, then the sender, who stays in the city. */
	void twoPlayers(String tag) {
		GameServer.startOnce();
		GameServer.reset();
		host = new GameHost(receiverAccount = "mail." + tag + ".to");
		assertNotNull(host.newPlayerCity());
		// Read before endGame, because the sender's city overwrites Def.my_ID.
		receiver = Def.my_ID;
		endGame();
		host = new GameHost("mail." + tag + ".from");
		assertNotNull(host.newPlayerCity());
		sender = Def.my_ID;
	}

	/** The sender's game ends; the receiver's starts again from the launcher into the city. */
	CityActivity receiverBack() {
		// Gives the sender's last requests a second to finish before its game is closed.
		host.run(1000);
		endGame();
		host = new GameHost(receiverAccount);
		// The receiver already has a city, so the launcher path replaces newPlayerCity; the 20 s
		// wait covers splash and loading.
		host.start(AlphaSplashActivity.class, null);
		CityActivity city = host.waitFor(CityActivity.class, 20000);
		assertNotNull(city);
		return city;
	}

	String name(String userid) {
		// The server's nickname, used to build the lines that the chat and the ticker show.
		return GameServer.player(userid).nickname;
	}

	/** A view of the dialog shown last. */
	@SuppressWarnings("unchecked")
	<V extends View> V inDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A closed dialog fails here, so a stale view from an earlier dialog cannot pass a lookup.
		assertTrue(d.isShowing());
		return (V) d.findViewById(id);
	}

	void tapRow(final AdapterView<?> list, final int position) {
		// getChildCount counts only laid-out rows, so position 1 waits for at least two children;
		// performItemClick needs a real child view.
		assertTrue(host.until(() -> list.getChildCount() > position, 5000));
		// The item id comes from the adapter, so a listener that reads the id sees the real one.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// Runs the main looper, so the dialog or screen the click opens is in place on return.
		host.step();
	}

	/** The texts of the list's rows in this view. */
	static List<String> rows(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		// Stops before footer views such as the "more" button, so only data rows count. Each row
		// is built fresh with getView and no convertView, so rows scrolled off screen are read
		// too.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return l;
	}

	/** Fills the mail dialog and sends it. */
	void send(String title, String body) {
		((EditText) inDialog(R.id.answer_title_mail)).setText(title);
		((EditText) inDialog(R.id.answer_content_mail)).setText(body);
		// Works on whichever mail dialog is showing: the one from a player row or the one from the
		// arena.
		host.tap(inDialog(R.id.answer_message_send));
	}

	/** An empty body, then an empty title are refused with the dialog left open; then the mail goes. */
	void sendChecked(String title, String body) {
		// Each refused send leaves the dialog open, which is why the next send can fill the same
		// fields again.
		send(title, "");
		assertEquals("邮件不能为空", ShadowToast.getTextOfLatestToast());
		send("", body);
		assertEquals("邮件标题不能为空", ShadowToast.getTextOfLatestToast());
		send(title, body);
	}

	/** The sender taps the receiver's row among the players who are not friends (the friends screen's second tab). */
	void receiverRow() {
		// Later calls start on the friends screen with its second tab kept, so the menu and tab
		// are tapped only from the city.
		if (!(host.current() instanceof FriendsActivity)) {
			host.tap(host.view(R.id.menu_add));
			assertNotNull(host.waitFor(FriendsActivity.class, 5000));
			host.tap(host.view(R.id.tabbutton2));
		}
		// The test relies on the receiver being the first non-friend row.
		tapRow((AdapterView<?>) host.view(R.id.gridview_friends), 0);
	}

	void mailFromFriends(String title, String body) {
		receiverRow();
		// messageButton in the player dialog opens the mail dialog that send fills.
		host.tap(inDialog(R.id.messageButton));
		send(title, body);
	}

	MessageActivity mailScreen() {
		host.tap(host.view(R.id.menu_mail));
		MessageActivity m = host.waitFor(MessageActivity.class, 5000);
		assertNotNull(m);
		// the screen's own first load (personal mail) lands before a tab is chosen
		assertTrue(host.until(() -> ((ListView) m.findViewById(R.id.listview_message)).getAdapter() != null, 5000));
		return m;
	}

	@Test
	public void readMailTabsPagesAndOpensOne() {
		twoPlayers("read");
		// Eleven mails are needed to spill onto a second page; the asserts below show ten rows per
		// page.
		for (int i = 1; i <= 11; i++)
			mailFromFriends("title " + i, "body " + i);
		receiverBack();
		MessageActivity m = mailScreen();
		final ListView list = m.findViewById(R.id.listview_message);
		final TextView unread = m.findViewById(R.id.nothing_read_mail_game), nomail = m.findViewById(R.id.nomail);
		assertTrue(host.until(() -> unread.isShown() && unread.getText().toString().equals("10"), 5000));
		// The sender's mails are not in tab 1, so it shows the no-mail text and no rows.
		host.tap(m.findViewById(R.id.tabbutton1));
		assertTrue(host.until(() -> nomail.isShown(), 5000));
		assertEquals(0, rows(list, R.id.mailtitle).size());
		host.tap(m.findViewById(R.id.tabbutton2));
		assertTrue(host.until(() -> rows(list, R.id.mailtitle).size() == 10, 5000));
		// Newest first: title 11 heads page one and title 1 ends page two.
		assertEquals("Title: title 11", rows(list, R.id.mailtitle).get(0));
		assertEquals("From: " + sender, rows(list, R.id.mailfrom).get(0));
		View more = m.findViewById(R.id.add_more_button_mail);
		// "more" is a list footer, only shown once the last row is on screen, so the scroll is
		// repeated until it appears.
		assertTrue(host.until(() -> { // the player scrolls down until "more" shows
			list.setSelection(list.getCount() - 1);
			return more.isShown();
		}, 5000));
		host.tap(more);
		assertTrue(host.until(() -> rows(list, R.id.mailtitle).size() == 11, 5000));
		assertEquals("Title: title 1", rows(list, R.id.mailtitle).get(10));
		assertEquals(View.GONE, more.getVisibility()); // page 2 was short
		// Leaving the tab and coming back resets paging: the next "more" again yields exactly 11
		// rows, not more.
		host.tap(m.findViewById(R.id.tabbutton3));
		host.tap(m.findViewById(R.id.tabbutton2));
		host.run(1000); // the tab loads page 1 again; "more" then asks for page 2
		host.tap(more);
		assertTrue(host.until(() -> rows(list, R.id.mailtitle).size() == 11, 5000));
		// Row 1 is the second newest mail, title 10. The content screen labels differ from the
		// list's ("title:" against "Title: ").
		tapRow(list, 1);
		MessageContentActivity c = host.waitFor(MessageContentActivity.class, 5000);
		assertNotNull(c);
		final TextView body = c.findViewById(R.id.mailcontent);
		assertTrue(host.until(() -> body.getText().toString().equals("body 10"), 5000));
		assertEquals("title:title 10", ((TextView) c.findViewById(R.id.mailtitle)).getText().toString());
		assertEquals("from:" + sender, ((TextView) c.findViewById(R.id.mailfrom)).getText().toString());
	}

	@Test
	public void sendMailFromPlayerRowAndArena() {
		twoPlayers("send");
		receiverRow();
		host.tap(inDialog(R.id.messageButton));
		sendChecked("from friends", "a letter");
		// Cancel leaves the friends screen for the city, where the fight menu is.
		host.tap(host.view(R.id.button_cancel));
		host.tap(host.waitFor(CityActivity.class, 5000).findViewById(R.id.menu_fight));
		// The arena's player dialog needs checkbtn before its messageButton opens the same mail
		// dialog.
		tapRow((AdapterView<?>) host.waitFor(EnterBattleIndex.class, 5000).findViewById(R.id.gridview_battle_index_list), 0);
		host.tap(inDialog(R.id.checkbtn));
		host.tap(inDialog(R.id.messageButton));
		sendChecked("from the arena", "a challenge");
		receiverBack();
		MessageActivity m = mailScreen();
		final ListView list = m.findViewById(R.id.listview_message);
		// Mail from a player row lands in tab 2 and arena mail in tab 3, each list holding only
		// its own mail.
		host.tap(m.findViewById(R.id.tabbutton2));
		assertTrue(host.until(() -> rows(list, R.id.mailtitle).equals(Arrays.asList("Title: from friends")), 5000));
		host.tap(m.findViewById(R.id.tabbutton3));
		assertTrue(host.until(() -> rows(list, R.id.mailtitle).equals(Arrays.asList("Title: from the arena")), 5000));
		assertEquals("From: " + sender, rows(list, R.id.mailfrom).get(0));
	}

	@Test
	public void deleteMailFromListAndMailScreen() {
		twoPlayers("delete");
		// Newest first, so the receiver's list reads second, first, kept.
		mailFromFriends("kept", "kept");
		mailFromFriends("first", "one");
		mailFromFriends("second", "two");
		receiverBack();
		MessageActivity m = mailScreen();
		final ListView list = m.findViewById(R.id.listview_message);
		host.tap(m.findViewById(R.id.tabbutton2));
		// Three children means every row is laid out before row 0's own delete button is tapped.
		assertTrue(host.until(() -> list.getChildCount() > 2, 5000));
		host.tap(list.getChildAt(0).findViewById(R.id.mailbutton));
		// the row goes once the server has deleted the mail
		assertTrue(host.until(() -> Arrays.asList("Title: first", "Title: kept").equals(rows(list, R.id.mailtitle)), 5000));
		// Reloading the tab shows the deletion held on the server, not only in the adapter.
		host.tap(m.findViewById(R.id.tabbutton2));
		host.run(1000);
		assertEquals(Arrays.asList("Title: first", "Title: kept"), rows(list, R.id.mailtitle));
		// After the deletion, row 0 is "first", whose body is "one".
		tapRow(list, 0);
		MessageContentActivity c = host.waitFor(MessageContentActivity.class, 5000);
		final TextView body = c.findViewById(R.id.mailcontent);
		assertTrue(host.until(() -> body.getText().toString().equals("one"), 5000));
		host.tap(c.findViewById(R.id.message_button1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(confirm).getTitle().toString());
		host.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming returns to the same MessageActivity instance, so list still refers to the
		// live view.
		assertEquals(m, host.waitFor(MessageActivity.class, 5000));
		host.run(1000); // the return reloads the selected tab
		assertEquals(Arrays.asList("Title: kept"), rows(list, R.id.mailtitle));
	}

	/** Another phone: the sender says a line through the chat's send (E37). */
	static void say(String userid, String text) throws Exception {
		// Posts one chat line straight to the chat servlet as a second device would, so the
		// receiver's poll finds a line its own screen never sent.
		HttpURLConnection c = (HttpURLConnection) new URL("http://rcsrv.server.example:80/rc_server/ChatServlet").openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		// The body is the URL-encoded JSON text alone, with no form field name.
		o.write(URLEncoder.encode(new JSONObject().put("userid", userid).put("chattext", text).toString(), "UTF-8").getBytes("UTF-8"));
		o.close();
		// A refused post fails here instead of later at the poll wait.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void chatShowsServerLinesPollsAndSends() throws Exception {
		twoPlayers("chat");
		ChatActivity chat = host.start(ChatActivity.class, null);
		EditText line = chat.findViewById(R.id.sendchat_edittext);
		// An empty line is refused with a toast.
		host.tap(chat.findViewById(R.id.sendbutton));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		line.setText("hello");
		host.tap(chat.findViewById(R.id.sendbutton));
		line.setText("again");
		// A second send inside the 10-second limit is refused, so the list keeps only "hello".
		host.tap(chat.findViewById(R.id.sendbutton));
		assertEquals("请10秒后再发送信息", ShadowToast.getTextOfLatestToast());
		// R.id.count holds each chat row's text.
		assertEquals(Arrays.asList("hello"), rows((ListView) chat.findViewById(R.id.listview_chat), R.id.count));
		host.tap(chat.findViewById(R.id.cancel_image));
		receiverBack();
		// The poll thread (a static one) ends within its 10 s sleep after the sender's chat closed.
		assertTrue(host.until(() -> !Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ChatActivity.UIupdateThread), 11000));
		// The fresh chat screen's first load brings the server's lines, the sender's "hello" among
		// them.
		chat = host.start(ChatActivity.class, null);
		final ListView list = chat.findViewById(R.id.listview_chat);
		assertTrue(host.until(() -> rows(list, R.id.count).contains("hello"), 5000));
		// Row 0 is prefixed with the sender's nickname as the server has it.
		assertEquals(name(sender) + "说：", rows(list, R.id.fromusername).get(0));
		say(sender, "second");
		// The line is absent after 3 s yet appears within 10 s more, so it arrives through the
		// periodic poll and not at once.
		host.run(3000);
		assertFalse(rows(list, R.id.count).contains("second"));
		assertTrue(host.until(() -> rows(list, R.id.count).contains("second"), 10000));
		// Closing the chat lets its poll thread end.
		host.tap(chat.findViewById(R.id.cancel_image));
	}

	/**
	 * The resource the background drawable was made from, used to tell the badge's two frames
	 * apart.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tickerShowsBroadcastsAndNewMailAndFriendBlink() {
		twoPlayers("news");
		// A new mail and a friend request give the receiver both badges to blink.
		mailFromFriends("news", "a new mail");
		receiverRow();
		host.tap(inDialog(R.id.add_friend_Button));
		// The server's lines are the two players' arrivals. The host runs both games in one process, so a line the
		// sender's ended city still fetched may come first: either arrival is a line from the server.
		CityActivity city = receiverBack();
		final TextView ticker = city.findViewById(R.id.message_topice);
		assertTrue(host.until(() -> ticker.isShown(), 12000));
		assertTrue(ticker.getText().toString(), Arrays.asList(name(receiver) + " 加入了王国", name(sender) + " 加入了王国")
				.contains(ticker.getText().toString()));
		final View mail = city.findViewById(R.id.menu_mail), friend = city.findViewById(R.id.menu_add);
		// The badges alternate: first the "2" frames, then back to the "1" frames, each within 3
		// s, so the blink is seen both ways.
		assertTrue(host.until(() -> background(mail) == R.drawable.menu_mail2 && background(friend) == R.drawable.menu_add2, 3000));
		assertTrue(host.until(() -> background(mail) == R.drawable.menu_mail1 && background(friend) == R.drawable.menu_add1, 3000));
	}
}
