/*
 * A screen for equipping the current hero with items and showing the stats that result, all read
 * from and written to the shared static state in Def. onCreate picks the item catalogue for the
 * hero type, fills the stat card, paints equipped items into nine slot images, and fills the item
 * grid. Tapping a grid item equips it and tapping a slot image unequips it; both flip
 * ItemInfo.isQue and then rebuild the grid and the card. Leaving through the cancel button or the
 * back key sends the hero's stats and item list to the server, and the screen finishes only when
 * the reply has message code 0. An optional two-step shop guide overlays the screen.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.risingcity.view.HeroDisplayView;
import com.ixsara.risingcity.view.SelectItemAdapter;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeroEquipActivity extends Activity {
	ProgressDialog progressDialog = null;
	ProgressBar heroexp_progress = null;
	ProgressBar herohp_progress = null;
	ProgressBar heroatk_progress = null;
	ProgressBar herodef_progress = null;
	TextView card_exp = null;
	TextView card_hp = null;
	TextView card_atk = null;
	TextView card_def = null;
	TextView card_LV = null;
	ImageButton button_cancel = null;
	HeroDisplayView card_face = null;
	SelectItemAdapter Sa = null;
	GridView griview_item = null;
	ImageView equip1 = null;
	ImageView equip2 = null;
	ImageView equip3 = null;
	ImageView equip4 = null;
	ImageView equip5 = null;
	ImageView equip6 = null;
	ImageView equip7 = null;
	ImageView equip8 = null;
	ImageView equip9 = null;
	LinearLayout clearequiplist = null;
	LinearLayout emrty = null;
	/**
	 * Item catalogue for the current hero type, set in initItemlist. Because the field is static,
	 * a hero type other than 0, 1 or 2 leaves whatever value an earlier instance set. The slot
	 * click handlers compare against its first five entries.
	 */
	public static Vector<ItemInfo> mItemModelList = null;// 装备列表
	/**
	 * Picks the English or Chinese level label in initCard.
	 */
	boolean isEn = true;
	/**
	 * Hero parsed from the server reply to the update request; only its msgCode is read here.
	 */
	HeroInfo heroinfo = null;
	ImageView myhero_card = null;
	GuideView myguideview = null;
	/**
	 * Handles taps on the guide overlay, which tell the two steps apart by view tag. Each step
	 * hides the overlay, saves the next guide_shop step, and then performs the action the guide
	 * points at on the user's behalf.
	 */
	View.OnClickListener guideclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v != null && v.getTag().equals("clickequip")) {
				myguideview.hidenGuide();
				GuideManager.getInstance(HeroEquipActivity.this).saveNowStep("guide_shop", 3);
				// Acts as a tap on grid position 0, which equips the first entry of the hero's
				// item list. If that list is empty, elementAt throws and the try block in oicl
				// catches it.
				oicl.onItemClick(griview_item, griview_item, 0, 0);
				// Posts to handler instead of calling showShopGuide1 directly, so the second guide
				// step is shown after this click has finished and only if step 3 has been saved.
				handler.sendEmptyMessage(0);
			}
			if (v != null && v.getTag().equals("clickclose")) {
				myguideview.hidenGuide();
				GuideManager.getInstance(HeroEquipActivity.this).saveNowStep("guide_shop", 4);
				// Acts as a cancel tap, which sends the hero update and leads to finish() once the
				// server accepts it.
				myclicklistener.onClick(button_cancel);
			}
		}
	};

	/**
	 * Shows the first guide step only when the saved guide_shop step is exactly 2. Any other step
	 * leaves the overlay untouched.
	 */
	public void showShopGuide() {
		myguideview = (GuideView) this.findViewById(R.id.myguideview);
		int myflag = GuideManager.getInstance(HeroEquipActivity.this).loadNowStep("guide_shop");
		if (myflag == 2) {
			Bitmap mybmp = null;
			mybmp = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro20);
			myguideview.showGuide(200, Def.SCREEN_HEIGHT - 100, mybmp, Def.SCREEN_WIDTH / 2 - 50,
					100, guideclick, "clickequip");
		}

	}
	/**
	 * Shows the second guide step, which points at the close button, only when the saved step is
	 * 3. guideclick saves step 3 just before posting the message that calls this.
	 */
	public void showShopGuide1() {
		myguideview = (GuideView) this.findViewById(R.id.myguideview);
		int myflag = GuideManager.getInstance(HeroEquipActivity.this).loadNowStep("guide_shop");
		if (myflag == 3) {
			Bitmap mybmp = null;
			mybmp = BitmapFactory.decodeResource(getResources(), R.drawable.guide_intro21);
			myguideview.showGuide(Def.SCREEN_WIDTH - 150, 50, mybmp, Def.SCREEN_WIDTH / 2, 50, guideclick,
					"clickclose");
		}
		
	}
	/**
	 * Runs showShopGuide1 on the main thread for message 0 and ignores other codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShopGuide1();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hero_equip);
		isEn = Def.isEn(this);
		Def.herodisplay = false;
		// The order matters. initCard looks up the nine slot views that initQueItem then paints,
		// so running initQueItem first would leave them null and every paint would throw inside
		// its try block.
		initItemlist();
		initCard();
		initQueItem();
		initgriview();
		showShopGuide();
	}

	/**
	 * Chooses the catalogue from hero types 0, 1 or 2. The checks are independent ifs, so a type
	 * outside that range assigns nothing.
	 */
	public void initItemlist() {

		if (Def.mHero.mHeroTyp == 0) {
			mItemModelList = Def.mjianshi;
		}
		if (Def.mHero.mHeroTyp == 1) {
			mItemModelList = Def.mkuangzhanshi;
		}
		if (Def.mHero.mHeroTyp == 2) {
			mItemModelList = Def.mfashi;
		}
	}

	/**
	 * Paints the slot image of every equipped item (isQue == 1) using the image from
	 * Def.mItemModelList at the item's mID. Unequipped items leave the layout's default image.
	 * Each item has its own try block, so one bad entry does not stop the rest.
	 */
	public void initQueItem() {
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			try {
				ItemInfo iinfo = Def.mHero.itemlist.elementAt(i);
				// IDs below 15 are mapped to slots 1 to 5 by mID % 5. For example, mID 7 gives 7 %
				// 5 = 2, which is equip3, and mID 10 gives 0, which is equip1.
				if (iinfo.mID < 15) {
					switch (iinfo.mID % 5) {
					case 0:
						if (iinfo.isQue == 1) {
							equip1.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					case 1:
						if (iinfo.isQue == 1) {
							equip2.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					case 2:
						if (iinfo.isQue == 1) {
							equip3.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					case 3:
						if (iinfo.isQue == 1) {
							equip4.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					case 4:
						if (iinfo.isQue == 1) {
							equip5.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					default:
						break;
					}
				}
				// IDs 15 to 19 all share slot 6.
				if (iinfo.mID >= 15 && iinfo.mID <= 19) {
					if (iinfo.isQue == 1) {
						equip6.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
					}
				}
				// Only IDs 20, 21 and 22 have slots (7, 8 and 9). A higher ID is skipped.
				if (iinfo.mID >= 20) {
					switch (iinfo.mID) {
					case 20: {
						if (iinfo.isQue == 1) {
							equip7.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					}
					case 21: {
						if (iinfo.isQue == 1) {
							equip8.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					}
					case 22: {
						if (iinfo.isQue == 1) {
							equip9.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
						}
						break;
					}
					default:
						break;

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Binds the card and slot views and wires their clicks. It also recomputes the hero's level
	 * and base stats from mExp, writing them back into Def.mHero, and shows them with the bonus
	 * from equipped items. Each equip or unequip calls it again, so the numbers follow the current
	 * isQue flags.
	 */
	public void initCard() {
		myhero_card = (ImageView) this.findViewById(R.id.myhero_card);
		myhero_card.setBackgroundResource(Def.hero_card[Def.mHero.mHeroTyp]);

		heroexp_progress = (ProgressBar) this.findViewById(R.id.heroexp_progress);// 经验
		herohp_progress = (ProgressBar) this.findViewById(R.id.herohp_progress);// HP
		heroatk_progress = (ProgressBar) this.findViewById(R.id.heroatk_progress);// 攻击
		herodef_progress = (ProgressBar) this.findViewById(R.id.herodef_progress);// 防御

		card_exp = (TextView) this.findViewById(R.id.card_exp);
		card_hp = (TextView) this.findViewById(R.id.card_hp);
		card_atk = (TextView) this.findViewById(R.id.card_atk);
		card_def = (TextView) this.findViewById(R.id.card_def);
		card_LV = (TextView) this.findViewById(R.id.card_LV);

		button_cancel = (ImageButton) this.findViewById(R.id.button_cancel);
		equip1 = (ImageView) this.findViewById(R.id.equip1);
		equip2 = (ImageView) this.findViewById(R.id.equip2);
		equip3 = (ImageView) this.findViewById(R.id.equip3);
		equip4 = (ImageView) this.findViewById(R.id.equip4);
		equip5 = (ImageView) this.findViewById(R.id.equip5);
		equip6 = (ImageView) this.findViewById(R.id.equip6);
		equip7 = (ImageView) this.findViewById(R.id.equip7);
		equip8 = (ImageView) this.findViewById(R.id.equip8);
		equip9 = (ImageView) this.findViewById(R.id.equip9);

		button_cancel.setOnClickListener(myclicklistener);
		card_face = (HeroDisplayView) findViewById(R.id.card_face);

		equip1.setOnClickListener(myclicklistener);
		equip2.setOnClickListener(myclicklistener);
		equip3.setOnClickListener(myclicklistener);
		equip4.setOnClickListener(myclicklistener);
		equip5.setOnClickListener(myclicklistener);
		equip6.setOnClickListener(myclicklistener);
		equip7.setOnClickListener(myclicklistener);
		equip8.setOnClickListener(myclicklistener);
		equip9.setOnClickListener(myclicklistener);

		// The division is integer division, so the level is the truncated cube root of
		// (mExp - 3) / 6. For example, mExp 51 gives 48 / 6 = 8, whose cube root is 2, so the level
		// is 2. Any mExp below 9 gives level 0.
		double tmp1 = (Def.mHero.mExp - 3) / 6;
		double facelv_pow = Math.cbrt(tmp1);
		Def.mHero.mHeroLv = (int) facelv_pow;// 武将等级，经验转换

		/**
		 * 即时更新武将属性
		 */
		if (Def.mHero.mHeroLv <= 1) {
			// At level 0 or 1 the stats are the template stats at index mHeroTyp + 10 of
			// Def.mSoldierModelList, with no per-level gain.
			Def.mHero.mATK = Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).atk;// 武将攻击力
			Def.mHero.mDEF = Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).def;// 武将防御力
			Def.mHero.mHP = Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).hp;// 武将HP
		} else {
			// Level 2 and above add per-level gains to the template. At level 2, ATK is 3*2+10 =
			// 16 over the template, DEF is 2*2+10 = 14 over it, and HP is 20*2 = 40 over it.
			Def.mHero.mATK = 3 * Def.mHero.mHeroLv + 10 + Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).atk;// 武将攻击力
			Def.mHero.mDEF = 2 * Def.mHero.mHeroLv + 10 + Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).def;// 武将防御力
			Def.mHero.mHP = 20 * Def.mHero.mHeroLv + Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).hp;// 武将HP

		}
		// The experience target is the inverse of the level formula for the next level. At level 2
		// it is 6*3*3*3+3 = 165.
		Def.mHero.mMaxExp = 6 * (Def.mHero.mHeroLv + 1) * (Def.mHero.mHeroLv + 1)
				* (Def.mHero.mHeroLv + 1) + 3;// 下一级所需经验
		// The bar maximums use the next level's values. At level 2, max HP is 20*3 = 60 over the
		// template, and current HP is 40 over it.
		Def.mHero.mMaxHP = 20 * (Def.mHero.mHeroLv + 1)
				+ Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).hp;// 武将HP

		// At level 2 these are 19 and 16 over the template. At levels 0 and 1 they still include
		// the +10, which the current ATK and DEF do not.
		int Maxatk = 3 * (Def.mHero.mHeroLv + 1) + 10 + Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).atk;// 武将攻击力
		int Maxdef = 2 * (Def.mHero.mHeroLv + 1) + 10 + Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp + 10).def;// 武将防御力

		// The totals from equipped items are only displayed. They are never added to mHP, mATK or
		// mDEF, so neither the bars nor the update request include them.
		int itemaddhp = 0;
		int itemaddatk = 0;
		int itemadddef = 0;

		// 累加已装备物品的属性加成
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			// Each equipped item's bonus is read from Def.mItemModelList by its mID. This loop is
			// outside the try block, so a bad mID throws out of initCard.
			ItemInfo addinfo = Def.mHero.itemlist.elementAt(i);
			if (addinfo.isQue == 1) {
				itemaddhp = itemaddhp + Def.mItemModelList.elementAt(addinfo.mID).hp;
				itemaddatk = itemaddatk + Def.mItemModelList.elementAt(addinfo.mID).atk;
				itemadddef = itemadddef + Def.mItemModelList.elementAt(addinfo.mID).def;
			}
		}
		try {
			heroexp_progress.setMax(Def.mHero.mMaxExp);
			heroexp_progress.setProgress(Def.mHero.mExp);// 武将经验
			herohp_progress.setMax(Def.mHero.mMaxHP);
			herohp_progress.setProgress(Def.mHero.mHP);// 武将HP
			heroatk_progress.setMax(Maxatk);
			heroatk_progress.setProgress(Def.mHero.mATK);// 攻击力是实际的ATK
			herodef_progress.setMax(Maxdef);
			herodef_progress.setProgress(Def.mHero.mDEF);// 防御力是实际的DEF
			if (isEn == true) {
				card_LV.setText("level " + Def.mHero.mHeroLv);
			} else {
				card_LV.setText("等级 " + Def.mHero.mHeroLv);

			}
			card_exp.setText(Def.mHero.mExp + "");
			// Shown as base plus bonus, for example "140+25".
			card_hp.setText(Def.mHero.mHP + "+" + itemaddhp);
			card_atk.setText(Def.mHero.mATK + "+" + itemaddatk);
			card_def.setText(Def.mHero.mDEF + "+" + itemadddef);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the empty-state layout when the hero has no items. Otherwise it builds a fresh
	 * SelectItemAdapter on every call, which is how the grid refreshes after an equip or unequip
	 * changes isQue.
	 */
	public void initgriview() {
		emrty = (LinearLayout) this.findViewById(R.id.emrty);
		griview_item = (GridView) findViewById(R.id.griview_item);
		if (Def.mHero.itemlist.size() == 0) {
			emrty.setVisibility(View.VISIBLE);
			griview_item.setVisibility(View.GONE);
		} else {
			emrty.setVisibility(View.GONE);
			griview_item.setVisibility(View.VISIBLE);
			Sa = new SelectItemAdapter(this);
			griview_item.setAdapter(Sa);
			griview_item.setOnItemClickListener(oicl);
		}

	}

	/**
	 * Equips the tapped item if it is not already equipped. Tapping an equipped item does nothing
	 * here; unequipping is done by tapping its slot image.
	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			try {
				// The grid position is used directly as an index into Def.mHero.itemlist, so the
				// adapter's order must match that list.
				ItemInfo iinfo = Def.mHero.itemlist.elementAt(arg2);

				// Slots 1 to 5 are chosen by mID % 5, as in initQueItem. Here another item already
				// in the same slot keeps isQue == 1, and the slot image comes from the hero-type
				// catalogue at the slot index rather than at the item's mID.
				if (iinfo.mID < 15) {
					switch (iinfo.mID % 5) {
					case 0:
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip1.setImageResource(mItemModelList.elementAt(0).mBitmap);
						}
						break;
					case 1:
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip2.setImageResource(mItemModelList.elementAt(1).mBitmap);
						}
						break;
					case 2:
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip3.setImageResource(mItemModelList.elementAt(2).mBitmap);

						}
						break;
					case 3:
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip4.setImageResource(mItemModelList.elementAt(3).mBitmap);

						}
						break;
					case 4:
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip5.setImageResource(mItemModelList.elementAt(4).mBitmap);

						}
						break;
					default:
						break;
					}
				}
				if (iinfo.mID >= 15 && iinfo.mID <= 19) {
					if (iinfo.isQue == 0) {
						// Only the 15 to 19 range clears the others first, so at most one item
						// from that range stays equipped once this handler has run.
						removeshipin();
						iinfo.isQue = 1;
						initgriview();
						initCard();
						equip6.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
					}
				}
				// IDs 20 to 22 take their slot images from Def.mmofa entries 0 to 2.
				if (iinfo.mID >= 20) {
					switch (iinfo.mID) {
					case 20: {
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip7.setImageResource(Def.mmofa.elementAt(0).mBitmap);

						}
						break;
					}
					case 21: {
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip8.setImageResource(Def.mmofa.elementAt(1).mBitmap);

						}
						break;
					}
					case 22: {
						if (iinfo.isQue == 0) {
							iinfo.isQue = 1;
							initgriview();
							initCard();
							equip9.setImageResource(Def.mmofa.elementAt(2).mBitmap);

						}
						break;
					}
					default: {
						break;
					}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Sets isQue to 0 on every item in the hero's list with mID from 15 to 19. It does not refresh
	 * the views; the caller does that.
	 */
	public void removeshipin() {
		for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
			ItemInfo removeinfo = Def.mHero.itemlist.elementAt(i);
			if (removeinfo.mID >= 15 && removeinfo.mID <= 19) {
				if (removeinfo.isQue == 1) {
					removeinfo.isQue = 0;

				}
			}
		}
	}

	/**
	 * Handles the cancel button and the nine slot images. A slot tap unequips the matching items,
	 * rebuilds the grid and card, and restores that slot's default image.
	 */
	private View.OnClickListener myclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel does not finish the screen itself. It sends the update, and mHandler calls
			// finish() only on a successful reply.
			if (v == button_cancel) {
				Def.herodisplay = true;
				updateheroway();
				card_face = null;
			}
			// Slots 1 to 5 match items whose mID equals the mID of catalogue entries 0 to 4. Every
			// matching equipped item is cleared, and the views are rebuilt once for each one.
			if (v == equip1) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == mItemModelList.elementAt(0).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip1.setImageResource(R.drawable.equipwuqi);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == equip2) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == mItemModelList.elementAt(1).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip2.setImageResource(R.drawable.equiptou);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == equip3) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == mItemModelList.elementAt(2).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip3.setImageResource(R.drawable.equiptou);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == equip4) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == mItemModelList.elementAt(3).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip4.setImageResource(R.drawable.equiptou);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			if (v == equip5) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == mItemModelList.elementAt(4).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip5.setImageResource(R.drawable.equipshou);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Slot 6 clears every equipped item with mID 15 to 19, matching by range rather than
			// by one catalogue entry.
			if (v == equip6) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID >= 15 && sii.mID <= 19) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip6.setImageResource(R.drawable.equipshipin);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Slots 7 to 9 match against the mIDs of Def.mmofa entries 0 to 2.
			if (v == equip7) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == Def.mmofa.elementAt(0).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip7.setImageResource(R.drawable.equipmofa);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == equip8) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == Def.mmofa.elementAt(1).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip8.setImageResource(R.drawable.equipmofa);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (v == equip9) {
				try {
					for (int i = 0; i < Def.mHero.itemlist.size(); i++) {
						ItemInfo sii = Def.mHero.itemlist.elementAt(i);
						if (sii.mID == Def.mmofa.elementAt(2).mID) {
							if (sii.isQue == 1) {
								sii.isQue = 0;
								initgriview();
								initCard();
								equip9.setImageResource(R.drawable.equipmofa);

							}
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	/**
	 * Receives the reply to the update request from NetLoader and turns it into an mHandler
	 * message: 1 on success and 0 on any failure.
	 */
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail, String tag,
				boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				// An empty or null body counts as a network failure, so the user sees the toast
				// and stays on the screen.
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandler.sendEmptyMessage(0);
					return;
				}
				heroinfo = DataBaseManager.getInstance(HeroEquipActivity.this)
						.explainHero(success_or_fail);
				// Only msgCode 0 counts as success. Any other code, or an exception while parsing,
				// sends message 0.
				if (heroinfo.msgCode == 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);

				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	/**
	 * Message 0 shows a network-error toast and message 1 closes the screen. Other codes are
	 * ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(HeroEquipActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
			case 1: {
				finish();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the hero's stats and every item's equip flag as one JSON body to
	 * DefUrl.URL_HREO_UPDATE, for example
	 * {"userid":…,"hp":…,"attack":…,"defense":…,"heroid":…,"exp":…,"armorlist":[{"itemid":3,"isque":1}]}.
	 * The reply goes to jbparser. A failure while building the body is only printed, so nothing is
	 * sent and the screen stays open.
	 */
	public void updateheroway() {
		String urlString = DefUrl.URL_HREO_UPDATE;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("hp", Def.mHero.mHP);
			paramss.put("attack", Def.mHero.mATK);
			paramss.put("defense", Def.mHero.mDEF);
			paramss.put("heroid", Def.mHero.mHeroID);
			paramss.put("exp", Def.mHero.mExp);

			// Unequipped items are sent as well, with isque 0, so the list mirrors the hero's
			// whole item list.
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
			NetLoader.getDefault(this).loadUrl(urlString, se, null, jbparser, "building", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes the back key and sends the update instead of finishing, so leaving depends on a
	 * successful server reply. Other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Def.herodisplay = true;
			// Sets the same flag and sends the same request as the cancel button.
			updateheroway();
			handled = true;
		}
		return handled;
	}

}
