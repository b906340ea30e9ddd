/*
 * Runs one battle screen: it prepares the enemy army, lets the player change speed and cast up to
 * three magic items during the fight, then settles and reports the result. A background thread
 * started by load polls the FightingView every 500 ms. Once its threadbool is false,
 * alertdiaogbattle tallies losses and rewards into this activity's fields, posts message 1 to
 * handle to open the result dialog on the UI thread, and sends the report through fightingsoldier.
 * The reply sets isTellServer, and a tap on the result panel then either shows the final numbers,
 * asks the player to wait, or returns a "success" extra and finishes. Much of the state is shared
 * through static fields of Def, such as the soldier lists, hero items, city stock and quest id.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.BattleGroupInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.FightingView;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 战斗界面
 */
public class FightingActivity extends BaseActivity {

	/** 战斗视图 */
	FightingView battleView1 = null;

	// fight my caption
	TextView faceexp = null;
	TextView facename = null;
	TextView facelv = null;
	ImageView faceuser = null;

	// the dialog cance button
	ImageButton imgcance_btn = null;
	TextView textview_exp_num = null;
	TextView textview_wood_num = null;
	TextView textview_stone_num = null;
	TextView textview_heroexp_num = null;

	// battle speed buttons
	Button battle_speed_up_one_button = null;
	Button battle_speed_up_two_button = null;
	Button battle_speed_up_button = null;

	Dialog battle_dialog_result = null;
	LayoutInflater layoutInflate = null;
	View view = null;

	TextView enemy_lose_num_textview = null;
	TextView my_lose_num_textview = null;

	// the layout viewadd,for add my enemy solder to dialog
	View view_enemysolder_dienum = null;
	View view_mysolder_dienum = null;
	LinearLayout linearlayout_enemysolder_addview = null;
	LinearLayout linearlayout_mysolder_addview = null;
	ImageView imageView_enemysolder_num = null;
	TextView textview_enemysolderdienum = null;
	ImageView ImageView_mysolder_num = null;
	ImageView testview_lose_mysolder_num = null;
	ImageView testview_lose_mysolder_num2 = null;

	// the fighting magic view
	Button button_fightingmagic1 = null;
	Button button_fightingmagic2 = null;
	Button button_fightingmagic3 = null;

	// the my soldier die type
	int mysolder_type = 0;

	// the battle result
	private int battle_result = 1;// 0为胜利,1为失败

	/**
	 * Mission values are copied from the launching intent's extras in onCreate, and all of them
	 * stay 0 when there are no extras. The win values are bonuses that alertdiaogbattle adds on
	 * top of the halved kill totals. missionid decides whether the quest id advances.
	 */
	int missionid = 0;
	int winstone = 0;
	int winwood = 0;
	int wincoin = 0;
	int expmission = 0;
	int exphero = 0;

	// battle result view
	Dialog battleresult = null;
	View viewbattleresult = null;
	LayoutInflater layoutbattleresult = null;
	ImageButton imgcance_btn1 = null;
	ImageView imageview_lose_or_win1 = null;
	LinearLayout layoutstonenum = null;
	LinearLayout layoutwoodnum = null;
	LinearLayout layoutcoinnum = null;
	LinearLayout layoutcityexp = null;
	LinearLayout layoutheroexp = null;
	LinearLayout relativelayout_mylose_solder = null;

	ImageView imageview_lose_or_win = null;
	TextView winstonenum = null;
	TextView winwoodnum = null;
	TextView wincoinnum = null;
	TextView cityexpnum = null;
	TextView heroexpnum = null;

	/**
	 * True while the reward counter runs. threadwin loops on it, and it is set false either by
	 * handle's message 2 after the count passes threemax or by the first tap on linear_id; either
	 * one ends that thread.
	 */
	boolean iswintimeend = true;
	/**
	 * countthread is the counter value currently shown on the result labels, and threemax is the
	 * largest of the five reward totals, where counting stops.
	 */
	int countthread = 0;
	int threemax = 0;

	LinearLayout linear_id = null;

	Button button_nofigtingmagic1 = null;
	Button button_nofigtingmagic2 = null;
	Button button_nofigtingmagic3 = null;

	/**
	 * Cooldown locks for the three magic buttons. Each is set when its spell is cast and cleared
	 * when the overlay slide ends; while one is true, its button click does nothing. istimeend is
	 * also the lock used by showBigMagic.
	 */
	boolean istimeend = false;
	boolean istimeendtwomagic = false;
	boolean istimeendthreemagic = false;

	Dialog dialogexit = null;
	View viewexit = null;
	LayoutInflater layoutinflatexit = null;
	Button sureexitbutton = null;
	Button nosureexitbutton = null;

