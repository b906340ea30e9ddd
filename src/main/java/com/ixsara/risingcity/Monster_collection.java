/*
 * Shows a grid of monster entries backed by the static list Def.mMonsterList, and a detail panel
 * for the selected entry. onCreate builds that list once from Def.mMonsterIds, marks entries found
 * according to the current quest id, then hands the same list to the adapter. initMonsterData
 * first runs for index 0, then runs for each tapped cell once the tap animation ends. Found
 * entries take name, intro and stats from Def.mSoldierModelList, and unfound ones show a lock
 * image and placeholders. The back key and the cancel button both finish with the same slide
 * transition.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.BookMonsterInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.MonsterAdapter;

import java.util.Vector;

public class Monster_collection extends BaseActivity {
	GridView gridview_Monster = null;
	MonsterAdapter Ma = null;
	ImageButton button_cancel = null;
	ImageView focus = null;
	TextView monster_name = null;
	TextView monster_intro = null;
	TextView monster_hp = null;
	TextView monster_atk = null;
	TextView monster_def = null;
	String monstername = null;
	String monsterintro = null;
	int monsterhp = 0;
	int monsteratk = 0;
	int monsterdef = 0;
	boolean isEn = false;
	Animation ani1 = null;
	Animation ani2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monster_collection);
		// Chosen once per screen; initMonsterData uses it to pick the language of the placeholder
		// text for unfound entries.
		isEn = Def.isEn(this);
		gridview_Monster = (GridView) findViewById(R.id.gridview_Monster);
		// oicl is a field initializer, so it already exists here even though it is declared lower
		// in the class.
		gridview_Monster.setOnItemClickListener(oicl);
		// initData must run before updateData and before the adapter, because both read
		// Def.mMonsterList and it is null on first use.
		initData();
		updateData();
		// The adapter receives the same static list, so it sees the found flags that updateData
		// has just set.
		Ma = new MonsterAdapter(this, Def.mMonsterList);
		gridview_Monster.setAdapter(Ma);
		monster_name = (TextView) findViewById(R.id.monster_name);
		monster_intro = (TextView) findViewById(R.id.monster_intro);
		monster_hp = (TextView) findViewById(R.id.monster_hp);
		monster_atk = (TextView) findViewById(R.id.monster_atk);
		monster_def = (TextView) findViewById(R.id.monster_def);
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(myClickListener);
		focus = (ImageView) findViewById(R.id.focus);
		ani1 = AnimationUtils.loadAnimation(this, R.anim.aphla_in);
		// Overrides the duration from the XML resource; the one instance is reused for all six
		// detail views.
		ani1.setDuration(800);
		ani2 = AnimationUtils.loadAnimation(this, R.anim.menuanimation);
		// This must come after the TextViews, focus and ani1 are assigned, because initMonsterData
		// writes to them. Otherwise its catch would print the NullPointerException and leave the
		// panel blank.
		initMonsterData(0);
		if (Def.switchon) {
			Intent notiintent = new Intent("risingcityaction_music_start");
			notiintent.putExtra("music_id", 3);
			sendBroadcast(notiintent);
		}
	}

	/**
	 * The list is built only while the static field is null, so it lasts for the process and keeps
	 * found flags across visits. Each entry starts unfound, with its image id taken in order from
	 * Def.mMonsterIds.
	 */
	public void initData() {
		if (Def.mMonsterList == null) {
			Def.mMonsterList = new Vector<BookMonsterInfo>();
			BookMonsterInfo bmi = null;
			for (int i = 0; i < Def.mMonsterIds.length; i++) {
				bmi = new BookMonsterInfo();
				bmi.mBitmapId = Def.mMonsterIds[i];
				bmi.isFound = 0;
				Def.mMonsterList.add(bmi);
			}
		}
	}

	/**
	 * Only raises flags, so calling it again is harmless. The highest index touched is 10, which
	 * needs at least 11 entries; with fewer, elementAt throws ArrayIndexOutOfBoundsException,
	 * which is not caught here. Def.mQuest must be non-null.
	 */
	public void updateData() {
		// Unlock monsters according to the current quest
		for (int i = 0; i < Def.mMonsterList.size(); i++) {
			// Each quest id range maps to the highest unlocked index. For example, id 12 or 13
			// unlocks entries 0 to 4. Ids below 1 unlock nothing, and flags are only ever
			// set, never cleared.
			if (Def.mQuest.id >= 1 && Def.mQuest.id <= 3) {
				// Ids 1 to 3 unlock just the first entry, the same effect as setIsfound(0).
				BookMonsterInfo bmi = Def.mMonsterList.elementAt(0);
				bmi.isFound = 1;
			}
			if (Def.mQuest.id >= 4 && Def.mQuest.id <= 6) {
				setIsfound(1);
			}
			if (Def.mQuest.id >= 7 && Def.mQuest.id <= 10) {
				setIsfound(2);
			}
			if (Def.mQuest.id == 11) {
				setIsfound(3);
			}
			if (Def.mQuest.id >= 12 && Def.mQuest.id <= 13) {
				setIsfound(4);
			}
			if (Def.mQuest.id >= 14 && Def.mQuest.id <= 15) {
				setIsfound(5);
			}
			if (Def.mQuest.id >= 16 && Def.mQuest.id <= 21) {
				setIsfound(6);
			}
			if (Def.mQuest.id == 22) {
				setIsfound(7);
			}
			if (Def.mQuest.id >= 23 && Def.mQuest.id <= 27) {
				setIsfound(8);
			}
			if (Def.mQuest.id >= 28 && Def.mQuest.id <= 32) {
				setIsfound(9);
			}
			if (Def.mQuest.id >= 33) {
				setIsfound(10);
			}
		}

	}

	/**
	 * Marks entries 0 through num inclusive, so num 4 sets five entries.
	 */
	public void setIsfound(int num) {
		for (int i = 0; i <= num; i++) {
			BookMonsterInfo bmi = Def.mMonsterList.elementAt(i);
			bmi.isFound = 1;
		}
	}

	/**
	 * i is the list position, which equals the grid position passed by oicl. Any exception, such
	 * as an index past either list, is printed, and the panel may keep some of its previous
	 * contents.
	 */
	public void initMonsterData(int i) {
		try {
			BookMonsterInfo bi = Def.mMonsterList.elementAt(i);
			if (bi.isFound == 0) {
				focus.setImageResource(R.drawable.lock);
				if (isEn) {
					monster_name.setText("mysterious");
					monster_intro.setText("mysterious");
				} else {
					monster_name.setText("尚未开启人物");
					monster_intro.setText("尚未开启人物");
				}
				monster_hp.setText("？？");
				monster_atk.setText("？？");
				monster_def.setText("？？");
				monster_name.startAnimation(ani1);
				monster_intro.startAnimation(ani1);
				monster_hp.startAnimation(ani1);
				monster_atk.startAnimation(ani1);
				monster_def.startAnimation(ani1);
				focus.startAnimation(ani1);
			} else {
				focus.setImageResource(bi.mBitmapId);
				// Monster models follow the first 13 soldier models
				int index = i + 13;
				// For example, grid position 2 reads soldier model 15.
				SoldierModelInfo si = Def.mSoldierModelList.elementAt(index);
				monstername = si.name;
				monsterintro = si.intro;
				monsterhp = si.hp;
				monsteratk = si.atk;
				monsterdef = si.def;
				// Concatenating with "" turns the ints into text and shows a null name or intro as
				// the word null.
				monster_name.setText("" + monstername);
				monster_intro.setText("" + monsterintro);
				monster_hp.setText("" + monsterhp);
				monster_atk.setText("" + monsteratk);
				monster_def.setText("" + monsterdef);
				monster_name.startAnimation(ani1);
				monster_intro.startAnimation(ani1);
				monster_hp.startAnimation(ani1);
				monster_atk.startAnimation(ani1);
				monster_def.startAnimation(ani1);
				focus.startAnimation(ani1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			try {
				view.startAnimation(ani2);
				// The listener is attached to the shared ani2 after it starts. Each tap replaces
				// the previous listener, so the position loaded is always the one from the latest
				// tap.
				ani2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						initMonsterData(position);
						
					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == button_cancel) {
				finish();
				// Called after finish() so that this pair of animations replaces the default exit
				// transition.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling does not run after finish().
		// Other keys return false without reaching the superclass.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// 返回时的动画
			try {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}
		return false;
	}
}
