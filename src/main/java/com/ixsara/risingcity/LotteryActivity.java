/*
 * Shows a circular menu of items and treats a nonzero selection as the wheel having stopped.
 * onCreate wires the menu listener and the confirm button, then starts a background thread that
 * compares circleMenu.selected with 0 once a second and stores the outcome in the volatile isstop
 * flag. onItemSelected reads that flag to choose between showing the item name and starting the
 * coin animation. Lottery posts a request whose reply jbparser parses and reports to
 * mHandlerLottery, and onDestroy sets destroyed so the polling thread leaves its loop.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.CircleImageView;
import com.ixsara.risingcity.view.CircleLayout;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LotteryActivity extends Activity implements CircleLayout.OnItemSelectedListener {

	CircleLayout circleMenu = null;
	TextView selectedTextView = null;
	ImageButton smallcoin = null;
	ImageButton smallwood = null;
	ImageButton smallstone = null;
	ImageButton lottery_sure = null;

	/**
	 * UIupdateThread writes only slots 0 and 1, and slot 0 always holds 0.
	 */
	int[] selectedindex;
	int textcount;
	/**
	 * Written by the polling thread and read on the UI thread, hence volatile.
	 */
	volatile boolean isstop = false;
	volatile boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lottery);
		circleMenu = (CircleLayout) findViewById(R.id.main_circle_layout);
		circleMenu.setOnItemSelectedListener(this);

		lottery_sure = (ImageButton) findViewById(R.id.lottery_sure);
		smallcoin = (ImageButton) findViewById(R.id.smallcoin);
		smallwood = (ImageButton) findViewById(R.id.smallwood);
		smallstone = (ImageButton) findViewById(R.id.smallstone);
		lottery_sure.setOnClickListener(myclick);
		/** 显示记录的初始化 **/
		selectedindex = new int[1000000];
		selectedTextView = (TextView) findViewById(R.id.main_selected_textView);
		selectedTextView.setText(((CircleImageView) circleMenu.getSelectedItem()).getName());
		isstop = false;
		try {

			// Each instance starts its own polling thread, which ends once this instance is
			// destroyed. uiThread refers to the most recently started one.
			uiThread = new UIupdateThread();
			uiThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// The thread sees this on its next check, which can come up to one second later because of
		// its sleep.
		destroyed = true;
		super.onDestroy();
	}

	private View.OnClickListener myclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == lottery_sure) {
				finish();
			}
		}

	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				return;
			}
		}
	};

	/**
	 * Static, so it outlives the instance; a thread clears it on exit only if it still points to
	 * that thread, so a newer thread's reference is kept.
	 */
	static UIupdateThread uiThread = null;

	@Override
	public void onItemSelected(View view, int position, long id, String name) {
		// isstop reflects the last poll and can be up to a second old; when set, the coin button
		// is shown and the animation repeats 200 more times.
		if (isstop) {
			Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.menuanimation);
			ani1.setRepeatCount(200);
			selectedTextView.setText("停止了");
			smallcoin.setVisibility(View.VISIBLE);
			smallcoin.startAnimation(ani1);
		} else {
			selectedTextView.setText(name);
		}
	}

	// Polls the selected item of the circle menu once a second to update isstop
	public class UIupdateThread extends Thread {

		public void run() {

			while (!destroyed) {
				try {
					// textcount is reset to 1 on every pass, so the selection is always compared
					// with 0: selected 3 gives isstop true, selected 0 gives false.
					selectedindex[0] = 0;
					textcount = 1;
					selectedindex[textcount] = circleMenu.selected;
					if (selectedindex[textcount] == selectedindex[textcount - 1]) {
						isstop = false;
					} else {
						isstop = true;
					}
					Log.v("" + isstop, "" + isstop);
					textcount++;

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			if (uiThread == this) {
				uiThread = null;
			}

		}

	}

	// Sends the lottery request; the answer goes to jbparser
	public void Lottery() {
		// Sends the user ID from Def.my_ID with a fixed coin value of 1 under the tag building.
		String urlString = DefUrl.URL_LOTTERY;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("coin", 1);
			Log.v("tag", "params.toString() >>> :" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlString, se, null, jbparser, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String success_or_fail, String tag, boolean isNetdata) {

			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandlerLottery.sendEmptyMessage(0);
				} else {
					// Only msgCode 0 produces message 1; any other code sends nothing, while an
					// empty reply, malformed JSON or a missing msgCode gives message 0.
					int msgCode = 0;
					JSONObject jb = new JSONObject(success_or_fail);
					msgCode = jb.getInt("msgCode");
					if (msgCode == 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = success_or_fail;
						mHandlerLottery.sendMessage(msg);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandlerLottery.sendEmptyMessage(0);
			}

		}

	};

	Handler mHandlerLottery = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(LotteryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				JSONObject json = null;
				json = new JSONObject();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
