/*
 * Runs the hero's shop screen, with three item tabs, a bag strip, a hero stat card and a recharge
 * tab. onCreate calls initLayout, which builds the bag strip (initUserItem) and the stat card
 * (initCard), loads tab 0, then simulates a tap on tabbutton4 so the screen opens on the recharge
 * grid. An item purchase goes item tap → showbuydialog → BuyNet → jbparser2 → mHandlerbuy, which
 * edits the shared Def.mCity and Def.mHero state and rebuilds the layout. A recharge goes through
 * GameInterface.doBilling or PhoneBillActivity, then BillNet → jbparser → mHandlerbill →
 * dialogsuccess. The amounts travel in mrePayRMB/mrePayCoin, which must be set before each billing
 * call. Leaving the shop uploads the hero with updatehero, and the activity finishes only when the
 * server accepts.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.api.PhoneBillActivity;

import com.ixsara.risingcity.alipay.AlipayActivity;
import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.ShopBaseAdapter;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.risingcity.view.HeroDisplayView;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;
import com.ixsara.util.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {

	private static long lasttime = 0;
	private static long againtime = 0;

	/**
	 * Codes handed to sendsms by gcdialog: index 0 for amounts below one yuan, otherwise the smsid
	 * argument (ocl passes 7).
	 */
	public static String[] mSms = { "006036820001", "006036820002",
			"006036820003", "006036820004", "006036820005", "006036820006",
			"006036820007", "006036820008", "006036820009", "006036820010" };
	/**
	 * Labels in the same order as the cases in doclistener: 0 Alipay, 1 phone bill, 2 not
	 * supported yet.
	 */
	public static String[] mPaylines = { "支付宝支付", "移动话费支付", "神州付" };
	/**
	 * Request codes for the payment activities; onActivityResult only handles request codes of
	 * 1000 or more, and all four qualify.
	 */
	public static int[] mPayCodes = { 1001, 1002, 1003, 1004 };
	AlerdLoding loding;
	MyProgressDialog myProgressDialog;

	// 购买道具对话框
	LayoutInflater showbuyinflater = null;
	View showbuydialogview = null;
	Dialog showbuydialog = null;
	Button buyitem = null;
	TextView itemname = null;
	TextView itemspendcoin = null;
	TextView itemintro = null;
	TextView itemhp = null;
	TextView itemdef = null;
	TextView itematk = null;
	TextView bar_coin = null;
	boolean isEn = false;

	Animation ani1 = null;
	ProgressDialog progressDialog = null;

	/**
	 * Amount later shown by dialogsuccess; BillNet stores its first argument here, so the last
	 * BillNet call wins.
	 */
	double currentspendrmb = 0;
	ImageButton button_cancel = null;
	Button tabbutton1 = null;
	Button tabbutton2 = null;
	Button tabbutton3 = null;
	Button tabbutton4 = null;

	Vector<ItemInfo> mItemList1 = null;
	Vector<ItemInfo> mItemList2 = null;
	Vector<ItemInfo> mItemList3 = null;
	Vector<ItemInfo> mItemList4 = null;
	ProgressBar heroexp_progress = null;
	ProgressBar herohp_progress = null;
	ProgressBar heroatk_progress = null;
	ProgressBar herodef_progress = null;
	TextView card_exp = null;
	TextView card_hp = null;
	TextView card_atk = null;
	TextView card_def = null;
	TextView card_LV = null;
	TextView zhuangbei = null;
	TextView shipin = null;
	TextView chuwuxiang = null;
	TextView mofa = null;

	HeroDisplayView card_face = null;
	RelativeLayout comparmentrl = null;
	LinearLayout shop_itemlist1 = null;
	LinearLayout shop_itemlist2 = null;
	LinearLayout shop_itemlist3 = null;
	ImageView left1 = null;
	ImageView left2 = null;
	ImageView right1 = null;
	ImageView right2 = null;

	ImageView bill1 = null;
	ImageView bill2 = null;
	ImageView bill3 = null;
	ImageView bill4 = null;
	ImageView bill5 = null;
	ImageView bill6 = null;
	ImageView bill7 = null;
	ImageView bill8 = null;
	ImageView bill9 = null;
	ImageView bill10 = null;
	// 购买道具
	ItemInfo buyiteminfo = null; // 购买信息

	ItemInfo billiteminfo = null; // 计费信息
	int msgCode = -1;
	HeroInfo heroinfo = null;
	boolean AlerdLoding = true;
	Dialog dialog_chongzhi = null;
	LayoutInflater layout_chaongzi = null;
	View view_chongzi = null;
	TextView textview_chongzi = null;
	Button surechongzi_button = null;
	Button nosurechongzi_button = null;

	/**
	 * Starts at -1 so the first setSeletctTab(0) is not skipped by its "same tab" guard.
	 */
	int mSelectTab = -1;
	String data_ = "";
	ImageView hero_face = null;
	GridView shop_gridview_chonfzhi = null;
	ShopBaseAdapter sba = null;

	/**
	 * Recharge amounts in yuan, one per grid position; oicl multiplies by 100 to get the values
	 * sent to the server, e.g. position 2 → 0.5 → 50.
	 */
	float[] mony = new float[] { 0.1f, 0.2f, 0.5f, 1f, 2f, 4f, 5f, 8f, 10f,
			20f };

	/**
	 * Maps a grid position to a three-digit billing code and a "DT"+timestamp order id, then
	 * stores the amount for billingCallback to read when the result arrives. Example: position 3
	 * gives code "004" and mony 1f, so mrePayRMB and mrePayCoin become 100.
	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			String DT = "DT";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String strTime = formatter.format(curDate);
			String str;
			// Pads the one-based position to three digits: position 0 → "001", position 9 → "010".
			if (position < 9) {
				str = "00";
			} else {
				str = "0";
			}
			GameInterface.doBilling(ShopActivity.this, true, 2, str
					+ (position + 1), DT + strTime, billingCallback);
			mrePayRMB = (int) (mony[position] * 100);
			mrePayCoin = (int) (mony[position] * 100);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initLayout looks up views, and the guide comes after it
		// because guideclick relies on card_face and button_cancel.
		super.onCreate(savedInstanceState);
		isEn = Def.isEn(this);
		setContentView(R.layout.act_shop);
		// 初始化布局
		initLayout();
		ani1 = AnimationUtils.loadAnimation(this, R.anim.menuanimation);
		showGuideshop();

	}

	// 程序初始化方法
	private void initLayout() {
		// mHandlerbuy calls this again after each purchase, so every step here must tolerate
		// re-running: views are re-found, listeners re-bound and lists rebuilt.
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(myClickListener);

		hero_face = (ImageView) findViewById(R.id.hero_face);
		hero_face.setOnClickListener(myClickListener);
		// Card art is chosen by indexing Def.hero_card with the hero type, so the type must be a
		// valid index into that array.
		hero_face.setBackgroundResource(Def.hero_card[Def.mHero.mHeroTyp]);

		tabbutton1 = (Button) findViewById(R.id.tabbutton1);
		tabbutton2 = (Button) findViewById(R.id.tabbutton2);
		tabbutton3 = (Button) findViewById(R.id.tabbutton3);
		tabbutton4 = (Button) findViewById(R.id.tabbutton4);
		zhuangbei = (TextView) findViewById(R.id.zhuangbei);
		shipin = (TextView) findViewById(R.id.shipin);
		mofa = (TextView) findViewById(R.id.mofa);
		chuwuxiang = (TextView) findViewById(R.id.chuwuxiang);
		comparmentrl = (RelativeLayout) findViewById(R.id.comparmentrl);

		left1 = (ImageView) findViewById(R.id.left1);
		left2 = (ImageView) findViewById(R.id.left2);
		right1 = (ImageView) findViewById(R.id.right1);
		right2 = (ImageView) findViewById(R.id.right2);

		tabbutton1.setOnClickListener(myClickListener);
		tabbutton2.setOnClickListener(myClickListener);
		// The magic tab is hidden, so tab index 1 is only reachable if code calls setSeletctTab(1)
		// directly.
		tabbutton2.setVisibility(View.GONE);
		tabbutton3.setOnClickListener(myClickListener);
		tabbutton4.setOnClickListener(myClickListener);
		bar_coin = (TextView) findViewById(R.id.bar_coin);
		bar_coin.setText("" + Def.mCity.bar_coin);

		bill1 = (ImageView) findViewById(R.id.bill1);
		bill2 = (ImageView) findViewById(R.id.bill2);
		bill3 = (ImageView) findViewById(R.id.bill3);
		bill4 = (ImageView) findViewById(R.id.bill4);
		bill5 = (ImageView) findViewById(R.id.bill5);
		bill6 = (ImageView) findViewById(R.id.bill6);
		bill7 = (ImageView) findViewById(R.id.bill7);
		bill8 = (ImageView) findViewById(R.id.bill8);
		bill9 = (ImageView) findViewById(R.id.bill9);
		bill10 = (ImageView) findViewById(R.id.bill10);

		bill1.setOnClickListener(myClickListener);
		bill2.setOnClickListener(myClickListener);
		bill3.setOnClickListener(myClickListener);
		bill4.setOnClickListener(myClickListener);
		bill5.setOnClickListener(myClickListener);
		bill6.setOnClickListener(myClickListener);
		bill7.setOnClickListener(myClickListener);
		bill8.setOnClickListener(myClickListener);
		bill9.setOnClickListener(myClickListener);
		bill10.setOnClickListener(myClickListener);

		shop_itemlist1 = (LinearLayout) findViewById(R.id.shop_itemlist1);
		shop_itemlist2 = (LinearLayout) findViewById(R.id.shop_itemlist2);
		shop_itemlist3 = (LinearLayout) findViewById(R.id.shop_itemlist3);
		shop_itemlist3.setVisibility(View.GONE);
		shipin.setVisibility(View.GONE);
		mofa.setVisibility(View.GONE);
		// An exception in any of these three steps is printed and skips the steps after it. The
		// rest of initLayout still runs.
		try {
			initUserItem();
			initCard();

			setSeletctTab(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 广告
		LinearLayout container = (LinearLayout) this
				.findViewById(R.id.myAdLinearLayout);
		// The ad container stays invisible; its click handler calls warps1, which has an empty
		// body.
		container.setVisibility(View.INVISIBLE);
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				warps1();
			}
		});
		// A new adapter is created on every initLayout, so a rebuild after a purchase also resets
		// the recharge grid.
		sba = new ShopBaseAdapter(ShopActivity.this, mony);
		shop_gridview_chonfzhi = (GridView) findViewById(R.id.shop_gridview_chonfzhi);
		shop_gridview_chonfzhi.setAdapter(sba);
		shop_gridview_chonfzhi.setOnItemClickListener(oicl);

		try {
			// Reuses the tab listener so the screen opens on the recharge tab. This leaves
			// mSelectTab at 3, which getCurrentItemInfo reads from mItemList4.
			myClickListener.onClick(tabbutton4);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 广告
	public void warps1() {

	}

	/**
	 * Rebuilds the bag strip from Def.mHero.itemlist. An empty bag shows five untagged placeholder
	 * images. Otherwise each item gets one image whose bitmap comes from Def.mItemModelList
	 * indexed by the item's mID, so every mID must be a valid index there. Every image opens
	 * HeroEquipActivity, whatever its tag.
	 */
	public void initUserItem() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		shop_itemlist2.removeAllViews();
		if (Def.mHero.itemlist.size() == 0) {
			for (int i = 0; i < 5; i++) {
				ImageView iv = new ImageView(this);
				iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.leftmonster_bg));
				iv.setLayoutParams(lp);
				iv.setOnClickListener(mUserClickListener);
				shop_itemlist2.addView(iv, lp);
			}
			return;
		}
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			ItemInfo iinfo = Def.mHero.itemlist.elementAt(i);
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					Def.mItemModelList.elementAt(iinfo.mID).mBitmap));
			iv.setLayoutParams(lp);
			iv.setTag("" + i);
			iv.setOnClickListener(mUserClickListener);
			shop_itemlist2.addView(iv, lp);
		}
	}

	// 商城引导
	GuideView mguideview = null;

	/**
	 * Runs at step 1 of the "guide_shop" tutorial. It puts an unequipped item with mID 20 in the
	 * bag for the tutorial, then points at the hero card with the "clickhero" tag that guideclick
	 * checks.
	 */
	public void showGuideshop() {

		mguideview = (GuideView) findViewById(R.id.myguideview);

		if (GuideManager.getInstance(ShopActivity.this).loadNowStep(
				"guide_shop") == 1) {

			ItemInfo ifo = new ItemInfo();

			ifo.mID = 20;
			ifo.isQue = 0;
			Def.mHero.itemlist.add(ifo);
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro19);
			mguideview.showGuide(100, Def.SCREEN_HEIGHT / 2, mbitmap,
					Def.SCREEN_WIDTH / 4, 50, guideclick,
					"clickhero");

		}

	}

	/**
	 * Called on every resume. At tutorial step 4 it points near the top-right corner with the
	 * "clickclose" tag. Only steps 1 and 4 trigger a guide here, while guideclick itself saves
	 * steps 2 and 5.
	 */
	public void showGuideshop1() {
		mguideview = (GuideView) findViewById(R.id.myguideview);
		if (GuideManager.getInstance(ShopActivity.this).loadNowStep(
				"guide_shop") == 4) {
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro21);
			mguideview.showGuide(Def.SCREEN_WIDTH - 50, 50, mbitmap,
					Def.SCREEN_WIDTH / 2, 200, guideclick,
					"clickclose");
		}

	}

	/**
	 * Tells the two guide targets apart by the string tag passed to showGuide; the view's tag must
	 * be non-null, since equals is called on it.
	 */
	View.OnClickListener guideclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 点击人物
			if (v != null && v.getTag().equals("clickhero")) {
				// Saves step 2 before simulating a card tap, so the card tap that opens
				// HeroEquipActivity happens with the tutorial already advanced.
				mguideview.hidenGuide();
				GuideManager.getInstance(ShopActivity.this).saveNowStep(
						"guide_shop", 2);
				myClickListener.onClick(card_face);
			}
			// 点击关闭
			if (v != null && v.getTag().equals("clickclose")) {
				// -----clear bag-----
				ItemInfo ifo = new ItemInfo();
				// Keeps the last bag entry with mID 20, which is the tutorial item added at step
				// 1.
				for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
					if (Def.mHero.itemlist.elementAt(i).mID == 20) {
						ifo = Def.mHero.itemlist.elementAt(i);
					}
				}
				Def.mHero.itemlist.remove(ifo);
				mguideview.hidenGuide();
				GuideManager.getInstance(ShopActivity.this).saveNowStep(
						"guide_shop", 5);
				// Acts as a tap on the close button, which uploads the hero through updatehero;
				// the shop closes only once the server confirms.
				myClickListener.onClick(button_cancel);
				Toast.makeText(ShopActivity.this, "完成商店装备教程",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};

	// 初始化卡片数据
	public void initCard() {

		heroexp_progress = (ProgressBar) findViewById(R.id.heroexp_progress);
		herohp_progress = (ProgressBar) findViewById(R.id.herohp_progress);
		heroatk_progress = (ProgressBar) findViewById(R.id.heroatk_progress);
		herodef_progress = (ProgressBar) findViewById(R.id.herodef_progress);
		card_exp = (TextView) findViewById(R.id.card_exp);
		card_hp = (TextView) findViewById(R.id.card_hp);
		card_atk = (TextView) findViewById(R.id.card_atk);
		card_def = (TextView) findViewById(R.id.card_def);
		card_LV = (TextView) findViewById(R.id.card_LV);
		card_face = (HeroDisplayView) findViewById(R.id.card_face);
		card_face.setOnClickListener(myClickListener);
		// Level is the floor of the cube root of (exp − 3) / 6, with integer division before the
		// root. Example: exp 57 → 54 / 6 = 9 → cbrt ≈ 2.08 → level 2. Exp below 9 gives level 0 or
		// a negative value, and both take the base-stat branch.
		double tmp1 = (Def.mHero.mExp - 3) / 6;
		double facelv_pow = Math.cbrt(tmp1);
		Def.mHero.mHeroLv = (int) facelv_pow;
		// Levels 0 and 1 use the plain base stats of the soldier model at hero type + 10. Higher
		// levels add 10 + 3·level to attack, 10 + 2·level to defence and 20·level to HP; level 2
		// therefore gives base attack + 16.
		if (Def.mHero.mHeroLv <= 1) {
			Def.mHero.mATK = Def.mSoldierModelList
					.elementAt(Def.mHero.mHeroTyp + 10).atk;
			Def.mHero.mDEF = Def.mSoldierModelList
					.elementAt(Def.mHero.mHeroTyp + 10).def;
			Def.mHero.mHP = Def.mSoldierModelList
					.elementAt(Def.mHero.mHeroTyp + 10).hp;
		} else {
			Def.mHero.mATK = 10 + Def.mHero.mHeroLv * 3
					+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).atk;
			Def.mHero.mDEF = 10 + Def.mHero.mHeroLv * 2
					+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).def;
			Def.mHero.mHP = Def.mHero.mHeroLv * 20
					+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).hp;
		}
		// Exp at which the next level starts, 6·(L+1)³ + 3. For level 2 that is 6·27 + 3 = 165,
		// matching the level formula above: exp 165 gives (162/6) = 27, cube root 3.
		Def.mHero.mMaxExp = (Def.mHero.mHeroLv + 1) * 6
				* (Def.mHero.mHeroLv + 1) * (Def.mHero.mHeroLv + 1) + 3;
		// The bar maxima use the formulas for the next level. Since they always take the levelled
		// branch, a level 1 hero has max HP 40 + base while its current HP is just base.
		Def.mHero.mMaxHP = (Def.mHero.mHeroLv + 1) * 20
				+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).hp;
		int Maxatk = (Def.mHero.mHeroLv + 1) * 3 + 10
				+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).atk;
		int Maxdef = (Def.mHero.mHeroLv + 1) * 2 + 10
				+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).def;
		int itemaddhp = 0;
		int itemaddatk = 0;
		int itemadddef = 0;
		// Only equipped items (isQue == 1) count. Their bonuses are shown as a separate "+N" and
		// are not added to the stored mATK, mDEF or mHP.
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			ItemInfo addinfo = Def.mHero.itemlist.elementAt(i);
			if (addinfo.isQue == 1) {
				itemaddhp += Def.mItemModelList.elementAt(addinfo.mID).hp;
				itemaddatk += Def.mItemModelList.elementAt(addinfo.mID).atk;
				itemadddef += Def.mItemModelList.elementAt(addinfo.mID).def;
			}
		}
		try {
			heroexp_progress.setMax(Def.mHero.mMaxExp);
			heroexp_progress.setProgress(Def.mHero.mExp);
			herohp_progress.setMax(Def.mHero.mMaxHP);
			herohp_progress.setProgress(Def.mHero.mHP);
			heroatk_progress.setMax(Maxatk);
			heroatk_progress.setProgress(Def.mHero.mATK);
			herodef_progress.setMax(Maxdef);
			herodef_progress.setProgress(Def.mHero.mDEF);

			if (isEn) {
				card_LV.setText("level " + Def.mHero.mHeroLv);
			} else {
				card_LV.setText("等级 " + Def.mHero.mHeroLv);
			}
			card_exp.setText("" + Def.mHero.mExp);
			card_hp.setText("" + Def.mHero.mHP + "+" + itemaddhp);
			card_atk.setText("" + Def.mHero.mATK + "+" + itemaddatk);
			card_def.setText("" + Def.mHero.mDEF + "+" + itemadddef);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * One listener tells views apart by identity. Code also calls it directly, passing tabbutton4,
	 * card_face or button_cancel, to replay a tap.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//进入装备界面	
			if (v == hero_face) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, HeroEquipActivity.class);
				startActivity(intent);
			}
			//tabbutton1为装备选项卡	
			if (v == tabbutton1) {

				ShopActivity.this.setSeletctTab(0);
				shop_gridview_chonfzhi.setVisibility(View.GONE);
				ShopActivity.this.shipin.setVisibility(View.GONE);
				ShopActivity.this.mofa.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist3.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist1.setVisibility(View.VISIBLE);
				ShopActivity.this.shop_itemlist2.setVisibility(View.VISIBLE);
				ShopActivity.this.left1.setVisibility(View.VISIBLE);
				ShopActivity.this.left2.setVisibility(View.VISIBLE);
				ShopActivity.this.right1.setVisibility(View.VISIBLE);
				ShopActivity.this.right2.setVisibility(View.VISIBLE);
				ShopActivity.this.chuwuxiang.setVisibility(View.VISIBLE);
				ShopActivity.this.comparmentrl.setVisibility(View.VISIBLE);
			}
			//tabbutton2为魔法选项卡
			if (v == tabbutton2) {
				ShopActivity.this.setSeletctTab(1);
				shop_gridview_chonfzhi.setVisibility(View.GONE);
				ShopActivity.this.zhuangbei.setVisibility(View.GONE);
				ShopActivity.this.shipin.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist3.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist1.setVisibility(View.VISIBLE);
				ShopActivity.this.shop_itemlist2.setVisibility(View.VISIBLE);
				ShopActivity.this.left1.setVisibility(View.VISIBLE);
				ShopActivity.this.left2.setVisibility(View.VISIBLE);
				ShopActivity.this.right1.setVisibility(View.VISIBLE);
				ShopActivity.this.right2.setVisibility(View.VISIBLE);
				ShopActivity.this.chuwuxiang.setVisibility(View.VISIBLE);
				ShopActivity.this.comparmentrl.setVisibility(View.VISIBLE);
			}
			//tabbutton3为饰品选项卡
			if (v == tabbutton3) {
				ShopActivity.this.setSeletctTab(2);
				ShopActivity.this.zhuangbei.setVisibility(View.GONE);
				ShopActivity.this.mofa.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist3.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist1.setVisibility(View.VISIBLE);
				ShopActivity.this.shop_itemlist2.setVisibility(View.VISIBLE);
				ShopActivity.this.left1.setVisibility(View.VISIBLE);
				ShopActivity.this.left2.setVisibility(View.VISIBLE);
				ShopActivity.this.right1.setVisibility(View.VISIBLE);
				ShopActivity.this.right2.setVisibility(View.VISIBLE);
				ShopActivity.this.chuwuxiang.setVisibility(View.VISIBLE);
				ShopActivity.this.comparmentrl.setVisibility(View.VISIBLE);
				shop_gridview_chonfzhi.setVisibility(View.GONE);
			}
			//tabbutton4为充值选项卡
			if (v == tabbutton4) {
				ShopActivity.this.setSeletctTab(3);
				ShopActivity.this.shipin.setVisibility(View.GONE);
				ShopActivity.this.zhuangbei.setVisibility(View.GONE);
				ShopActivity.this.mofa.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist3.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist1.setVisibility(View.GONE);
				ShopActivity.this.shop_itemlist2.setVisibility(View.GONE);
				ShopActivity.this.left1.setVisibility(View.GONE);
				ShopActivity.this.left2.setVisibility(View.GONE);
				ShopActivity.this.right1.setVisibility(View.GONE);
				ShopActivity.this.right2.setVisibility(View.GONE);
				ShopActivity.this.chuwuxiang.setVisibility(View.GONE);
				ShopActivity.this.comparmentrl.setVisibility(View.GONE);
				shop_gridview_chonfzhi.setVisibility(View.VISIBLE);

			}

			if (v == card_face) {
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this, HeroEquipActivity.class);
				startActivity(intent);
			}

			// bill1 to bill4 use fixed codes "001" to "004" with amounts 10, 20, 50 and 100, the
			// same code and amount oicl gives grid positions 0, 1, 2 and 3.
			if (v == bill1) {
				GameInterface.doBilling(ShopActivity.this, true, 2, "001",
						"2013101610121270", billingCallback);
				mrePayRMB = 10f;
				mrePayCoin = 10;
			}
			if (v == bill2) {
				GameInterface.doBilling(ShopActivity.this, true, 2, "002",
						"2013101610121270", billingCallback);
				mrePayRMB = 20f;
				mrePayCoin = 20;
			}
			if (v == bill3) {
				GameInterface.doBilling(ShopActivity.this, true, 2, "003",
						"2013101610121270", billingCallback);
				mrePayRMB = 50f;
				mrePayCoin = 50;
			}
			if (v == bill4) {
				GameInterface.doBilling(ShopActivity.this, true, 2, "004",
						"2013101610121270", billingCallback);
				mrePayRMB = 100f;
				mrePayCoin = 100;
			}
			// These buttons skip GameInterface and open PhoneBillActivity with yuan/coin pairs;
			// the result returns through onActivityResult.
			if (v == bill5) {
				showBillDialog(10, 100);
			}
			if (v == bill6) {
				showBillDialog(18, 210);
			}
			if (v == bill10) {
				showBillDialog(28, 350);
			}
			if (v == button_cancel) {
				// Closing uploads the hero first; mHandler finishes the activity only after a
				// successful reply.
				updatehero();
			}
		}
	};

	// 计费回调
	final GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {

		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {

			// Code 1 reports the amounts recorded before doBilling to the server. Codes 2 and 3
			// only show a toast, and any other code is ignored.
			if (1 == resultCode) {
				BillNet(mrePayRMB, mrePayCoin);
			} else if (2 == resultCode) {
				Toast.makeText(ShopActivity.this, "购买失败", Toast.LENGTH_SHORT)
						.show();
			} else if (3 == resultCode) {
				Toast.makeText(ShopActivity.this, "购买取消", Toast.LENGTH_SHORT)
						.show();
			}

		}

	};
	private View.OnClickListener mUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ShopActivity.this, HeroEquipActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * The item chosen last in the shop; mHandlerbuy reads its mID and spendcoin when BuyNet's
	 * reply arrives, so tapping another item before then changes what gets added.
	 */
	ItemInfo sii = null;
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// The tag is the item's position in the current tab's list, set by initItemView.
				String sid = (String) v.getTag();
				int index = Integer.parseInt(sid);
				sii = getCurrentItemInfo(mSelectTab, index);
				int mID = sii.mID;
				Log.v(TAG, "" + mID);
				// Items already in the bag, equipped or not, open the "already owned" dialog
				// instead of the buy dialog.
				if (sii != null && !isBuy(mID)) {
					showbuydialog(sii);
				}
				if (isBuy(mID)) {
					showHaveDialog();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};
	
	//充值选项点击选项
	View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View v) {
			// The confirm button always starts a fixed 10-yuan purchase with SMS index 7, then
			// dismisses and re-inflates the low-funds dialog.
			if (v == surechongzi_button) {
				gcdialog(10, 7);
				currentspendrmb = 10;
				chongzi_viewull();
			}
			if (v == nosurechongzi_button) {
				chongzi_viewull();
			}
		}
	};
	
	//点击购买选项
	DialogInterface.OnClickListener doclistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {

			// The index of the chosen entry selects the payment route. The amounts come from
			// mSpendrmb and mSpendCoin, which showBillDialog sets, and the result comes back
			// through onActivityResult under the matching request code.
			dialog.cancel();

			switch (id) {
			//支付宝支付
			case 0:
				Intent alipayintent = new Intent();
				alipayintent.setClass(ShopActivity.this, AlipayActivity.class);
				alipayintent.putExtra("PAYRMB", mSpendrmb);
				alipayintent.putExtra("PAYCOIN", mSpendCoin);
				startActivityForResult(alipayintent, mPayCodes[0]);

				break;
			//移动话费支付
			case 1:
				Intent mmipaintent = new Intent();
				mmipaintent.setClass(ShopActivity.this, PhoneBillActivity.class);
				mmipaintent.putExtra("PAYRMB", mSpendrmb);
				mmipaintent.putExtra("PAYCOIN", mSpendCoin);
				startActivityForResult(mmipaintent, mPayCodes[1]);

				break;
			//神州付
			case 2:
				Toast.makeText(ShopActivity.this, "尚未支持神州付",
						Toast.LENGTH_SHORT).show();
				break;
			case  3:
				Toast.makeText(ShopActivity.this, "尚未支持神州付",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public int mSpendrmb = 0;
	public int mSpendCoin = 0;

	/**
	 * Shows a purchase confirmation listing spendrmb × 100 points. On confirm it opens a progress
	 * dialog, which mHandlerbill dismisses on success, then reports the purchase through BillNet
	 * and sendsms.
	 */
	public void gcdialog(double spendrmb, int smsid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);// 图标
		builder.setMessage("尊敬的用户，您即将购买的是："
				+ "\n游戏名：天空战记OL" + "\n道具名：" + spendrmb + "元道具包"
				+ "\n道具数量：1个" + "\n服务供应商：示例游戏工作室"
				+ "\n客服电话：400-000-0000" + "\n资费说明：" + (spendrmb * 100)
				+ "点（即消费" + spendrmb + "元人民币）" + "点击确认按钮确认购买，中国移动");// 内容
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//点击“确定”调用支付程序			
				try {
					progressDialog = new ProgressDialog(ShopActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setIcon(R.drawable.icon);
					progressDialog.setMessage("正在支付请稍候...");
					progressDialog.setCancelable(true);
					progressDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				//向服务器发送购买信息

				// 发送短信
				if ((int) spendrmb == 0) {
					currentspendrmb = 0.5;
					mrePayCoin = 5;
					BillNet(1, 5);
					sendsms(mSms[0]);
				} else {
					currentspendrmb = spendrmb;
					mrePayCoin = (int) spendrmb * 10;
					BillNet((int) spendrmb, (int) spendrmb * 10);
					sendsms(mSms[smsid]);
				}

			}
		});// 设置确定按钮
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); // 对话框消失
			}
		});// 设置取消按钮
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void sendsms(String msg) {
	}

	
	//支付成功后操作
	public void dialogsuccess(double spendrmb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);// 图标
		builder.setMessage("您已经成功购买" + "\n道具名："
				+ ((double) spendrmb / 100d) + "元道具包" + "\n道具数量：1个"
		);// 内容

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 加金币
				Def.mCity.bar_coin += mrePayCoin;
				bar_coin.setText("" + Def.mCity.bar_coin);
				dialog.dismiss();
			}
		});// 设置确定按钮

		AlertDialog ad = builder.create();
		ad.show();
	}

	//支付失败提醒
	public void dialogfail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);// 图标
		builder.setMessage("对不起，购买失败。请尝试购买或联系客服，电话XXXXXX");// 内容

		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});// 设置确定按钮

		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * 显示购买道具对话框
	 */
	public void showbuydialog(final ItemInfo sii) {
		// initDialog must come first because it inflates showbuydialogview and binds the item's
		// fields into it.
		initDialog(sii);

		showbuydialog = new Dialog(this, R.style.dialog);
		showbuydialog.setContentView(showbuydialogview);
		showbuydialog.setCanceledOnTouchOutside(true);
		// 由透明变为可见
		Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.aphla_in);
		ani1.setDuration(800);
		showbuydialogview.startAnimation(ani1);

		showbuydialog.show();

		// Swaps the field for a fresh, unattached view; the dialog already on screen keeps the
		// view it was given.
		setViewOption();
	}

	// 初始化购买道具对话框
	private void initDialog(final ItemInfo sii) {
		showbuyinflater = LayoutInflater.from(this);
		showbuydialogview = showbuyinflater.inflate(R.layout.layout_buyitem,
				null);
		buyitem = (Button) showbuydialogview.findViewById(R.id.buyitem);
		buyitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showbuydialog.cancel();
				// Checks the local coin balance before asking the server; the balance itself is
				// only reduced when mHandlerbuy receives a success reply.
				if (Def.mCity.bar_coin >= sii.spendcoin) {
					BuyNet(sii.mID);
				} else {
					Toast.makeText(ShopActivity.this, "金币不足,请充值",
							2000).show();
				}
				setViewOption();
			}
		});
		itemname = (TextView) showbuydialogview.findViewById(R.id.itemname);
		itemname.setText("" + sii.name);
		itemspendcoin = (TextView) showbuydialogview
				.findViewById(R.id.itemspendcoin);
		itemspendcoin.setText("" + sii.spendcoin);
		itemintro = (TextView) showbuydialogview.findViewById(R.id.itemintro);
		itemintro.setText("" + sii.intro);
		itemhp = (TextView) showbuydialogview.findViewById(R.id.itemhp);
		// Each stat row is hidden when its value is 0, so the dialog only lists bonuses the item
		// actually gives.
		if (sii.hp != 0) {
			itemhp.setText("HP+" + sii.hp);
			itemhp.setVisibility(View.VISIBLE);
		} else {
			itemhp.setVisibility(View.GONE);
		}

		itematk = (TextView) showbuydialogview.findViewById(R.id.itematk);
		if (sii.atk != 0) {
			if (isEn) {
				itematk.setText("atk+" + sii.atk);
			} else {
				itematk.setText("攻击+" + sii.atk);
			}
			itematk.setVisibility(View.VISIBLE);
		} else if (sii.mID >= 20 && sii.mID <= 22) {
			if (isEn) {
				itematk.setText("magicatk+" + sii.magicatk);
			} else {
				itematk.setText("魔法攻击+" + sii.magicatk);
			}
			itematk.setVisibility(View.VISIBLE);
		} else {
			itematk.setVisibility(View.GONE);
		}

		itemdef = (TextView) showbuydialogview.findViewById(R.id.itemdef);
		if (sii.def != 0) {
			if (isEn) {
				itemdef.setText("def+" + sii.def);
			} else {
				itemdef.setText("防御+" + sii.def);
			}
			itemdef.setVisibility(View.VISIBLE);
		} else {
			itemdef.setVisibility(View.GONE);
		}
	}

	// 刷新对话框
	private void setViewOption() {
		showbuydialogview = null;
		View view1 = new View(this);
		view1 = showbuyinflater.inflate(R.layout.layout_buyitem, null);
		showbuydialogview = view1;
	}

	// 金币不足提示视图
	public void chongzi_view() {
		layout_chaongzi = LayoutInflater.from(this);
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
	 * Re-inflates the low-funds view and dismisses the dialog. It needs dialog_chongzi to have run
	 * first, because that sets layout_chaongzi and dialog_chongzhi.
	 */
	public void chongzi_viewull() {
		view_chongzi = null;
		View view = new View(this);
		view = layout_chaongzi.inflate(R.layout.updatagrad, null);
		view_chongzi = view;
		dialog_chongzhi.dismiss();
	}
	
	// 充值对话框
	public void dialog_chongzi() {
		chongzi_view();
		if (isEn) {
			textview_chongzi.setText("No enough resource,bill?");
		} else {
			textview_chongzi.setText("资源不足,是否充值?");
		}

		dialog_chongzhi = new Dialog(this, R.style.dialog);
		dialog_chongzhi.setContentView(view_chongzi);
		dialog_chongzhi.show();

		// The cancel listener also dismisses and re-inflates, so back or an outside tap leaves the
		// same state as the buttons.
		dialog_chongzhi.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				chongzi_viewull();

			}
		});
	}

	// 判断道具是否已经被购买
	public boolean isBuy(int mID) {
		// Linear scan by mID over the whole bag, regardless of isQue.
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			ItemInfo iinfo = Def.mHero.itemlist.elementAt(i);

			if (mID == iinfo.mID) {
				return true;
			}

		}
		return false;
	}

	// 已拥有该道具,不能购买
	public void showHaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你已经拥有该道具！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		try {
			AlertDialog adialog = builder.create();
			adialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 显示计费
	public void showBillDialog(int spendrmb, int spendcoin) {// 输入金钱，数量
		mSpendrmb = spendrmb;
		mSpendCoin = spendcoin;
		Intent mmipaintent = new Intent();
		mmipaintent.setClass(this, PhoneBillActivity.class);
		mmipaintent.putExtra("PAYRMB", mSpendrmb);
		mmipaintent.putExtra("PAYCOIN", mSpendCoin);
		startActivityForResult(mmipaintent, mPayCodes[1]);
	}

	// 获取当前的道具信息
	ItemInfo getCurrentItemInfo(int tabindex, int index) {
		ItemInfo sii = null;
		switch (tabindex) {
		case 0:
			try {
				sii = mItemList1.get(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 1:
			try {
				sii = mItemList2.get(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 2:
			try {
				sii = mItemList3.get(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 3:
			try {
				sii = mItemList4.get(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
		return sii;
	}

	public void setSeletctTab(int selecttab) {
		// Re-selecting the current tab does nothing, which avoids rebuilding the item strip.
		if (selecttab == mSelectTab)
			return;
		// mSelectTab is stored before validation, so an unknown index such as 5 is kept but
		// returns before any list is loaded.
		mSelectTab = selecttab;
		switch (selecttab) {
		case 0:
			tabbutton1.setBackgroundResource(R.drawable.tabbar1);
			tabbutton2.setBackgroundResource(R.drawable.tabbar2);
			tabbutton3.setBackgroundResource(R.drawable.tabbar2);
			tabbutton4.setBackgroundResource(R.drawable.tabbar2);
			break;
		case 1:
			tabbutton1.setBackgroundResource(R.drawable.tabbar2);
			tabbutton2.setBackgroundResource(R.drawable.tabbar1);
			tabbutton3.setBackgroundResource(R.drawable.tabbar2);
			tabbutton4.setBackgroundResource(R.drawable.tabbar2);
			break;
		case 2:
			tabbutton1.setBackgroundResource(R.drawable.tabbar2);
			tabbutton2.setBackgroundResource(R.drawable.tabbar2);
			tabbutton3.setBackgroundResource(R.drawable.tabbar1);
			tabbutton4.setBackgroundResource(R.drawable.tabbar2);
			break;
		case 3:
			tabbutton1.setBackgroundResource(R.drawable.tabbar2);
			tabbutton2.setBackgroundResource(R.drawable.tabbar2);
			tabbutton3.setBackgroundResource(R.drawable.tabbar2);
			tabbutton4.setBackgroundResource(R.drawable.tabbar1);
			break;
		default:
			return;
		}
		// Loads the list for the new tab; tab 3 has no case there and leaves the item strip as it
		// was.
		initItemListData(mSelectTab);
	}

	private void initItemListData(int typeid) {
		IKALog.v(TAG, "initBuildingData=" + typeid);
		switch (typeid) {
		case 0:
			// The equipment list depends on hero type 0, 1 or 2; any other type keeps the previous
			// mItemList1, which is null on first use.
			switch (Def.mHero.mHeroTyp) {
			case 0:
				mItemList1 = Def.mjianshi;
				break;
			case 1:
				mItemList1 = Def.mkuangzhanshi;
				break;
			case 2:
				mItemList1 = Def.mfashi;
				break;
			default:
				break;
			}

			shop_itemlist1.removeAllViews();
			initItemView(shop_itemlist1, mItemList1);

			break;
		case 1:
			mItemList2 = Def.mmofa;
			shop_itemlist1.removeAllViews();
			initItemView(shop_itemlist1, mItemList2);

			break;
		case 2:
			mItemList3 = Def.mshipin;
			shop_itemlist1.removeAllViews();
			initItemView(shop_itemlist1, mItemList3);

			break;
		default:
			break;
		}

	}

	/**
	 * Turns a list into tappable thumbnails. A null list draws nothing. Each image's tag is its
	 * list position, which getCurrentItemInfo turns back into an item, and an item whose bitmap
	 * fails is skipped.
	 */
	public void initItemView(LinearLayout llayout, Vector<ItemInfo> mlist) {
		llayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);

		if (mlist == null) {
			mlist = new Vector<ItemInfo>();
		}
		for (int i = 0; i < mlist.size(); i++) {
			try {
				ItemInfo sii = mlist.elementAt(i);
				ImageView iv = new ImageView(this);
				iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						sii.mBitmap));
				iv.setLayoutParams(lp);
				iv.setTag("" + i);
				iv.setOnClickListener(mItemClickListener);
				llayout.addView(iv, lp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 退出商店时上传英雄信息
	public void updatehero() {

		// 网络通讯更新
		String urlString = DefUrl.URL_HREO_UPDATE;
		try {

			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("hp", Def.mHero.mHP);
			paramss.put("attack", Def.mHero.mATK);
			paramss.put("defense", Def.mHero.mDEF);
			paramss.put("heroid", Def.mHero.mHeroID);
			paramss.put("exp", Def.mHero.mExp);

			JSONArray heroItemlistParams = new JSONArray();
			for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
				JSONObject heroItemlist = new JSONObject();
				heroItemlist.put("itemid", Def.mHero.itemlist.get(i).mID);

				heroItemlist.put("isque", Def.mHero.itemlist.get(i).isQue);

				heroItemlistParams.put(heroItemlist);
			}

			paramss.put("armorlist", heroItemlistParams);

			Log.v("tag", "params.toString() >>> :" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(ShopActivity.this).loadUrl(urlString, se,
					null, jbparser3, "building", false);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Stores the amounts before the request because dialogsuccess and the coin credit read them
	 * after the reply. The request carries user, coins, amount, channel code, order id and local
	 * time.
	 */
	public void BillNet(float itemspendrmb, int itemspendcoin) {
		mrePayCoin = itemspendcoin;
		currentspendrmb = itemspendrmb;
		// 网络通讯更新
		String urlSring = DefUrl.URL_SHOP_BILL;
		try {

			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);

			paramss.put("coin", itemspendcoin);
			paramss.put("rmb", itemspendrmb);
			paramss.put(
					"channelid",
					DataActionManager.getInstance(ShopActivity.this)
							.getChannelCode());
			paramss.put("orderid", "00000000000000000000");

			long currentime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(currentime);
			String billtime = formatter.format(date);

			paramss.put("billtime", billtime);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(ShopActivity.this).loadUrl(urlSring, se, null,
					jbparser, "building", false);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Sends only the user, item id and local time; the coin deduction and bag update wait for
	 * jbparser2's reply.
	 */
	public void BuyNet(int itemid) {
		// 网络通讯更新
		String urlSring = DefUrl.URL_SHOP_BUY;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("itemid", itemid);

			long currentime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(currentime);
			String buytime = formatter.format(date);

			paramss.put("buytime", buytime);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(ShopActivity.this).loadUrl(urlSring, se, null,
					jbparser2, "building", false);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 购买金币计费结果
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			Log.v("LOG", "url:" + url + ",success_or_fail:" + success_or_fail);
			// An empty reply is treated as a network error. Otherwise msgCode 0 means success, and
			// any other value means the payment was refused.
			if (success_or_fail == null || success_or_fail.length() == 0) {
				mHandlerbill.sendEmptyMessage(0);
				return;
			}
			billiteminfo = DataBaseManager.getInstance(ShopActivity.this)
					.explainBuy(success_or_fail);
			if (billiteminfo.msgCode == 0) {
				mHandlerbill.sendEmptyMessage(1);
			} else {
				mHandlerbill.sendEmptyMessage(2);
			}

		}
	};

	/**
	 * Turns the bill result into UI: message 1 closes the progress dialog from gcdialog and shows
	 * dialogsuccess, message 2 only shows a toast.
	 */
	Handler mHandlerbill = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 服务器异常
				Toast.makeText(ShopActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			// 计费成功
			case 1:
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				dialogsuccess(currentspendrmb);
				break;
			case 2:
				try {
					Toast.makeText(ShopActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		};
	};

	// 更新英雄信息
	TextBaseParser jbparser3 = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandler.sendEmptyMessage(0);
					return;
				}

				heroinfo = DataBaseManager.getInstance(ShopActivity.this)
						.explainHero(success_or_fail);

				// A non-zero msgCode sends no message, so the shop stays open.
				if (heroinfo.msgCode == 0) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = heroinfo;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 服务器异常
				Toast.makeText(ShopActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			// 存盘成功
			case 1:
				// A successful upload is the only path in this class that finishes the activity.
				ShopActivity.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;

			}

			super.handleMessage(msg);
		};
	};

	// 购买道具
	TextBaseParser jbparser2 = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {

			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandlerbuy.sendEmptyMessage(0);
					return;
				}

				buyiteminfo = DataBaseManager.getInstance(ShopActivity.this)
						.explainBuy(success_or_fail);

				if (buyiteminfo.msgCode == 0) {
					mHandlerbuy.sendEmptyMessage(1);
				} else {
					mHandlerbuy.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Handler mHandlerbuy = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 服务器异常
				Toast.makeText(ShopActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			// 购买成功
			case 1:
				try {
					ItemInfo iinfo = new ItemInfo();
					// On success, deducts the price, adds the item unequipped and rebuilds the
					// whole screen. Because initLayout ends by selecting the recharge tab, the
					// rebuilt screen shows the recharge grid.
					Def.mCity.bar_coin -= sii.spendcoin;
					iinfo.isQue = 0;
					iinfo.mID = sii.mID;
					Def.mHero.itemlist.add(iinfo);
					Toast.makeText(ShopActivity.this, "购买成功",
							Toast.LENGTH_SHORT).show();
					ShopActivity.this.initLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				try {
					// A refusal is taken as too few coins and opens phone billing for the item's
					// yuan and coin price.
					ItemInfo iinfo = new ItemInfo();
					iinfo.spendcoin = sii.spendcoin;
					iinfo.spendrmb = sii.spendrmb;
					Toast.makeText(ShopActivity.this, "金币不足", Toast.LENGTH_SHORT)
							.show();
					// 弹出对话框
					showBillDialog(iinfo.spendrmb, iinfo.spendcoin);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		};
	};

	// 点击返回键，上传英雄信息后退出商城
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the system does not close the shop; the exit happens in mHandler
		// after updatehero succeeds. Other keys report not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				updatehero();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// Checked on every resume, so returning from HeroEquipActivity at tutorial step 4
			// shows the close-button guide.
			showGuideshop1();
			if (Def.switchonswf) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 101);
				sendBroadcast(notiintent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Paired with the start broadcast in onResume. Stop is sent whenever the activity pauses,
		// even if music was not started.
		Intent notiintent = new Intent("risingcityaction_music_stop");
		sendBroadcast(notiintent);
	}

	// 支付返回
	public float mrePayRMB = 0;
	public int mrePayCoin = 0;
	public int mrePayCode = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only payment request codes (1000 and up) that return data. A state of 1 reports
		// the purchase to the server; anything else, including a missing state, counts as failed
		// or cancelled.
		if (requestCode >= 1000 && data != null) {
			mrePayRMB = data.getIntExtra("RCPAY_RMB", 0);
			mrePayCoin = data.getIntExtra("RCPAY_COIN", 0);
			mrePayCode = data.getIntExtra("RCPAY_STATE", 0);
			Log.v("onActivityResult", "onActivityResult_code=" + mrePayCode
					+ ",mPayRMB=" + mrePayRMB + ",mPayCoin=" + mrePayCoin
					+ "(requestCode=" + requestCode + ",resultCode="
					+ resultCode + ")");
			//支付成功
			if (mrePayCode == 1) {// pay ok
				BillNet(mrePayRMB, mrePayCoin);
			}
			//支付失败
			else {
				Toast.makeText(ShopActivity.this, "支付失败,您取消了支付或者支付并没有成功",
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initPluginUCSDK() {

		try {
			ucSdkFloatButton();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void ucSdkFloatButton() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged" + newConfig.orientation);

		int orientation = newConfig.orientation;
	}

}
