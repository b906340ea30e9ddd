/*
 * Runs the in-game mail screen: it fetches each mail category from the server and shows one
 * category at a time in a ListView through MailAdapter. Each request method builds a URL-encoded
 * JSON body and passes it to DataActionManager with a TextBaseParser callback. The callback turns
 * the reply text into MailInfo objects through DataBaseManager and posts a Message to its own
 * Handler, which updates views on the main thread. Tab clicks, the footer "more" button and the
 * per-row delete button all work on the shared tmpvec, mSelectTab, currpage and deleteIndex.
 * Leaving through the back key or the cancel button stores the current time under "timenow" in the
 * "time" preferences.
 */
package com.ixsara.risingcity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.MailAdapter;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;
import com.ixsara.util.view.MyProgressDialog;

import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
	
	/**
	 * Set to true by mHandler each time a first-page reply for the selected tab arrives.
	 */
	boolean AlerdLoding=true;
	ImageButton button_cancel = null;//返回按钮
	Button tabbutton1 = null;
	Button tabbutton2 = null;	
	Button tabbutton3 = null;
	Button tabbutton4 = null;
	LayoutInflater layout_add_more_button = null;
	View view_layout_add_more_button = null;
	Button add_more_button_mail = null;//显示更多的按钮
	LinearLayout footerProgressBarLayout;
	MyProgressDialog myProgressDialog;
	AlerdLoding loding;
	int mLastItme;
	int mCount = 41;
	TextView nothing_read_mail;//未读邮件数
	TextView nothing_read_mail_game;//未读邮件数
	TextView nothing_read_mail_jushi;//未读邮件数
	TextView nothing_read_mail_city;//未读邮件数
	ProgressDialog progressDialog = null;
	/**
	 * Starts at -1 so the first setSeletctTab(0) counts as a change; request code uses
	 * Math.max(mSelectTab, 0) so -1 is treated as tab 0.
	 */
	int mSelectTab = -1;
	ListView listview_message = null;//个人留言列表
	/**
	 * Filled from the type-1 reply handled by mHandlersystem and bound to the list when tab 0 is
	 * selected.
	 */
	Vector<MailInfo> mItemList0 = null;
	/**
	 * Filled from the type-2 reply handled by mHandlergame; bound when tab 1 is selected.
	 */
	Vector<MailInfo> mItemList1 = null;
	/**
	 * Filled from the type-3 reply handled by mHandlerjushi; bound when tab 2 is selected.
	 */
	Vector<MailInfo> mItemList2 = null;
	/**
	 * Written only by mHandlercity; bound when tab 3 is selected.
	 */
	Vector<MailInfo> mItemList3 = null;
	/**
	 * Holds the last testMail reply plus any pages appended by the more button; the item-click and
	 * delete listeners index into it by row position.
	 */
	Vector<MailInfo> tmpvec = null;
	MailInfo mailinfo;
	MailInfo mailinfoSystem;
	MailInfo mi = null;//个人邮件	
	MailInfo mail_delete;//删除的邮件
	/**
	 * Row index of the mail whose delete request is in flight; set before the request and read by
	 * mHandlerDelete when the reply arrives.
	 */
	int deleteIndex = -1;
	Vector<MailInfo> mail_Page_Num;//展示下页面数据
	MailAdapter ba = null;//个人留言Adapter
	/**
	 * Page number sent by the list requests; mHandlerPangNum uses it as a loop counter and resets
	 * it to 1, so it is 1 whenever a tab request is sent.
	 */
	int pageNum = 1;//展示的页数
	int totalPage = 1;//总页数 
	/**
	 * Last page loaded for the current tab: reset to 1 by mHandler and raised by one for each
	 * appended page; the more button asks for currpage+1.
	 */
	int currpage = 1;//当前页数
	TextView nomail;//提示没有信息
	/**
	 * The more button only reacts while this equals 0.
	 */
	int scrollState;
	int visibleItemCount;
	SharedPreferences sharepreferencesnowtime;
	SharedPreferences.Editor editor;
	LinearLayout linearLayout_nothing_read_mail;
	LinearLayout linearLayout_nothing_read_mail_game;
	LinearLayout linearLayout_nothing_read_mail_jushi;
	LinearLayout linearLayout_nothing_read_mail_city;
	/**
	 * Static, so the values outlive this activity instance; both are set to the current time in
	 * onCreate.
	 */
	private static long lasttime=0, againtime=0;
	long timenow;//退出的时候记录的时间	
	/**
	 * Read in onCreate from the stored "timenow"; it is 0 if nothing was stored yet.
	 */
	long timeshare;//登录的时候记录的时间

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_message);
		// The four requests go out before the lists and views are set up. Their handlers were
		// created on the main thread, so handleMessage runs on the main looper after onCreate
		// returns, and by then initLayout has found the views.
		againtime = System.currentTimeMillis();
		// testMail and testMailsystem both ask for type "1" but use different actions and parsers,
		// so one reply fills tmpvec and the other fills mItemList0.
		testMail("1", pageNum);//个人邮件查询信息1		
		testMailsystem("1", pageNum);//系统邮件查询信息1
		testMailgame("2", pageNum);//系统邮件查询信息2
		testMailjushi("3", pageNum);//系统邮件查询信息3		
		tmpvec = new Vector<MailInfo>();		
		mItemList0 = new Vector<MailInfo>();//系统邮件信息1
		mItemList1 = new Vector<MailInfo>();//系统邮件信息2
		mItemList2 = new Vector<MailInfo>();//系统邮件信息3
		mItemList3 = new Vector<MailInfo>();//系统邮件信息4
		mi = new MailInfo();//个人邮件
		mail_delete = new MailInfo();//个人邮件删除
		mail_Page_Num = new Vector<MailInfo> ();//展示下页面数据
		lasttime = System.currentTimeMillis();
		// The editor is kept so that onKeyDown and the cancel button can write the exit time.
		sharepreferencesnowtime = getSharedPreferences("time", MODE_WORLD_READABLE);
		editor = sharepreferencesnowtime.edit();//记录退出时候的时间
		timeshare = sharepreferencesnowtime.getLong("timenow",0);
		// initLayout opens the ring spinner. mHandlersystem closes it on both success and error.
		initLayout();
	}
	/**
	 * Builds {"userid","mailtype","pagenum"}, URL-encodes the whole JSON text as UTF-8 and sends
	 * it as the entity; for example, '{' becomes %7B and '"' becomes %22. If building the body
	 * throws, the trace is printed and the request is still sent with se left null. The reply goes
	 * to parser, then to mHandler.
	 */
	private void testMail(String rq ,int num){//查看个人信息
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("mailtype", rq);
			json.put("pagenum",num);
			Log.v("Tog", json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionSelectMail(se, parser);
	}
	/**
	 * Same body as testMail, but it goes through the system-mail action, and its reply reaches
	 * mHandlersystem through parsersystem.
	 */
	private void testMailsystem(String rq ,int num){//查看系统邮件信息
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("mailtype", rq);
			json.put("pagenum",num);
			Log.v("Tog", json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionSelectMailSystem(se, parsersystem);
	}
	/**
	 * Same body; the reply reaches mHandlergame through parsergame and drives the tab-1 unread
	 * badge.
	 */
	private void testMailgame(String rq ,int num){//查看游戏日志信息
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("mailtype", rq);
			json.put("pagenum",num);
			Log.v("Tog", json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionSelectMailGame(se, parsergame);
	}
	/**
	 * Same body; the reply reaches mHandlerjushi through parserjushi and drives the tab-2 unread
	 * badge.
	 */
	private void testMailjushi(String rq ,int num){//查看局势动态信息
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("mailtype", rq);
			json.put("pagenum",num);
			Log.v("Tog", json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
		}
		DataActionManager.getInstance(this).getActionSelectMailJushi(se, parserjushi);
	}
	/**
	 * Uses the same action as testMail, but its reply goes to MailpageNum, so the rows are
	 * appended to tmpvec instead of replacing the list.
	 */
	private void testMailPageNum(String rq ,int num){//信息下面展示项
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("mailtype", rq);
			json.put("pagenum",num);
			Log.v("Tog", json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
		}
		DataActionManager.getInstance(this).getActionSelectMail(se, MailpageNum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The exit time is stored before the default key handling, so it is saved even though
		// super then handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//当按了回退键
			timenow = System.currentTimeMillis();
			
			editor.putLong("timenow",timenow);
			// commit() writes synchronously, so the value is on disk before the activity finishes.
			editor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}
	/*
	 * 打开环形progress窗
	 */
	public void initprogress(){
		// loding is created in initLayout, so this and initclopress need initLayout to have run
		// first.
		loding.openprogress();
		
	}
	/*
	 * 关闭环形progress窗
	 */
	public void initclopress(){
		loding.initclose();
	}
	/*
	 * FUNCTION:初始化界面布局
	 */
	private void initLayout() {

		button_cancel = (ImageButton)this.findViewById(R.id.button_cancel);
		listview_message = (ListView) findViewById(R.id.listview_message);
		// The cancel button shares myClickListener with the tabs; that listener tells them apart
		// by view identity.
		button_cancel.setOnClickListener(myClickListener);
		
		tabbutton1 = (Button) this.findViewById(R.id.tabbutton1);
		tabbutton2 = (Button) this.findViewById(R.id.tabbutton2);
		tabbutton3 = (Button) this.findViewById(R.id.tabbutton3);			
		nomail = (TextView) this.findViewById(R.id.nomail);
		tabbutton4 = (Button) this.findViewById(R.id.tabbutton4);
		// The fourth tab is hidden but keeps its listener.
		tabbutton4.setVisibility(View.GONE);//隐藏城内动态标签
		myProgressDialog = new MyProgressDialog(this);
		loding = new AlerdLoding(this);
		initprogress();
		listview_message.setVisibility(View.VISIBLE);
		layout_add_more_button = LayoutInflater.from(this);
		// The footer is inflated with no parent because the ListView adopts it through
		// addFooterView.
		view_layout_add_more_button = layout_add_more_button.inflate(R.layout.add_more_button_mail,  null);
		add_more_button_mail = (Button) view_layout_add_more_button.findViewById(R.id.add_more_button_mail);		
		footerProgressBarLayout = (LinearLayout) view_layout_add_more_button.findViewById(R.id.linearlayout);
		// The footer progress bar and the more button stay hidden until a reply with 4 or more
		// rows arrives.
		footerProgressBarLayout.setVisibility(View.GONE);
		add_more_button_mail.setVisibility(View.GONE);
		
		linearLayout_nothing_read_mail = (LinearLayout)this.findViewById(R.id.linearLayout_nothing_read_mail);
		nothing_read_mail = (TextView)this.findViewById(R.id.nothing_read_mail);
		linearLayout_nothing_read_mail_game = (LinearLayout)this.findViewById(R.id.linearLayout_nothing_read_mail_game);
		nothing_read_mail_game = (TextView)this.findViewById(R.id.nothing_read_mail_game);
		linearLayout_nothing_read_mail_jushi = (LinearLayout)this.findViewById(R.id.linearLayout_nothing_read_mail_jushi);
		nothing_read_mail_jushi = (TextView)this.findViewById(R.id.nothing_read_mail_jushi);
		linearLayout_nothing_read_mail_city = (LinearLayout)this.findViewById(R.id.linearLayout_nothing_read_mail_city);
		nothing_read_mail_city = (TextView)this.findViewById(R.id.nothing_read_mail_city);
		add_more_button_mail.setOnClickListener(myAddButtonListener);
		tabbutton1.setOnClickListener(myClickListener);
		tabbutton2.setOnClickListener(myClickListener);
		tabbutton3.setOnClickListener(myClickListener);
		tabbutton4.setOnClickListener(myClickListener);
		// The footer is added before any adapter is set (initItemListData does that later), as
		// older ListView versions require. The footer also takes a list position one past the last
		// mail.
		listview_message.addFooterView(view_layout_add_more_button);
		listview_message.setOnItemClickListener(oicl);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes myProgressDialog for any message posted to this handler.
			myProgressDialog.colseDialog();
		}
	};
	/*
	 * dataParser（邮件信息）
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The reply vector replaces tmpvec outright, which drops any pages appended
				// earlier.
				tmpvec = (Vector<MailInfo>) msg.obj;
				if(tmpvec.size()==0){
					nomail.setVisibility(View.VISIBLE);
				}				
				else{
					nomail.setVisibility(View.GONE);
					
				}
				// The "more" button appears only when the reply has 4 or more items. A tab's first
				// load is page 1.
				if(tmpvec.size()>=4){
					add_more_button_mail.setVisibility(View.VISIBLE);
				}else{
					add_more_button_mail.setVisibility(View.GONE);
				}
				currpage = 1;
				AlerdLoding=true;//控制提示展现
				if(tmpvec.size()!=0){
					// totalPage comes from the first row's parsed field; it is left unchanged for
					// an empty reply.
					totalPage = tmpvec.get(0).totalPage;//从解析字符串获得
				}
				// Binds tmpvec as the list data for the current tab. For example, a 5-row reply
				// hides nomail, shows the more button, sets currpage to 1 and shows those 5 rows.
				initItemListData(mSelectTab, tmpvec);
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser parser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			// Null or empty reply text posts what=0, which only shows the network toast. Otherwise
			// the parsed vector travels in msg.obj, and the main thread applies it.
			if (data != null && data.length() != 0) {
				Vector<MailInfo> result = DataBaseManager.getInstance(MessageActivity.this).explainSelectMail(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	/*
	 * dataParser（系统）
	 */
	Handler mHandlersystem = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					initclopress();
				break;
			case 1:
				// Only stores and toggles nomail. The rows reach the list only when setSeletctTab
				// binds mItemList0 for tab 0.
				mItemList0 = (Vector<MailInfo>) msg.obj;					
					if(mItemList0.size()==0){
						nomail.setVisibility(View.VISIBLE);
					}				
					else{
						nomail.setVisibility(View.GONE);						
					}					
					// Closes the spinner opened in initLayout or onResume; the error branch closes
					// it too, so a failed reply does not leave it spinning.
					initclopress();
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser parsersystem = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
		
			// Empty data posts 0, which shows the toast and closes the spinner.
			if (data != null && data.length() != 0) {
				// Assigns the field here and also sends the same vector in the message, so the
				// handler's assignment sets it to the same reference.
				mItemList0 = DataBaseManager.getInstance(MessageActivity.this).explainSelectMail(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mItemList0;
				mHandlersystem.sendMessage(msg);
			} else {
				mHandlersystem.sendEmptyMessage(0);
			}
		}
	};
	/*
	 * dataParser（游戏）
	 */
	Handler mHandlergame = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mItemList1 = (Vector<MailInfo>) msg.obj;
				if(mItemList1.size()==0){
					nomail.setVisibility(View.VISIBLE);
				}
				else{
					nomail.setVisibility(View.GONE);
				}
				// Counts rows whose isRead is false. For example, 5 rows with 3 unread put "3" in
				// the game badge and show it. With 0 unread the badge is hidden.
				int totalCount = 0;
				for(int i=0;i<mItemList1.size();i++){
					if(mItemList1.get(i).isRead==false){
						totalCount++;
					}
				}
				if(totalCount!=0){								
					nothing_read_mail_game.setText(String.valueOf(totalCount));
					linearLayout_nothing_read_mail_game.setVisibility(View.VISIBLE);
				}else{
					linearLayout_nothing_read_mail_game.setVisibility(View.GONE);
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser parsergame = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			if (data != null && data.length() != 0) {
				mItemList1 = DataBaseManager.getInstance(MessageActivity.this).explainSelectMail(data);
				// mailinfo holds a second parse of the same reply, made through explainMailInfo.
				mailinfo = DataBaseManager.getInstance(MessageActivity.this).explainMailInfo(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mItemList1;
				mHandlergame.sendMessage(msg);
			} else {
				// An empty reply here is posted to mHandler, whose case 0 shows the same network
				// toast.
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	/*
	 * dataParser（局势动态）
	 */
	Handler mHandlerjushi = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mItemList2 = (Vector<MailInfo>) msg.obj;
				if(mItemList2.size()==0){
					nomail.setVisibility(View.VISIBLE);
				}
				else{
					nomail.setVisibility(View.GONE);
				}
				// Same unread count as the game handler, shown in the jushi badge, and the badge
				// is hidden at 0.
				int totalCount = 0;
				for(int i=0;i<mItemList2.size();i++){
					if(mItemList2.get(i).isRead==false){
						totalCount++;
					}
				}	
				Log.v("TOG", "totalCount:"+totalCount);
				if(totalCount!=0){
					nothing_read_mail_jushi.setText(String.valueOf(totalCount));
					linearLayout_nothing_read_mail_jushi.setVisibility(View.VISIBLE);
				}else{
					linearLayout_nothing_read_mail_jushi.setVisibility(View.GONE);
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser parserjushi = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			
			if (data != null && data.length() != 0) {
				mItemList2 = DataBaseManager.getInstance(MessageActivity.this).explainSelectMail(data);
				// mailinfoSystem holds an explainMailInfo parse of this reply.
				mailinfoSystem = DataBaseManager.getInstance(MessageActivity.this).explainMailInfo(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mItemList2;
				mHandlerjushi.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/*
	 * dataParser（城内动态）
	 */
	Handler mHandlercity = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mItemList3 = (Vector<MailInfo>) msg.obj;
				// j counts unread rows in mItemList3 for the city badge. Unlike the other
				// handlers, this one leaves nomail alone.
				int j=0;
				for(int i=0;i<mItemList3.size();i++){
					if(mItemList3.get(i).isRead==false){
						j++;
					}
				}				
				if(j!=0){
					nothing_read_mail_city.setText(String.valueOf(j));
					linearLayout_nothing_read_mail_city.setVisibility(View.VISIBLE);
				}else{
					linearLayout_nothing_read_mail_city.setVisibility(View.GONE);
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	/*
	 * dataParser（listview下面展示的信息）
	 */
	Handler mHandlerPangNum = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mail_Page_Num = (Vector<MailInfo>)msg.obj;
				// Hides the footer spinner shown by the more button; the button returns only if
				// this page had 4 or more rows.
				footerProgressBarLayout.setVisibility(View.GONE);
				add_more_button_mail.setVisibility(mail_Page_Num.size()>=4 ? View.VISIBLE : View.GONE);
					// pageNum is 1 on entry, so at iteration i it equals i+1 and the check i+1 <=
					// size holds for every row. For example, a 4-row page appends all 4 to tmpvec,
					// then currpage goes up by one and pageNum is reset to 1.
					for(int i=0;i<mail_Page_Num.size();i++){
						if(pageNum <= mail_Page_Num.size()){
							MailInfo object = mail_Page_Num.get(i);
							object.mTitle = mail_Page_Num.get(i).mTitle;
							tmpvec.add(object);
							ba.notifyDataSetChanged();
						}		
						pageNum++;
					}					
					currpage++;
					pageNum=1;						
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser MailpageNum = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			
			if (data != null && data.length() != 0) {
				// Paged replies are parsed with explainTest, not explainSelectMail.
				mail_Page_Num = DataBaseManager.getInstance(MessageActivity.this).explainTest(data);
				Message msgPageNum = new Message();
				msgPageNum.what = 1;
				msgPageNum.obj = mail_Page_Num;
				mHandlerPangNum.sendMessage(msgPageNum);
			} else {
				mHandlerPangNum.sendEmptyMessage(0);

			}
		}
	};	
	/*
	 * dataParser（（删除一封信件））
	 */
	Handler mHandlerDelete = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				initclopress();
				break;
			case 1:
				mail_delete = (MailInfo) msg.obj;
				try {				
					// msgCode 0 from the delete reply means success: the row at deleteIndex is
					// removed from tmpvec and the adapter refreshed.
					if (mail_delete.msgCode == 0) {						
						removeMailInfo(Math.max(mSelectTab, 0), deleteIndex);//删除对应item里的邮件
						ba.notifyDataSetChanged();//刷新
					} else {
						Toast.makeText(MessageActivity.this, "网络异常", 2000).show();
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads each badge's text as an int so that the current tab's badge can drop by
				// one.
				String testturnnum = nothing_read_mail.getText().toString();	
				String testturngame = nothing_read_mail_game.getText().toString();					
				String testturnjushi = nothing_read_mail_jushi.getText().toString();						
				String testturncity = nothing_read_mail_city.getText().toString();	
					int testturnnumint = Integer.parseInt(testturnnum);
					int testturngameint = Integer.parseInt(testturngame);
					int testturnjushiint = Integer.parseInt(testturnjushi);
					int testturncityint = Integer.parseInt(testturncity);
					
					// mSelectTab <= 0 covers -1 (no tab clicked yet) as tab 0. The badge drops
					// only when the reply object marks the mail unread; for example, "3" on tab 1
					// becomes "2".
					if(mSelectTab<=0){			
						if(mail_delete.isRead){
									
						}else{
							--testturnnumint;
							nothing_read_mail.setText(String.valueOf(testturnnumint));
						}
					}
					if(mSelectTab==1){					
						if(mail_delete.isRead){
											
						}else{
								--testturngameint;
								nothing_read_mail_game.setText(String.valueOf(testturngameint));
						}
					}
					if(mSelectTab==2){					
						if(mail_delete.isRead){
											
						}else{
							--testturnjushiint;
							nothing_read_mail_jushi.setText(String.valueOf(testturnjushiint));
						}
					}
					if(mSelectTab==3){				
						if(mail_delete.isRead){
											
						}else{
							--testturncityint;
							nothing_read_mail_city.setText(String.valueOf(testturncityint));
						}
					}	
					// Closes the spinner opened by the delete button.
					initclopress();
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextBaseParser MailDelete = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			
			Log.v("TextBaseParser", "data=" + url + "," + data);
			if(data != null&&data.length() != 0){
				// The reply is parsed into a single MailInfo whose msgCode and isRead drive
				// mHandlerDelete.
				mail_delete = DataBaseManager.getInstance(MessageActivity.this).explainSelectMailDelete(data);	
				Message msgedelete = new Message();
				msgedelete.what = 1;
				msgedelete.obj = mail_delete;
				mHandlerDelete.sendMessage(msgedelete);
				
		}else{
			mHandlerDelete.sendEmptyMessage(0);
		}
		
		}
	};
	/*
	 * 监听的是刷新listview列表中的按钮监听	 */
	private View.OnClickListener myAddButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Hides the button and shows the footer spinner first, so the request cannot be
			// started twice from the same footer.
			if (v == add_more_button_mail && scrollState == 0) {
				add_more_button_mail.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				// The Handler is created on the click's main thread, so the delayed request is
				// sent from there after 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.v("TOG", "mSelectTab:"+mSelectTab);
						// The mail type is the tab index plus one, with -1 treated as 0. For
						// example, with tab 2 selected and currpage 1, it calls
						// testMailPageNum("3", 2).
						testMailPageNum(""+(Math.max(mSelectTab, 0)+1), currpage+1);//个人邮件查询信息
					}
				}, 2000);
				
			}
		}
	};
	/*
	 * monitor 监听
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==tabbutton1){
				// setSeletctTab first binds the cached list for the tab. The testMail reply then
				// reaches mHandler, which replaces the list with tmpvec.
				setSeletctTab(0);
				
				testMail("1",pageNum);//个人邮件查询信息
				// The tab's unread badge is hidden once the tab is opened.
				linearLayout_nothing_read_mail.setVisibility(View.GONE);
			}
			if(v==tabbutton2){
				setSeletctTab(1);
				// The mail type sent is the tab index plus one, the same mapping the more button
				// uses.
				testMail("2",pageNum);//个人邮件查询信息
				linearLayout_nothing_read_mail_game.setVisibility(View.GONE);
			}
			if(v==tabbutton3){
				setSeletctTab(2);
				testMail("3",pageNum);//个人邮件查询信息
				linearLayout_nothing_read_mail_jushi.setVisibility(View.GONE);
			}
			if(v==tabbutton4){
				setSeletctTab(3);
				testMail("4",pageNum);//个人邮件查询信息
				linearLayout_nothing_read_mail_city.setVisibility(View.GONE);
			}
			if(v == button_cancel){//按钮返回事件
				// Stores the exit time, as the back key does, before finishing.
				timenow = System.currentTimeMillis();
				editor.putLong("timenow",timenow);
				editor.commit();
				finish();
				// Called after finish() so that the slide-out animation replaces the default
				// transition.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			
		}

	};
	/*
	 * ListView点击时的Listener	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			try{
				// The position is read from tmpvec. A click on the footer row gives position
				// tmpvec.size(); get then throws, the exception is caught, and nothing opens.
				String mIDString = tmpvec.get(position).mID;
				String mfrom = tmpvec.get(position).mFrom;
				Log.v("TOG", "mIDString:"+mIDString+",position:"+position);
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, MessageContentActivity.class);

				// MessageContentActivity receives the mail id and sender as the "MailId" and
				// "mfrom" extras.
				intent.putExtra("MailId", mIDString);				
				intent.putExtra("mfrom", mfrom);
				Log.v("mIDString", "mIDString"+mIDString);
				startActivity(intent);
			 
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

	};
	/*
	 * 信息中的删除按钮监听	
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String sid = (String) v.getTag();
			// The row view's tag must be the row index as a decimal string; Integer.parseInt
			// throws on anything else.
			int index = Integer.parseInt(sid);
			
			String mIDString = tmpvec.get(index).mID;
			Log.v("TOG", "mIDString:"+mIDString+"index:"+index);
			// The delete reply comes later through MailDelete, whose handler removes the row
			// once the reply arrives.
			deleteIndex = index;
			testDelete(mIDString);
			// The spinner opened here is closed by mHandlerDelete on either outcome.
			initprogress();
		}
	};
	private void testDelete(String mail_id){
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			// The delete body holds only the mail id, URL-encoded like the query bodies; the reply
			// goes to MailDelete.
			json.put("mailid",mail_id);
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionMailDetele(se, MailDelete);
	}
	/*
	 * 获取当前点击的信件
	 */
	MailInfo getCurrentMailInfo(int tabindex, int index) {
		// Every tab case reads tmpvec. An out-of-range index prints the exception and returns
		// null, and a tab index outside 0 to 3 also returns null.
		MailInfo sii = null;
		switch (tabindex) {
		case 0: {
			try {
				sii = tmpvec.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			try {				
				sii = tmpvec.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 2: {
			try {
				sii = tmpvec.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 3: {
			try {
				sii = tmpvec.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}

		return sii;
	}
	/*
	 * 删除对应item里的邮件
	 */
	public void removeMailInfo(int tabindex, int index) {
		// Every tab case removes from tmpvec. A bad index is printed and ignored, and a tab
		// outside 0 to 3 does nothing.
		switch (tabindex) {
		case 0: {
			try {
				tmpvec.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			try {
				tmpvec.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 2: {
			try {
				tmpvec.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 3: {
			try {
				tmpvec.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}
	/*
	 * 设置选择项
	 */
	public void setSeletctTab(int selecttab) {
		// Acts only when the tab changes, so clicking the current tab again leaves the binding as
		// it is, while myClickListener still refetches.
		if (selecttab != mSelectTab) {
			mSelectTab = selecttab;
			switch (selecttab) {
			case 0:
				// tabbar1 marks the selected tab and tabbar2 the others.
				tabbutton1.setBackgroundResource(R.drawable.tabbar1);
				tabbutton2.setBackgroundResource(R.drawable.tabbar2);
				tabbutton3.setBackgroundResource(R.drawable.tabbar2);
				tabbutton4.setBackgroundResource(R.drawable.tabbar2);
				initItemListData(mSelectTab, mItemList0);
				
				break;
			case 1:
				tabbutton1.setBackgroundResource(R.drawable.tabbar2);
				tabbutton2.setBackgroundResource(R.drawable.tabbar1);
				tabbutton3.setBackgroundResource(R.drawable.tabbar2);
				tabbutton4.setBackgroundResource(R.drawable.tabbar2);
				initItemListData(mSelectTab, mItemList1);
				break;
			case 2:
				tabbutton1.setBackgroundResource(R.drawable.tabbar2);
				tabbutton2.setBackgroundResource(R.drawable.tabbar2);
				tabbutton3.setBackgroundResource(R.drawable.tabbar1);
				tabbutton4.setBackgroundResource(R.drawable.tabbar2);
				initItemListData(mSelectTab, mItemList2);
				break;
			case 3:
				tabbutton1.setBackgroundResource(R.drawable.tabbar2);
				tabbutton2.setBackgroundResource(R.drawable.tabbar2);
				tabbutton3.setBackgroundResource(R.drawable.tabbar2);
				tabbutton4.setBackgroundResource(R.drawable.tabbar1);
				initItemListData(mSelectTab, mItemList3);
				break;
			}
		}
	}
	/*
	 * 设置列表数据	 */
	private void initItemListData(int typeid,Vector<MailInfo> vec) {
		IKALog.v(TAG, "initItemListData=" + typeid);

	  // A new adapter is built on each call and stored in ba, so later notifyDataSetChanged calls
	  // reach the adapter now on screen. Each row's delete button uses mItemClickListener.
	  ba = new MailAdapter(this, vec, mItemClickListener);		
			listview_message.setAdapter(ba);
	
	}
	
	   @Override  
	    public void onBackPressed() {  
		   Log.d("11", "onBackPressed()");	   
			   // The dialog is closed before the default back handling finishes the activity.
			   myProgressDialog.colseDialog();	   
	    	super.onBackPressed();
	    }  
	   
	   @Override  
	    protected void onResume() {  
	    	Log.d("11", "onResume()");
	    	// Closes any dialog left open from before the pause.
	    	if (myProgressDialog.isShowing()) {
				myProgressDialog.colseDialog();
			}
	    	 // When Def.mialindex is 1, all list requests are repeated with the current pageNum,
	    	 // normally 1; the list takes the selected tab's mail.
	    	 if (Def.mialindex==1) {//重新读取邮件
	    		   // The spinner is opened before the refetch; mHandlersystem closes it when the
	    		   // type-1 system reply arrives.
	    		   initprogress();
	    		   testMail(""+(Math.max(mSelectTab, 0)+1),pageNum);
	    		   testMailsystem("1",pageNum);
	    		   testMailgame("2",pageNum);
	    		   testMailjushi("3",pageNum);//局势动态
				}	
	    	 
    		super.onResume();
	    }  
	   
	   @Override  
	    protected void onPause() { 
	    	Log.d("11", "onPause()");
	    	// The dialog is closed on pause so that it does not stay over the screen that comes
	    	// next.
	    	myProgressDialog.colseDialog();
	    	super.onPause();
	    }


}
