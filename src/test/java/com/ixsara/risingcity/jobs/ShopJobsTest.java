/*
 * Tests the shop's coin purchases, top-ups that first fail and then pass through billing, hero
 * equipment, the lottery wheel and the monster book of a visited city. shop makes a new player's
 * city and opens the shop, and buy taps a tab, an item and, if a buy dialog opened, its buy
 * button. press asserts that a view is shown before tapping it, so a view a player could not reach
 * fails the test. Each test's checks compare the client's Def state with the server's GameServer
 * record, and some restart the game to prove a change was saved. down closes the host and starts
 * the server again, since heroEquipment stops it.
 */
package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cmgame.billing.api.GameInterface;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.CheckfriendCity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.FriendsActivity;
import com.ixsara.risingcity.HeroEquipActivity;
import com.ixsara.risingcity.LoadingActivity;
import com.ixsara.risingcity.LotteryActivity;
import com.ixsara.risingcity.Monster_collection;
import com.ixsara.risingcity.ShopActivity;
import com.ixsara.risingcity.alipay.AlipayActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.host.GameHost;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.CircleImageView;
import com.ixsara.risingcity.view.CircleLayout;

import rcserver.GameServer;

/** Jobs: shop, top-up, hero equipment, monster book, lottery. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	GameHost host;

	@After
	public void down() {
		host.close();
		// Restarts the server even when heroEquipment fails between its stop and its own restart.
		GameServer.startOnce();
	}

	/** A new player's city, then its menu_shop. */
	ShopActivity shop(String account) {
		host = new GameHost(account);
		assertNotNull(host.newPlayerCity());
		press(host.view(R.id.menu_shop));
		return host.waitFor(ShopActivity.class, 5000);
	}

	/** Taps a view a player can see. */
	void press(View v) {
		// isShown needs the view and all its ancestors visible, so items of a tab not selected
		// fail here.
		assertTrue(v.isShown());
		host.tap(v);
	}

	/** Opens a tab, taps its item i and, when the buy dialog opens, its buy button. */
	void buy(int tab, int i) {
		press(host.view(tab));
		press(((ViewGroup) host.view(R.id.shop_itemlist1)).getChildAt(i));
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a buyable item opens the buy dialog; an owned one shows an alert without buyitem,
		// so nothing more is pressed.
		if (d.isShowing() && d.findViewById(R.id.buyitem) != null)
			press(d.findViewById(R.id.buyitem));
		// Gives the purchase request and its toast time to land.
		host.run(300);
	}

	void click(AdapterView<?> list, int position) {
		assertTrue(list.getChildAt(position).isShown());
		// The item id passed is the position itself.
		list.performItemClick(list.getChildAt(position), position, position);
		host.step();
	}

	String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void buyEquipmentWithCoins() {
		shop("shop-buy");
		// coin is the client's bar and served the server's record, checked apart.
		int coin = Def.mCity.bar_coin, served = GameServer.player(Def.my_ID).coin;
		// The shop opens on the recharge tab; leaving it hides the recharge grid.
		press(host.view(R.id.tabbutton1)); // from the recharge tab the shop opens on
		assertFalse(host.view(R.id.shop_gridview_chonfzhi).isShown());
		buy(R.id.tabbutton3, 4);
		assertTrue(host.toast("购买成功", 3000));
		assertEquals(coin - Def.mshipin.get(4).spendcoin, Def.mCity.bar_coin);
		assertEquals(19, Def.mHero.itemlist.lastElement().mID);
		// The same item again brings the owned alert instead of a purchase.
		buy(R.id.tabbutton3, 4);
		AlertDialog owned = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你已经拥有该道具！", shadowOf(owned).getMessage().toString());
		press(owned.getButton(Dialog.BUTTON_POSITIVE));
		buy(R.id.tabbutton1, 4);
		// Both prices come off: tab 3 item 4 is charged from mshipin and tab 1 item 4 from
		// mjianshi.
		coin -= Def.mshipin.get(4).spendcoin + Def.mjianshi.get(4).spendcoin;
		assertEquals(coin, Def.mCity.bar_coin);
		// The remainder is below tab 3 item 3's price, so the next buy is refused and coins stay
		// put.
		assertTrue(coin < Def.mshipin.get(3).spendcoin);
		buy(R.id.tabbutton3, 3);
		assertTrue(host.toast("金币不足,请充值", 3000));
		assertEquals(coin, Def.mCity.bar_coin);
		assertEquals(2, Def.mHero.itemlist.size());
		press(host.view(R.id.button_cancel));
		assertNotNull(host.waitFor(CityActivity.class, 5000));
		GameServer.Hero hero = GameServer.player(Def.my_ID).hero;
		assertEquals(2, hero.armor.size());
		assertArrayEquals(new int[] { 4, 0 }, hero.armor.get(1));
		// Closing and starting again from the launcher reloads the city from the server, so the
		// bar shows the server's coins less both prices.
		host.close();
		Def.setopendialog = 0; // a restart: the screens' state starts afresh
		host.start(AlphaSplashActivity.class, null);
		assertNotNull(host.waitFor(CityActivity.class, 20000));
		assertEquals("" + (served - Def.mshipin.get(4).spendcoin - Def.mjianshi.get(4).spendcoin), text(R.id.bar_coin));
	}

	@Test
	public void topUpCoins() {
		ShopActivity shop = shop("shop-topup");
		int coin = Def.mCity.bar_coin, served = GameServer.player(Def.my_ID).coin;
		AdapterView<?> grid = host.view(R.id.shop_gridview_chonfzhi);
		// Billing refuses unless allowNextPayment was called, so grid item 3 first fails.
		click(grid, 3);
		assertTrue(host.toast("购买失败", 3000));
		// The phone-bill buttons, then the Alipay screen as the shop's pay chooser (doclistener, shown by nothing) starts it.
		for (int bill : new int[] { R.id.bill5, 0 }) {
			ShadowToast.reset();
			if (bill != 0)
				press(host.view(bill));
			else
				shop.startActivityForResult(new Intent(shop, AlipayActivity.class).putExtra("PAYRMB", 10).putExtra("PAYCOIN", 100), 1001);
			// Each path fails with a toast and leaves the shop on screen.
			assertTrue(host.toast("支付失败", 3000));
			assertTrue(host.current() == shop);
		}
		assertEquals(coin, Def.mCity.bar_coin);
		assertEquals(0, GameServer.player(Def.my_ID).purchases.size());
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Lets one billing call pass; it must be called again before bill4.
		GameInterface.allowNextPayment();
		click(grid, 3);
		// A new alert is detected by identity against the one shown before.
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000));
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE));
		// 100 coins reach both the client's bar and the server, with one purchase recorded.
		assertEquals(coin + 100, Def.mCity.bar_coin);
		assertEquals(1, GameServer.player(Def.my_ID).purchases.size());
		assertEquals(served + 100, GameServer.player(Def.my_ID).coin);
		final AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
		GameInterface.allowNextPayment();
		press(host.view(R.id.bill4)); // 100 coins, as grid item 3
		assertTrue(host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != paid, 5000));
		assertEquals(served + 200, GameServer.player(Def.my_ID).coin);
	}

	@Test
	public void heroEquipment() {
		shop("hero-equip");
		// Two items from tab 3 and one from tab 1 fill the bag used below.
		buy(R.id.tabbutton3, 0);
		buy(R.id.tabbutton3, 1);
		buy(R.id.tabbutton1, 0);
		Def.mHero.mExp = 387; // just level 4
		press(host.view(R.id.hero_face));
		assertNotNull(host.waitFor(HeroEquipActivity.class, 3000));
		assertEquals("level 4", text(R.id.card_LV));
		AdapterView<?> bag = host.view(R.id.griview_item);
		String hp = text(R.id.card_hp), atk = text(R.id.card_atk);
		// Bag item 2 changes attack and item 0 changes hp; item 1 then takes item 0's slot, so hp
		// returns and the isQue flags swap.
		click(bag, 2);
		assertNotEquals(atk, text(R.id.card_atk));
		click(bag, 0);
		assertNotEquals(hp, text(R.id.card_hp));
		click(bag, 1);
		assertEquals(hp, text(R.id.card_hp));
		assertEquals(0, Def.mHero.itemlist.get(0).isQue);
		assertEquals(1, Def.mHero.itemlist.get(1).isQue);
		String def = text(R.id.card_def);
		// Tapping slot equip6 takes item 1 off and changes defence.
		press(host.view(R.id.equip6));
		assertEquals(0, Def.mHero.itemlist.get(1).isQue);
		assertNotEquals(def, text(R.id.card_def));
		// With the server stopped, leaving fails with a network toast and keeps the equipment
		// screen.
		GameServer.stop();
		press(host.view(R.id.button_cancel));
		assertTrue(host.toast("网络异常", 5000));
		assertTrue(host.current() instanceof HeroEquipActivity);
		GameServer.startOnce();
		// With the server back, leaving saves the equipment, which the server's armor entries then
		// show.
		press(host.view(R.id.button_cancel));
		assertNotNull(host.waitFor(ShopActivity.class, 5000));
		GameServer.Hero hero = GameServer.player(Def.my_ID).hero;
		assertArrayEquals(new int[] { 15, 0 }, hero.armor.get(0));
		assertArrayEquals(new int[] { 0, 1 }, hero.armor.get(2));
	}

	@Test
	public void lotteryWheelTurnsByTouch() {
		host = new GameHost(null);
		host.start(LotteryActivity.class, null);
		CircleLayout wheel = host.view(R.id.main_circle_layout);
		assertEquals(((CircleImageView) wheel.getChildAt(0)).getName(), text(R.id.main_selected_textView));
		// A 100-degree drag moves the selection off item 0 and names the new one.
		turn(wheel, 100);
		assertNotEquals(0, wheel.selected);
		assertEquals(((CircleImageView) wheel.getSelectedItem()).getName(), text(R.id.main_selected_textView));
		// Time for the wheel to settle before the second drag stops it.
		host.run(1500);
		turn(wheel, 100);
		assertEquals("停止了", text(R.id.main_selected_textView));
		assertEquals(View.VISIBLE, host.view(R.id.smallcoin).getVisibility());
	}

	/** A finger drags around the wheel's centre by deg degrees. */
	void turn(View wheel, int deg) {
		// The path is a circle of radius a quarter of the width around the centre.
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = cx / 2;
		long t = SystemClock.uptimeMillis();
		// Steps of 20 degrees: for 100, a = 0 is DOWN, 20 to 80 are MOVE and 100 is UP, because
		// 120 > 100; for 90 the UP comes at 80.
		for (int a = 0; a <= deg; a += 20) {
			int action = a == 0 ? MotionEvent.ACTION_DOWN : a + 20 > deg ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			double rad = Math.toRadians(a);
			// Event time advances one millisecond per degree, so a 100-degree drag lasts 100 ms.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + a, action, cx + r * (float) Math.cos(rad), cy + r * (float) Math.sin(rad), 0));
		}
		host.step();
	}

	@Test
	public void monsterBookOfVisitedCity() {
		// Reset before the owner is made, so the visitor finds it as the first non-friend row.
		GameServer.reset();
		host = new GameHost("book-owner");
		assertNotNull(host.newPlayerCity());
		host.close();
		host = new GameHost("book-visitor");
		// The server holds the visitor's quest progress: quests up to 5 done.
		host.onScreen = a -> {
			if (a instanceof LoadingActivity)
				GameServer.player(Def.my_ID).taskid = 5;
		};
		assertNotNull(host.newPlayerCity());
		press(host.view(R.id.menu_add));
		assertNotNull(host.waitFor(FriendsActivity.class, 3000));
		press(host.view(R.id.tabbutton2));
		final AdapterView<?> list = host.view(R.id.gridview_friends);
		assertTrue(host.until(() -> list.getChildCount() > 0, 5000));
		click(list, 0);
		// checkButton in the player dialog visits that player's city.
		press(ShadowDialog.getLatestDialog().findViewById(R.id.checkButton));
		assertNotNull(host.waitFor(CheckfriendCity.class, 5000));
		// menu_open unfolds the menu that holds the monster book.
		press(host.view(R.id.menu_open));
		press(host.view(R.id.menu_book));
		assertNotNull(host.waitFor(Monster_collection.class, 3000));
		// Monster 1 counts as found and monster 2 does not, which decides what each grid item
		// shows.
		assertEquals(1, Def.mMonsterList.get(1).isFound);
		assertEquals(0, Def.mMonsterList.get(2).isFound);
		AdapterView<?> grid = host.view(R.id.gridview_Monster);
		click(grid, 1);
		// A found monster shows its model's name; an unfound one shows question marks in place of
		// its hp.
		assertTrue(host.until(() -> text(R.id.monster_name).equals(Def.mSoldierModelList.get(14).name), 3000));
		click(grid, 2);
		assertTrue(host.until(() -> text(R.id.monster_hp).equals("？？"), 3000));
	}
}
