/*
 * Shows a fading splash image and, at the same time, asks a server whether a newer version exists
 * for this build's version and channel. The network answer arrives in the parser, which parses it
 * and posts a message to the Handler. The handler records the check result in VerSionCheckInfo's
 * static list and then opens the main menu. Moving on depends only on a non-empty reply, not on
 * the animation. If the reply is empty, a toast shows and the splash stays open.
 */
package com.ixsara.risingcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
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

public class AlphaSplashActivity extends BaseActivity{
	/**
	 * 透明度加载画面效果
	 */
	
	ImageView alpha_splash=null;
	int image_alpha=0;
	boolean isrung=false;
	RelativeLayout alpha=null; 
	//版本号和渠道号
	String version=null;
	String channelid=null;
	
	//版本检查结果
	VerSionCheckInfo versioncheck=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alpha_splash);
		//初始化配置
		Def.initGameDefaultData(this);
		isrung=true;
		version=DataActionManager.getInstance(this).getVersion();
		channelid=DataActionManager.getInstance(this).getChannelCode();
		checkversion(version,channelid);
		
		
		alpha_splash=(ImageView)this.findViewById(R.id.alpha_splash);
		alpha=(RelativeLayout)this.findViewById(R.id.alpha);
		
		// Fades the image from 10% to full opacity over 4000 ms. Nothing waits for the fade to
		// end.
		AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f); 
		aa.setDuration(4000); 
		alpha_splash.startAnimation(aa); 
		aa.setAnimationListener(new Animation.AnimationListener() 
		{         
			public void onAnimationEnd(Animation animation) 
			{
				
			}         
			public void onAnimationRepeat(Animation animation) 
			{                  
				
			}         
			public void onAnimationStart(Animation animation) 
			{        
				
			} 
		});		
	}
	//http请求返回值
	TextBaseParser parser=new TextBaseParser()
	{
		
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean itemdata) {
			Log.v("IKG", "url:"+url+",data:"+data);
			// A null or empty reply counts as a network failure. The message goes through mHandler
			// so the toast and any screen change run on the handler's thread, not inside the
			// loader callback.
			if(data==null||data.length()==0)
			{
				mHandler.sendEmptyMessage(0);
			}
			else
			{
				versioncheck=DataBaseManager.getInstance(AlphaSplashActivity.this).explainversioncheck(data);
				
				Message message=new Message();
				message.what=1;
				message.obj=versioncheck;
				mHandler.sendMessage(message);
			}
		}
	};
	//处理版本检查结果：1 成功，0 网络异常
	Handler mHandler = new Handler()
	{
		@Override 	
		public void handleMessage (Message msg) 
		{            
			switch (msg.what)
			{            
				case 1:
				{           
					versioncheck=(VerSionCheckInfo)msg.obj;			
					
					// The new record is filled from VerSionCheckInfo's static fields, which
					// explainversioncheck is relied on to have set. Version and url are copied
					// only when flag is "0"; otherwise only the flag is kept.
					VerSionCheckInfo version=new VerSionCheckInfo();
					
					version.flag=VerSionCheckInfo.flag;
					if(version.flag.equals("0"))
					{
						version.version=VerSionCheckInfo.version;
						version.url=VerSionCheckInfo.url;
					}
					
					VerSionCheckInfo.versioncheck.add(version);
					for(int i=0;i<VerSionCheckInfo.versioncheck.size();i++)
					{
						VerSionCheckInfo versionitem=VerSionCheckInfo.versioncheck.get(i);
						
						Log.v("IKG","version.flag:"+VerSionCheckInfo.flag);
					}
					
					// The splash finishes right after starting the main menu, so the requested
					// result code 11 has no activity here to receive it.
					Intent intent=new Intent(AlphaSplashActivity.this,MainMenuActivity.class);
					AlphaSplashActivity.this.startActivityForResult(intent, 11);
					AlphaSplashActivity.this.finish();
					break;
				}        	

				case 0:
				{
					// On failure the app does not move on, so the user stays on the splash screen
					// after the toast.
					Toast.makeText(AlphaSplashActivity.this,"网络异常",2000).show();	
					break;
				}

			}        
		}     
	};
	public void checkversion(String version,String channelid)
	{
		String urlSring=DefUrl.URL_CHECK_VERSION;
		try {
			// The request body is a UTF-8 JSON object with the "version" and "channelid" keys. A
			// JSON or encoding exception is only logged, and then no reply ever reaches the
			// parser.
			JSONObject json=new JSONObject();
			
			json.put("version", version);
			json.put("channelid", channelid);
			Log.v("tag", "params.toString()>>>:"+json.toString());
			
			StringEntity se = new StringEntity(json.toString(),"UTF-8"); 
			
			NetLoader.getDefault(this).loadUrl(urlSring, se, null, parser, "operate_type", false);
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
}
