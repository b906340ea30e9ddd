/*
 * Settings screen with two slide switches bound to the static flags Def.switchon and
 * Def.switchonswf, whose starting positions are read from those flags. Turning the first switch
 * stores the flag and posts a message to mHandler, which broadcasts either a music start intent
 * with music id 2 or a stop intent. The second switch only sets its flag. The help and about
 * buttons are hidden at creation; their handler opens the leading screen or an about dialog.
 * Cancel finishes.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.view.MySlipSwitch;

public class SetupActivity extends Activity {
	Button button_help;
	Button button_about;
	MySlipSwitch slipswitch_MSL = null;// 声音
	MySlipSwitch slipswitch_MSL1 = null;
	ImageButton button_cancel;

	static UIupdateThread uiThread = null; // 定义后台线程变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setup);
		slipswitch_MSL = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
		slipswitch_MSL1 = (MySlipSwitch) findViewById(R.id.main_myslipswitch1);
		// The switches are only turned on here; when a flag is false, the switch is left in its
		// initial state.
		if (Def.switchon) {
			slipswitch_MSL.setSwitchState(true);
		}
		if (Def.switchonswf) {
			slipswitch_MSL1.setSwitchState(true);
		}
		slipswitch_MSL.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip);
		slipswitch_MSL
				.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						// Both branches store the new state in Def.switchon and pass it to
						// playmusic, so other screens read the choice from the static flag.
						if (isSwitchOn) {
							Def.switchon = true;
							Log.v("SetupActivity", "" + Def.switchon);
							playmusic(Def.switchon);
						} else {
							Def.switchon = false;
							Log.v("SetupActivity", "" + Def.switchon);
							playmusic(Def.switchon);
						}
					}
				});
		slipswitch_MSL1.setImageResource(R.drawable.bkg_switch,
				R.drawable.bkg_switch, R.drawable.btn_slip);
		slipswitch_MSL1
				.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						if (isSwitchOn) {
							Def.switchonswf = true;
						} else {
							Def.switchonswf = false;
						}
					}
				});
		button_help = (Button) findViewById(R.id.button_help);
		button_help.setOnClickListener(myClickListener);
		button_about = (Button) findViewById(R.id.button_about);
		button_about.setOnClickListener(myClickListener);
		// Hidden here, so myClickListener only acts on them if they are made visible again.
		button_help.setVisibility(Button.GONE);
		button_about.setVisibility(Button.GONE);

		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == button_help) {
				// Def.leading is set to 1 before LeadingActivity starts.
				Def.leading = 1;
				Intent intent = new Intent();
				intent.setClass(SetupActivity.this, LeadingActivity.class);
				startActivity(intent);
			}
			if (v == button_about) {
				// 对话框方法
				showDialog();
			}
		}
	};

	/**
	 * True sends what 0 (start) and false sends what 1 (stop). Going through mHandler runs the
	 * broadcast on the thread that created the handler, the main thread for this field.
	 */
	public void playmusic(Boolean switchon) {
		if (switchon) {
			mHandler.sendEmptyMessage(0);
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 broadcasts start with music id 2, case 1 broadcasts stop, and any other what
			// is ignored.
			switch (msg.what) {
			case 0:
				Log.v("SetupActivity", "" + msg.what);
				Intent intent = new Intent("risingcityaction_music_start");
				intent.putExtra("music_id", 2);
				sendBroadcast(intent);
				break;
			case 1:
				Log.v("SetupActivity", "" + msg.what);
				Intent notiintent = new Intent("risingcityaction_music_stop");
				sendBroadcast(notiintent);
				break;
			}
		}
	};

	/**
	 * Posts a stop message every second in an endless loop. An interrupt is printed and the loop
	 * carries on, so the thread never ends by itself.
	 */
	public class UIupdateThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void warps() {
	}

	/**
	 * Builds an about dialog whose text includes the version from DataActionManager, with a single
	 * button that cancels it. Any failure while creating or showing the dialog is printed.
	 */
	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("关于");
		builder.setMessage("服务供应商：示例工作室" + "\n客服电话：400-000-0000"
				+ "\n客服邮箱：support@service.example" + "\n当前版本："
				+ DataActionManager.getInstance(this).getVersion());
		builder.setIcon(R.drawable.icon);

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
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
}
