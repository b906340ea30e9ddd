/*
 * Main menu screen that carries the app from start-up to the loading screen. On creation it either
 * queues an update prompt (when VerSionCheckInfo.flag is "0") or calls the SDK init hook, then
 * looks up the device location, binds the menu buttons and starts the background service. Login is
 * a chain of asynchronous requests that all report to parser_reg: the "UCLoginNet" reply supplies
 * the stored user id and password for LoginNet, and the "login" reply fills the static Def game
 * state and opens LoadingActivity. The back key, the quit dialog and the update dialog all end in
 * exitGame or exit, which stop the service and kill the process.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.LactionManager;
import com.ixsara.risingcity.database.SetManager;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.netinfo.MyLocation;
import com.ixsara.risingcity.netinfo.RegisterInfo;
import com.ixsara.risingcity.service.RisingCityService;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.SystemUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainmenuUCActivity extends BaseActivity {
	Activity mcontext = null;
	ProgressDialog progressDialog =null;	
	LayoutInflater layoutinflater = null;
	View      view = null;
	Dialog 	  dialog = null;
	TextView  issureversiontext = null;
	Button	  nosureversionbutton = null;
	Button	  sureversionbutton = null;
	/**
	 * Per-type soldier counts parsed from the login reply; each entry is expanded into as many
	 * SoldierInfo objects as its amount.
	 */
	Vector<SoldierInfo>  soldiernum  = null;
	/**
	 * Update download address, assigned only in onCreate's update branch and opened by
	 * sureversionbutton.
	 */
	String	  strurl =null;
	
	TextView username = null;
	ImageButton button_start = null;
	ImageButton button_setting = null;
	ImageButton button_help = null;
	
	/**
	 * One listener serves both the menu buttons and the update dialog buttons, told apart by
	 * identity; the dialog buttons stay null until setview has run.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == button_start) {
				try {
					// The loop reads the static flag on each pass, so every pass makes the same
					// choice, and with an empty versioncheck list the start button does nothing.
					for (int i = 0; i < VerSionCheckInfo.versioncheck.size(); i++) {
						VerSionCheckInfo info = VerSionCheckInfo.versioncheck.get(i);
						if (VerSionCheckInfo.flag.equals("0")) {
							setdialog();
						} else {
							ucSdkLogin();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		
			if (v == button_setting) {
				Intent intent = new Intent();
				intent.setClass(MainmenuUCActivity.this, SetupActivity.class);
				startActivity(intent);
			}
			if (v == button_help) {
				Intent intent = new Intent();
				intent.setClass(MainmenuUCActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
			}
			// Declining the update quits the whole app, not just the dialog.
			if (v == nosureversionbutton ){
				setviewnull();
				exit();
			}
			
			if (v == sureversionbutton ){
				try{
					// If strurl was never assigned, parsing throws, and the exception is caught
					// and printed here.
					Uri u = Uri.parse(strurl);
					Intent it = new Intent(Intent.ACTION_VIEW,u);
					startActivity(it);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	};
	
	Dialog quitdialog = null;
	LayoutInflater quitinflater = null;
	View quitdialogview = null;
	ImageButton quitgamecanclebtn = null;
	Button continuegame = null;
	Button quitgame = null;
	/**
	 * Handles the three buttons of the quit dialog built in quitdialog().
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener(){
		public void onClick(View v){
			// Quitting sends the logout request first, then the next block shuts the app down.
			if (v == quitgame){
				LogoutNet();
			}
			if (v == quitgame){
				exitGame();
				quitdialog.dismiss();
				finish();   
			}
			if (v == continuegame){
				quitdialog.cancel();
			}
			if (v == quitgamecanclebtn){
				quitdialog.cancel();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle b) {
		Log.d("GameActivity", "----------onCreate---------");
		super.onCreate(b);
		
		mcontext = this;
		setContentView(R.layout.act_mainmenu);	
		Intent mmodeintent = getIntent();  
		String mode = null;
		if (mmodeintent != null) {
			mode = mmodeintent.getStringExtra("mode");
		}
		// A launch whose "mode" extra ends in "back" skips the version check and SDK init, but
		// still runs the location, layout and service steps below.
		if (mode == null || mode.endsWith("back") == false) {
			////先判断升级，再判断联网登录

			for (int i = 0; i < VerSionCheckInfo.versioncheck.size(); i++) {
				VerSionCheckInfo info = VerSionCheckInfo.versioncheck.get(i);
				if (VerSionCheckInfo.flag.equals("0")) {//0 = 提示更新
					VerSionCheckInfo info1 = VerSionCheckInfo.versioncheck.get(i);
					strurl = VerSionCheckInfo.url;
	    			// The dialog is requested through mHandler rather than built here, so it is
	    			// created on the main loop only after onCreate has finished and the layout
	    			// exists.
	    			mHandler.sendEmptyMessage(11);
				}else {
					ucSdkInit();
				}
			}		
		}
		// Must run before UCLoginNet, which sends the location fields that this fills in.
		getAddress();//获取地址
		initLayout();//初始化
		startService();//开启服务
	}
	
	
	/**
	 * Binds the menu buttons and sets the name label: it shows a default label unless SetManager
	 * holds a non-empty id, in which case the stored nickname is shown.
	 */
	public void initLayout(){
		try{
			button_start = (ImageButton)findViewById(R.id.mainmenu_start);
			button_setting = (ImageButton)findViewById(R.id.mainmenu_setting);
			button_help = (ImageButton)findViewById(R.id.mainmenu_help);
			username = (TextView)findViewById(R.id.username);
			username.setText("UC用户");
			button_start.setOnClickListener(myClickListener);
			button_help.setOnClickListener(myClickListener);
			button_setting.setOnClickListener(myClickListener);
			// setm is created here; before initLayout runs it is null.
			setm = new SetManager(this);
			String name= setm.getMyid();
			if(name!=null&&name.length() >0){
				username.setText(setm.getNickname());
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inflates the update layout and wires its buttons; setdialog depends on issureversiontext
	 * being set here.
	 */
	public void setview(){
		layoutinflater = LayoutInflater.from(this);
		view = layoutinflater.inflate(R.layout.updateversion, null);
		issureversiontext = (TextView)view.findViewById(R.id.issureversiontext);
		nosureversionbutton = (Button)view.findViewById(R.id.nosureversionbutton);
		sureversionbutton = (Button)view.findViewById(R.id.sureversionbutton);
		nosureversionbutton.setOnClickListener(myClickListener);
		sureversionbutton.setOnClickListener(myClickListener);
	}
	
	/**
	 * Dismisses the update dialog and keeps a freshly inflated view; it needs layoutinflater and
	 * dialog, so it only works after setdialog has run.
	 */
	public void setviewnull(){
		view = null;
		new View(this);
		view = layoutinflater.inflate(R.layout.updateversion, null);
		dialog.dismiss();
	}

	public void setdialog(){
		setview();
		issureversiontext.setText("检测到最新版本,请及时更新!");
		dialog = new Dialog(MainmenuUCActivity.this, R.style.dialog);
		dialog.setContentView(view);
		// Not cancelable, so the back key cannot close it and the user has to pick one of its two
		// buttons.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setviewnull();
			}
		});
		
	}
	
	 /**
	  * Reached through message 9 of mHandler; message 10, sent when the login reply arrives, hides
	  * it.
	  */
	 public void showProgress() {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIcon(R.drawable.icon);
				progressDialog.setMessage("正在获取登录信息,请稍候...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void hidenProgress() {
			try {
		        if (progressDialog != null) {
		        	progressDialog.dismiss();
		        }
		        // Clearing the field makes a second hide call harmless.
		        progressDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
	
		/**
		 * Stops the service before the process is killed, because nothing after killProcess can be
		 * relied on to run.
		 */
		public void exit() { 
			closeService();
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}

		/**
		 * Builds a new quit dialog each time it is called; onKeyDown calls it only while
		 * Def.setopendialog is 1.
		 */
		public void quitdialog(){
			try{
				quitinflater = LayoutInflater.from(this);
				quitdialogview = quitinflater.inflate(R.layout.layout_quitgame, null);
				continuegame = (Button)quitdialogview.findViewById(R.id.continuegame);
				quitgame = (Button)quitdialogview.findViewById(R.id.quitgame);
				quitgamecanclebtn = (ImageButton)quitdialogview.findViewById(R.id.quitgamecanclebtn);
				continuegame.setOnClickListener(ButtonListener);
				quitgame.setOnClickListener(ButtonListener);
				quitgamecanclebtn.setOnClickListener(ButtonListener);
				quitdialog = new Dialog(this, R.style.dialog);
				quitdialog.setContentView(quitdialogview);
				quitdialog.show();
				// After show, quitdialogview is replaced by a fresh inflation; the buttons already
				// wired belong to the view that is on screen.
				setViewOption();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		private void setViewOption() {
			quitdialogview = null;
			View view = new View(this);
			view = quitinflater.inflate(R.layout.layout_quitgame, null);
			quitdialogview = view;
		}
		/**
		 * Stops RisingCityService and then calls the SDK exit hook; failures are only printed.
		 */
		public void closeService() {
			try {
				Intent intent = new Intent(this, RisingCityService.class);
				stopService(intent);
				ucSdkExit();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		private void ucSdkExit() {
		}
		
		public void startService() { 
			// The service is looked up by its fully qualified class name string, so this string
			// must match RisingCityService's actual package and name.
			boolean isService = SystemUtil.isServiceRunning(this,"com.ixsara.risingcity.service.RisingCityService");
			if (!isService) {
					Intent intent = new Intent(this, RisingCityService.class); 
					startService(intent);
			}
		}

		 /**
		  * Only the first back event of a press is handled (repeat count 0); held-key repeats fall
		  * through to the default handling.
		  */
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getRepeatCount() == 0) {
						if(Def.setopendialog == 1){
							quitdialog();
							return true;
						}
						exitGame();
						finish();
						return true;
					}
				}

				return super.onKeyDown(keyCode, event);
			}
		 
		/**
		 * The music-stop broadcast goes out before the service is stopped and the process is
		 * killed, since nothing runs once the process is gone.
		 */
		public void exitGame(){
			try{
				Intent notiintent = new Intent("risingcityaction_music_stop");  
				sendBroadcast(notiintent);  
				closeService();
				ucSdkExit();
				android.os.Process.killProcess(android.os.Process.myPid());
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Sends userid and logid, where logid is the one taken from the last "login" reply; the
		 * answer comes back to parser_reg under the tag "logout".
		 */
		public void LogoutNet(){
			String urlSring = DefUrl.URL_USER_LOGOUT;
			try{
				JSONObject paramss = new JSONObject();
				paramss.put("userid", Def.my_ID);
				paramss.put("logid",  Def.logid);
				Log.v("tag", "params.toString()>>>:" + paramss.toString());//打印转换的json
				// The body is the raw JSON text, unlike UCLoginNet, which URL-encodes it first.
				StringEntity se = new StringEntity(paramss.toString());
				NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg, "logout", false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	    /**
	     * Returns true when a network is available; otherwise it shows a dialog offering the
	     * system settings screen or exit, and returns false at once without waiting for the user's
	     * choice.
	     */
	    public boolean checkNetwork() {
	        if (!NetworkUtil.isNetworkAvailable(this)) {
	            AlertDialog.Builder ab = new AlertDialog.Builder(this);
	            ab.setMessage("网络未连接,请设置网络");
	            ab.setPositiveButton("设置",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            Intent intent = new Intent("android.settings.SETTINGS");
	                            startActivityForResult(intent, 0);
	                        }
	                    });
	            ab.setNegativeButton("退出",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	System.exit(0);
	                        }
	                    });
	            ab.show();
	            return false;
	        } else {
	            return true;
	        }
	    }

		private void ucSdkInit() {
		}

	private String verifyGameUser(String username, String password){
		
		String sid="";
		
		if(username.equals(password)){
			sid="YOUR_TEST_SESSION_ID";
		}
		return sid;
	}
	
		private void ucSdkLogin() {
		}
		
		/**
		 * First step of the login chain: posts the session id with device and location details,
		 * and parser_reg continues with LoginNet when the "UCLoginNet" reply arrives.
		 */
		public void UCLoginNet(String sid){
			String urlSring = DefUrl.URL_UC_USER_LOGIN;
			try{
				JSONObject paramss = new JSONObject();
				paramss.put("sid", ""+sid);
				paramss.put("operate_type", "sidinfo");
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);//获取系统信息
			    // getDeviceId needs the READ_PHONE_STATE permission; any exception it throws lands
			    // in the catch below and no request is sent.
			    String imei = tm.getDeviceId();
			    String sdkversion = Build.VERSION.SDK;   
			    String mobileType = Build.MODEL;   
				paramss.put("imei",imei);//设备IMEI
			    paramss.put("sdkversion",sdkversion);//系统版本
			    paramss.put("mobileType",mobileType);//手机型号
			    paramss.put("serverId", 1);//第一个服务器
			    paramss.put("channelId", DataActionManager.getInstance(this).getChannelCode());//渠道id

			    // When no location is known, empty strings are sent so the request always carries
			    // the same four keys.
			    if(myloc!=null){
			    	paramss.put("lat", ""+myloc.lat);
				    paramss.put("lng", ""+myloc.lng);
				    paramss.put("address", ""+myloc.address);
				    paramss.put("city", ""+myloc.city);
			    }
			    else{
				    paramss.put("lat", "");
				    paramss.put("lng", "");
				    paramss.put("address", "");
				    paramss.put("city", "");
			    }
				Log.v("tag", "UCLoginNet request>>>:" + urlSring);
				// The whole JSON text is URL-encoded into a single string, so for example a "{" in
				// the JSON is sent as "%7B".
				String string = URLEncoder.encode(paramss.toString(),"UTF-8");//对json转义
				StringEntity se = new StringEntity(string);
				NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg, "UCLoginNet", false);
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		SetManager setm = null;
		MyLocation myloc = null;
		/**
		 * Reads the last location and asks for its address with a "lat,lng" string such as
		 * "31.2,121.4"; the reply goes to getaddress, which fills in myloc.address and myloc.city.
		 * This method assumes getLocation returns a non-null object.
		 */
		void getAddress(){
			LactionManager lam = new LactionManager(this);
			myloc = lam.getLocation();
			DataActionManager.getInstance(this).getActionAddress(myloc.lat+","+myloc.lng,getaddress);
		}

		/**
		 * Parses a geocoding-style reply: it takes the first entry of "results", stores its
		 * formatted_address, and takes the city from one of its address_components.
		 */
		TextBaseParser getaddress = new TextBaseParser(){
			public void parsetTextData(String url, String data ,String tag,boolean isNetdata) {
				try{

					Log.v("TextBaseParser", "data="+url+","+data);
					  JSONObject json =new JSONObject(data);  

					  Log.d("TextBaseParser", ""+json.getJSONArray("results").toString());
					  
					  JSONObject jsonobject = null;
					    
					  String location =json.getJSONArray("results").getJSONObject(0).getString("formatted_address");
					  myloc.address = location;
					  
					  String stringarray = json.getJSONArray("results").getJSONObject(0).getString("address_components");
					  JSONArray jsonarray = new JSONArray(stringarray); 
	                   for(int i=0;i<jsonarray.length();i++){  
	                	   jsonobject = jsonarray.getJSONObject(3); 
	                	   }  
					  // If address_components is empty, jsonobject stays null, and the resulting
					  // exception leaves myloc.city unchanged.
					  String city = jsonobject.getString("long_name");
					  myloc.city = city;
					
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		/**
		 * Single parser for all three request tags; each reply is routed by the tag given to
		 * loadUrl.
		 */
		TextBaseParser parser_reg = new TextBaseParser(){
		public void parsetTextData(String url, String data ,String tag,boolean isNetdata) {
			if(tag.equals("UCLoginNet")){
			try{
				Log.v("MainMenuUCActivity", "regster_jsonString<-: length=" + (data != null ? data.length() : 0));
						if (data != null && data.length() != 0) {
							// The parsed reply supplies the user id, password and nickname kept in
							// the static Def fields, which LoginNet uses right away.
							RegisterInfo rinfo = DataBaseManager.getInstance(MainmenuUCActivity.this).explainUCRegister(data.trim());
							Def.my_ID = rinfo.userId;
							Def.my_passwd = rinfo.password;
							Def.uc_ID = rinfo.uc_id;
							Def.uc_nickname = rinfo.uc_nickName;
						    String channelid = DataActionManager.getInstance(MainmenuUCActivity.this).getChannelCode();
							// Always logs in to server 1 with the current channel code.
							LoginNet(Def.my_ID, Def.my_passwd, 1, channelid+"");
						} else {
							Log.v("MainMenuUCActivity", "no data!");
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
			 }
			

			if(tag.equals("login")){//用户登录
				try{
					// The progress dialog is hidden before the data is checked, so an empty reply
					// still dismisses it but does not go on to the loading screen.
					Message msg1 = new Message();
	        		msg1.what = 10;
	        		mHandler.sendMessage(msg1);   
					Log.v("tag", "jsonString<-:" + data);
							if (data != null && data.length() != 0) {
								Def.updateAlldata();
								tmpvec = DataBaseManager.getInstance(MainmenuUCActivity.this).explainCity(data);
								heroinfo = DataBaseManager.getInstance(MainmenuUCActivity.this).explaingetuserinfo(data);
								Def.nickname = heroinfo.nickname;
								Def.mail  = heroinfo.mail;					
								Def.mCity.face_id = heroinfo.headImg;
								Def.logid = heroinfo.logid;
								// Each city entry overwrites the same Def.mCity fields, so with
								// two entries the values of the second one remain.
								for (int i = 0; i < tmpvec.size(); i++) {
									CityInfo ci = tmpvec.get(i);
									Def.mCity.bar_wood  = ci.bar_wood;
									Def.mCity.bar_stone  = ci.bar_stone;
									Def.mCity.bar_house  = ci.bar_house;
									Def.mCity.bar_coin  = ci.bar_coin;
									Def.mCity.exp  = ci.exp;
									Def.mCity.actionPower = ci.actionPower;
								}
								soldiernum = DataBaseManager.getInstance(MainmenuUCActivity.this).explainSoldiernum(data);
								// Expands counts into units: an entry with mType 2 and amount 3
								// adds three SoldierInfo objects at position (-1, -1), sized from
								// element 2 of Def.mSoldierModelList. mType must therefore be a
								// valid index into that list.
								for(int i=0;i<soldiernum.size();i++){
									if(soldiernum.get(i).amount>0){
										for(int j=0;j<soldiernum.get(i).amount;j++){
											SoldierInfo soldier = new SoldierInfo();//添加士兵
											soldier.mX = -1;
											soldier.mY = -1;
											soldier.mType = soldiernum.get(i).mType;
											soldier.isTraning = false;
											SoldierModelInfo smi2 = (SoldierModelInfo)Def.mSoldierModelList.elementAt(soldier.mType);
											soldier.soldierwidth = smi2.soldierwidth;
											soldier.soldierheight = smi2.soldierheight;
											Def.mSoldieList.add(soldier);
										}
									}
								}
								// Opens LoadingActivity and finishes this screen, which ends the
								// login chain.
								initLoading();
							}
					
					}catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			if(tag.equals("logout")){//登出

				try{
					Log.v("tag", "jsonString<-:" + data);
							if (data != null && data.length() != 0) {
								int msgcodestring = DataBaseManager.getInstance(MainmenuUCActivity.this).explainLogin(data).msgCode;
							}

				}catch (Exception e) {
					e.printStackTrace();
				}
				    
				
			}
		}	
		};
         /**
          * Static, so the last parsed cities and user info outlive this activity instance.
          */
         static Vector<CityInfo> tmpvec = null;
         static HeroInfo         heroinfo = null; 
			
	/**
	 * Message codes: 9 shows the progress dialog, 10 hides it and 11 shows the update dialog.
	 */
	Handler mHandler = new Handler() {
	   public void handleMessage(Message msg) {
	       switch (msg.what) {
	       case 9:
	         showProgress();
	       break;
	       case 10:
	         hidenProgress();
		       break;
	       case 11:
	    	     setdialog();
		       break;
	       }
	       super.handleMessage(msg);
	      }
	   };
	   
	   /**
	    * Passed to LoadingActivity as the string "true" or "false"; the shown code never changes
	    * it from true.
	    */
	   boolean frist_custem = true;
	   public void initLoading() {
		  try{
			Intent intent = new Intent();
			intent.setClass(MainmenuUCActivity.this, LoadingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("frist_custem", "" + frist_custem);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		  }catch (Exception ex) {
				ex.printStackTrace();
		  }
		  
	    }
	   
	   
	   List<Map<String,Object>>  listSoldier = null;

	   /**
	    * Posts the id, password, server and channel as plain JSON; the reply is handled under the
	    * tag "login" in parser_reg.
	    */
	   public void LoginNet(String id,String pass,int server,String channel){
			String urlSring = DefUrl.URL_USER_LOGIN;
			try{
				JSONObject paramss = new JSONObject();
				paramss.put("userid", id);
				paramss.put("password", pass);
				paramss.put("serverId", server);
				paramss.put("channelId", channel);
				Log.v("tag", "LoginNet userid>>>:" + id);
				StringEntity se = new StringEntity(paramss.toString());
				NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser_reg, "login", false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Only logs the new orientation; no layout is rebuilt.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			Log.v(TAG, "onConfigurationChanged"+newConfig.orientation);
			int orientation = newConfig.orientation;
	    }
}
