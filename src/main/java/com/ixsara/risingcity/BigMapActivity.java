/*
 * Shows a world-map screen where the player picks one of five map regions, with the region buttons
 * unlocked in bands of the current quest id in Def.mQuest. onCreate reads the "mapid" extra into a
 * static field, wires the buttons and may overlay tutorial prompts on a GuideView, chosen by
 * stored guide steps. Tapping a prompt advances that step and opens ADVActivity with a qi_id.
 * Switching region relaunches this same activity with the new mapid and finishes the current one.
 * Background music follows the screen through start and stop broadcasts.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.GuideManager;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.BigMapView;
import com.ixsara.risingcity.view.GuideView;

public class BigMapActivity extends BaseActivity {

	BigMapView bigmapView1 = null;
	TextView faceexp = null;
	TextView facename = null;
	TextView facelv = null;
	ImageView faceuser = null;

	ImageButton button_cancel = null;
	Button map1 = null;
	Button map2 = null;
	Button map3 = null;
	Button map4 = null;
	Button map5 = null;
	LinearLayout layout_bottommenu = null;
	Button gamemenu_button_add = null;

	/**
	 * Static, so it keeps the last shown region even after the activity finishes, until the next
	 * onCreate overwrites it; myClickListener compares against it so that tapping the region
	 * already shown does nothing.
	 */
	public static int mapid = 0;

	GuideView mguideview = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bigmap);
		// The launching intent must carry extras with a "mapid" int, because getExtras() returns
		// null when the intent has no extras.
		mapid = this.getIntent().getExtras().getInt("mapid");
		Log.v(TAG, mapid + "");
		initLayout();

		// onResume sends the same start broadcast, and it also runs right after onCreate.
		if (Def.switchon) {
			Intent notiintent = new Intent("risingcityaction_music_start");
			notiintent.putExtra("music_id", 2);
			this.sendBroadcast(notiintent);

		}
		showGuide();
		showMagic();
	}

	public void showGuide() {
		mguideview = (GuideView) findViewById(R.id.myguideview);
		// Fires only at guide_mission step 1; the prompt sits 100 px from the right edge, and its
		// "clickbigmap1" tag is what guideclick dispatches on.
		if (GuideManager.getInstance(this).loadNowStep("guide_mission") == 1) {
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro5);
			mguideview.showGuide(Def.SCREEN_WIDTH - 100, 190, mbitmap, 590,
					300, guideclick, "clickbigmap1");
		}
	}

	public void showMagic() {
		mguideview = (GuideView) findViewById(R.id.myguideview);
		if (GuideManager.getInstance(this).loadNowStep("guide_magic") == 1) {
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro5);
			// The prompt is placed at three quarters of each screen dimension, e.g. an 800x480
			// screen gives (600, 360).
			mguideview.showGuide(Def.SCREEN_WIDTH / 2 + Def.SCREEN_WIDTH / 4,
					Def.SCREEN_HEIGHT / 2 + Def.SCREEN_HEIGHT / 4, mbitmap,
					290, 400, guideclick, "clickbigmap2");
		}
	}

	public void showGuideclose() {
		mguideview = (GuideView) findViewById(R.id.myguideview);
		// At guide_mission step 5 it points near the top-right corner (SCREEN_WIDTH - 50, 50), and
		// its "clickclose" tag routes the tap to closing the screen.
		if (GuideManager.getInstance(this).loadNowStep("guide_mission") == 5) {
			Bitmap mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_intro21);
			mguideview.showGuide(Def.SCREEN_WIDTH - 50, 50, mbitmap,
					Def.SCREEN_WIDTH / 2, Def.SCREEN_HEIGHT / 2, guideclick,
					"clickclose");
		}
	}

	/**
	 * Dispatches on the tapped view's String tag, so every view passed here needs a non-null tag.
	 * Each branch hides the overlay and saves the next guide step before acting: clickbigmap1, 2
	 * and 3 open ADVActivity with qi_id 0, 1 and 2, and clickclose closes the screen.
	 */
	View.OnClickListener guideclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null && v.getTag().equals("clickbigmap1")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(BigMapActivity.this).saveNowStep(
						"guide_mission", 2);
				Intent intent = new Intent();
				intent.setClass(BigMapActivity.this, ADVActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("qi_id", 0);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			if (v != null && v.getTag().equals("clickbigmap2")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(BigMapActivity.this).saveNowStep(
						"guide_magic", 2);
				Intent intent = new Intent();
				intent.setClass(BigMapActivity.this, ADVActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("qi_id", 1);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			if (v != null && v.getTag().equals("clickbigmap3")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(BigMapActivity.this).saveNowStep(
						"guide_mission", 10);
				Intent intent = new Intent();
				intent.setClass(BigMapActivity.this, ADVActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("qi_id", 2);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			if (v != null && v.getTag().equals("clickclose")) {
				mguideview.hidenGuide();
				GuideManager.getInstance(BigMapActivity.this).saveNowStep(
						"guide_mission", 6);
				// Reuses the cancel button's path, so closing from the guide runs the same finish
				// and slide-out transition as a normal tap.
				myClickListener.onClick(button_cancel);
			}
		}
	};

	private void initLayout() {
		layout_bottommenu = (LinearLayout) findViewById(R.id.layout_bottommenu);

		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(myClickListener);
		bigmapView1 = (BigMapView) findViewById(R.id.battleView1);
		map1 = (Button) findViewById(R.id.map1);
		map2 = (Button) findViewById(R.id.map2);
		map3 = (Button) findViewById(R.id.map3);
		map4 = (Button) findViewById(R.id.map4);
		map5 = (Button) findViewById(R.id.map5);
		gamemenu_button_add = (Button) findViewById(R.id.gamemenu_button_add);
		map1.setOnClickListener(myClickListener);
		map2.setOnClickListener(myClickListener);
		map3.setOnClickListener(myClickListener);
		map4.setOnClickListener(myClickListener);
		map5.setOnClickListener(myClickListener);
		gamemenu_button_add.setOnClickListener(myClickListener);
		// Must run after the listeners are set, because setOnClickListener makes a view clickable
		// again and would undo the locks.
		setmapclickable();

	}

	/**
	 * Unlocks one more region per band of 11 quest ids: 0–10 only map1, 11–21 adds map2, 22–32
	 * map3, 33–43 map4, and 44 or more all five. For example, id 25 unlocks map2 and map3 and
	 * shows the lock images on map4 and map5. A negative id matches no band, so the buttons keep
	 * their layout defaults. map1 is never changed.
	 */
	public void setmapclickable() {
		if (Def.mQuest.id >= 0 && Def.mQuest.id < 11) {
			map2.setClickable(false);
			map3.setClickable(false);
			map4.setClickable(false);
			map5.setClickable(false);
			map2.setBackgroundResource(R.drawable.mymap2_lock);
			map3.setBackgroundResource(R.drawable.mymap3_lock);
			map4.setBackgroundResource(R.drawable.mymap4_lock);
			map5.setBackgroundResource(R.drawable.mymap5_lock);
		}
		if (Def.mQuest.id >= 11 && Def.mQuest.id < 22) {
			map2.setClickable(true);
			map3.setClickable(false);
			map4.setClickable(false);
			map5.setClickable(false);
			map2.setBackgroundResource(R.drawable.mymap2);
			map3.setBackgroundResource(R.drawable.mymap3_lock);
			map4.setBackgroundResource(R.drawable.mymap4_lock);
			map5.setBackgroundResource(R.drawable.mymap5_lock);
		}
		if (Def.mQuest.id >= 22 && Def.mQuest.id < 33) {
			map2.setClickable(true);
			map3.setClickable(true);
			map4.setClickable(false);
			map5.setClickable(false);
			map2.setBackgroundResource(R.drawable.mymap2);
			map3.setBackgroundResource(R.drawable.mymap3);
			map4.setBackgroundResource(R.drawable.mymap4_lock);
			map5.setBackgroundResource(R.drawable.mymap5_lock);
		}
		if (Def.mQuest.id >= 33 && Def.mQuest.id < 44) {
			map2.setClickable(true);
			map3.setClickable(true);
			map4.setClickable(true);
			map5.setClickable(false);
			map2.setBackgroundResource(R.drawable.mymap2);
			map3.setBackgroundResource(R.drawable.mymap3);
			map4.setBackgroundResource(R.drawable.mymap4);
			map5.setBackgroundResource(R.drawable.mymap5_lock);
		}
		if (Def.mQuest.id >= 44) {
			map2.setClickable(true);
			map3.setClickable(true);
			map4.setClickable(true);
			map5.setClickable(true);
			map2.setBackgroundResource(R.drawable.mymap2);
			map3.setBackgroundResource(R.drawable.mymap3);
			map4.setBackgroundResource(R.drawable.mymap4);
			map5.setBackgroundResource(R.drawable.mymap5);
		}
	}

	// start 菜单动画
	public void displayMenu() {
		// Toggles on the current visibility: a hidden menu slides in with right_in, and any other
		// state slides out with left_out. The 800 ms duration overrides whatever the animation
		// resource sets.
		if (layout_bottommenu.getVisibility() == View.GONE) {
			Animation ani1 = AnimationUtils.loadAnimation(this,
					R.anim.right_in);
			ani1.setDuration(800);
			layout_bottommenu.startAnimation(ani1);
			layout_bottommenu.setVisibility(View.VISIBLE);
		} else {
			Animation ani1 = AnimationUtils
					.loadAnimation(this, R.anim.left_out);
			ani1.setDuration(800);
			layout_bottommenu.startAnimation(ani1);
			layout_bottommenu.setVisibility(View.GONE);
		}
	}

	// end 菜单动画

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == gamemenu_button_add) {
				displayMenu();
			}
			// Closes with the right_in/right_out transition instead of the default one.
			if (v == button_cancel) {
				BigMapActivity.this.finish();
				BigMapActivity.this.overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
			}

			// Picking another region starts a fresh BigMapActivity with that mapid and finishes
			// this one, so only one map screen stays on the back stack.
			if (v == map1) {
				if (mapid != 1) {
					Intent intent = new Intent();
					intent.setClass(BigMapActivity.this, BigMapActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("mapid", 1);
					intent.putExtras(mBundle);
					startActivity(intent);
					BigMapActivity.this.finish();
				}
			}
			if (v == map2) {
				if (mapid != 2) {
					Intent intent = new Intent();
					intent.setClass(BigMapActivity.this, BigMapActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("mapid", 2);
					intent.putExtras(mBundle);
					startActivity(intent);
					BigMapActivity.this.finish();
				}
			}
			if (v == map3) {
				if (mapid != 3) {
					Intent intent = new Intent();
					intent.setClass(BigMapActivity.this, BigMapActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putInt("mapid", 3);
					intent.putExtras(mBundle);
					startActivity(intent);
					BigMapActivity.this.finish();
				}

			}
			if (v == map4) {
				// map4 and map5 only show a "map not open" toast, even when setmapclickable has
				// unlocked them.
				Toast.makeText(BigMapActivity.this, "地图未开启",
						2000).show();
			}
			if (v == map5) {
				Toast.makeText(BigMapActivity.this, "地图未开启",
						2000).show();
			}
		}
	};

	/**
	 * what 0 shows a network-error toast; what 1 expects a MissionModelInfo in obj and reads its
	 * msgCode; any other code goes straight to the default handling.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BigMapActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				MissionModelInfo mission = (MissionModelInfo) msg.obj;
				int msgCode = mission.msgCode;
				break;
			}
			super.handleMessage(msg);
		}
	};

	private String success;

	/**
	 * For result code 20 it stores the returned "success" string. SoldierManager.setNull() runs
	 * for every result, and any exception, such as a null data with code 20, is printed so that
	 * super still runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			switch (resultCode) {
			case 20:
				success = data.getExtras().getString("success");
				if (success.equals("success")) {
				}
				break;
			}
			SoldierManager.setNull();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back finishes without the custom slide transition; every other key returns false without
	 * calling super, so this method consumes no other key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		}
		return b;
	}

	/**
	 * Clears SoldierManager and restarts music each time the screen returns, which pairs with the
	 * stop broadcast in onPause.
	 */
	protected void onResume() {
		super.onResume();

		try {
			SoldierManager.setNull();

			if (Def.switchon) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 2);
				this.sendBroadcast(notiintent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void onPause() {
		super.onPause();
		try {
			// The stop broadcast is sent whatever Def.switchon holds; only starting depends on it.
			Intent notiintent = new Intent("risingcityaction_music_stop");
			this.sendBroadcast(notiintent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Exceptions from ucSdkFloatButton are printed and not rethrown.
	 */
	public void initPluginUCSDK() {
		try {
			ucSdkFloatButton();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ucSdkFloatButton() {

	}

    /**
     * Logs the new orientation; both the landscape and portrait cases currently take no action.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged" + newConfig.orientation);

       switch (newConfig.orientation) {

        case Configuration.ORIENTATION_LANDSCAPE:
            break;

        case Configuration.ORIENTATION_PORTRAIT:
        	break;
        }
        
    }
}
