/*
 * Runs the new-player setup screen, where the player picks one of three hero classes and an avatar
 * and then registers the hero with the server under a generated name. Class taps write
 * Def.mHero.mHeroTyp and redraw the stat bars from Def.mSoldierModelList at index type+10. The
 * confirm button shows a progress dialog and calls addHeroNet, whose NetLoader reply reaches
 * jbparser. jbparser maps the server's msgCode to a message for mHandler, which closes the dialog
 * and either shows an error toast or moves to LeadingActivity. Global state in Def is shared
 * throughout: hero type, face id, hero id, nickname and mail.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SetManager;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.SelectFaceAdapter;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Hero class, chosen face and the server result are kept in static Def fields rather than in this
 * activity, so later screens read them directly.
 */
public class WriteInfo extends BaseActivity {
	private ImageView choose_face_imageview = null;
	private Button sure  = null;
	private Button reset = null;
	private EditText write_name = null;
	private EditText write_mail = null;
	String name = null;
	String mail = null;
	LayoutInflater selectfaceinflater = null;
	View selectfacedialogview = null;
	Dialog selectfacedialog = null;
	GridView griview_face = null;
	SelectFaceAdapter Sa = null;
	ImageButton imgcancle1 = null;
	/**
	 * Shared with the face grid adapter; a grid position indexes this array and is also the face
	 * id sent to the server.
	 */
	int[] faceList = null;//头像列表
	ImageView fashi = null;//法师职业
	ImageView kuangjianshi = null;//狂剑士职业
	ImageView jianshi = null;//剑士职业
	HeroInfo heroinfo = null;
	SetManager setm = null;
	//英雄属性
	ProgressBar herohp_progress = null;
	ProgressBar heroatk_progress = null;
	ProgressBar herodef_progress = null;
	TextView card_hp = null;
	TextView card_atk = null;
	TextView card_def = null;
	TextView heroname = null;
	TextView clickchangeimage = null;
	LinearLayout choose_head_tmp_itemlist1 = null;
	
