/*
 * Presents the buildable items in two tabbed grids and decides, when one is tapped, whether it can
 * be placed; if so it returns the building id to the caller as the activity result. A tap flows
 * from the grid listener through buildcount (level and count limits) to gotoBuilding (resource
 * check), ending either in a result and finish or in a toast or a top-up dialog. The grids, their
 * backing vectors and mSelectTab must stay in step, because a tap position is resolved against the
 * list of the currently selected tab. City state and the building catalogue are read from the
 * shared Def statics.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.BuildingAdapter;
import com.ixsara.risingcity.view.GuideView;
import com.ixsara.util.IKALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BuildingActivity extends BaseActivity {
	TextView bar_coin = null;
	TextView bar_wood = null;
	TextView bar_stone = null;
	TextView bar_house = null;

	ImageButton gamemenu_button_move = null;
	ImageButton gamemenu_button_add = null;
	ImageButton button_cancel = null;

	Button tabbutton1 = null;
	Button tabbutton2 = null;
	GridView gridview1 = null;
	GridView gridview2 = null;

	/**
	 * -1 means no tab is shown yet, so the first setSeletctTab call from initLayout always passes
	 * its same-tab guard.
	 */
	int mSelectTab = -1;

	Dialog dialog_chongzhi = null;
	LayoutInflater layout_chaongzi = null;
	View view_chongzi = null;
	TextView textview_chongzi = null;
	Button surechongzi_button = null;
	Button nosurechongzi_button = null;

	/**
	 * Chooses between the English and Chinese texts in toasts and the top-up dialog; it is read
	 * once in onCreate.
	 */
	Boolean isEn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_building);

		isEn = Def.isEn(this);

		initLayout();

	}

	private void initLayout() {

		gamemenu_button_move = (ImageButton) findViewById(R.id.gamemenu_button_move);
		gamemenu_button_add = (ImageButton) findViewById(R.id.gamemenu_button_add);
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);

		tabbutton1 = (Button) findViewById(R.id.tabbutton1);
		tabbutton2 = (Button) findViewById(R.id.tabbutton2);

		gridview1 = (GridView) findViewById(R.id.gridView1);
		gridview2 = (GridView) findViewById(R.id.gridView2);

		gamemenu_button_move.setOnClickListener(myClickListener);
		gamemenu_button_add.setOnClickListener(myClickListener);
		button_cancel.setOnClickListener(myClickListener);

		tabbutton1.setOnClickListener(myClickListener);
		tabbutton2.setOnClickListener(myClickListener);

		gridview1.setOnItemClickListener(oicl);
		gridview2.setOnItemClickListener(oicl);

		initResBar();

		// The caller may pick the opening tab with the "tab" extra; without it tab 0 is shown.
		int selecttab = this.getIntent().getIntExtra("tab", 0);
		setSeletctTab(selecttab);

		showGuide();
	}

	GuideView mguideview = null;

	public void showGuide() {
		mguideview = (GuideView) findViewById(R.id.myguideview);

		// Only guide step 1 of "guide_buildinghouse" shows the overlay, so the guide appears once
		// per step and not on later visits.
		if (GuideManager.getInstance(BuildingActivity.this).loadNowStep(
				"guide_buildinghouse") == 1) {
			Bitmap mbitmap = BitmapFactory.decodeResource(BuildingActivity.this
					.getResources(), R.drawable.guide_intro2);
			mguideview.showGuide(250.0F, Def.SCREEN_HEIGHT / 2,
					mbitmap, 400.0F, 100.0F, guideclick,
					"xuanzeminfang");
		}

	}

	View.OnClickListener guideclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				if (v.getTag().equals("xuanzeminfang")) {
					mguideview.hidenGuide();

					GuideManager.getInstance(BuildingActivity.this).saveNowStep(
							"guide_buildinghouse", 2);

					// Acts as a tap on position 0 of the first grid, so the guide builds the first
					// tab-0 entry through the normal buildcount path; this assumes tab 0 is still
					// the selected tab.
					oicl.onItemClick(gridview1, gridview1.getChildAt(0), 0, 0);

				}
			}

		}
	};

	/**
	 * Inflates a fresh dialog layout on each call and wires its buttons to myClickListener, whose
	 * reference checks then match these new button instances.
	 */
	public void chongzi_view() {

		layout_chaongzi = LayoutInflater.from(this);
		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);

		textview_chongzi = (TextView) view_chongzi
				.findViewById(R.id.issuregradtext);
		surechongzi_button = (Button) view_chongzi
				.findViewById(R.id.suregradbutton);
		nosurechongzi_button = (Button) view_chongzi
				.findViewById(R.id.nosuregradbutton);

		surechongzi_button.setOnClickListener(myClickListener);
		nosurechongzi_button.setOnClickListener(myClickListener);

	}

	/**
	 * Closes the top-up dialog; it relies on dialog_chongzi having created dialog_chongzhi and
	 * layout_chaongzi first.
	 */
	public void chongzi_viewull() {
		view_chongzi = null;

		View view = new View(this);

		view_chongzi = layout_chaongzi.inflate(R.layout.updatagrad, null);
		dialog_chongzhi.dismiss();
	}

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

		// Closing the dialog with back goes through the same teardown as the "no" button.
		dialog_chongzhi.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				chongzi_viewull();

			}
		});
	}

	public void initResBar() {
		bar_coin = (TextView) findViewById(R.id.bar_coin);
		bar_wood = (TextView) findViewById(R.id.bar_wood);
		bar_stone = (TextView) findViewById(R.id.bar_stone);
		bar_house = (TextView) findViewById(R.id.bar_house);

		bar_coin.setOnClickListener(myClickListener);
		bar_wood.setOnClickListener(myClickListener);
		bar_stone.setOnClickListener(myClickListener);
		bar_house.setOnClickListener(myClickListener);

		// If Def.mCity is not yet loaded, the resulting exception is printed and the labels keep
		// their layout text.
		try {
			bar_coin.setText(Def.mCity.bar_coin + "");
			bar_wood.setText(Def.mCity.bar_wood + "");
			bar_stone.setText(Def.mCity.bar_stone + "");
			bar_house.setText(Def.nowsoldier + "/" + Def.countsoldier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The checks are independent ifs rather than else-ifs, and the resource bar labels that share
	 * this listener match none of them, so tapping them does nothing here.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == gamemenu_button_move) {
				if (isEn) {
					Toast.makeText(BuildingActivity.this, "Level 30 open", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(BuildingActivity.this, "玩家30级后开启", Toast.LENGTH_LONG)
							.show();
				}

			}
			if (v == button_cancel) {

				BuildingActivity.this.finish();

				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			if (v == tabbutton1) {
				setSeletctTab(0);
			}

			if (v == tabbutton2) {
				setSeletctTab(1);
			}

			if (v == surechongzi_button) {

				Intent intent = new Intent(BuildingActivity.this,
						ShopActivity.class);
				startActivity(intent);
				chongzi_viewull();
			}

			if (v == nosurechongzi_button) {
				chongzi_viewull();
			}
		}
	};

	/**
	 * Repeating the current tab is ignored, so its adapter is not rebuilt. Tab 2 hides both grids
	 * and loads no list, because initBuildingData has no case for it.
	 */
	public void setSeletctTab(int selecttab) {
		if (selecttab == mSelectTab) {
			return;
		}

		mSelectTab = selecttab;

		switch (selecttab) {
		case 0: {
			tabbutton1.setBackgroundResource(R.drawable.tabbar1);
			tabbutton2.setBackgroundResource(R.drawable.tabbar2);

			gridview1.setVisibility(View.VISIBLE);
			gridview2.setVisibility(View.GONE);
			initBuildingData(mSelectTab);
		}

			break;

		case 1: {
			tabbutton1.setBackgroundResource(R.drawable.tabbar2);
			tabbutton2.setBackgroundResource(R.drawable.tabbar1);
			gridview1.setVisibility(View.GONE);
			gridview2.setVisibility(View.VISIBLE);

			initBuildingData(mSelectTab);
		}

			break;
		case 2: {
			tabbutton1.setBackgroundResource(R.drawable.tabbar2);
			tabbutton2.setBackgroundResource(R.drawable.tabbar2);
			gridview1.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);

			initBuildingData(mSelectTab);
		}

			break;
		default:

			break;
		}

	}

	/**
	 * Rebuilds the vector and adapter for one tab on each switch, so the grid reflects
	 * Def.mBuildingList as it is at that moment.
	 */
	private void initBuildingData(int typeid) {
		IKALog.v(TAG, "initBuildingData=" + typeid);

		switch (typeid) {
		case 0: {

			buildinglist1 = getDisplayList(0);

			BuildingAdapter ba = new BuildingAdapter(this, buildinglist1);
			gridview1.setAdapter(ba);

			break;
		}
		case 1: {

			buildinglist2 = getDisplayList(1);

			BuildingAdapter ba = new BuildingAdapter(this, buildinglist2);
			gridview2.setAdapter(ba);
			break;
		}

		}
	}

	Vector<BuildingInfo> buildinglist1 = null;
	Vector<BuildingInfo> buildinglist2 = null;
	/**
	 * The tapped position indexes the vector of the selected tab; any lookup failure is caught and
	 * printed.
	 */
	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			try {

				BuildingInfo bi;
				switch (mSelectTab) {
				case 0: {
					bi = buildinglist1.get(arg2);

					buildcount(bi);
				}
					break;
				case 1: {
					bi = buildinglist2.get(arg2);
					buildcount(bi);
				}
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
	};

	/**
	 * Keeps the catalogue order, so grid position i maps to the i-th entry whose mBelong matches.
	 */
	public Vector<BuildingInfo> getDisplayList(int belong) {
		Vector<BuildingInfo> tmpvec = new Vector<BuildingInfo>();
		for (int i = 0; i < Def.mBuildingList.size(); i++) {
			BuildingInfo bi = Def.mBuildingList.elementAt(i);
			if (bi.mBelong == belong) {
				tmpvec.add(bi);
			}
		}
		return tmpvec;
	}

	/**
	 * counthouse holds (allowed count, required level) pairs. counthouse ends as the count of the
	 * last pair whose level the city meets, count records those pair indexes, and sumcount records
	 * every required level. Example: pairs {1,1, 2,5, 3,10} at city level 6 give counthouse 2,
	 * count [0,1], sumcount [1,5,10]. With 2 already built and level 6 below 10, the toast reads
	 * "LV10开启".
	 */
	public void buildcount(BuildingInfo bi) {
		int counthouse = 0;
		List<Integer> count = new ArrayList<Integer>();
		List<Integer> sumcount = new ArrayList<Integer>();
		// Looks up the catalogue entry at index bi.id, not the tapped object itself.
		BuildingInfo buildinginfo = Def.mBuildingList.elementAt(bi.id);
		int alreadybuildcount = 0;
		for (int i = 0; i < buildinginfo.counthouse.length / 2; i++) {
			int countlv = buildinginfo.counthouse[i * 2 + 1];
			int sum = buildinginfo.counthouse[i * 2];
			if (Def.mCity.lv >= countlv) {
				counthouse = sum;
				count.add(i);
			}
			sumcount.add(countlv);
		}
		// Counts placed buildings of this type in the city to compare against the allowed count.
		for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
			Building3DInfo build3d = Def.mCity.building3dlist.elementAt(i);
			if (build3d.type == bi.id) {
				alreadybuildcount++;
			}
		}
		// A zero count means no pair is unlocked yet, so the next required level (sumcount at
		// count.size()) is shown instead.
		if (counthouse > 0) {
			if (alreadybuildcount < counthouse) {
				gotoBuilding(bi);
			} else if (alreadybuildcount == counthouse
					&& Def.mCity.lv >= sumcount.get(sumcount.size() - 1)) {

				Toast.makeText(BuildingActivity.this, "不能建造更多此建筑", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(
						BuildingActivity.this,
						"LV" + String.valueOf(sumcount.get(count.size()))
								+ "开启", 0).show();
			}

		} else {

			Toast.makeText(BuildingActivity.this,
					"LV" + String.valueOf(sumcount.get(count.size())) + "开启",
					0).show();
		}

	}

	int spendwood_count = 0;
	int spendstone_count = 0;
	int spendcoin_count = 0;

	/**
	 * Only the level-0 costs (index 0 of each spend array) are checked. The spend fields are
	 * rewritten here and keep these values after the call.
	 */
	public void gotoBuilding(BuildingInfo bi) {
		spendwood_count = bi.mSpendwood[0];
		spendstone_count = bi.mSpendstone[0];
		spendcoin_count = bi.mSpendcoin[0];
		if (Def.mCity.bar_coin >= spendcoin_count
				&& Def.mCity.bar_wood >= spendwood_count
				&& Def.mCity.bar_stone >= spendstone_count) {
			gotoBuildingintent(bi);
		} else {

			int differwood = 0;
			int differstone = 0;

			// Shortfalls are worked out per resource, and the spend is capped at what the city
			// holds. Example: needing 500 wood with 50 held gives differwood 450 and spend 50.
			// With a stone shortfall of 90, the coin cost is 450/200 + 90/40 + 1 = 2 + 2 + 1 = 5.
			if (spendwood_count >= Def.mCity.bar_wood) {
				differwood = spendwood_count - Def.mCity.bar_wood;
				spendwood_count = Def.mCity.bar_wood;
			}
			if (spendstone_count >= Def.mCity.bar_stone) {
				differstone = spendstone_count - Def.mCity.bar_stone;
				spendstone_count = Def.mCity.bar_stone;
			}

			// missing resources are paid for with coins
			spendcoin_count = differwood / 200 + differstone / 40 + 1;

			Log.v("TOG", "coin:" + spendcoin_count + ",wood:" + spendwood_count
					+ ",stone:" + spendstone_count);
			// Coins can only stand in for wood or stone. If coin alone is short, both differences
			// are 0 and the top-up dialog opens.
			if ((differwood > 0 || differstone > 0) && spendcoin_count <= Def.mCity.bar_coin) {
				gotoBuildingintent(bi);
			} else {
				dialog_chongzi();
			}

		}

	}

	/**
	 * Returns result code 101 with the building id as a string under "type"; the caller reads it
	 * after this activity finishes.
	 */
	private void gotoBuildingintent(BuildingInfo bi) {
		Intent intent = new Intent();

		intent.putExtra("type", bi.id + "");

		setResult(101, intent);

		finish();
	}

	/**
	 * Ends with result code 12 and no extras.
	 */
	public void gotoBuilding1() {
		Intent intent = new Intent();

		setResult(12, intent);

		finish();
	}
}
