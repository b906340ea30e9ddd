/*
 * Shows three server-backed user lists in one grid (the player's friends, a second social list and
 * a ranking list), switched by three tab buttons, and lets the player add, delete, visit or mail a
 * listed user through pop-up dialogs. Each list request posts a JSON body through NetLoader or
 * DataActionManager. Its TextBaseParser turns the reply into a Vector of FriendInfo via
 * DataBaseManager and hands it to a Handler, which caches it in mItemList1, 2 or 3 and redraws the
 * grid only if that tab is still selected. mSelectTab ties these together: setSeletctTab changes
 * it, the handlers check it, and a grid tap uses it to pick the list the position indexes. The
 * dialog openers call initDialog first, so each dialog gets newly inflated, freshly wired views.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.FriendsAdapter;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;
import com.ixsara.util.view.MyProgressDialog;

import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity {

	/**
	 * Timestamps taken just before and just after the first friend-list request in onCreate, then
	 * passed to loading.init on every tab click and after a mail is sent. Being static, they are
	 * shared by all instances of the activity.
	 */
	static private long againtime = 0;
	static private long lasttime = 0;
	long timenow, timeshare;
	boolean AlerdLoding = true;
	AlerdLoding loading;
	ProgressDialog progressDialog = null;
	ImageButton button_cancel = null;
	Button tabbutton1 = null, tabbutton2 = null, tabbutton3 = null,
			addfriend = null, friend_button = null;
	/**
	 * Index of the tab on screen: 0 friends, 1 second list, 2 ranking. It stays -1 until a tab is
	 * first clicked, and the friends handler treats -1 like 0 so the start-up fetch is still
	 * drawn.
	 */
	int mSelectTab = -1;
	GridView gridview_friends = null;
	/**
	 * Cached reply per tab; each handler replaces its whole vector with the newly parsed one
	 * rather than filling it.
	 */
	Vector<FriendInfo> mItemList1 = null;
	Vector<FriendInfo> mItemList2 = null;
	Vector<FriendInfo> mItemList3 = null;
	/**
	 * Last vector parsed by any of the three list parsers; it is only a handoff, since the
	 * handlers read the vector from the message object.
	 */
	Vector<FriendInfo> tmpvec = null;
	String f_id = null;
	String m_id = null;

	FriendsAdapter ba = null;
	static FriendInfo fi = null;
	FriendInfo friendinfo = null;

	LayoutInflater myinflater1 = null;
	View mydialogview1 = null;
	Dialog dialog1 = null;
	Button checkbtn = null;
	Button deletefriend = null;
	ImageButton imgbtn1 = null;

	LayoutInflater myinflater2 = null;
	Dialog dialog2 = null;
	View mydialogview2 = null;
	Button checkButton = null;
	Button messageButton = null;
	Button add_friend_Button = null;
	Button cancelButton = null;
	ImageButton imgbtn2 = null;
	TextView myfriend_name = null;

	LayoutInflater myinflater_add = null;
	Dialog dialog_add = null;
	View mydialogview_add = null;
	Button btnaddfriend = null;
	ImageButton imgbtn = null;
	EditText addfriend_edittext = null;
	String mFriendnickname;
	static FriendInfo friend_delete = null;
	static FriendInfo friend_add = null;
	LayoutInflater myinflater_delete = null;
	View mydialogview_delete = null;
	Dialog dialog_delete = null;
	Button sureButton = null;
	Button cancelbtn = null;
	ImageButton imgbtn3 = null;

	boolean isEn = true;
	/**
	 * User id of the last tapped grid entry. The add, delete, visit and mail actions all target
	 * it, so onItemClick must run before any of those dialogs is used.
	 */
	String friendId;
	TextView send_message_name = null;

	ImageButton aswer_cancle = null;
	Button answer_message_send = null;
	EditText answer_content_mail = null, answer_title_mail = null;
	View view_ansewr_message = null;
	LayoutInflater layout_share = null;
	Dialog dialog_share = null;
	String mContent = null, mTitle = null;
	MailInfo sendMessage = null;
	/**
	 * True while the friends tab is active; decides whether a grid tap opens the friend menu
	 * (dialog1) or the stranger menu (dialog2).
	 */
	Boolean ismyfriend = false;
	MyProgressDialog myProgressDialog;
	AlerdLoding alerdloding = null;
	Animation ani = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friends);

		isEn = Def.isEn(FriendsActivity.this);

		againtime = System.currentTimeMillis();
		tmpvec = new Vector<FriendInfo>();
		mItemList1 = new Vector<FriendInfo>();
		mItemList2 = new Vector<FriendInfo>();
		mItemList3 = new Vector<FriendInfo>();
		fi = new FriendInfo();
		ismyfriend = true;
		HaoyouNet(1);
		lasttime = System.currentTimeMillis();

		initLayout();

	}

	/**
	 * Requests page 1 of the ranking list. Unlike HaoyouNet and ShejiaoNet, the JSON is
	 * URL-encoded in UTF-8 before being wrapped, and the reply goes to parserPaihang, whose
	 * handler fills mItemList3.
	 */
	private void getPaihang() {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();

			json.put("friendtype", "friendtype");
			json.put("pagenum", "1");
			json.put("userid", Def.my_ID);
			Log.v("TOG", "json.toString--->>>:" + json.toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataActionManager.getInstance(this).getActionSelectFriendPaihang(se,
				parserPaihang);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Re-arms loading with the timestamps captured in onCreate; it needs initLayout to have
	 * created loading first.
	 */
	private void init() {
		loading.init(lasttime, againtime);
	}

	/**
	 * Wires the tab bar, close and add buttons, then builds the mail view (sendLayout) and the
	 * dialog views (initDialog) before creating the progress and loading helpers. No tab is
	 * selected here, so the grid gets no adapter until the first friend-list reply or tab click.
	 */
	private void initLayout() {
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		gridview_friends = (GridView) findViewById(R.id.gridview_friends);
		button_cancel.setOnClickListener(myClickListener);

		tabbutton1 = (Button) findViewById(R.id.tabbutton1);
		tabbutton2 = (Button) findViewById(R.id.tabbutton2);
		tabbutton3 = (Button) findViewById(R.id.tabbutton3);
		tabbutton1.setOnClickListener(myClickListener);
		tabbutton2.setOnClickListener(myClickListener);
		tabbutton3.setOnClickListener(myClickListener);
		gridview_friends.setOnItemClickListener(oicl);
		alerdloding = new AlerdLoding(this);
		addfriend = (Button) findViewById(R.id.addfriend);
		addfriend.setOnClickListener(myClickListener);
		friend_button = (Button) findViewById(R.id.friend_button);
		friend_button.setOnClickListener(myClickListener);
		sendLayout();
		initDialog();
		myProgressDialog = new MyProgressDialog(this);
		loading = new AlerdLoding(this);
		loading.init(lasttime, againtime);
		
		gridview_friends.setVisibility(View.VISIBLE);
		
		init();
		friend_button.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the four dialog layouts (friend menu, stranger menu, add-by-nickname, delete
	 * confirmation) and points the widget fields and ButtonListener at the new instances. dialog1,
	 * dialog2, dialog_add and dialog_del each call this first, so the buttons ButtonListener
	 * compares against belong to the dialog about to be shown.
	 */
	private void initDialog() {
		myinflater1 = LayoutInflater.from(FriendsActivity.this);
		mydialogview1 = myinflater1.inflate(R.layout.friend_click, null);
		checkbtn = (Button) mydialogview1.findViewById(R.id.checkbtn);
		deletefriend = (Button) mydialogview1.findViewById(R.id.deletefriend);
		imgbtn1 = (ImageButton) mydialogview1.findViewById(R.id.imgcancle1);

		checkbtn.setOnClickListener(ButtonListener);
		deletefriend.setOnClickListener(ButtonListener);
		imgbtn1.setOnClickListener(ButtonListener);

		myinflater2 = LayoutInflater.from(FriendsActivity.this);
		mydialogview2 = myinflater2.inflate(R.layout.layout_check_he, null);
		checkButton = (Button) mydialogview2.findViewById(R.id.checkButton);
		messageButton = (Button) mydialogview2.findViewById(R.id.messageButton);
		add_friend_Button = (Button) mydialogview2
				.findViewById(R.id.add_friend_Button);
		cancelButton = (Button) mydialogview2.findViewById(R.id.cancelButton);
		imgbtn2 = (ImageButton) mydialogview2.findViewById(R.id.imgcancel2);
		myfriend_name = (TextView) mydialogview2
				.findViewById(R.id.myfriend_name);

		checkButton.setOnClickListener(ButtonListener);
		messageButton.setOnClickListener(ButtonListener);
		add_friend_Button.setOnClickListener(ButtonListener);
		cancelButton.setOnClickListener(ButtonListener);
		imgbtn2.setOnClickListener(ButtonListener);

		myinflater_add = LayoutInflater.from(FriendsActivity.this);
		mydialogview_add = myinflater_add.inflate(R.layout.layout_addfriend,
				null);
		addfriend_edittext = (EditText) mydialogview_add
				.findViewById(R.id.addfriend_edittext);
		btnaddfriend = (Button) mydialogview_add.findViewById(R.id.addfriend);
		imgbtn = (ImageButton) mydialogview_add.findViewById(R.id.imgcancle);

		btnaddfriend.setOnClickListener(ButtonListener);
		imgbtn.setOnClickListener(ButtonListener);

		myinflater_delete = LayoutInflater.from(FriendsActivity.this);
		mydialogview_delete = myinflater_delete.inflate(
				R.layout.layout_deletefriend, null);
		sureButton = (Button) mydialogview_delete.findViewById(R.id.sureButton);
		cancelbtn = (Button) mydialogview_delete.findViewById(R.id.cancelButton);
		imgbtn3 = (ImageButton) mydialogview_delete.findViewById(R.id.imgbtn3);

		sureButton.setOnClickListener(ButtonListener);
		cancelbtn.setOnClickListener(ButtonListener);
		imgbtn3.setOnClickListener(ButtonListener);
	}

	/**
	 * A tab click updates ismyfriend and the friends-only buttons, shows the cached list through
	 * setSeletctTab, then requests that tab's page 1; the reply redraws the grid if the tab is
	 * still selected. The same listener is also handed to FriendsAdapter.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ButtonListener also calls this branch directly after add and delete actions, to
			// return to the friends tab and refetch.
			if (v == tabbutton1) {
				ismyfriend = true;
				friend_button.setVisibility(View.VISIBLE);
				addfriend.setVisibility(View.VISIBLE);
				init();
				setSeletctTab(0);

				HaoyouNet(1);
			}

			if (v == tabbutton2) {
				ismyfriend = false;
				friend_button.setVisibility(View.GONE);
				addfriend.setVisibility(View.GONE);
				init();
				setSeletctTab(1);

				ShejiaoNet(1);
			}

			if (v == tabbutton3) {
				ismyfriend = false;
				friend_button.setVisibility(View.GONE);
				addfriend.setVisibility(View.GONE);
				init();
				setSeletctTab(2);
				getPaihang();
			}

			if (v == button_cancel) {
				timenow = System.currentTimeMillis();
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}

			// The add dialog keeps the view initDialog built for it; setViewOption then swaps the
			// field to a new, unattached view.
			if (v == addfriend) {
				dialog_add();
				setViewOption();
			}

		}
	};

	/**
	 * position indexes the cached list of the tab on screen, which is the list the grid shows.
	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		// In both branches, send_message_name is filled in before any dialog opens, so a later
		// messageButton click opens a mail view that already names the recipient.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A mSelectTab of -1 (no tab clicked yet) falls through to mItemList1, which matches
			// what the friends handler draws at start-up. This local shadows the tmpvec field.
			Vector<FriendInfo> tmpvec = mSelectTab == 1 ? mItemList2 : (mSelectTab == 2 ? mItemList3 : mItemList1);
			if (isEn) {
				send_message_name.setText("send mail to "
						+ tmpvec.get(position).mName);
			} else {
				send_message_name.setText("发送给" + tmpvec.get(position).mName
						+ "的消息");
			}
			// Copies the tapped entry's id into both friendId and the shared Def.enemy_id; every
			// later dialog action uses these.
			friendId = (tmpvec.get(position).userID);
			Def.enemy_id = friendId;

			try {

				// In the friend branch, myfriend_name is the stranger-menu TextView that dialog1's
				// initDialog call inflated but did not show. checkbtn later copies that text into
				// the real stranger dialog.
				if (ismyfriend) {
					dialog1();
					if (isEn) {
						myfriend_name.setText(tmpvec.get(position).mName
								+ "is your friend");
					} else {
						myfriend_name.setText(tmpvec.get(position).mName
								+ "是你的好友");
					}
				} else {
					dialog2();
					if (isEn) {
						myfriend_name.setText(tmpvec.get(position).mName
								+ "is not your friend");
					} else {
						myfriend_name.setText(tmpvec.get(position).mName
								+ "不是你的好友");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Matches each click by identity against the widget fields set in the latest initDialog call.
	 * Each action closes its dialog and calls setViewOption.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The name is read before dialog2 runs because dialog2 calls initDialog, which
			// replaces myfriend_name with a new, empty TextView; the saved text is then written
			// into that one.
			if (v == checkbtn) {
				CharSequence name = myfriend_name.getText();
				dialog1.cancel();
				dialog2();
				myfriend_name.setText(name);
				setViewOption();
			}
			if (v == deletefriend) {
				dialog1.cancel();
				dialog_del();
				setViewOption();
			}

			if (v == imgbtn1) {
				setViewOption();
				dialog1.cancel();
			}
			// Opens the selected user's city screen with request code 50, then resets
			// Def.setCityblack; onActivityResult handles what that screen returns.
			if (v == checkButton) {
				setViewOption();
				dialog2.cancel();
				Intent intent = new Intent();
				intent.setClass(FriendsActivity.this, CheckfriendCity.class);
				startActivityForResult(intent, 50);
				Def.setCityblack = 0;

			}
			// Opens the mail dialog on top of dialog2, which is left open.
			if (v == messageButton) {
				sendAlert();
				setViewOption();
			}
			if (v == add_friend_Button) {
				// The tabbutton1 click shows the friends tab at once; the list is fetched again
				// once the add reply reports success.
				addIDFriendNet(friendId);
				myClickListener.onClick(tabbutton1);
				setViewOption();
				dialog2.cancel();
			}
			if (v == cancelButton) {
				setViewOption();
				dialog2.cancel();
			}
			if (v == imgbtn2) {
				setViewOption();
				dialog2.cancel();
			}
			// Deletes friendId, then switches back to the friends tab, which refetches at once; a
			// successful delete reply triggers another refetch.
			if (v == sureButton) {
				delFriendNet(friendId);
				myClickListener.onClick(tabbutton1);
				setViewOption();
				dialog_delete.cancel();
			}
			if (v == cancelbtn) {
				setViewOption();
				dialog_delete.cancel();
			}

			if (v == imgbtn3) {
				setViewOption();
				dialog_delete.cancel();
			}

			if (v == imgbtn) {
				setViewOption();
				dialog_add.cancel();
			}

			// The nickname is sent as typed, empty included. The friend list is requested here,
			// again by the tab click on the next line, and a third time if the add reply reports
			// success.
			if (v == btnaddfriend) {
				mFriendnickname = addfriend_edittext.getText().toString();
				addNicknameFriendNet(mFriendnickname);

				HaoyouNet(1);
				myClickListener.onClick(tabbutton1);
				setViewOption();
				dialog_add.cancel();
			}

		}
	};

	/**
	 * Listener for the mail dialog's close and send buttons; closing and sending both rebuild the
	 * mail view through setViewShareOption.
	 */
	private View.OnClickListener aswer_message_mail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == aswer_cancle) {
				setViewShareOption();
				dialog_share.cancel();
			}
			// Checks the body first, then the title, each with its own toast when empty. Only when
			// both are non-empty is the mail sent as type 2 and the dialog closed.
			if (v == answer_message_send) {
				mContent = answer_content_mail.getText().toString();
				mTitle = answer_title_mail.getText().toString();
				if (answer_content_mail.getText().toString().equals("")
						|| answer_content_mail.getText().toString() == null) {
					Toast.makeText(FriendsActivity.this, "邮件不能为空", 2000)
							.show();
				} else {
					if (mTitle.equals("") || mTitle == null) {
						Toast.makeText(FriendsActivity.this, "邮件标题不能为空", 2000)
								.show();
					} else {
						test_send_message("2", mContent, mTitle);
						setViewShareOption();
						dialog_share.cancel();
						init();
					}

				}
			}
		}
	};

	/**
	 * Inflates the mail layout and rebinds the field references and listener to it. It runs at
	 * start-up and after each close, so the next sendAlert gets a view with no parent.
	 */
	public void sendLayout() {
		layout_share = LayoutInflater.from(FriendsActivity.this);
		view_ansewr_message = layout_share.inflate(
				R.layout.layout_mail_share, null);
		aswer_cancle = (ImageButton) view_ansewr_message
				.findViewById(R.id.aswer_cancle);
		answer_message_send = (Button) view_ansewr_message
				.findViewById(R.id.answer_message_send);
		answer_content_mail = (EditText) view_ansewr_message
				.findViewById(R.id.answer_content_mail);
		answer_title_mail = (EditText) view_ansewr_message
				.findViewById(R.id.answer_title_mail);
		send_message_name = (TextView) view_ansewr_message
				.findViewById(R.id.send_message_name);
		aswer_cancle.setOnClickListener(aswer_message_mail);
		answer_message_send.setOnClickListener(aswer_message_mail);
	}

	/**
	 * Builds the mail JSON (type, body, title, recipient friendId, sender Def.my_ID), URL-encodes
	 * it in UTF-8 and sends it through DataActionManager; the reply goes to sendMessageParser.
	 */
	public void test_send_message(String mailtype, String mContent,
			String mTitle) {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();

			json.put("mailtype", mailtype);
			json.put("mContent", mContent);
			json.put("mTitle", mTitle);
			json.put("mTo", friendId);
			json.put("mFrom", Def.my_ID);
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionSendMessage(se,
				sendMessageParser);
	}

	/**
	 * A null or empty reply becomes message 0 (network error toast); otherwise the parsed MailInfo
	 * travels as message 1.
	 */
	TextBaseParser sendMessageParser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TextBaseParser", "url=" + url + ",data=" + data);

			if (data == null || data.length() == 0) {
				sendMessageHandler.sendEmptyMessage(0);
			} else {

				sendMessage = DataBaseManager.getInstance(FriendsActivity.this)
						.explainSendMessageMail(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = sendMessage;
				sendMessageHandler.sendMessage(msg);
			}
		}
	};

	Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(FriendsActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				sendMessage = (MailInfo) msg.obj;
				// A msgCode of 0 passes silently; any other code reuses the network error toast.
				if (sendMessage.msgCode != 0) {
					Toast.makeText(FriendsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Drops the reference to the mail view just shown in dialog_share and rebuilds it through
	 * sendLayout, because a view that already has a parent cannot become the content of the next
	 * dialog. sendLayout inflates again, so the view inflated here is replaced at once.
	 */
	private void setViewShareOption() {
		View sendview = null;
		view_ansewr_message = sendview;
		view_ansewr_message = new View(this);
		sendview = layout_share.inflate(R.layout.layout_mail_share, null);
		view_ansewr_message = sendview;
		sendLayout();
	}

	/**
	 * Creates a new dialog around the current mail view each time; cancelling it rebuilds the view
	 * for the next opening.
	 */
	private void sendAlert() {
		dialog_share = new Dialog(FriendsActivity.this, R.style.dialog);
		dialog_share.setContentView(view_ansewr_message);
		dialog_share.show();
		dialog_share.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setViewShareOption();
			}
		});
	}

	/**
	 * Does nothing when the requested tab is already selected, so repeat clicks rely on the
	 * network reply to redraw. Otherwise it highlights the chosen button and draws that tab's
	 * cached list at once: switching from 0 to 2 shows the last ranking reply until getPaihang's
	 * new one arrives.
	 */
	public void setSeletctTab(int selecttab) {
		if (selecttab != mSelectTab) {
			mSelectTab = selecttab;
			switch (selecttab) {
			case 0:
				tabbutton1.setBackgroundResource(R.drawable.tabbar1);
				tabbutton2.setBackgroundResource(R.drawable.tabbar2);
				tabbutton3.setBackgroundResource(R.drawable.tabbar2);
				initItemListData(mSelectTab, mItemList1);

				break;
			case 1:
				tabbutton1.setBackgroundResource(R.drawable.tabbar2);
				tabbutton2.setBackgroundResource(R.drawable.tabbar1);
				tabbutton3.setBackgroundResource(R.drawable.tabbar2);
				initItemListData(mSelectTab, mItemList2);
				break;
			case 2:
				tabbutton1.setBackgroundResource(R.drawable.tabbar2);
				tabbutton2.setBackgroundResource(R.drawable.tabbar2);
				tabbutton3.setBackgroundResource(R.drawable.tabbar1);
				initItemListData(mSelectTab, mItemList3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds a new FriendsAdapter on vec and installs it in the grid; typeid is only logged.
	 */
	private void initItemListData(int typeid, Vector<FriendInfo> vec) {
		IKALog.v(TAG, "initItemListData=" + typeid);
		ba = new FriendsAdapter(FriendsActivity.this, vec, myClickListener);
		gridview_friends.setAdapter(ba);
	}

	/**
	 * Posts {userid, pagenum} as a plain JSON body to the friend-list URL, with the reply going to
	 * jbparserHaoyouNet. Every call in this class asks for page 1, including the refetches after
	 * add and delete replies.
	 */
	public void HaoyouNet(int pageNum) {
		String urlSring = DefUrl.URL_FRIEND_HAOYOU;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("pagenum", pageNum);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					jbparserHaoyouNet, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty reply becomes message 0; otherwise the parsed vector is message 1. If
	 * parsing throws, the exception is caught here and no message is sent.
	 */
	TextBaseParser jbparserHaoyouNet = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandlerHaoyou.sendEmptyMessage(0);
				} else {

					tmpvec = DataBaseManager.getInstance(FriendsActivity.this)
							.explainSelectFriend(success_or_fail);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = tmpvec;
					mHandlerHaoyou.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Handler mHandlerHaoyou = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(FriendsActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				mItemList1 = (Vector<FriendInfo>) msg.obj;
				// Renders only while the friends tab is on screen (or no tab is selected yet);
				// otherwise the list is kept for the next tab click.
				if (mSelectTab <= 0)
					initItemListData(mSelectTab, mItemList1);
				// The counter shows the size of the new vector, e.g. a reply with 7 entries reads
				// friends(7). It updates even while another tab is on screen.
				if (isEn) {
					friend_button.setText("friends(" + mItemList1.size() + ")");
				} else {
					friend_button.setText("好友(" + mItemList1.size() + ")");
				}

				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Same request shape as HaoyouNet, sent to the second list's URL; its reply fills mItemList2.
	 */
	public void ShejiaoNet(int pageNum) {
		String urlSring = DefUrl.URL_FRIEND_SHEJIAO;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("pagenum", pageNum);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					jbparserShejiaoNet, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextBaseParser jbparserShejiaoNet = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {

			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail == null || success_or_fail.length() == 0) {
					mHandlerShejiao.sendEmptyMessage(0);
				} else {
					tmpvec = DataBaseManager.getInstance(FriendsActivity.this)
							.explainSelectFriend(success_or_fail);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = tmpvec;
					mHandlerShejiao.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Handler mHandlerShejiao = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(FriendsActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				mItemList2 = (Vector<FriendInfo>) msg.obj;
				// Draws only while tab 1 is on screen. If the user switches tabs before this reply
				// arrives, the reply stays cached but undrawn until tab 1 is chosen again.
				if (mSelectTab == 1)
					initItemListData(mSelectTab, mItemList2);
				break;
			}
			super.handleMessage(msg);

		}
	};

	String s = "";
	Handler mHandlerPaihang = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(FriendsActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				mItemList3 = (Vector<FriendInfo>) msg.obj;
				if (mSelectTab == 2)
					initItemListData(mSelectTab, mItemList3);
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Same shape as the other list parsers, except it also keeps the raw reply text in s and has
	 * no catch of its own.
	 */
	TextBaseParser parserPaihang = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);

			if (data == null || data.length() == 0) {
				mHandlerPaihang.sendEmptyMessage(0);
			} else {
				s = data;
				tmpvec = DataBaseManager.getInstance(FriendsActivity.this)
						.explainSelectFriend(data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tmpvec;
				mHandlerPaihang.sendMessage(msg);

			}
		}
	};

	/**
	 * Adds a friend by user id with a plain JSON body {userid, friendid}. The nickname variant
	 * posts to the same URL with friendnickname instead and URL-encodes its body.
	 */
	public void addIDFriendNet(String mFriendID) {
		String urlSring = DefUrl.URL_ADD_FRIEND;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("friendid", mFriendID);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					jbparseraddIDFriendNet, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toasts are raised straight from this parser rather than through a Handler. On msgCode 0 the
	 * friend list is refetched; any other code, or an empty reply, shows the network error toast.
	 */
	TextBaseParser jbparseraddIDFriendNet = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail != null && success_or_fail.length() != 0) {

					friend_add = DataBaseManager
							.getInstance(FriendsActivity.this)
							.explainAddFriend(success_or_fail);
					if (friend_add.msgCode == 0) {
						Toast.makeText(FriendsActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						HaoyouNet(1);
					} else {
						Toast.makeText(FriendsActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FriendsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void addNicknameFriendNet(String mFriendnickname) {
		String urlSring = DefUrl.URL_ADD_FRIEND;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("friendnickname", mFriendnickname);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			String jsonstring = URLEncoder.encode(paramss.toString(), "UTF-8");
			StringEntity se = new StringEntity(jsonstring);
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					jbparseraddNicknameFriendNet, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the id variant, except a non-zero msgCode shows a separate add-failed toast,
	 * distinguishing it from an empty reply.
	 */
	TextBaseParser jbparseraddNicknameFriendNet = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail != null && success_or_fail.length() != 0) {

					friend_add = DataBaseManager
							.getInstance(FriendsActivity.this)
							.explainAddFriend(success_or_fail);
					if (friend_add.msgCode == 0) {
						Toast.makeText(FriendsActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						HaoyouNet(1);
					} else {
						Toast.makeText(FriendsActivity.this, "添加失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FriendsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts {userid, friendid} as plain JSON to the delete URL; the reply goes to
	 * jbparserdelFriendNet.
	 */
	public void delFriendNet(String mFriendID) {
		String urlSring = DefUrl.URL_DEL_FRIEND;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("friendid", mFriendID);
			Log.v("tag", "params.toString()>>>:" + paramss.toString());
			StringEntity se = new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlSring, se, null,
					jbparserdelFriendNet, "building", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * msgCode 0 shows a success toast and refetches the friend list once the server has answered;
	 * a non-zero code or an empty reply shows the matching failure toast.
	 */
	TextBaseParser jbparserdelFriendNet = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String success_or_fail,
				String tag, boolean isNetdata) {
			try {
				Log.v("tag", "jsonString<-:" + success_or_fail);
				if (success_or_fail != null && success_or_fail.length() != 0) {

					friend_delete = DataBaseManager
							.getInstance(FriendsActivity.this)
							.explainSelectFriendDelete(success_or_fail);
					if (friend_delete.msgCode == 0) {
						Toast.makeText(FriendsActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						HaoyouNet(1);
					} else {
						Toast.makeText(FriendsActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FriendsActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each of the four openers follows the same order: initDialog for fresh, wired views, then a
	 * new Dialog in R.style.dialog showing the relevant view, then setViewOption to release the
	 * field's reference.
	 */
	public void dialog1() {
		initDialog();
		dialog1 = new Dialog(FriendsActivity.this, R.style.dialog);
		dialog1.setContentView(mydialogview1);
		dialog1.show();
		setViewOption();

	}

	public void dialog2() {
		initDialog();
		dialog2 = new Dialog(FriendsActivity.this, R.style.dialog);
		dialog2.setContentView(mydialogview2);
		dialog2.show();
		setViewOption();

	}

	public void dialog_add() {
		initDialog();
		dialog_add = new Dialog(FriendsActivity.this, R.style.dialog);
		dialog_add.setContentView(mydialogview_add);
		dialog_add.show();
		setViewOption();
	}

	public void dialog_del() {
		initDialog();
		dialog_delete = new Dialog(FriendsActivity.this, R.style.dialog);
		dialog_delete.setContentView(mydialogview_delete);
		dialog_delete.show();
		setViewOption();

	}

	/**
	 * Replaces the four dialog view fields with newly created views, so the ones now owned by a
	 * shown dialog are not reused. Widget fields such as checkbtn still point at the shown
	 * dialog's buttons, which is what ButtonListener compares against. The delete field ends up as
	 * a blank View, but dialog_del calls initDialog before using it.
	 */
	private void setViewOption() {
		View addfriendview = null;
		mydialogview_add = addfriendview;
		mydialogview_add = new View(this);
		addfriendview = myinflater_add.inflate(R.layout.layout_addfriend, null);
		mydialogview_add = addfriendview;
		View deletefriendview = null;

		View friend_clickview = null;
		mydialogview1 = friend_clickview;
		mydialogview1 = new View(this);
		friend_clickview = myinflater1.inflate(R.layout.friend_click, null);
		mydialogview1 = friend_clickview;

		View checkheview = null;
		mydialogview2 = checkheview;
		mydialogview2 = new View(this);
		checkheview = myinflater2.inflate(R.layout.layout_check_he, null);
		mydialogview2 = checkheview;

		mydialogview_delete = deletefriendview;
		deletefriendview = new View(this);
		myinflater_delete.inflate(R.layout.layout_deletefriend, null);
		mydialogview_delete = deletefriendview;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.v("TOG", "requestCode:" + requestCode);

			switch (resultCode) {

			case 50:
				if (data.getExtras().getString("success").equals("success")) {
					Def.mCity.building3dlist.removeAllElements();
					SelectCity selectCity = new SelectCity(this);
					selectCity.selectCity(Def.my_ID);
				}
				break;
			case 0:

				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Log.d("11", "onBackPressed()");
		myProgressDialog.colseDialog();
		super.onBackPressed();

	}

	@Override
	protected void onResume() {
		Log.d("11", "onResume()");
		if (myProgressDialog.isShowing()) {
			myProgressDialog.colseDialog();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("11", "onPause()");
		myProgressDialog.colseDialog();
		super.onPause();
	}

}