	TextView usernametv = null;//用户名
	ImageButton shuaiziib = null;//随机生成一个用户名
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_layout_write_info);
		super.onCreate(savedInstanceState);
		// Defaults match the initially shown class: type 1 uses model index 11, and face 0 is used
		// if the player never opens the face dialog.
		Def.mHero.mHeroTyp = 1;
    	Def.mCity.face_id = 0;
		//设置英雄的属性
    	herohp_progress = (ProgressBar)findViewById(R.id.herohp_progress);
    	heroatk_progress = (ProgressBar)findViewById(R.id.heroatk_progress);
    	herodef_progress = (ProgressBar)findViewById(R.id.herodef_progress);
		card_hp = (TextView)findViewById(R.id.card_hp);
		card_atk = (TextView)findViewById(R.id.card_atk);
		card_def = (TextView)findViewById(R.id.card_def);
		heroname = (TextView)findViewById(R.id.heroname);
		// Each bar's maximum is fixed (HP 500, attack 100, defence 20), and the label shows value
		// over maximum, e.g. a model with hp 320 gives "320/500".
		herohp_progress.setMax(500);
		// Assumes Def.mSoldierModelList already holds at least 13 models, because indexes 10 to 12
		// are read here and in the class listener.
		herohp_progress.setProgress(Def.mSoldierModelList.elementAt(11).hp);
		card_hp.setText(Def.mSoldierModelList.elementAt(11).hp+"/"+500);
		heroatk_progress.setMax(100);
		heroatk_progress.setProgress(Def.mSoldierModelList.elementAt(11).atk);
		card_atk.setText(Def.mSoldierModelList.elementAt(11).atk+"/"+100);
		herodef_progress.setMax(20);
		herodef_progress.setProgress(Def.mSoldierModelList.elementAt(11).def);
		card_def.setText(Def.mSoldierModelList.elementAt(11).def+"/"+20);
		
		choose_face_imageview = (ImageView)findViewById(R.id.choose_face_imageview);
		reset = (Button)findViewById(R.id.reset);
		sure = (Button)findViewById(R.id.sure);
		write_name = (EditText)findViewById(R.id.write_name);
		write_mail = (EditText)findViewById(R.id.write_mail);
		
		reset.setOnClickListener(onclicklistener);
		sure.setOnClickListener(onclicklistener);
		choose_face_imageview.setOnClickListener(onclicklistener);
		faceList = Def.faceList;
		
		fashi = (ImageView)findViewById(R.id.fashi);
		kuangjianshi = (ImageView)findViewById(R.id.kuangjianshi);
		jianshi = (ImageView)findViewById(R.id.jianshi);
		
		fashi.setOnClickListener(ButtonListener);
		kuangjianshi.setOnClickListener(ButtonListener);
		jianshi.setOnClickListener(ButtonListener);
		usernametv = (TextView)findViewById(R.id.usernametv);
		shuaiziib = (ImageButton)findViewById(R.id.shuaiziib);
		// A name is generated before the first tap, so the confirm button always has a non-empty
		// name unless the label is changed elsewhere.
		initUserName();
		shuaiziib.setOnClickListener(onclicklistener);
	}
	 
	private void initUserName(){
		// nextInt(999999) yields 0 to 999998. After zero-padding to six digits, substring(1, 6)
		// keeps the last five, e.g. 42 becomes "000042", then "00042", then "SKY00042", and 123456
		// gives "SKY23456".
		int random = new Random().nextInt(999999);
		String randomstr = String.format("%06d", random);
		usernametv.setText("SKY"+randomstr.substring(1, 6));
	}
	
	/**
	 * Handles the reroll, reset, avatar and confirm buttons by comparing the view reference, so
	 * each tap matches at most one branch.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == shuaiziib){
				initUserName();
			}
			if(v == reset){
				write_name.setText("");
				write_mail.setText("");
			}
			if(v == choose_face_imageview){
				selectfacedialog();
			}
			if(v == sure){
				name = usernametv.getText().toString();
				mail = System.currentTimeMillis()+"@uc.com";
				if(usernametv.getText().toString().length()==0){
					Toast.makeText(WriteInfo.this, "名字不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(mail!=null && !isEmail(mail)){
					Toast.makeText(WriteInfo.this, "不正确的邮箱格式", Toast.LENGTH_SHORT).show();
				}
				else if(usernametv.getText().toString().length()==0 
						&& mail!=null && mail.length()==0){
					Toast.makeText(WriteInfo.this, "请填写好相关信息", Toast.LENGTH_SHORT).show();
				}
				else{
					try {
						progressDialog = new ProgressDialog(WriteInfo.this);     
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    
						progressDialog.setIcon(R.drawable.icon);    
						progressDialog.setMessage("正在提交请稍候...");    
		                // The dialog can be cancelled by the user; only mHandler dismisses it
		                // after a reply.
		                progressDialog.setCancelable(true);
		    			progressDialog.show();	
						addHeroNet(name, mail);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * 选择英雄
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == imgcancle1){
				selectfacedialog.cancel();
				// setViewOption uses selectfaceinflater, which is only set by initDialog, so this
				// branch depends on the dialog having been opened first.
				setViewOption();
			}
			if(v == fashi){
				try {
					fashi.setBackgroundResource(R.drawable.card_bg);
					kuangjianshi.setBackgroundResource(R.drawable.space);
					jianshi.setBackgroundResource(R.drawable.space);
					herohp_progress.setMax(500);
					herohp_progress.setProgress(Def.mSoldierModelList.elementAt(12).hp);
					card_hp.setText(Def.mSoldierModelList.elementAt(12).hp+"/"+500);
					heroatk_progress.setMax(100);
					heroatk_progress.setProgress(Def.mSoldierModelList.elementAt(12).atk);
					card_atk.setText(Def.mSoldierModelList.elementAt(12).atk+"/"+100);
					herodef_progress.setMax(20);
					herodef_progress.setProgress(Def.mSoldierModelList.elementAt(12).def);
					card_def.setText(Def.mSoldierModelList.elementAt(12).def+"/"+20);
					heroname.setText(Def.mSoldierModelList.elementAt(12).name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The type is set outside the try, so it changes even if reading the model list
				// throws.
				Def.mHero.mHeroTyp = 2;
			}
			if(v == kuangjianshi){
				try {
					fashi.setBackgroundResource(R.drawable.space);
					kuangjianshi.setBackgroundResource(R.drawable.card_bg);
					jianshi.setBackgroundResource(R.drawable.space);
					herohp_progress.setMax(500);
					herohp_progress.setProgress(Def.mSoldierModelList.elementAt(11).hp);
					card_hp.setText(Def.mSoldierModelList.elementAt(11).hp+"/"+500);
					heroatk_progress.setMax(100);
					heroatk_progress.setProgress(Def.mSoldierModelList.elementAt(11).atk);
					card_atk.setText(Def.mSoldierModelList.elementAt(11).atk+"/"+100);
					herodef_progress.setMax(20);
					herodef_progress.setProgress(Def.mSoldierModelList.elementAt(11).def);
					card_def.setText(Def.mSoldierModelList.elementAt(11).def+"/"+20);
					heroname.setText(Def.mSoldierModelList.elementAt(11).name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Def.mHero.mHeroTyp = 1;
			}
			if(v == jianshi){
				try {
					fashi.setBackgroundResource(R.drawable.space);
					kuangjianshi.setBackgroundResource(R.drawable.space);
					jianshi.setBackgroundResource(R.drawable.card_bg);
					herohp_progress.setMax(500);
					herohp_progress.setProgress(Def.mSoldierModelList.elementAt(10).hp);
					card_hp.setText(Def.mSoldierModelList.elementAt(10).hp+"/"+500);
					heroatk_progress.setMax(100);
					heroatk_progress.setProgress(Def.mSoldierModelList.elementAt(10).atk);
					card_atk.setText(Def.mSoldierModelList.elementAt(10).atk+"/"+100);
					herodef_progress.setMax(20);
					herodef_progress.setProgress(Def.mSoldierModelList.elementAt(10).def);
					card_def.setText(Def.mSoldierModelList.elementAt(10).def+"/"+20);
					heroname.setText(Def.mSoldierModelList.elementAt(10).name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Def.mHero.mHeroTyp = 0;
			}
		}
	};
	/**
	 * 选择头像
	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				selectfacedialog.cancel();
				choose_face_imageview.setImageResource(Def.faceList[position]);
				Def.mCity.face_id = position;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * @param strEmail
	 * @return 判断是否符合邮箱格式
	 */
	public static boolean isEmail(String strEmail) { 
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	    Pattern p = Pattern.compile(strPattern); 
	    Matcher m = p.matcher(strEmail); 
	    return m.matches(); 
	}
	/**
	 * 选择头像的对话框
	 */
	public void selectfacedialog(){
		initDialog();
		selectfacedialog = new Dialog(WriteInfo.this, R.style.dialog);
		//添加布局
		selectfacedialog.setContentView(selectfacedialogview); 
		selectfacedialog.show();
		setViewOption() ;		
	}
	/**
	 * 选择头像的对话框初始化
	 */
	private void initDialog(){
		selectfaceinflater = LayoutInflater.from(WriteInfo.this);
		selectfacedialogview = selectfaceinflater.inflate(R.layout.layout_selectface, null);
		imgcancle1 = (ImageButton)selectfacedialogview.findViewById(R.id.imgcancle1);
		imgcancle1.setOnClickListener(ButtonListener);
		griview_face = (GridView) selectfacedialogview.findViewById(R.id.griview_face);
		Sa = new SelectFaceAdapter(WriteInfo.this,faceList);
		griview_face.setAdapter(Sa);
		griview_face.setOnItemClickListener(oicl);
	}
	/**
	 * 重新生成对话框的布局
	 */
	private void setViewOption(){
		selectfacedialogview = null;
		new View(WriteInfo.this); 
		View view = selectfaceinflater.inflate(R.layout.layout_selectface, null);
		selectfacedialogview = view;
	}
	/**
	 * 向服务器发送添加英雄的命令
	 * @param nickname 名字
	 * @param mail 邮箱
	 */
	public void addHeroNet(String nickname,String mail) {

		String urlSring = DefUrl.URL_HREO_ADD;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("nickname", nickname);
			paramss.put("mail", mail);
			paramss.put("headImg", Def.mCity.face_id);
			paramss.put("herotype", Def.mHero.mHeroTyp);
			Log.v("tag", "params.toString()>>>:"+paramss.toString());
			String jsonstring = URLEncoder.encode(paramss.toString(), "UTF-8");
			StringEntity se = new StringEntity(jsonstring);
			NetLoader.getDefault(WriteInfo.this).loadUrl(urlSring, se, null,
					jbparser, "building", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * and can touch views. Every case first closes and clears the progress dialog. Message 1
	 * continues to LeadingActivity, while messages 0 and 2 to 5 show an error toast and leave the
	 * form in place.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0://网络连接错误
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WriteInfo.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1://添加英雄成功
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sets the static step value before LeadingActivity starts; finish() removes this
				// screen from the back stack so setup cannot be repeated by going back.
				Def.leading = 5;
				Intent intent = new Intent();
				intent.setClass(WriteInfo.this,LeadingActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2://英雄名已存在
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WriteInfo.this, "名字已存在，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 3://邮箱已存在
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WriteInfo.this, "邮箱已存在，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 4://邮箱、名字都存在
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WriteInfo.this, "邮箱、名字都已存在，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 5://玩家名称不规范
				try {//关闭滚动条
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WriteInfo.this, "玩家名称不规范，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives the server reply text. An empty or null reply is treated as a network error
	 * (message 0). Otherwise DataBaseManager parses it into heroinfo and msgCode is mapped: 0 to
	 * 1, 3 to 0, 4 to 2, 5 to 3, 6 to 4 and 7 to 5. For any other code nothing is sent, so the
	 * progress dialog stays until cancelled.
	 */
	TextBaseParser jbparser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail, String tag,
				boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					heroinfo = DataBaseManager.getInstance(WriteInfo.this).explainaddHero(success_or_fail);
					if (heroinfo.msgCode == 0) {//添加成功
						// Global state is written here and not in mHandler, so it is already set
						// when message 1 starts the next activity.
						Def.mHero.mHeroID = heroinfo.mHeroID;
						Def.mail = mail;
						// Reads the label again, so it holds the name sent in the request unless
						// the label was rerolled while the request was in progress.
						Def.nickname = usernametv.getText().toString();
						setm = new SetManager(WriteInfo.this);
						setm.setNickname(Def.nickname);
						//添加英雄
						final SoldierInfo soldier = new SoldierInfo();
						soldier.mX = -1;
						soldier.mY = -1;
						soldier.mType = Def.mHero.mHeroTyp+10;
						soldier.isTraning = false;
						SoldierModelInfo smi2 = Def.mSoldierModelList.elementAt(soldier.mType);
						soldier.soldierwidth = smi2.soldierwidth;
						soldier.soldierheight = smi2.soldierheight;
						Def.mSoldieList.add(soldier);
	
						//设置英雄的属性
						SoldierModelInfo soldier12 = Def.mSoldierModelList.elementAt(Def.mHero.mHeroTyp+10);
						// A new hero starts with current HP equal to its model's maximum HP.
						Def.mHero.mHP = soldier12.hp;
						Def.mHero.mMaxHP = soldier12.hp;
						
						Def.buildsoldier = 6;
						mHandler.sendEmptyMessage(1);
					}
					if(heroinfo.msgCode == 3){//网络链接错误
						mHandler.sendEmptyMessage(0);
					}
					if(heroinfo.msgCode == 4){//英雄名已存在
						mHandler.sendEmptyMessage(2);
					}
					if(heroinfo.msgCode == 5){//邮箱已存在
						mHandler.sendEmptyMessage(3);
					}
					if(heroinfo.msgCode == 6){//邮箱、名字都存在
						mHandler.sendEmptyMessage(4);
					}
					if(heroinfo.msgCode == 7){//玩家名称不规范
						mHandler.sendEmptyMessage(5);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the user cannot leave this screen until
		// registration succeeds; other keys go to the base class.
		switch ( keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
