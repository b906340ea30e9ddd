/*
 * Screen where the player's formation is shown in a MyZhenXingView and saved back to Def. On
 * create, setmyZhenxing turns the flat array Def.savemyZhenXing into SoldierInfo entries in the
 * shared vector Def.myZhenXingSoldier. On the back key the reverse happens: myZhenXing flattens
 * those soldiers into a 6 by 7 grid string, myZhenXingInt parses it into 42 ints, and the result
 * replaces Def.savemyZhenXing. exitActivity then releases SoldierManager.battlemap and finishes. A
 * rotating button toggles a button group, a page button switches the view's face page, and a face
 * card shows city blood, hero name and level.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.MyZhenXingView;
import com.ixsara.util.view.MyAnimations;

import java.util.ArrayList;

public class MyZhenXingActivity extends BaseActivity {

	ImageButton command_button1 = null;
	ImageButton command_button2 = null;
	ImageButton command_button3 = null;
	ImageButton command_button4 = null;

	MyZhenXingView battleView1 = null;
	private RelativeLayout composerButtonsWrapper;
	private ImageView command_button_back;

	/**
	 * Starts false and is flipped on every tap of command_button_back.
	 */
	boolean areButtonsShowing;
	int hp;
	int wp;
	Bitmap msrc;

	int missionid = 0;
	int winstone = 0;
	int winwood = 0;
	int wincoin = 0;
	int expcity = 0;
	int exphero = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure during setup is printed, and the activity stays open with whatever was set
		// up before the failure.
		try {

			setContentView(R.layout.act_myzhenxing_layout);

			initLayout();
			setmyZhenxing();
			if (Def.switchon) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 1);
				sendBroadcast(notiintent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setmyZhenxing() {
		// Clearing first keeps repeated calls from adding duplicate soldiers. A cell value v
		// greater than 0 becomes a soldier of type v - 1, and zero or negative cells are skipped.
		// For example, index 15 holding 3 gives mX 1, mY 2, mType 2.
		Def.myZhenXingSoldier.removeAllElements();
		if (Def.savemyZhenXing.length > 0) {
			for (int i = 0; i < Def.savemyZhenXing.length; i++) {
				SoldierInfo zhenxingsoldier = null;
				if (Def.savemyZhenXing[i] > 0) {
					zhenxingsoldier = new SoldierInfo();
					// saved formation is stored row by row, 7 cells per row
					zhenxingsoldier.mX = i % 7;
					zhenxingsoldier.mY = (int) i / 7;
					zhenxingsoldier.mType = Def.savemyZhenXing[i] - 1;
					zhenxingsoldier.isTraning = false;
					Def.myZhenXingSoldier.add(zhenxingsoldier);
				}
			}
		}
	}

	private void initLayout() {

		command_button1 = (ImageButton) findViewById(R.id.command_button1);
		command_button2 = (ImageButton) findViewById(R.id.command_button2);
		command_button3 = (ImageButton) findViewById(R.id.command_button3);
		command_button4 = (ImageButton) findViewById(R.id.command_button4);
		command_button_back = (ImageView) findViewById(R.id.command_button_back);

		battleView1 = (MyZhenXingView) findViewById(R.id.battleView1);

		this.composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
		this.command_button_back = (ImageView) findViewById(R.id.command_button_back);

		// msrc is kept as the source for every later rotation in initMaxtr, so each redraw starts
		// again from the original bitmap.
		msrc = BitmapFactory.decodeResource(getResources(),
				R.drawable.menu_right2);
		wp = msrc.getWidth();
		hp = msrc.getHeight();
		this.command_button_back.setImageBitmap(msrc);

		button_page_next_image_head = (ImageButton) findViewById(R.id.button_page_next_image_head);
		button_page_next_image_head.setVisibility(ImageButton.GONE);
		// The page button is shown only when the view offers at least 7 face types.
		if (battleView1.mFacetype.length >= 7) {
			button_page_next_image_head.setVisibility(ImageButton.VISIBLE);
		}else{
			button_page_next_image_head.setVisibility(ImageButton.GONE);
		}
		button_page_next_image_head.setOnClickListener(myClickListener);
		command_button1.setOnClickListener(myClickListener);
		command_button2.setOnClickListener(myClickListener);
		command_button3.setOnClickListener(myClickListener);
		command_button4.setOnClickListener(myClickListener);
		command_button_back.setOnClickListener(myClickListener);

		initFaceCard();

	}

	/**
	 * Read and changed only by initMaxtr; loops elsewhere declare their own i, which hides this
	 * field. Each call increments it, so the rotation grows with every tap. For example, the third
	 * call with 180 rotates by 540 degrees.
	 */
	int i = 0;

	private void initMaxtr(int angle) {

		i++;
		Matrix matrix = new Matrix();
		// Scaling by 2 happens before the rotation and is applied to the original msrc, so the
		// scale does not compound between taps.
		matrix.postScale(2, 2);
		matrix.postRotate(i * angle);
		Bitmap resiz = Bitmap.createBitmap(msrc, 0, 0, msrc.getWidth(),
				msrc.getHeight(), matrix, true);
		BitmapDrawable bmd = new BitmapDrawable(resiz);
		command_button_back.setAdjustViewBounds(true);
		command_button_back.setImageDrawable(bmd);

	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (v == command_button2) {
				exitActivity();
			}

			if (v == command_button_back) {

				// The angle is 180 when the group is hidden and 360 when it is showing, always
				// multiplied by the running counter.
				if (areButtonsShowing == false) {
					initMaxtr(180);
				} else {
					initMaxtr(360);
				}

				// startAnimationsIn runs when the flag is true and startAnimationsOut when it is
				// false, and then the flag flips, so consecutive taps alternate between the two.
				if (areButtonsShowing) {
					MyAnimations.startAnimationsIn(composerButtonsWrapper, 300);
				} else {
					MyAnimations.startAnimationsOut(composerButtonsWrapper,
							300);
				}
				areButtonsShowing = !areButtonsShowing;
			}

			if (v == button_page_next_image_head) {
				// Toggles the view between page 1 and page 0; the first tap sets page 1.
				if (facepage) {
					battleView1.facepage = 1;
					facepage = false;
				} else {
					battleView1.facepage = 0;
					facepage = true;
				}
			}
		}
	};

	ProgressBar city_exp_pro = null;
	TextView faceexp = null;
	TextView facename = null;
	TextView facelv = null;
	ImageView faceuser = null;
	boolean facepage = true;
	ImageButton button_page_next_image_head = null;

	public void initFaceCard() {
		city_exp_pro = (ProgressBar) findViewById(R.id.cityexp_progress);
		faceexp = (TextView) findViewById(R.id.faceexp);
		facename = (TextView) findViewById(R.id.facename);

		facelv = (TextView) findViewById(R.id.facelv);
		faceuser = (ImageView) findViewById(R.id.faceuser);
		// Def.mCity.face_id indexes Def.faceListp outside the try below, so an out-of-range id
		// aborts initLayout and is caught only by onCreate.
		faceuser.setImageResource(Def.faceListp[Def.mCity.face_id]);

		facename.setOnClickListener(myClickListener);
		faceuser.setOnClickListener(myClickListener);
		// 计算,加载数据

		try {
			// Max and progress are both Def.mycity_blood, so the bar is always full and the text
			// reads, for example, 500/500.
			city_exp_pro.setMax(Def.mycity_blood);
			city_exp_pro.setProgress(Def.mycity_blood);
			faceexp.setText("" + Def.mycity_blood + "/" + Def.mycity_blood);

			facename.setText(Def.mHero.mHeroName);
			facelv.setText("" + Def.mCity.lv);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	int mFacetypecount = 0;
	int mTouchstate = 0;

	String success = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			try {
				Bundle mB = data.getExtras();
				success = mB.getString("success");
				if (success.equals("success") || success.equals("failure")) {
					// 此处可以设置action音乐,
					Intent intent = new Intent(this, EnterBattleIndex.class);
					Bundle mB2 = new Bundle();
					mB2.putString("success", "success");
					intent.putExtras(mB2);
					setResult(20, intent);
					if (Def.switchon) {
						Intent notiintent = new Intent(
								"risingcityaction_music_start");
						notiintent.putExtra("music_id", 0);
						sendBroadcast(notiintent);
					}
					exitActivity();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void exitActivity() {
		// The shared battle bitmap is recycled and nulled before finishing, so no other code may
		// draw it afterwards.
		if (SoldierManager.battlemap != null) {
			SoldierManager.battlemap.recycle();
			SoldierManager.battlemap = null;
		}
		this.finish();
	}

	/**
	 * Flattens the formation into a 6 by 7 grid, row by row, as 42 comma-terminated values. Each
	 * cell holds type plus one, or 0 if empty. Soldiers off the grid (-1) are not written.
	 */
	public String myZhenXing() {
		int mymatrix[][] = new int[6][7];

		for (int i = 0; i < Def.myZhenXingSoldier.size(); i++) {
			SoldierInfo si = Def.myZhenXingSoldier.elementAt(i);
			// mX must be 0 to 6 and mY 0 to 5; larger values throw ArrayIndexOutOfBoundsException.
			// When two soldiers share a cell, the later one in the vector wins.
			if (si.mX >= 0 && si.mY >= 0) {
				mymatrix[si.mY][si.mX] = si.mType + 1;
			}
		}
		String str = "";
		for (int j = 0; j < mymatrix.length; j++) {
			for (int i = 0; i < mymatrix[j].length; i++) {
				str = str + mymatrix[j][i] + ",";
			}
		}

		return str;

	}

	public int[] myZhenXingInt() {
		String TestMyZhenXing = myZhenXing();
		// Sized to match the 6 by 7 grid from myZhenXing.
		int a[] = new int[42];
		ArrayList<Integer> list = new ArrayList<Integer>();
		String ss = TestMyZhenXing;

		String t;
		// The string ends with a comma, and split drops the trailing empty token, so exactly 42
		// numbers are parsed into a.
		for (int i = 0; i < ss.split(",").length; i++) {

			t = ss.split(",")[i];

			Integer k = new Integer(t);
			list.add(k);
		}

		for (int i = 0; i < list.size(); i++) {
			a[i] = list.get(i);
		}

		return a;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// The formation is saved before exiting, so the next onCreate rebuilds the same
			// soldiers through setmyZhenxing. Every value is also logged under TOG.
			int[] a = myZhenXingInt();
			for (int i = 0; i < a.length; i++) {
				Log.v("TOG", "a[" + i + "]:" + a[i]);
			}
			Def.savemyZhenXing = a;
			for (int i = 0; i < Def.savemyZhenXing.length; i++) {
				Log.v("TOG", "Def.savemyZhenXing[" + i + "]:"
						+ Def.savemyZhenXing[i]);
			}
			exitActivity();
			if (Def.switchon) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 0);
				sendBroadcast(notiintent);
			}
		}

		// Returned for every key, including back, so the default back handling also runs after
		// exitActivity.
		return super.onKeyDown(keyCode, event);
	}

}
