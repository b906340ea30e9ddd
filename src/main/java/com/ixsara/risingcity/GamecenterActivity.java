/*
 * Start screen that, when created, loads default game data and sends the installed version and
 * channel code to a version-check URL. It then offers two buttons that both open the UC main menu.
 * The network reply arrives through parser, which turns the text into a VerSionCheckInfo and posts
 * it to mHandler, and mHandler records the result on the main thread. The two buttons differ only
 * in the static Def.switchon and Def.switchonswf flags they set before leaving, so those flags
 * carry the choice into the next screen.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GamecenterActivity extends Activity {

	Button button1 = null,button2 = null;
	
	boolean isrung = false;
	
	String version = null,channelid = null;
	
	VerSionCheckInfo versioncheck = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gamecenter);
		
		Def.initGameDefaultData(this);
		
		isrung = true;
		
		version = DataActionManager.getInstance(this).getVersion();
		channelid = DataActionManager.getInstance(this).getChannelCode();
		
		// Only starts the check. The reply comes back later through parser and mHandler, so the
		// buttons below are wired and usable before it arrives.
		checkversion(version,channelid);
		
		initlayout();
		
		
	}
	
	private void initlayout(){
		button1 = (Button)findViewById(R.id.button1);
		button2 = (Button)findViewById(R.id.button2);
		
		button1.setOnClickListener(myClickListener);
		button2.setOnClickListener(myClickListener);
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Both branches pass the choice through static Def flags rather than through the
			// intent, then finish so pressing back from the main menu does not return here.
			if(v == button1){
				Def.switchon = true;
				Def.switchonswf = true;
				Intent intent = new Intent(GamecenterActivity.this,MainmenuUCActivity.class);
				GamecenterActivity.this.startActivityForResult(intent, 11);
				finish();
			}

			if(v == button2){
				Def.switchon = false;
				Def.switchonswf = false;
				Intent intent = new Intent(GamecenterActivity.this,MainmenuUCActivity.class);
				GamecenterActivity.this.startActivityForResult(intent, 11);
				finish();
			}
			
		}
	};
	
	// 检查版本
	public void checkversion(String ver,String cha) {
		String urlSring = DefUrl.URL_CHECK_VERSION;		

		try {
			// The request body is a JSON object with keys version and channelid, sent as a UTF-8
			// string entity. Any exception while building or sending it is only printed, so the
			// user sees no message.
			JSONObject json = new JSONObject();
			json.put("version", ver);
			json.put("channelid", cha);
			Log.v("tag", "params.toString()>>>:" + json.toString());
			StringEntity se = new StringEntity(json.toString(),"UTF-8");
			
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser, "operate_type", false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextBaseParser parser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,boolean itemdata) {
			Log.v("IKG", "url:" + url + ",data:" + data);
			// A null or empty reply is treated as a network failure and becomes message 0.
			// Otherwise the parsed VerSionCheckInfo travels as the obj of message 1.
			if (null != data && 0 != data.length()) {
				versioncheck = DataBaseManager.getInstance(GamecenterActivity.this).explainversioncheck(data);
				Message message = new Message();
				message.what = 1;
				message.obj = versioncheck;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and its cases can safely show a Toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GamecenterActivity.this, "网络异常", 2000).show();
				break;
			case 1:
				versioncheck = (VerSionCheckInfo)msg.obj;
				// The new entry copies only the flag. Version and url are copied just when flag is
				// "0", so any other flag leaves them unset. The entry is appended to the parsed
				// object's own versioncheck list, and that whole list is then logged.
				VerSionCheckInfo version = new VerSionCheckInfo();
				version.flag = versioncheck.flag;
				
				if(version.flag.equals("0")){
					version.version = versioncheck.version;
					version.url = versioncheck.url;
				}
				
				versioncheck.versioncheck.add(version);
				
				for(int i = 0;i < versioncheck.versioncheck.size();i++){
					VerSionCheckInfo md = versioncheck.versioncheck.get(i);
					Log.v("IKG", "version.flag:" + md.flag);
				}
				
				break;
			default:
				break;
			}
		}
	};	
}