	/**
	 * Filled by alertdiaogbattle. count is the number of enemy soldiers still holding a grid
	 * position (mX and mY both above -1), and sumcount is the rest. A count above 0 makes the
	 * battle a defeat in the settlement, in the result image and in the tap handler.
	 */
	int count = 0;
	int sumcount = 0;
	/**
	 * Set once a tap on the result panel reaches the report branch, and cleared when the server
	 * reply is parsed, so repeated taps in between are ignored.
	 */
	boolean isdown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fighting);

		// showGuide must run before initLayout. At guide step 4 it adds the temporary item 20 to
		// the hero's list, and that item is what makes initLayout show the first magic button.
		showGuide();

		this.initLayoutvs();
		this.initLayout();

		// 开始监听战斗结束
		load();

		// Missing extras leave every mission value at 0. A win then pays only the halved kill
		// totals, and the quest advances only if the current quest id is also 0.
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				missionid = bundle.getInt("missionid");
				winstone = bundle.getInt("winstone");
				winwood = bundle.getInt("winwood");
				wincoin = bundle.getInt("wincoin");
				expmission = bundle.getInt("expcity");
				exphero = bundle.getInt("exphero");
			} else {
				missionid = 0;
				winstone = 0;
				winwood = 0;
				wincoin = 0;
				expmission = 0;
				exphero = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Zhenxing_type 1 builds the enemy groups through SelectCity, and type 2 builds them from
		// the mission layout at Def.mZhenxingID; other values leave the enemy lists as they are.
		// OutOfMemoryError is caught on its own because it is an Error, not an Exception, and
		// would otherwise escape while the background is decoded.
		try {
			if (Def.Zhenxing_type == 1) {
				SelectCity selectCity = new SelectCity(this);
				selectCity.enemySoldierToGroup();
			}
			if (Def.Zhenxing_type == 2) {
				setZhenxing(Def.mZhenxingID);
			}
			loadbackgroundImage();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts at 40, the same value the first speed button selects.
		battleView1.spleedtime(40);
		Log.v("memorytest", "memory="
				+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
						.freeMemory()));

	}

	/** 显示指导图标 */
	GuideView mguideview = null;

	public void showGuide() {

		mguideview = (GuideView) findViewById(R.id.myguideview);

		// At step 4 of the magic guide, a queued item with mID 20 is added to the hero's items so
		// a magic button exists to point at. guideclick receives the guide's click and checks the
		// tag clickmagic.
		if (GuideManager.getInstance(this).loadNowStep("guide_magic") == 4) {
			ItemInfo ifo = new ItemInfo();
			ifo.mID = 20;
			ifo.isQue = 1;
			Def.mHero.itemlist.add(ifo);

			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro16);
			mguideview.showGuide(Def.SCREEN_WIDTH / 2, Def.SCREEN_HEIGHT - 50,
					mbitmap, Def.SCREEN_WIDTH / 4, Def.SCREEN_HEIGHT / 2 - 100,
					guideclick, "clickmagic");
		}

	}

	/**
	 * Ends the magic guide. It hides the guide, saves step 5 so showGuide does not trigger again,
	 * removes the temporary item, and then casts the first magic as if its button had been
	 * pressed.
	 */
	OnClickListener guideclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				if (v.getTag().equals("clickmagic")) {
					mguideview.hidenGuide();
					GuideManager.getInstance(FightingActivity.this).saveNowStep(
							"guide_magic", 5);

					ItemInfo ifo = new ItemInfo();
					// The loop keeps the last item whose mID is 20, and that item is the one
					// removed from the vector.
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						if (Def.mHero.itemlist.elementAt(i).mID == 20) {
							ifo = Def.mHero.itemlist.elementAt(i);
						}
					}
					Def.mHero.itemlist.remove(ifo);

					// Runs after the item is removed, but the first magic button still carries the
					// model item tag set by initLayout, so the cast uses that tag.
					myClickListener.onClick(button_fightingmagic1);
				}
			}
		}
	};


	/** 加载背景 */
	public void loadbackgroundImage() {
		// Decodes and scales the scene image once and caches it in Def.setchangjing_bitmap, so
		// later battles reuse it.
		try {
			if (Def.setchangjing_bitmap == null) {
				Bitmap bigmap = BitmapFactory.decodeResource(getResources(),
						Def.setchangjing);
				Def.setchangjing_bitmap = BitmapUtils.scale(bigmap,
						Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT);
				// The source is recycled only when scale returned a new bitmap. If scale handed
				// back the same object, recycling it would destroy the cached image.
				if (Def.setchangjing_bitmap != bigmap) {
					bigmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds Def.mEmenyList from a mission layout. matrix holds pairs of soldier type and count,
	 * one pair per grid cell, and cell i lands at column i % 3, row i / 3. For matrix
	 * {2,3,0,0,5,1}, cell 0 gets three type-2 soldiers at (0,0), cell 1 gets none, and cell 2 gets
	 * one type-5 soldier at (2,0). A trailing unpaired value is ignored.
	 */
	public void setZhenxing(int zhenxingid) {
		Def.mEmenyList.removeAllElements();
		Log.v(TAG, "zhenxing size=" + Def.mMissionModelList.size() + ",index="
				+ zhenxingid);
		MissionModelInfo zhenxing = Def.mMissionModelList.elementAt(zhenxingid);
		for (int i = 0; i < zhenxing.matrix.length / 2; i++) {
			int count = zhenxing.matrix[i * 2 + 1];
			int mtype = zhenxing.matrix[i * 2];
			if (count > 0) {
				for (int j = 0; j < count; j++) {
					SoldierInfo emeny = new SoldierInfo();
					emeny.mX = i % 3;
					emeny.mY = i / 3;
					emeny.mType = mtype;
					emeny.isTraning = false;
					Def.mEmenyList.add(emeny);
				}
			}
		}

		// Groups are rebuilt after the list is filled, so Def.mEnemyGroups matches the new
		// enemies.
		SoldierManager.sortAllSoldierToGroup(Def.mEmenyList, Def.mEnemyGroups);
	}


	/**
	 * 渐隐动画
	 * 
	 * @param imageview
	 *            要渐隐的控制
	 */
	private void aphla_out(final ImageView imageview) {
		// Fades the view over 700 ms. The listener then sets it GONE, so it stops drawing and
		// taking space once the fade ends.
		Animation ani6 = AnimationUtils.loadAnimation(this, R.anim.aphla_out);
		ani6.setDuration(700);
		imageview.startAnimation(ani6);
		ani6.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageview.setVisibility(View.GONE);
			}
		});
	}

	ImageView vs1 = null;
	ImageView vs2 = null;

	/**
	 * 动画加载布局
	 */
	private void initLayoutvs() {
		// vs1 slides in from the left and vs2 from the right, both over one second. Only vs2's end
		// triggers the fade, and it fades both views, since the two animations last the same time.
		try {
			vs1 = (ImageView) findViewById(R.id.vs1);
			vs2 = (ImageView) findViewById(R.id.vs2);
			Animation ani4 = AnimationUtils.loadAnimation(this, R.anim.left_in);
			ani4.setDuration(1000);
			vs1.startAnimation(ani4);

			Animation ani5 = AnimationUtils.loadAnimation(this, R.anim.right_in);
			ani5.setDuration(1000);
			vs2.startAnimation(ani5);
			ani5.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					aphla_out(vs1);
					aphla_out(vs2);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// Also rerun after each magic cooldown, so it must stay repeatable. Each run rebinds the
		// views, hides all three speed buttons again and re-reads the hero's items.
		try {

			battleView1 = (FightingView) findViewById(R.id.battleView1);
			battle_speed_up_one_button = (Button) findViewById(R.id.battle_speed_up_one);
			battle_speed_up_two_button = (Button) findViewById(R.id.battle_speed_up_two);
			battle_speed_up_button = (Button) findViewById(R.id.battle_speed_up_button);

			battle_speed_up_button.setVisibility(android.view.View.GONE);
			battle_speed_up_two_button.setVisibility(android.view.View.GONE);
			battle_speed_up_one_button.setVisibility(android.view.View.GONE);

			battle_speed_up_one_button.setOnClickListener(myClickListener);
			battle_speed_up_two_button.setOnClickListener(myClickListener);
			battle_speed_up_button.setOnClickListener(myClickListener);

			button_fightingmagic1 = (Button) findViewById(R.id.button_fightingmagic1);
			button_fightingmagic2 = (Button) findViewById(R.id.button_fightingmagic2);
			button_fightingmagic3 = (Button) findViewById(R.id.button_fightingmagic3);

			button_nofigtingmagic1 = (Button) findViewById(R.id.button_nofigtingmagic1);
			button_nofigtingmagic2 = (Button) findViewById(R.id.button_nofigtingmagic2);
			button_nofigtingmagic3 = (Button) findViewById(R.id.button_nofigtingmagic3);

			// With no items, every magic button is hidden. Otherwise items 20, 21 and 22 with
			// isQue 1 show buttons 1, 2 and 3. Each button is tagged with the entry at index mID
			// of Def.mItemModelList, and the click handler reads magicid and magicatk from that
			// tag.
			if (Def.mHero.itemlist.size() == 0) {
				Log.v(TAG, "" + Def.mHero.itemlist.size());
				button_fightingmagic1.setVisibility(View.GONE);
				button_fightingmagic2.setVisibility(View.GONE);
				button_fightingmagic3.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
					ItemInfo item = Def.mHero.itemlist.elementAt(i);
					if (item.mID == 20 && item.isQue == 1) {
						ItemInfo moditem = Def.mItemModelList.elementAt(item.mID);
						button_fightingmagic1.setVisibility(View.VISIBLE);
						button_fightingmagic1.setTag(moditem);
					}
					if (item.mID == 21 && item.isQue == 1) {
						ItemInfo moditem = Def.mItemModelList.elementAt(item.mID);
						button_fightingmagic2.setVisibility(View.VISIBLE);
						button_fightingmagic2.setTag(moditem);
					}
					if (item.mID == 22 && item.isQue == 1) {
						ItemInfo moditem = Def.mItemModelList.elementAt(item.mID);
						button_fightingmagic3.setVisibility(View.VISIBLE);
						button_fightingmagic3.setTag(moditem);
					}
				}
			}
			button_fightingmagic1.setOnClickListener(myClickListener);
			button_fightingmagic2.setOnClickListener(myClickListener);
			button_fightingmagic3.setOnClickListener(myClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 战斗结算界面
	 */
	public void battleresultview() {

		// Builds the content of the result dialog and starts the counter. threemax is taken from
		// the five totals set by alertdiaogbattle, so those totals must be ready before this runs.
		// The close button is hidden, and taps on linear_id go to myClickListener.
		layoutbattleresult = LayoutInflater.from(this);

		viewbattleresult = layoutbattleresult.inflate(R.layout.battleresultnew,
				null);

		imgcance_btn1 = (ImageButton) viewbattleresult
				.findViewById(R.id.imgcance);
		imgcance_btn1.setVisibility(View.GONE);
		imageview_lose_or_win1 = (ImageView) viewbattleresult
				.findViewById(R.id.imageview_lose_or_win);

		layoutstonenum = (LinearLayout) viewbattleresult
				.findViewById(R.id.layoutstonenum);
		winstonenum = (TextView) viewbattleresult
				.findViewById(R.id.winstonenum);
		winwoodnum = (TextView) viewbattleresult.findViewById(R.id.winwoodnum);
		wincoinnum = (TextView) viewbattleresult.findViewById(R.id.wincoinnum);
		cityexpnum = (TextView) viewbattleresult.findViewById(R.id.cityexpnum);
		heroexpnum = (TextView) viewbattleresult.findViewById(R.id.heroexpnum);

		layoutwoodnum = (LinearLayout) viewbattleresult
				.findViewById(R.id.layoutwoodnum);
		layoutcoinnum = (LinearLayout) viewbattleresult
				.findViewById(R.id.layoutcoinnum);
		layoutcityexp = (LinearLayout) viewbattleresult
				.findViewById(R.id.layoutcityexp);
		layoutheroexp = (LinearLayout) viewbattleresult
				.findViewById(R.id.layoutheroexp);
		relativelayout_mylose_solder = (LinearLayout) viewbattleresult
				.findViewById(R.id.relativelayout_mylose_solder);
		imageview_lose_or_win = (ImageView) viewbattleresult
				.findViewById(R.id.imageview_lose_or_win);

		linear_id = (LinearLayout) viewbattleresult.findViewById(R.id.linear_id);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		imgcance_btn1.setOnClickListener(myClickListener);
		linear_id.setOnClickListener(myClickListener);

		// Example: stone 30, wood 25, coin 100, city exp 40 and hero exp 12 give threemax 100. The
		// counter then ticks 101 times at 20 ms, about two seconds.
		threemax = fireMax(totalstone, totalwood, totalcoin, expbattle, heroexp);
		threadwin();

	}

	/**
	 * Posts message 2 to handle every 20 ms so the label updates happen on the UI thread. The loop
	 * ends once iswintimeend turns false.
	 */
	public void threadwin() {
		Thread win = new Thread() {
			@Override
			public void run() {
				while (iswintimeend) {
					try {
						handle.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				super.run();
			}
		};
		win.start();
	}

	/**
	 * Appends one digit image per decimal digit of rank, taken from Def.numberresult by digit
	 * value, most significant digit first. 1234 gives images for 1, 2, 3 and 4, and 0 gives a
	 * single 0 image. Values of 100000 or more, and negatives, add nothing.
	 */
	public void totalstonenum(LinearLayout ranklayout,
			LinearLayout.LayoutParams lp, int rank) {
		if (rank == 0) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(Def.numberresult[rank]);
			iv.setLayoutParams(lp);
			ranklayout.addView(iv, lp);
		}
		if (rank > 0 && rank < 10) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(Def.numberresult[rank]);
			iv.setLayoutParams(lp);
			ranklayout.addView(iv, lp);
		} else if (rank >= 10 && rank < 100) {
			int gewei = rank % 10;
			int shiwei = rank / 10;
			for (int i = 0; i < 2; i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setImageResource(Def.numberresult[shiwei]);
				} else {
					iv.setImageResource(Def.numberresult[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}

		} else if (rank >= 100 && rank < 1000) {
			int gewei = (rank % 10) % 10;
			int shiwei = (rank % 100) / 10;
			int baiwei = rank / 100;
			for (int i = 0; i < 3; i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setImageResource(Def.numberresult[baiwei]);
				} else if (i == 1) {
					iv.setImageResource(Def.numberresult[shiwei]);
				} else if (i == 2) {
					iv.setImageResource(Def.numberresult[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}

		} else if (rank >= 1000 && rank < 10000) {
			int gewei = ((rank % 100) % 10);
			int shiwei = (rank / 10) % 10;
			int baiwei = (rank % 1000) / 100;
			int qianwei = rank / 1000;
			for (int i = 0; i < 4; i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setImageResource(Def.numberresult[qianwei]);
				} else if (i == 1) {
					iv.setImageResource(Def.numberresult[baiwei]);
				} else if (i == 2) {
					iv.setImageResource(Def.numberresult[shiwei]);
				} else if (i == 3) {
					iv.setImageResource(Def.numberresult[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		} else if (rank >= 10000 && rank < 100000) {
			int gewei = rank % 10;
			int shiwei = ((rank % 10000) % 1000) % 100 / 10;
			int baiwei = (rank % 10000) % 1000 / 100;
			int qianwei = (rank % 10000) / 1000;
			int wanwei = rank / 10000;
			for (int i = 0; i < 5; i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setImageResource(Def.numberresult[wanwei]);
				} else if (i == 1) {
					iv.setImageResource(Def.numberresult[qianwei]);
				} else if (i == 2) {
					iv.setImageResource(Def.numberresult[baiwei]);
				} else if (i == 3) {
					iv.setImageResource(Def.numberresult[shiwei]);
				} else if (i == 4) {
					iv.setImageResource(Def.numberresult[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		}

	}

	public void initbattleview() {
		battleresultview();
		// The dialog is sized to 90% of the screen width and height. setCancelable(false) stops
		// the back key and outside taps from cancelling it.
		battleresult = new Dialog(this, R.style.dialog);
		battleresult.setContentView(viewbattleresult);
		battleresult.setCancelable(false);
		battleresult.show();
		WindowManager.LayoutParams params = battleresult.getWindow()
				.getAttributes();
		params.width = (int) (Def.SCREEN_WIDTH * 0.9);
		params.height = (int) (Def.SCREEN_HEIGHT * 0.9);
		battleresult.getWindow().setAttributes(params);
		battleresult.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cacldialog();
			}
		});

	}

	/**
	 * Returns the largest of three values. fireMax below is the five-value form used to set
	 * threemax.
	 */
	public int threeMax(int totalstone, int totalwood, int totalcoin) {
		return Math.max(Math.max(totalstone, totalwood), totalcoin);
	}

	public int fireMax(int a, int b, int c, int d, int e) {
		return Math.max(
				Math.max(Math.max(Math.max(a, b), c), d), e);
	}

	/**
	 * Inflates a fresh result layout and runs battleresultview on it, which rebinds every result
	 * field and starts another counter thread.
	 */
	public void cacldialog() {
		View view1 = null;
		viewbattleresult = null;
		view1 = new View(this);
		view1 = layoutbattleresult.inflate(R.layout.battleresultnew, null);
		viewbattleresult = view1;
		battleresultview();
	}

	/**
	 * Casts a spell on the FightingView and locks it behind istimeend. Button 1 uses the same
	 * lock, so a cast here blocks that button too. The given button slides down by its height
	 * minus 5 px over 15 s; when the slide ends, the lock clears, the button hides and initLayout
	 * runs again.
	 */
	public void showBigMagic(final Button but, int magicindex, int demage) {
		try {
			if (istimeend == false) {
				battleView1.showMagic(true, magicindex, demage);
				istimeend = true;
				but.setVisibility(View.VISIBLE);

				int my = -5;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) but
						.getLayoutParams();

				Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
						mlp.height + my);
				animation.setDuration(15000);
				but.setAnimation(animation);
				but.startAnimation(animation);
				Log.v("TOG", "istimeend2:" + istimeend);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						istimeend = false;
						but.setVisibility(View.GONE);
						initLayout();
					}
				});
			}
			Log.v("TOG", "istimeend3:" + istimeend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs layoutbattleresult, which battleresultview sets, so it must follow initbattleview, as
	 * it does in handle's message 1.
	 */
	private void addview_way() {
		for (int i = 0; i < mlist.size(); i++) {
			Log.v("TOG", "mlist.get(i):" + String.valueOf(mlist.get(i)));
		}
		view_mysolder_dienum = layoutbattleresult.inflate(
				R.layout.battle_result_mysolderlose_layout, null);
		ImageView_mysolder_num = (ImageView) view_mysolder_dienum
				.findViewById(R.id.ImageView_mysolder_num);
		testview_lose_mysolder_num = (ImageView) view_mysolder_dienum
				.findViewById(R.id.testview_lose_mysolder_num);
		testview_lose_mysolder_num2 = (ImageView) view_mysolder_dienum
				.findViewById(R.id.testview_lose_mysolder_num2);

		try {
			mysolderdie_num();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates a new loss row and points the row fields at it. mysolderdie_num calls this after
	 * each addView because a view can have only one parent, and adding the same row a second time
	 * would throw.
	 */
	public void mysolderdie_again() {
		relativelayout_mylose_solder = null;
		relativelayout_mylose_solder = new LinearLayout(this);
		relativelayout_mylose_solder = (LinearLayout) viewbattleresult
				.findViewById(R.id.relativelayout_mylose_solder);
		view_mysolder_dienum = null;
		view_mysolder_dienum = new View(this);
		view_mysolder_dienum = layoutbattleresult.inflate(
				R.layout.battle_result_mysolderlose_layout, null);
		ImageView_mysolder_num = null;
		ImageView_mysolder_num = new ImageView(this);
		ImageView_mysolder_num = (ImageView) view_mysolder_dienum
				.findViewById(R.id.ImageView_mysolder_num);
		testview_lose_mysolder_num = null;
		testview_lose_mysolder_num = new ImageView(this);
		testview_lose_mysolder_num = (ImageView) view_mysolder_dienum
				.findViewById(R.id.testview_lose_mysolder_num);
		testview_lose_mysolder_num2 = null;
		testview_lose_mysolder_num2 = new ImageView(this);
		testview_lose_mysolder_num2 = (ImageView) view_mysolder_dienum
				.findViewById(R.id.testview_lose_mysolder_num2);
	}

	/**
	 * Enemy counterpart of mysolderdie_again. It inflates through layoutInflate, which
	 * battle_dialog_result_way sets.
	 */
	public void enemysolderdie_again() {
		imageView_enemysolder_num = null;
		imageView_enemysolder_num = new ImageView(this);
		imageView_enemysolder_num = (ImageView) view_enemysolder_dienum
				.findViewById(R.id.ImageView_enemysolder_num);
		textview_enemysolderdienum = null;
		textview_enemysolderdienum = new TextView(this);
		textview_enemysolderdienum = (TextView) view_enemysolder_dienum
				.findViewById(R.id.testview_lose_enemysolder_num);
		view_enemysolder_dienum = null;
		view_enemysolder_dienum = new View(this);
		view_enemysolder_dienum = layoutInflate.inflate(
				R.layout.battle_result_enemylose_layout, null);

	}

	/**
	 * Called from the polling thread in load, not from the UI thread. It fills the fields here and
	 * leaves the dialog work to handle.
	 */
	private void alertdiaogbattle() {

		if (battleView1.threadbool == false) {// 战斗结束弹出对话框
			int i = 0;
			Vector<BattleGroupInfo> mAlliedeadlist = SoldierManager
					.sortDeadSoldier(Def.mSoldieList, Def.mAllieGroups);
			Log.v(TAG, "mAlliedeadlist.size():" + mAlliedeadlist.size());
			// Each lost allied group stores its count at index mSoldierType, so types must be
			// below 30. If a type appears twice, the array keeps the later count while mlist lists
			// the type twice. The losses are also subtracted from Def.buildsoldier.
			for (i = 0; i < mAlliedeadlist.size(); i++) {
				mtypecountlist[mAlliedeadlist.get(i).mSoldierType] = mAlliedeadlist
						.get(i).mSoldierCount;
				mlist.add(mAlliedeadlist.get(i).mSoldierType);
				Def.buildsoldier -= mAlliedeadlist.get(i).mSoldierCount;
			}

			Vector<BattleGroupInfo> mEmenydeadlist = SoldierManager
					.sortDeadSoldier(Def.mEmenyList, Def.mEnemyGroups);
			Log.v(TAG, "mEmenydeadlist.size():" + mEmenydeadlist.size() + ","
					+ Def.mEmenyList.size());
			for (i = 0; i < mEmenydeadlist.size(); i++) {
				Log.v(TAG,
						"enemytype:" + mEmenydeadlist.get(i).mSoldierType
								+ ",enemycount"
								+ mEmenydeadlist.get(i).mSoldierCount);
				enemytypecountlist[mEmenydeadlist.get(i).mSoldierType] = mEmenydeadlist
						.get(i).mSoldierCount;
				enemylist.add(mEmenydeadlist.get(i).mSoldierType);

				// Hero exp starts as one point per killed enemy. On victory it is halved and
				// exphero is added, so 7 kills with exphero 4 give 3 + 4 = 7.
				heroexp += mEmenydeadlist.get(i).mSoldierCount;
			}

			// Each killed type adds its count times its model's spendwood, spendstone, spendcoin
			// and mexp. The model is read from Def.mSoldierModelList by type.
			for (i = 0; i < enemylist.size(); i++) {
				SoldierModelInfo soldiermodelinfo = Def.mSoldierModelList
						.elementAt(enemylist.get(i));

				totalwood += enemytypecountlist[enemylist.get(i)]
						* soldiermodelinfo.spendwood;
				totalstone += enemytypecountlist[enemylist.get(i)]
						* soldiermodelinfo.spendstone;
				totalcoin += enemytypecountlist[enemylist.get(i)]
						* soldiermodelinfo.spendcoin;
				expbattle += enemytypecountlist[enemylist.get(i)]
						* soldiermodelinfo.mexp;
			}

			// Walks the whole enemy list, survivors included. count and sumcount are only ever
			// incremented here.
			for (i = 0; i < Def.mEmenyList.size(); i++) {
				SoldierInfo soldier = Def.mEmenyList.elementAt(i);
				if (soldier.mX > -1 && soldier.mY > -1) {
					count++;
				} else {
					sumcount++;
				}
			}

			// A defeat zeroes every total and bonus, so neither the report nor the tap handler
			// adds anything. battle_result 1 marks the loss.
			if (count > 0) {
				totalwood = 0;
				totalstone = 0;
				totalcoin = 0;
				expbattle = 0;
				heroexp = 0;
				winstone = 0;
				winwood = 0;
				wincoin = 0;
				expmission = 0;
				exphero = 0;
				battle_result = 1;
			} else {
				// On victory each reward is half the summed enemy cost plus the mission bonus. For
				// example, 4 killed enemies with spendwood 10 give 40, halved to 20, plus winwood
				// 5, for 25. Coin keeps the full sum plus wincoin.
				totalwood = totalwood / 2 + winwood;
				totalstone = totalstone / 2 + winstone;
				totalcoin = totalcoin + wincoin;
				expbattle = expbattle / 2 + expmission;
				heroexp = heroexp / 2 + exphero;
				battle_result = 0;
				// The quest advances only when this mission is the current one, so replaying an
				// earlier mission does not move it on. fightingsoldier then reports the already
				// incremented id as taskid.
				if (missionid == Def.mQuest.id)
					Def.mQuest.id++;
			}

			// Message 1 opens the result dialog on the UI thread while this thread goes on to send
			// the report.
			handle.sendEmptyMessage(1);
			fightingsoldier();

			Log.v("TOG", "count:" + count + ",sumcount:" + sumcount
					+ ",totalwood:" + totalwood);

		}
	}

	/**
	 * Lost allied soldiers per type, indexed by type from 0 to 29. mlist holds the lost types in
	 * the order found, and both are read by the loss rows and the report.
	 */
	int[] mtypecountlist = new int[30];
	List<Integer> mlist = new ArrayList<Integer>();
	/**
	 * Killed enemies per type, with enemylist holding the killed types in order. Both feed the
	 * reward sums and the hero exp.
	 */
	int[] enemytypecountlist = new int[30];
	List<Integer> enemylist = new ArrayList<Integer>();
	/**
	 * Reward totals. alertdiaogbattle sums the kill costs into them, then zeroes them on defeat,
	 * or on victory halves them (coin excepted) and adds the bonuses. Message 2 counts up to them,
	 * and a tap after a win adds them to the city and hero.
	 */
	int totalwood = 0;
	int totalstone = 0;
	int totalcoin = 0;
	int expbattle = 0;
	int heroexp = 0;
	/**
	 * Created during construction on the UI thread, so its messages run there. Message 1 opens the
	 * result dialog, message 2 advances the counter by one, and message 3 shows the final totals
	 * at once.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				initbattleview();
				addview_way();

				if (count > 0) {
					imageview_lose_or_win
							.setBackgroundResource(R.drawable.defeated);
				} else {
					imageview_lose_or_win.setBackgroundResource(R.drawable.win);
				}

				break;
			case 2:

				// Each label keeps counting until it reaches its own total and then stays there.
				// With totals 30 and 100, the first label stops at 30 while the second goes on to
				// 100. Once countthread passes threemax, the flag is dropped and threadwin ends.
				if (countthread <= threemax) {
					Log.v("TOG", "countthread:" + countthread + ",totalwood:"
							+ totalwood + ",threemax:" + threemax);
					if (countthread <= totalstone)
						winstonenum.setText("" + countthread);
					if (countthread <= totalwood)
						winwoodnum.setText("" + countthread);
					if (countthread <= expbattle)
						cityexpnum.setText("" + countthread);
					if (countthread <= heroexp)
						heroexpnum.setText("" + countthread);
					if (totalcoin == 0) {
						wincoinnum.setText("0");
					} else {
						if (countthread <= totalcoin) {
							wincoinnum.setText("" + countthread);
						}
					}
					countthread++;
				} else {
					iswintimeend = false;
				}

				break;
			case 3:
				// Sent 50 ms after a first tap on linear_id cuts the counter short, so the labels
				// jump straight to the final numbers.
				winstonenum.setText("" + totalstone);
				winwoodnum.setText("" + totalwood);
				wincoinnum.setText("" + totalcoin);
				cityexpnum.setText("" + expbattle);
				heroexpnum.setText("" + heroexp);

				break;
			}

		}

	};

	/**
	 * Dismisses any open instance of this result dialog, then builds a new one from the
	 * battle_result layout and binds its labels, its loss containers and its close button.
	 */
	private void battle_dialog_result_way() {

		if (battle_dialog_result != null) {
			try {
				battle_dialog_result.dismiss();
				battle_dialog_result = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {

			battle_dialog_result = new Dialog(this, R.style.dialog);
			layoutInflate = LayoutInflater.from(this);
			view = layoutInflate.inflate(R.layout.battle_result, null);
			enemy_lose_num_textview = (TextView) view
					.findViewById(R.id.enemy_lose_num_textview);

			my_lose_num_textview = (TextView) view
					.findViewById(R.id.my_lose_num_textview);

			imgcance_btn = (ImageButton) view.findViewById(R.id.imgcance);
			textview_exp_num = (TextView) view.findViewById(R.id.textview_exp_num);
			textview_heroexp_num = (TextView) view
					.findViewById(R.id.textview_heroexp_num);
			textview_wood_num = (TextView) view
					.findViewById(R.id.textview_wood_num);
			textview_stone_num = (TextView) view
					.findViewById(R.id.textview_stone_num);
			linearlayout_enemysolder_addview = (LinearLayout) view
					.findViewById(R.id.relativelayout_enemylose_solder);
			linearlayout_mysolder_addview = (LinearLayout) view
					.findViewById(R.id.relativelayout_mylose_solder);

			imgcance_btn.setOnClickListener(myClickListener);
			// 更改UI
			battle_dialog_result.setContentView(view);
			battle_dialog_result.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 轮询战斗状态, 战斗结束后结算
	 */
	private void load() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Runs on a background thread, polling every 500 ms. The first poll that finds
					// threadbool false runs alertdiaogbattle and ends the loop, so settlement
					// happens a single time per battle.
					while (true) {
						Thread.sleep(500);
						if (battleView1.threadbool == false) {
							alertdiaogbattle();
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Handles the exit confirmation. The confirm button reports and leaves through exitprodress;
	 * the other button only closes the dialog.
	 */
	OnClickListener ocil = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == sureexitbutton) {
				exitprodress();
			}

			if (v == nosureexitbutton) {
				setViewnull();
			}

		}
	};

	/**
	 * 界面按钮事件
	 */
	private OnClickListener myClickListener = new OnClickListener() {

		// Handles the speed buttons, the result panel and the three magic buttons. Each branch
		// compares v against a stored field, so those fields must be bound before clicks arrive.
		@Override
		public void onClick(View v) {

			// 加速事件响应
			if (v == battle_speed_up_one_button) {
				// The speed buttons form a cycle. Button one sets 40 and shows button two, button
				// two sets 20 and shows the up button, and the up button sets 60 and shows button
				// one again; only the next button stays visible.
				battleView1.spleedtime(40);
				battle_speed_up_one_button.setVisibility(View.GONE);
				battle_speed_up_two_button.setVisibility(View.VISIBLE);
				battle_speed_up_button.setVisibility(View.GONE);
			}
			if (v == battle_speed_up_two_button) {
				battleView1.spleedtime(20);
				battle_speed_up_two_button.setVisibility(View.GONE);
				battle_speed_up_one_button.setVisibility(View.GONE);
				battle_speed_up_button.setVisibility(View.VISIBLE);
			}
			if (v == battle_speed_up_button) {
				battleView1.spleedtime(60);
				battle_speed_up_two_button.setVisibility(View.GONE);
				battle_speed_up_one_button.setVisibility(View.VISIBLE);
				battle_speed_up_button.setVisibility(View.GONE);
			}

			// 自定义战斗界面按钮
			if (v == linear_id && isdown == false) {
				// A first tap while the counter runs stops it and shows the final totals. A later
				// tap, or the first one after counting has ended, goes to the report branch, and
				// isdown then blocks further taps until the server reply arrives.
				if (iswintimeend == true) {
					iswintimeend = false;
					Message mes = new Message();
					mes.what = 3;
					handle.sendMessageDelayed(mes, 50);
				} else {
					if (iswintimeend == false) {
						// isTellServer 1 means the server accepted the report: a win adds the
						// totals to the city and hero before leaving, and either way one action
						// power is spent. 0 means the report is still pending, so the player is
						// asked to wait. Any other value means the report failed, and the screen
						// closes without calling setResult.
						if (isTellServer == 1) {

							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							if (count > 0) {
								mBundle.putString("success", "failure");
							} else {
								mBundle.putString("success", "success");
								Def.mCity.bar_stone += totalstone;
								Def.mCity.bar_wood += totalwood;
								Def.mCity.bar_coin += totalcoin;
								Def.mCity.exp += expbattle;
								Def.mHero.mExp += heroexp;
							}
							intent.putExtras(mBundle);
							// The caller reads the "success" extra to tell a win from a loss.
							setResult(RESULT_OK, intent);
							battleresult.dismiss();
							Def.mCity.actionPower--;
							finish();
						} else if (isTellServer == 0) {
							Toast.makeText(FightingActivity.this, "正在上报战斗结果,请稍候...",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast
									.makeText(FightingActivity.this, "无法上报服务器,无法更新战斗结果",
											Toast.LENGTH_SHORT).show();
							finish();
						}
						isdown = true;
					}

				}
			}

			// 魔法事件响应
			if (v == button_fightingmagic1) {
				// The tag is the model item set by initLayout; with no tag, the button does
				// nothing.
				ItemInfo moditem = (ItemInfo) button_fightingmagic1.getTag();
				if (moditem != null) {
					Log.v(TAG, "magic_demage=" + moditem.magicatk);
					try {
						// Casts, then locks. The overlay button is shown and slides down by its
						// height minus 5 px over 18 s. When the slide ends, the lock clears, the
						// overlay hides and initLayout runs again.
						if (istimeend == false) {
							battleView1.showMagic(true, moditem.magicid,
									moditem.magicatk);
							istimeend = true;
							button_nofigtingmagic1.setVisibility(View.VISIBLE);

							int my = -5;
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button_nofigtingmagic1
									.getLayoutParams();

							Animation animation = new TranslateAnimation(0.0f,
									0.0f, 0.0f, mlp.height + my);
							animation.setDuration(18000);
							button_nofigtingmagic1.setAnimation(animation);
							button_nofigtingmagic1.startAnimation(animation);
							Log.v("TOG", "istimeend2:" + istimeend);
							animation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									istimeend = false;
									button_nofigtingmagic1
											.setVisibility(View.GONE);
									initLayout();
								}
							});
						}
						Log.v("TOG", "istimeend3:" + istimeend);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (v == button_fightingmagic2) {
				// Same flow as the first magic but with its own lock, istimeendtwomagic, so this
				// spell cools down independently of the others.
				ItemInfo moditem = (ItemInfo) button_fightingmagic2.getTag();
				if (moditem != null) {
					Log.v(TAG, "magic_demage=" + moditem.magicatk);
					try {
						if (istimeendtwomagic == false) {
							battleView1.showMagic(true, moditem.magicid, moditem.magicatk);
							istimeendtwomagic = true;
							button_nofigtingmagic2.setVisibility(View.VISIBLE);
							int my = -5;
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button_nofigtingmagic2
									.getLayoutParams();

							Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, mlp.height + my);
							animation.setDuration(18000);
							button_nofigtingmagic2.setAnimation(animation);
							button_nofigtingmagic2.startAnimation(animation);
							Log.v("TOG", "istimeend2:" + istimeendtwomagic);
							animation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									istimeendtwomagic = false;
									button_nofigtingmagic2.setVisibility(View.GONE);
									initLayout();
								}
							});
						}
						Log.v("TOG", "istimeend3:" + istimeendtwomagic);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (v == button_fightingmagic3) {
				// Third magic, locked by istimeendthreemagic with the same 18 s slide and the same
				// initLayout rerun at its end.
				ItemInfo moditem = (ItemInfo) button_fightingmagic3.getTag();
				if (moditem != null) {
					Log.v(TAG, "magic_demage=" + moditem.magicatk);
					try {
						if (istimeendthreemagic == false) {
							battleView1.showMagic(true, moditem.magicid, moditem.magicatk);
							istimeendthreemagic = true;
							button_nofigtingmagic3.setVisibility(View.VISIBLE);

							int my = -5;
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button_nofigtingmagic3
									.getLayoutParams();

							Animation animation = new TranslateAnimation(0.0f,
									0.0f, 0.0f, mlp.height + my);
							animation.setDuration(18000);
							button_nofigtingmagic3.setAnimation(animation);
							button_nofigtingmagic3.startAnimation(animation);
							Log.v("TOG", "istimeend2:"
									+ istimeendthreemagic);
							animation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									istimeendthreemagic = false;
									button_nofigtingmagic3
											.setVisibility(View.GONE);
									initLayout();
								}
							});
						}
						Log.v("TOG", "istimeend3:" + istimeendthreemagic);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * Adds one row per entry in mlist. The row icon's drawable level is set to the soldier type,
	 * and the count is drawn as digit images. Counts of 10 or more split into tens and units, so
	 * 23 shows 2 then 3; smaller counts use only the first digit view.
	 */
	public void mysolderdie_num() {
		Log.v("TOG", "mlist.size():" + mlist.size());
		for (int i = 0; i < mlist.size(); i++) {
			if (mlist.size() > 0) {
				ImageView_mysolder_num.getDrawable().setLevel(
						mlist.get(i));
				if (mtypecountlist[mlist.get(i)] >= 10) {
					int geiwei = mtypecountlist[mlist.get(i)] % 10;
					int shiwei = mtypecountlist[mlist.get(i)] / 10;
					testview_lose_mysolder_num
							.setBackgroundResource(Def.numberresult[shiwei]);
					testview_lose_mysolder_num2
							.setBackgroundResource(Def.numberresult[geiwei]);
				} else {
					testview_lose_mysolder_num
							.setBackgroundResource(Def.numberresult[mtypecountlist[mlist
									.get(i)]]);
				}
				// After the row is added, mysolderdie_again swaps in a new row, so the next entry
				// does not reuse a view that already has a parent.
				relativelayout_mylose_solder.addView(view_mysolder_dienum);
				mysolderdie_again();
			}
		}
	}

	/**
	 * Enemy counterpart of mysolderdie_num. For each killed type it writes the count as text, sets
	 * the icon level to the type, appends the row and then replaces it with a new one.
	 */
	public void enemysolderdie_num() {
		for (int i = 0; i < enemylist.size(); i++) {
			if (enemylist.size() > 0) {
				textview_enemysolderdienum.setText(""
						+ enemytypecountlist[enemylist.get(i)]);
			}
			imageView_enemysolder_num.getDrawable().setLevel(
					enemylist.get(i));
			linearlayout_enemysolder_addview
					.addView(view_enemysolder_dienum);
			enemysolderdie_again();
		}
		// 杀敌大于1个
		if (enemylist.size() > 1) {
			textview_enemysolderdienum.setText(""
					+ enemytypecountlist[enemylist.get(0)]);
			imageView_enemysolder_num.getDrawable().setLevel(
					enemylist.get(0));
			linearlayout_enemysolder_addview
					.addView(view_enemysolder_dienum);
			enemysolderdie_again();
			imageView_enemysolder_num.getDrawable().setLevel(
					100);
		}
	}

	/**
	 * Removes duplicates in place through a HashSet and returns the same list. The order
	 * afterwards follows the set, so [3, 1, 3] comes back holding only 1 and 3, in whatever order
	 * the set gives.
	 */
	private List<Integer> getByList(List<Integer> list) {
		HashSet<Integer> h = new HashSet<Integer>(list);
		list.clear();
		list.addAll(h);
		return list;
	}

	/**
	 * Builds the JSON report and posts it to DefUrl.URL_Fighting, and jbparser handles the reply.
	 * The body carries battletype (Zhenxing_type), battleresult (0 win, 1 loss), userid, enemyid
	 * ("0" when Zhenxing_type is 2), myarmy, the five rewards and taskid. Losing two type 1 and
	 * four type 3 soldiers gives myarmy [{"1":2,"3":4}].
	 */
	public void fightingsoldier() {

		String urlString = DefUrl.URL_Fighting;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("battletype", Def.Zhenxing_type);
			paramss.put("battleresult", battle_result);
			paramss.put("userid", Def.my_ID);

			if (Def.Zhenxing_type == 2) {
				paramss.put("enemyid", "0");
			} else {
				paramss.put("enemyid", Def.enemy_id);
			}

			JSONArray myarmyParams = new JSONArray();

			JSONObject myarmylist = new JSONObject();

			for (int i = 0; i < mlist.size(); i++) {
				// Hero types 10 to 12 are left out of the myarmy loss report. Every other lost type is
				// sent as "type": count.
				if (mlist.get(i) > 9 && mlist.get(i) < 13) {

				} else {
					myarmylist.put("" + String.valueOf(mlist.get(i)),
							mtypecountlist[mlist.get(i)]);
				}
			}

			myarmyParams.put(myarmylist);
			paramss.put("myarmy", myarmyParams);

			// On a loss the rewards are sent as 0, whatever the totals hold.
			if (battle_result == 1) {
				paramss.put("wood", 0);
				paramss.put("stone", 0);
				paramss.put("coin", 0);
				paramss.put("playerexp", 0);
				paramss.put("heroexp", 0);
				paramss.put("taskid", Def.mQuest.id);
			} else {
				paramss.put("wood", totalwood);
				paramss.put("stone", totalstone);
				paramss.put("coin", totalcoin);
				paramss.put("playerexp", expbattle);
				paramss.put("heroexp", heroexp);
				paramss.put("taskid", Def.mQuest.id);
			}

			Log.v("FightingActivity", "fightover_params.toString() >>> :"
					+ paramss.toString());

			StringEntity se = new StringEntity(paramss.toString());
			// Marked as pending before the request, so a tap on the result panel shows the wait
			// message until jbparser sets 1 or 2.
			isTellServer = 0;
			NetLoader.getDefault(this).loadUrl(urlString, se, null, jbparser,
					"building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int isTellServer = 0; // 是否上报服务器,1为上报成功,0为上报中,2为上报失败

	/**
	 * 处理战斗结果上报的返回
	 */
	TextBaseParser jbparser = new TextBaseParser() {
		// A reply counts as success only when msgCode is 0. A missing msg or msgCode, or a body
		// that is not JSON, throws and sets isTellServer to 2. isdown is cleared first so the
		// result panel accepts a tap again.
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			isdown = false;
			try {

				Log.v("FightingActivity", "fightover_jsonString <- :"
						+ success_or_fail);

				JSONObject json = new JSONObject(success_or_fail);

				json.getString("msg");
				int msgcode = json.getInt("msgCode");
				if (msgcode == 0) {
					isTellServer = 1;
					Def.battleindex = 1;
					// On success, each lost hero-type entry in mlist (types 10 to 12) adds back
					// one SoldierInfo placed off the grid at (-1,-1), sized from its model, and
					// raises Def.buildsoldier by one. Whenever buildsoldier is 0 or below, it is
					// reset to the size of Def.mSoldieList.
					for (int i = 0; i < mlist.size(); i++) {
						Log.v("TOG", "mlist.get[i]:" + mlist.get(i));
						if ((mlist.get(i) > 9) && (mlist.get(i) < 13)) {
							SoldierInfo soldier = new SoldierInfo();
							soldier.mX = -1;
							soldier.mY = -1;
							soldier.mType = mlist.get(i);
							soldier.isTraning = false;
							SoldierModelInfo soldiermodelinfo = Def.mSoldierModelList
									.elementAt(soldier.mType);
							soldier.soldierwidth = soldiermodelinfo.soldierwidth;
							soldier.soldierheight = soldiermodelinfo.soldierheight;
							Def.mSoldieList.add(soldier);
							Def.buildsoldier++;
						}
						if (Def.buildsoldier <= 0) {
							Def.buildsoldier = Def.mSoldieList.size();
						}
					}
				} else {
					isTellServer = 2;
				}

			} catch (Exception e) {
				isTellServer = 2;
				e.printStackTrace();
			}
		}

	};

	/**
	 * Inflates the exit confirmation and wires both of its buttons to ocil. isUpGradeBuild_item
	 * calls this before each show, so every dialog gets a fresh view.
	 */
	public void setView() {
		layoutinflatexit = LayoutInflater.from(this);
		viewexit = layoutinflatexit.inflate(R.layout.isexitfighting, null);
		sureexitbutton = (Button) viewexit.findViewById(R.id.sureexitbutton);
		nosureexitbutton = (Button) viewexit
				.findViewById(R.id.nosureexitbutton);
		sureexitbutton.setOnClickListener(ocil);
		nosureexitbutton.setOnClickListener(ocil);
	}

	public void setViewnull() {
		dialogexit.dismiss();
		viewexit = null;
		viewexit = new View(this);
		viewexit = layoutinflatexit.inflate(R.layout.isexitfighting, null);
	}

	/**
	 * Leaving mid-battle still reports through fightingsoldier with the current battle_result,
	 * which stays 1 unless settlement set 0, and the caller always receives "failure". If
	 * settlement has not run yet, mlist is empty and myarmy is sent as [{}].
	 */
	public void exitprodress() {

		fightingsoldier();

		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("success", "failure");
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);

		setViewnull();
		finish();

	}

	/**
	 * Shows the exit confirmation. Cancelling it with back or an outside tap only dismisses it
	 * through setViewnull.
	 */
	public void isUpGradeBuild_item() {
		setView();
		dialogexit = new Dialog(FightingActivity.this, R.style.dialog);
		dialogexit.setContentView(viewexit);
		dialogexit.show();
		dialogexit.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setViewnull();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit confirmation, and the key is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isUpGradeBuild_item();
		}

		return super.onKeyDown(keyCode, event);
	}

}
