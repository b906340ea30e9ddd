/*
 * Drives the main menu's sign-in flow and hands off to LoadingActivity once the player's data has
 * arrived. onCreate shows a spinner and registers a login callback with the billing SDK's
 * GameInterface. A successful SDK login posts device details to the login-logic endpoint, whose
 * reply sets Def.my_ID, Def.my_passwd and the new-player flag before first() runs on the main
 * looper. New players are registered, then logged in; returning players are logged in directly.
 * Network replies arrive in TextBaseParser callbacks, which hand UI work to mHandler by message
 * code (0 error, 1 data loaded, 3 re-register, 4 registered). Def's static fields carry the ids,
 * city, hero and soldier data between these steps.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.LactionManager;
import com.ixsara.risingcity.database.SetManager;
import com.ixsara.risingcity.datainfo.BeginLoginLogic;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.netinfo.LoginInfo;
import com.ixsara.risingcity.netinfo.MyLocation;
import com.ixsara.risingcity.netinfo.RegisterInfo;
import com.ixsara.risingcity.service.RisingCityService;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.SystemUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends BaseActivity {

	private ImageButton button_start;
	private ImageButton button_setting;
	private ImageButton button_help;
	/**
	 * Spinner for the register and login requests; mHandler dismisses it and sets it to null on
	 * every message, so each request path creates a fresh one.
	 */
	ProgressDialog progressDialog = null;
	AlertDialog loginDialog = null;
	Dialog quitdialog = null;
	LayoutInflater quitinflater = null;
	View quitdialogview = null;
	ImageButton quitgamecanclebtn = null;
	Button continuegame = null;
	Button quitgame = null;

	TextView title = null;

	TextView username = null;

	RegisterInfo fist_rinfo = null;

	MyLocation myloc = null;

	LoginInfo loginfo = null;

	LactionManager lacm = null;

	SetManager setm = null;
	/**
	 * New-player flag, set from the login-logic reply and from registration; it is passed to
	 * LoadingActivity as the string "true" or "false".
	 */
	boolean frist_custem = false;
	String name = null;
	String pwd = null;
	int setopendialog = 0;
	List<Map<String, Object>> listSoldier = null;

	Vector<SoldierInfo> soldiernum = null;

	LayoutInflater layoutinflater = null;
	View view = null;
	Dialog dialog = null;
	TextView issureversiontext = null;
	Button nosureversionbutton = null;
	Button sureversionbutton = null;

	String url = null;

	Button register = null;

	/**
	 * Static, so the parsed city list and hero outlive this activity instance after it finishes.
	 */
	static Vector<CityInfo> tmpvec = null;

	static HeroInfo heroinfo = null;

	/**
	 * Startup spinner shown in onCreate; it is dismissed when the SDK reports failure or no login,
	 * or after the login reply has been handled.
	 */
	ProgressDialog progress = null;

	/**
	 * Extra arguments handed to GameInterface.setExtraArguments after each successful SDK login.
	 */
	String cpparam[] = new String[]{"20140731101034zx"};

	String simserialnumb = null;

	/**
	 * Placeholder that the beginLoginLogic parser replaces with the parsed login-logic reply.
	 */
	BeginLoginLogic beginLogin = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mainmenu);

		// Shown before the SDK listener is set, so every outcome of the login callback has a
		// spinner to dismiss.
		progress = new ProgressDialog(this);
		progress.show();

		// The SDK is initialised before its login listener is set and before its music setting is
		// read below.
		GameInterface.initializeApp(this);
        cmgameLogin();

		initLayout();
		Def.initGameDefaultData(this);
		// Both music switches follow the SDK's music setting; the delayed thread in initLayout
		// reads Def.switchon only after its 2-second sleep.
		Def.switchon = GameInterface.isMusicEnabled();
		Def.switchonswf = GameInterface.isMusicEnabled();

		// 获取SIM卡序列号
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		simserialnumb = tm.getSimSerialNumber();

		// 开启后台service
		startService();

		beginLogin = new BeginLoginLogic();
	}

	private void cmgameLogin() {
		// Result codes: 1 or 2 start the server-side login chain, 11 or 22 and 0 only show a toast
		// and dismiss the startup spinner, and any other code does nothing, leaving the spinner
		// up.
		GameInterface.setLoginListener(this, new GameInterface.ILoginCallback(){

			@Override
			public void onResult(int i, String userid, Object o) {
				if(i==2||i==1){
					Toast.makeText(MainMenuActivity.this, "用户登录成功", Toast.LENGTH_SHORT).show();
					// Asynchronous: the reply reaches the beginLoginLogic parser, which then runs
					// first().
					beginLoginLogic(userid);

					GameInterface.setExtraArguments(cpparam);
				}
				if(i==22||i==11){
					Toast.makeText(MainMenuActivity.this, "用户登录失败", Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
				if(i==0){
					Toast.makeText(MainMenuActivity.this, "没有登录", Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
			}

		});
	}

	private void initLayout() {
		button_start = (ImageButton) findViewById(R.id.mainmenu_start);
		button_setting = (ImageButton) findViewById(R.id.mainmenu_setting);
		button_help = (ImageButton) findViewById(R.id.mainmenu_help);
		username = (TextView) findViewById(R.id.username);
		button_start.setOnClickListener(myClickListener);
		button_setting.setOnClickListener(myClickListener);
		button_help.setOnClickListener(myClickListener);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(myClickListener);
		username.setVisibility(View.GONE);
		register.setVisibility(View.GONE);
		// 延时2秒后通知后台service播放菜单音乐
		Thread tr = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Broadcast picked up by the background service to play the menu track (music_id
				// 4), sent only when music is enabled.
				if (Def.switchon) {
					Intent notiintent = new Intent("risingcityaction_music_start");
					notiintent.putExtra("music_id", 4);
					sendBroadcast(notiintent);
				}
			}
		};
		tr.start();
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == button_start) {
			}
			if (v == button_setting) {
				Intent intent = new Intent();
				intent.setClass(MainMenuActivity.this, SetupActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}
			if (v == button_help) {
				Intent intent = new Intent();
				intent.setClass(MainMenuActivity.this, LoginActivity.class);
				// Request code 100; onActivityResult acts on resultCode 100, not on this request
				// code.
				MainMenuActivity.this.startActivityForResult(intent, 100);
			}
			// The two update-dialog buttons exist only after setview() has run; declining closes
			// the dialog and exits the process.
			if (v == nosureversionbutton) {
				setviewnull();
				exit();
			}
			// Opens the url field in a viewer; a parse failure or a missing handler is caught and
			// only printed.
			if (v == sureversionbutton) {
				try {
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Manual registration, sent with whatever location myloc already holds, because
			// getAddress replies asynchronously.
			if (v == register) {
				getAddress();
				ReigistNet(myloc);
			}

		}
	};

	/**
	 * Runs on the main looper once the login-logic reply has set Def.my_ID, Def.my_passwd and
	 * frist_custem; it chooses between registration and login.
	 */
	void first() {
		// 获取保存的数据
		setm = new SetManager(this);
		name = setm.getMyid();
		setm.getSimSerial();
		pwd = setm.getPwd();

		Log.d(TAG, "name:" + name);
		Log.d(TAG, "name:" + (name == "" || name.equals("")));

		// Without a connection only a toast is shown, so no request starts and the startup spinner
		// stays up.
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {
			// New player: the address request and the register request are both sent at once, so
			// registration normally goes out before the address reply has filled myloc, and
			// location fields are then empty.
			if (frist_custem) {
				// 注册
				try {
					progressDialog = new ProgressDialog(MainMenuActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setIcon(R.drawable.icon);
					// 设置ProgressDialog 的显示信息
					progressDialog.setMessage("正在登录请稍候");
					// 设置ProgressDialog 是否可以按退格按键取消
					progressDialog.setCancelable(true);

					// 让ProgressDialog显示
					progressDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// 获取地址信息
				getAddress();
				// 请求注册
				ReigistNet(myloc);
			} else {
				// Returning player: logs in only when Def.setopendialog is 0; any other value
				// finishes this activity.
				setopendialog = Def.setopendialog;
				Log.v(TAG, "" + Def.setopendialog);

				if (setopendialog == 0) {
					initUserDataFromNet("", pwd, 1);
				} else {
					finish();
				}
			}
		}
	}

	private void setLoginCP() {
		String encodedParams = null;
		try
		{
			JSONObject params = new JSONObject();

			params.put("userId", Def.my_ID);
			params.put("key", "88888888");
			params.put("channelId", DataActionManager.getInstance(this).getChannelCode());
			params.put("region", "250");

			encodedParams = URLEncoder.encode(params.toString(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).postActionGameCPLogin(encodedParams, cpLoginParas);
	}

	/**
	 * Fetches address data into the getaddress parser; the "," argument is passed as-is.
	 */
	void getAddress() {
		DataActionManager.getInstance(this).getActionAddress(",",
				getaddress);
	}

	/**
	 * Shows the login spinner and sends the login request; the name, pass and serverid arguments
	 * are not used, because LoginNet reads Def.my_ID and Def.my_passwd and always sends serverId
	 * 1.
	 */
	public void initUserDataFromNet(String name, String pass, int serverid) {
		try {
			progressDialog = new ProgressDialog(MainMenuActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIcon(R.drawable.icon);
			// 设置ProgressDialog 的显示信息
			progressDialog.setMessage("正在登录请稍候");
			// 设置ProgressDialog 是否可以按退格按键取消
			progressDialog.setCancelable(true);

			// 让ProgressDialog显示
			progressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LoginNet();
	}

	/**
	 * Sends device IMEI, SDK level, model, Def.my_ID, channel and location as a URL-encoded JSON
	 * body; the reply is parsed by parser_reg under the tag "regster".
	 */
	public void ReigistNet(MyLocation loc) {
		String urlSring = DefUrl.URL_USER_REGISTER;
		try {
			// 向服务器发送请求得到数据
			JSONObject params = new JSONObject();
			String imei = null;
			String sdkversion = null;
			String mobileType = null;
			// 获取IMEI
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			sdkversion = android.os.Build.VERSION.SDK;
			mobileType = android.os.Build.MODEL;
			params.put("imei", imei);
			params.put("sdkversion", sdkversion);
			params.put("mobileType", mobileType);

			// useid
			params.put("userid", Def.my_ID);
			// 请求注册channelid
			params.put("channelId", DataActionManager.getInstance(this).getChannelCode());
			// The null check reads the field while the values come from the parameter; both
			// callers pass myloc, so they match. Without a location all four keys are sent as
			// empty strings.
			if (myloc != null) {
				params.put("lat", "" + loc.lat);
				params.put("lng", "" + loc.lng);
				params.put("address", "" + loc.address);
				params.put("city", "" + loc.city);
			} else {
				params.put("lat", "");
				params.put("lng", "");
				params.put("address", "");
				params.put("city", "");
			}
			Log.v("tag", "params.toString()>>>:" + params.toString());

			// The register body is the URL-encoded JSON text, unlike LoginNet and LogoutNet, which
			// send raw JSON.
			String encoded = URLEncoder.encode(params.toString(), "UTF-8");

			StringEntity se = new StringEntity(encoded);
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg,
					"regster", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, so any launched activity that returns 100 sends the player
		// to LoadingActivity and closes the menu.
		switch (resultCode) {
		case 100: {
			Intent intent = new Intent();
			intent.setClass(this, LoadingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("frist_custem", "" + frist_custem);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	TextBaseParser cpLoginParas = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TextBaseParser", "url=" + url + ",data=" + data);
			if (data == null || data.length() == 0) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	// 解析注册、登录、登出返回的json数据
	TextBaseParser parser_reg = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("IKG", "data:" + data);
			// One parser serves three requests, told apart by the tag passed to NetLoader; an
			// empty or null reply sends message 0 in each case.
			if (tag.equals("regster")) {

				try {
					Log.v("MainMenuActivity", "regster_jsonString<-:" + data);
					if (data == null || data.length() == 0) {
						// 向主线程发消息
						mHandler.sendEmptyMessage(0);
					} else {
						// A reply with msgCode "0" marks the player as new; only when the reply's
						// isNew is true does message 4 save the account and start login.
						fist_rinfo = DataBaseManager.getInstance(
								MainMenuActivity.this).explainRegister(data);
						if ("0".equals(fist_rinfo.msgCode)) {
							frist_custem = fist_rinfo.isNew;
							frist_custem = true;
							if (fist_rinfo.isNew) {
								mHandler.sendEmptyMessage(4);
							}
						} else {
							// 网络异常
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (tag.equals("login")) {
				try {
					Log.v("IKG", "jsonString<-:" + data);
					if (data == null || data.length() == 0) {
						mHandler.sendEmptyMessage(0);
					} else {

						// City list and hero come from the same login reply; the hero fields are
						// copied into Def and the nickname is also saved through setm.
						tmpvec = DataBaseManager.getInstance(MainMenuActivity.this).explainCity(data);
						heroinfo = DataBaseManager.getInstance(MainMenuActivity.this).explaingetuserinfo(data);
						Def.nickname = heroinfo.nickname;
						setm.setNickname(Def.nickname);
						Def.mail = heroinfo.mail;
						Def.mCity.face_id = heroinfo.headImg;
						Def.logid = heroinfo.logid;
						CityInfo ci=null;
						// Each city overwrites the same Def.mCity fields, so with several cities
						// the last one's wood, stone, houses, coins, exp and action power are
						// kept, and an empty list leaves them unchanged.
						for (int i = 0; i < tmpvec.size(); i++) {
							ci = tmpvec.get(i);
							Def.mCity.bar_wood=ci.bar_wood;
							Def.mCity.bar_stone=ci.bar_stone;
							Def.mCity.bar_house=ci.bar_house;
							Def.mCity.bar_coin=ci.bar_coin;  
							Def.mCity.exp=ci.exp;  
							Def.mCity.actionPower=ci.actionPower;  
						}
						// 士兵信息
						listSoldier = DataBaseManager.getInstance(MainMenuActivity.this).explainSoldier(data);

						// Each soldier map entry is type to count; list_key and list_value record
						// every entry, including those skipped below.
						Vector<Integer> list_key = new Vector<Integer>();
						Vector<Integer> list_value = new Vector<Integer>();

						List<Integer> list_soldier_type = new ArrayList<Integer>();
						if (listSoldier != null) {
							for (int i = 0; i < listSoldier.size(); i++) {
								Map<String, Object> mapString = listSoldier.get(i);
								Iterator<String> its = mapString.keySet().iterator();
								while (its.hasNext()) {
									String key = its.next();
									Object value = mapString.get(key);
									// A key or count that is not an integer throws here and is
									// caught below, which abandons the rest of the login handling
									// without sending message 1.
									int soldierType = Integer.parseInt(key.toString());
									int soldierCount = Integer.parseInt(value.toString());
									list_key.add(soldierType);
									list_value.add(soldierCount);
									
									// Types outside 0 to mSoldierModelList.size()-1 are skipped,
									// so the elementAt lookup below stays in range.
									if (soldierType < 0 || soldierType >= Def.mSoldierModelList.size()) {
										continue;
									}
									// Expands the count into one list entry per soldier: an entry
									// {"2": "3"} adds type 2 three times.
									for(int j=0;j<soldierCount;j++){
										list_soldier_type.add(soldierType);
									}

								}
							}
						}
						// Every soldier starts at (-1, -1), not training, with width and height
						// copied from its type's model.
						for (int i = 0; i < list_soldier_type.size(); i++) {
							SoldierInfo soldier=new SoldierInfo();
							soldier.mX=-1;
							soldier.mY=-1;
							soldier.mType=list_soldier_type.get(i);
							soldier.isTraning=false;
							SoldierModelInfo smi2=Def.mSoldierModelList.elementAt(soldier.mType);
							soldier.soldierwidth=smi2.soldierwidth;
							soldier.soldierheight=smi2.soldierheight; 
							// Appended to Def.mSoldieList without clearing it first, so soldiers
							// already in the list remain.
							Def.mSoldieList.add(soldier); 						
						} 
						// 通知主线程刷新
						Message msg = new Message();
						// Message 1 saves the credentials and opens LoadingActivity; tmpvec rides
						// along in obj.
						msg.what = 1;
						msg.obj = tmpvec;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or failed, so the startup spinner always closes
				// after a login reply.
				if(progress!=null){
					progress.dismiss();
				}

			}
			// The logout reply is parsed into loginfo; a success code triggers no further action.
			if(tag.equals("logout")){
				try {
					Log.v("tag", "jsonString<-:" + data);
					if (data == null || data.length() == 0) {
						mHandler.sendEmptyMessage(0);
					} else {
						loginfo = DataBaseManager.getInstance(MainMenuActivity.this).explainLogin(data); 
					    if("0".equals(loginfo.msgCode)){
							// 登出成功
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 获取位置信息的回调
	TextBaseParser getaddress = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			try {
				Log.v("TextBaseParser", "data=" + url + "," + data);
				// Reads the first entry of "results": its formatted_address becomes myloc.address,
				// created on first use.
				JSONObject json = new JSONObject(data);
				Log.d("TextBaseParser",
						json.getJSONArray("results").toString());
				String location = json.getJSONArray("results")
						.getJSONObject(0).getString("formatted_address");
				if (myloc == null) {
					myloc = new MyLocation();
				}
				myloc.address = location;
				String stringarray = json.getJSONArray("results")
						.getJSONObject(0).getString("address_components");
				JSONArray jsonarray = new JSONArray(stringarray);
				JSONObject jsonobject = null;
				// Only the fourth address component (index 3) supplies the city; with fewer than
				// four components myloc.city keeps its previous value.
				for (int i = 0; i < jsonarray.length(); i++) {
					if (i == 3) {
						jsonobject = jsonarray.getJSONObject(i);
					}
				}
				if (jsonobject != null) {
					String city = jsonobject.getString("long_name");
					myloc.city = city;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 父主线程
	Handler mHandler = new Handler() {
		// Created by the no-argument Handler constructor in a field initialiser, so it runs on the
		// thread that built the activity; every message first closes any login spinner.
		public void handleMessage(android.os.Message msg) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			switch (msg.what) {
			// 网络异常
			case 0: {
				// Parsers send message 0 without an obj, so the toast text ends with "null".
				Toast.makeText(MainMenuActivity.this, "网络异常:" + (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
				break;
			// Persists Def's id and password through setm before LoadingActivity opens and this
			// activity finishes.
			case 1: {
				// 保存用户信息
				setm.setMyid(("" + Def.my_ID));
				setm.setPwd(("" + Def.my_passwd));
				// 初始化梦想城市
				initLoading();
			}
				break;

			case 3: {
				// 重新发送注册请求
				ReigistNet(myloc);
			}
				break;
			// Saves the registered id and password, shows the id and logs in; the login itself
			// still uses Def.my_ID and Def.my_passwd.
			case 4: {
				Toast.makeText(MainMenuActivity.this, "注册成功",
						Toast.LENGTH_LONG).show();
				// 保存用户名密码
				setm.setMyid((fist_rinfo.userId));
				setm.setPwd((fist_rinfo.password));
				username.setText(fist_rinfo.userId);
				initUserDataFromNet("", pwd, 1);
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Inflates the update-version layout and routes its two buttons through myClickListener;
	 * setdialog and setviewnull depend on this having run.
	 */
	public void setview() {
		layoutinflater = LayoutInflater.from(this);
		view = layoutinflater.inflate(R.layout.updateversion, null);
		issureversiontext = (TextView) view
				.findViewById(R.id.issureversiontext);
		nosureversionbutton = (Button) view
				.findViewById(R.id.nosureversionbutton);
		sureversionbutton = (Button) view.findViewById(R.id.sureversionbutton);
		nosureversionbutton.setOnClickListener(myClickListener);
		sureversionbutton.setOnClickListener(myClickListener);
	}

	/**
	 * Needs setview() and setdialog() to have run first, since it uses layoutinflater and dialog;
	 * it re-inflates a fresh view and closes the dialog.
	 */
	public void setviewnull() {
		view = null;
		view = new View(this);
		view = layoutinflater.inflate(R.layout.updateversion, null);
		dialog.dismiss();
	}

	/**
	 * The dialog cannot be dismissed with Back, so the player must pick one of its two buttons.
	 */
	public void setdialog() {
		setview();
		issureversiontext.setText("检测到最新版本,请及时更新!");
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setviewnull();
			}
		});
	}

	/**
	 * Stops the background service before killing this process; the finish() call after
	 * killProcess is normally never reached.
	 */
	public void exit() {
		closeService();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			// 硬件的检查
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// login
	public void LoginNet() {
		// Credentials come from Def, set by the login-logic reply or by registration, and serverId
		// is fixed at 1; the reply goes to parser_reg under the tag "login".
		String urlSring = DefUrl.URL_USER_LOGIN;
		try {
			// 向服务器发送请求得到数据
			JSONObject params = new JSONObject();
			// 当前ID
			params.put("userid", Def.my_ID);
			params.put("password",Def.my_passwd);

			params.put("serverId", 1);
			params.put("channelId", DataActionManager.getInstance(this).getChannelCode());
			Log.v("IKG", "params.toString()>>>:" + params.toString());
			StringEntity se = new StringEntity(params.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg,
					"login", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current user id and the logid saved from the hero data at login; the reply is
	 * handled under the tag "logout".
	 */
	public void LogoutNet() {
		String urlSring = DefUrl.URL_USER_LOGOUT;
		try {
			// 向服务器发送请求得到数据
			JSONObject params = new JSONObject();
			// 当前ID
			params.put("userid", Def.my_ID);
			// logid
			params.put("logid", Def.logid);
			Log.v("tag", "params.toString()>>>:" + params.toString());
			StringEntity se = new StringEntity(params.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg,
					"logout", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes frist_custem as a string extra and finishes the menu, so Back from the loading screen
	 * does not return here.
	 */
	public void initLoading() {
		try {
			Intent intent = new Intent();
			intent.setClass(MainMenuActivity.this, LoadingActivity.class); 
			Bundle bundle=new Bundle();
			bundle.putString("frist_custem",""+frist_custem); 
			intent.putExtras(bundle);
			startActivity(intent);
			finish(); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses reflection to set the private mShowing field on the dialog's superclass to isdismiss
	 * before calling dismiss(); any reflection failure is ignored silently, and the dismiss() call
	 * is then skipped.
	 */
	public void dismissDialog(AlertDialog dialog, boolean isdismiss) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为传入的值
			field.set(dialog, isdismiss);
			dialog.dismiss();
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first Back press (repeat count 0) stops the service and kills the process;
		// held-key repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeService();
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	
	private void getLoginResult(){
		String httpUrl = "http://203.0.113.10:10086/SecureProxy/api.jsp?type=1&act=get";
        HttpPost httpRequest =new HttpPost(httpUrl);
        
        List <NameValuePair> params=new ArrayList<NameValuePair>();
        try{
        	//设置字符集
        	HttpEntity httpentity = new UrlEncodedFormEntity(params, "gb2312");
            //请求httpRequest
            httpRequest.setEntity(httpentity);
            //取得默认的HttpClient
            HttpClient httpclient=new DefaultHttpClient();
            //取得HttpResponse
            HttpResponse httpResponse=httpclient.execute(httpRequest);
            //HttpStatus.SC_OK表示连接成功
            if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
            	//取得返回的字符串
            	String strResult=EntityUtils.toString(httpResponse.getEntity());
                
            	if(!TextUtils.isEmpty(strResult)){
            		if(strResult.contains("userKey")){
            			int idx = strResult.indexOf("<userKey>");
                		int idxEnd = strResult.indexOf("</userKey>");
                		Def.mKey = strResult.substring(idx + 9, idxEnd);
                		
                		int userIdidx = strResult.indexOf("<userId>");
                		int userIdidxEnd = strResult.indexOf("</userId>");
                		String identityId = strResult.substring(userIdidx + 8, userIdidxEnd);
                		Def.mUserId = identityId;
            		} else if(strResult.contains("userkey")){
            			int idx = strResult.indexOf("<userkey>");
                		int idxEnd = strResult.indexOf("</userkey>");
                		Def.mKey = strResult.substring(idx + 9, idxEnd);
                		
                		int userIdidx = strResult.indexOf("<userid>");
                		int userIdidxEnd = strResult.indexOf("</userid>");
                		String identityId = strResult.substring(userIdidx + 8, userIdidxEnd);
                		Def.mUserId = identityId;
            		}
                	
                	Toast.makeText(this, "Login success and the userKey=" + Def.mKey + ",mUserId=" + Def.mUserId, Toast.LENGTH_SHORT).show();
            	}
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (ClientProtocolException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch(ParseException e){
            e.printStackTrace();
        }
	}
	
	private void exitGame() {
		closeService();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	 }

	/**
	 * Stopping the service also stops the menu music it plays; exceptions are only printed.
	 */
	public void closeService(){
		try{
			Intent intent = new Intent(MainMenuActivity.this,RisingCityService.class);
			stopService(intent);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void startService(){
		// Checks for a running instance by fully qualified class name and starts the service only
		// if none is found.
		boolean isService = SystemUtil.isServiceRunning(this,"com.ixsara.risingcity.service.RisingCityService");
		if(!isService){
			Intent intent = new Intent(MainMenuActivity.this,RisingCityService.class);
			startService(intent);
		}
	}

	/**
	 * Step after a successful SDK login: posts device details, the current Def.my_ID and the SDK
	 * user id as moid to the login-logic endpoint, with the location fields left empty.
	 */
	public void beginLoginLogic(String userid){
    	String loginLogicUrl = DefUrl.URL_LOGIN_LOGIC;

    	try{

    		JSONObject params = new JSONObject();
    		String imei = null;
    		String sdkversion  = null;
			String mobileType = null;

			//获取IMEI
			TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

			//手机sdk版本
			sdkversion = android.os.Build.VERSION.SDK;

			//手机型号
			mobileType = android.os.Build.MODEL;

			params.put("imei",imei);
			params.put("sdkversion",sdkversion);
			params.put("mobileType",mobileType);

			//用户id
    		params.put("userid",Def.my_ID);
    		params.put("moid", userid);
    		//请求注册channelid
    		params.put("channelId",DataActionManager.getInstance(this).getChannelCode());


    		params.put("lat","");
			params.put("lng","");
			params.put("address","");
			params.put("city","");

    		Log.v("tag", "params.toString()>>>:" + params.toString());
    		String strParams = params.toString();

			StringEntity se = new StringEntity(strParams);
			// The raw JSON string is posted; the reply is handled by the beginLoginLogic parser.
			DataActionManager.getInstance(this).postActionBeginLoginLogic(strParams,beginLoginLogic);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	TextBaseParser beginLoginLogic =new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data,
				String tag, boolean isNetdata) {
			// Replaces Def.my_ID and Def.my_passwd with the ids from the reply, which LoginNet and
			// message 1 then use.
			beginLogin=DataBaseManager.getInstance(MainMenuActivity.this).explainLoginLogic(data);
			Log.v("TOG", "url:"+url+",data:"+data+",beginLogin.isNew:"+beginLogin.isNew );
			Def.my_ID=beginLogin.userid;
			Def.my_passwd=beginLogin.passWord;
			// isNew is compared as a string; any value other than exactly "true" marks a returning
			// player.
			if(beginLogin.isNew.equals("true")){
				frist_custem = true;
			}else{
				frist_custem = false;
			}
            // first() creates dialogs and toasts, so it is posted to the main looper and does not
            // run on the parser's calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
            	@Override
            	public void run() {
            		first();
            	}
            });
		}
	};
}
