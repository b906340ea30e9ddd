/*
 * Collects a user ID and password, posts them as JSON to the login URL, and turns the reply into
 * shared game state before handing control back to the caller. A click on the login button runs
 * initUserDataFromNet, which shows a blocking progress dialog and calls LoginNet. The reply
 * reaches jbparser, which fills the static fields here, the Def fields and the soldier list, then
 * posts a message code to mHandler. mHandler dismisses the dialog and, on success, saves the
 * credentials through SetManager and finishes with result code 100.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SetManager;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.netinfo.LoginInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * These statics are set by jbparser from the latest login reply, so they keep their values
	 * after this activity finishes.
	 */
	static Vector<CityInfo> tmpvec = null;
	static LoginInfo logininfo = null;
	static HeroInfo heroinfo = null;
	EditText login_editText1 = null;
	EditText login_editText2 = null;
	Button buttonlogin = null;
	ImageButton button_cancel = null;
	ProgressDialog progressDialog = null;
	SetManager setm = null;
	String name = null;
	String pwd = null;
	boolean frist_custem = false;

	/**
	 * Soldier type-to-count maps parsed from the last successful reply; null until one arrives.
	 */
	List<Map<String, Object>> listSoldier = null;

	private View.OnClickListener MyclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == buttonlogin) {

				// Both fields are checked for length only, so text made of spaces passes.
				if (login_editText1.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "通行证不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (login_editText2.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// Without a network only a toast is shown; the login request below is still sent.
				boolean isNet = isNetworkConnected(LoginActivity.this);
				if (!isNet) {
					Toast.makeText(LoginActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
				}

				try {
					initUserDataFromNet(login_editText1.getText().toString(), login_editText2.getText().toString(), 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// Cancel closes the screen without setting a result.
			if (v == button_cancel) {
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login);

		buttonlogin = (Button) findViewById(R.id.buttonlogin);
		buttonlogin.setOnClickListener(MyclickListener);
		
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(MyclickListener);



		login_editText1 = (EditText) findViewById(R.id.login_editText1);
		login_editText2 = (EditText) findViewById(R.id.login_editText2);

		// Prefills the form with the credentials saved by a previous successful login (see message
		// 1 in mHandler) and mirrors them into Def before any request is sent.
		setm = new SetManager(this);

		name = setm.getMyid();
		Def.my_ID = name;
		pwd = setm.getPwd();
		Def.my_passwd = pwd;
		// When no ID is stored the fields stay blank.
		if (name == "" || name.equals("")) {

		} else {
			login_editText1.setText(name);
			login_editText2.setText(pwd);
		}
	}

	/**
	 * Returns true only when the context is non-null and the connectivity service reports an
	 * active network that is available; a null context or no active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Builds a JSON body with userid, password, serverId and the channel code and posts it to the
	 * login URL under the tag URL_USER_LOGIN, so the reply is delivered to jbparser. If building
	 * the body throws, the error is printed, no request is made and no message reaches mHandler.
	 */
	public void LoginNet(String name, String pwd, int serverid) {
		String urlSring = DefUrl.URL_USER_LOGIN;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", name);
			paramss.put("password", pwd);
			paramss.put("serverId", serverid);
			paramss.put("channelId", DataActionManager.getInstance(this).getChannelCode());
			// the password is left out of the log
			Log.v("tag", "params userid>>>:" + name + " serverId:" + serverid);
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, jbparser, "URL_USER_LOGIN", false);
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
					mHandler.sendEmptyMessage(0);
				} else {
					logininfo = DataBaseManager.getInstance(LoginActivity.this)
							.explainLogin(success_or_fail);
					if (logininfo.msgCode == 0) {
						tmpvec = DataBaseManager.getInstance(LoginActivity.this).explainCity(success_or_fail);
						heroinfo = DataBaseManager.getInstance(LoginActivity.this)
								.explaingetuserinfo(success_or_fail);
						Def.nickname = heroinfo.nickname;
						setm.setNickname(Def.nickname);
						Def.mail = heroinfo.mail;
						Def.mCity.face_id = heroinfo.headImg;
						Def.logid = heroinfo.logid;
						// name and pwd here are the fields loaded from SetManager in onCreate, not
						// the typed text; mHandler overwrites Def with the typed values on message
						// 1.
						Def.my_ID = name;
						Def.my_passwd = pwd;
						CityInfo ci = null;
						// Each city overwrites the same Def.mCity fields, so with two cities the
						// values of the second remain; an empty vector leaves them unchanged.
						for (int i = 0; i < tmpvec.size(); i++) {
							ci = tmpvec.get(i);
							Def.mCity.bar_wood = ci.bar_wood;
							Def.mCity.bar_stone = ci.bar_stone;
							Def.mCity.bar_house = ci.bar_house;
							Def.mCity.bar_coin = ci.bar_coin;
							Def.mCity.exp = ci.exp;
							Def.mCity.actionPower = ci.actionPower;
						}
						listSoldier = DataBaseManager.getInstance(LoginActivity.this).explainSoldier(success_or_fail);
						int i = 0;
						Vector<Integer> list_key = new Vector<Integer>();
						Vector<Integer> list_value = new Vector<Integer>();
						List<Integer> list_soldier_type = new ArrayList<Integer>();
						// Each map entry is a soldier type and its count. For example {"2":"3"}
						// appends type 2 three times to list_soldier_type. A key or value that is
						// not an integer throws, and the catch below prints it and posts message
						// 0.
						if (listSoldier != null) {

							for (i = 0; i < listSoldier.size(); i++) {
								// 迭代输出hashMap里的所有数据
								Map<String, Object> mapString = listSoldier.get(i);
								Iterator<String> its = mapString.keySet().iterator();
								while (its.hasNext()) {
									String key = its.next();
									Object value = mapString.get(key);
									list_key.add(Integer.parseInt(key.toString()));
									list_value.add(Integer.parseInt(value.toString()));
									for (int j = 0; j < Integer.parseInt(value.toString()); j++) {
										list_soldier_type.add(Integer.parseInt(key.toString()));
									}
								}

							}
						}
						// One SoldierInfo per unit: with list_soldier_type [2, 2, 2] three
						// soldiers of type 2 are appended to Def.mSoldieList, which is not cleared
						// first. The type indexes Def.mSoldierModelList, so a type outside its
						// range throws and ends in message 0, with any earlier soldiers already
						// added.
						for (i = 0; i < list_soldier_type.size(); i++) {
							SoldierInfo soldier = new SoldierInfo();
							soldier.mX = -1;
							soldier.mY = -1;
							soldier.mType = list_soldier_type.get(i);
							soldier.isTraning = false;
							SoldierModelInfo smi2 = Def.mSoldierModelList.elementAt(soldier.mType);
							soldier.soldierwidth = smi2.soldierwidth;
							soldier.soldierheight = smi2.soldierheight;
							Def.mSoldieList.add(soldier);
						}

						// msg.obj carries tmpvec, but the success branch of mHandler reads only
						// the edit fields.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = tmpvec;
						mHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = logininfo;
						mHandler.sendMessage(msg);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}

		}

	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			switch (msg.what) {
			case 0:
				Toast.makeText(LoginActivity.this, "网络异常:" + (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Credentials are saved only after a successful login, taken from the edit fields
				// as they are now, and then initLoading ends the activity.
				setm.setMyid(login_editText1.getText().toString());
				setm.setPwd(login_editText2.getText().toString());
				Def.my_ID = login_editText1.getText().toString();
				Def.my_passwd = login_editText2.getText().toString();
				initLoading();
				break;
			case 6:
				// logininfo is the static that jbparser set just before posting message 6.
				Toast.makeText(LoginActivity.this, "登录失败," + logininfo.msg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * LoginNet is always called with server 1, whatever serverid holds.
	 */
	public void initUserDataFromNet(String name, String pwd, int serverid) {

		try {

			// The dialog cannot be cancelled, so it stays until mHandler dismisses it on the next
			// message.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setMessage("正在登录请稍候");
			progressDialog.setCancelable(false);
			progressDialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LoginNet(name, pwd, 1);

	}

	public void initLoading() {

		try {
			// Returns result code 100 to the calling activity with an intent naming
			// LoadingActivity; that activity is not started here, and finishing hands control back
			// to the caller.
			Intent intent = new Intent();
			intent.setClass(this, LoadingActivity.class);
			setResult(100, intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
