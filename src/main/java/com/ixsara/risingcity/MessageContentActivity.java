/*
 * Shows one mail fetched from the server by the id passed in the launching intent, and lets the
 * user delete it, reply to its sender, or open a dialog to visit or befriend that sender. Each
 * server action follows the same pattern: a test* method builds a JSON body and hands it to
 * DataActionManager with a TextBaseParser; the parser decodes the reply through DataBaseManager
 * and posts a Message (what 0 for no data, 1 with the decoded object) to a matching Handler. That
 * Handler updates views and closes the AlerdLoding progress that was opened when the request
 * started. The check and reply dialogs reuse inflated views that are rebuilt after every close.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageContentActivity extends BaseActivity {
	/**
	 * Both timestamps are static, so they are shared by every instance of this activity; onCreate
	 * writes them before and after init().
	 */
	private static long againtime = 0;
	private static long lasttime = 2000;
	/**
	 * Static as well: the last decoded delete reply outlives the activity instance that received
	 * it.
	 */
	static MailInfo mail_delete = null;
	AlerdLoding alerdloding;
	ProgressDialog progressDialog = null;
	// 信件HTTP请求参数
	String MailId = null;
	String MailTypeString = null;
	int MailType = 0;
	// 定义按钮
	Button message_button1 = null;
	Button message_button2 = null;
	Button message_button3 = null;
	ImageButton button_cancel = null;
	// ----------------------------定义控件------------------------
	ImageView mailicon = null;
	TextView mailtitle = null;
	TextView mailfrom = null;
	TextView mailtime = null;
	TextView mailcontent = null;

	/**
	 * mi holds the mail decoded from the content request; it is written by the parser and again by
	 * mHandlerContent, and initData reads its fields.
	 */
	MailInfo mCurrentMailInfo = null;
	MailInfo sendMessage = null;
	MailInfo mi = null;
	/**
	 * String form of the decoded mail's mType, sent back as the "mailtype" field when replying.
	 */
	String mail_type = null;
	String mContent = null;
	/**
	 * mID and mFrom come from the server's decoded mail, while mfrom below comes from the intent;
	 * delete, reply and add-friend all use the server values.
	 */
	String mID = null;
	String mFrom = null;

	TextView myfriend_name = null;
	Button checkButton = null;
	Button messageButton = null;
	Button add_friend_Button = null;
	Button CancelButton = null;
	ImageButton imgcancel2 = null;
	LayoutInflater layoutinflater = null;
	View view = null;
	Dialog dialog = null;
	TextView send_message_name = null;
	// 发送信件
	ImageButton aswer_cancle = null;
	Button answer_message_send = null;
	EditText answer_content_mail = null;
	EditText answer_title_mail = null;
	View view_ansewr_message = null;
	LayoutInflater layout_share = null;
	Dialog dialog_share = null;
	String mTitle = null;
	FriendInfo friendInfo = null;
	String mfrom = null;
	boolean isEn = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_messagecontent);
		// Decides once whether initData writes English or Chinese labels.
		isEn = Def.isEn(this);
		againtime = System.currentTimeMillis();
		mail_delete = new MailInfo();
		friendInfo = new FriendInfo();
		// init() must run before initLayout(), because initLayout reads mfrom to decide whether
		// the friend button is shown.
		init();
		lasttime = System.currentTimeMillis();
		// -----------------------------添加加载进程框-------------------------
		alerdloding = new AlerdLoding(MessageContentActivity.this);
		initprogress();
		// 信件内容初始化
		initLayout();
		// Starts the asynchronous fetch; the views stay empty until mHandlerContent receives what
		// 1 and calls initData.
		testMailContent(MailId);
	}

	private void initcloprogress() {
		alerdloding.initclose();
	}

	private void initprogress() {
		alerdloding.openprogress();
	}

	/**
	 * Reads the intent extras; a sender other than the fixed guard name is stored in Def.enemy_id,
	 * a shared static that other screens can read.
	 */
	private void init() {

		MailId = getIntent().getStringExtra("MailId");
		mfrom = getIntent().getStringExtra("mfrom");
		if (!mfrom.equals("王国卫队")) {
			Def.enemy_id = mfrom;
		}
		Log.v("TOG", "mfrom:" + mfrom);
	}

	// 请求信件内容
	private void testMailContent(String MailId) {
		// If building or encoding the JSON throws, the exception is dropped and se stays null,
		// which is still passed to the request.
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("mailid", MailId);
			// The whole JSON text is URL-encoded into the entity, e.g. {"mailid":"42"} becomes
			// %7B%22mailid%22%3A%2242%22%7D.
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
		}
		DataActionManager.getInstance(this).getActionMailContent(se, parser);
	}

	// ------------------------检测邮件内容--------------------------------
	Handler mHandlerContent = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
				initcloprogress();
				break;
			case 1:
				// Caches the sender and id needed later by the delete, reply and add-friend
				// actions.
				mi = (MailInfo) msg.obj;
				mail_type = String.valueOf(mi.mType);
				mID = mi.mID;
				mFrom = mi.mFrom;
				initData();
				initcloprogress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TextBaseParser parser = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			// A null or empty reply is reported as what 0, which shows the network toast and
			// closes the progress.
			if (data == null || data.length() == 0) {
				mHandlerContent.sendEmptyMessage(0);
			} else {
				mi = DataBaseManager.getInstance(MessageContentActivity.this)
						.explainSelectMailContent(data);
				Message msgContent = new Message();
				msgContent.what = 1;
				msgContent.obj = mi;
				mHandlerContent.sendMessage(msgContent);
			}
		}
	};

	/**
	 * Binds the main mail views and inflates a fresh check-sender view; setViewOption calls this
	 * again, so every lookup and listener here is redone each time the check dialog closes.
	 */
	private void initLayout() {
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(myClickListener);
		// **********************自定义按钮************************************
		message_button1 = (Button) findViewById(R.id.message_button1);
		message_button2 = (Button) findViewById(R.id.message_button2);
		message_button3 = (Button) findViewById(R.id.message_button3);

		// The friend button is shown only when the sender is not the fixed guard name.
		if (!mfrom.equals("王国卫队")) {
			message_button3.setVisibility(View.VISIBLE);
		}
		message_button2.setVisibility(View.GONE);
		mailicon = (ImageView) findViewById(R.id.mailicon);
		mailtitle = (TextView) findViewById(R.id.mailtitle);
		mailfrom = (TextView) findViewById(R.id.mailfrom);
		mailtime = (TextView) findViewById(R.id.mailtime);
		mailcontent = (TextView) findViewById(R.id.mailcontent);
		layoutinflater = LayoutInflater.from(MessageContentActivity.this);
		// Inflated without a parent so check_he() can set it as a Dialog's content.
		view = layoutinflater.inflate(R.layout.layout_check_he, null);
		myfriend_name = (TextView) view.findViewById(R.id.myfriend_name);
		checkButton = (Button) view.findViewById(R.id.checkButton);
		messageButton = (Button) view.findViewById(R.id.messageButton);
		add_friend_Button = (Button) view.findViewById(R.id.add_friend_Button);
		CancelButton = (Button) view.findViewById(R.id.cancelButton);
		imgcancel2 = (ImageButton) view.findViewById(R.id.imgcancel2);
		// 好友回复信件一开始就创建
		sendmail();
		// **********************响应事件**************************************
		checkButton.setOnClickListener(Check_He);
		messageButton.setOnClickListener(Check_He);
		add_friend_Button.setOnClickListener(Check_He);
		CancelButton.setOnClickListener(Check_He);
		imgcancel2.setOnClickListener(Check_He);
		// 信件处理
		message_button1.setOnClickListener(myClickListener);
		message_button2.setOnClickListener(myClickListener);
		message_button3.setOnClickListener(myClickListener);

	}

	// *************************好友回复信件*****************************************
	public void sendmail() {
		layout_share = LayoutInflater.from(MessageContentActivity.this);
		view_ansewr_message = layout_share.inflate(
				R.layout.layout_mail_share, null);
		aswer_cancle = (ImageButton) view_ansewr_message
				.findViewById(R.id.aswer_cancle);
		answer_message_send = (Button) view_ansewr_message
				.findViewById(R.id.answer_message_send);
		answer_content_mail = (EditText) view_ansewr_message
				.findViewById(R.id.answer_content_mail);// 内容
		answer_title_mail = (EditText) view_ansewr_message
				.findViewById(R.id.answer_title_mail);// 标题
		send_message_name = (TextView) view_ansewr_message
				.findViewById(R.id.send_message_name);

		// 响应事件
		aswer_cancle.setOnClickListener(aswer_message_mail);
		answer_message_send.setOnClickListener(aswer_message_mail);
	}

	private View.OnClickListener aswer_message_mail = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == aswer_cancle) {
				// The view is rebuilt before cancel(); cancel() also runs the cancel listener set
				// in share(), which rebuilds it once more.
				setViewShareOption();
				dialog_share.cancel();
			}
			if (v == answer_message_send) {
				mContent = answer_content_mail.getText().toString();
				mTitle = answer_title_mail.getText().toString();
				// An empty body is rejected first, so with both fields empty only the body message
				// appears and nothing is sent.
				if (answer_content_mail.getText().toString().equals("")
						|| answer_content_mail.getText().toString() == null) {
					Toast.makeText(MessageContentActivity.this, "邮件不能为空",
							2000).show();
				} else if (mTitle.equals("") || mTitle == null) {
					Toast.makeText(MessageContentActivity.this, "邮件标题不能为空",
							2000).show();
				} else {
					// Sends the reply, closes the dialog, then shows the progress that
					// sendMessageHandler later closes.
					test_send_message(mail_type, mContent, mTitle);
					setViewShareOption();
					dialog_share.cancel();
					initprogress();
				}

			}
		}
	};

	public void initData() {
		// Any exception here, such as mi being null, is printed and leaves the views unchanged.
		try {
			if (isEn == true) {
				// With title "Hi" this shows "title:Hi" in English mode and "标题:Hi" otherwise.
				mailtitle.setText("title:" + mi.mTitle);
				mailfrom.setText("from:" + mi.mFrom);
			} else {
				mailtitle.setText("标题:" + mi.mTitle);
				mailfrom.setText("寄信人:" + mi.mFrom);
			}

			mailtime.setText(mi.mDate);
			mailcontent.setText("" + mi.mContent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Linear search of the shared Def.mMailInfoList; returns the first entry whose non-null mID
	 * equals mailid, or null when none matches or the scan throws.
	 */
	public MailInfo getMailInfo(String mailid) {
		try {
			for (int i = 0; i < Def.mMailInfoList.size(); i++) {
				MailInfo mi = (MailInfo) Def.mMailInfoList.elementAt(i);
				if (mi.mID != null && mi.mID.equals(mailid)) {
					return mi;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	// -----------------------------处理信件----------------------------------

	// 信件按钮的监听
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// ---------------------------对信件的删除--------------------------
			if (v == message_button1) {
				delete_item();
			}
			// -------------------------对信件的回复--------------------------------------
			if (v == message_button2) {
				// Fills the recipient line from the server-side sender before showing the reply
				// dialog.
				send_message_name.setText("发送给" + mFrom + "的消息");
				share();
			}
			if (v == message_button3) {
				// Writes the sender name into the check view before check_he() shows it.
				myfriend_name.setText(mFrom + "不是你的好友");
				check_he();
			}
			if (v == button_cancel) {
				finish();
			}
		}

		// Asks for confirmation; only the positive button sends the delete request and shows the
		// progress, while the negative button just lets the dialog close.
		private void delete_item() {
			Dialog alertDialog = new AlertDialog.Builder(
					MessageContentActivity.this).setTitle("确定删除？")
					.setMessage("您确定删除吗？").setIcon(R.drawable.icon)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							testDelete(mID);
							initprogress();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			alertDialog.show();
		}

	};

	Handler mHandlerDelete = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				initcloprogress();
				break;
			case 1:
				mail_delete = (MailInfo) msg.obj;
				// msgCode 0 means the delete succeeded: Def.mialindex is set to 1 and the screen
				// finishes; any other code shows the network toast and the user stays here.
				if (mail_delete.msgCode == 0) {
					Def.mialindex = 1;
					finish();
				} else {
					Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				// Runs on both branches, so the loader is closed even after finish() has been
				// requested.
				initcloprogress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TextBaseParser MailDelete = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {
			Log.v("TextBaseParser", "data=" + url + "," + data);
			if (data == null || data.length() == 0) {
				mHandlerDelete.sendEmptyMessage(0);
			} else {
				mail_delete = DataBaseManager.getInstance(
						MessageContentActivity.this).explainSelectMailDelete(
						data);
				System.out.println("data:" + data);
				Message msgedelete = new Message();
				msgedelete.what = 1;
				msgedelete.obj = mail_delete;
				mHandlerDelete.sendMessage(msgedelete);

			}
		}
	};

	/**
	 * Sends the same URL-encoded {"mailid": id} body as the content request, using the server-side
	 * mID.
	 */
	private void testDelete(String mail_id) {
		StringEntity se = null;
		try {
			// 创建JSNO对象
			JSONObject json = new JSONObject();
			// 根据JSON对象的put(key,value)方法将数据加入JSON对象中。
			json.put("mailid", mail_id);

			// 把JSONObject转换成String类型使用StringEntity的构造方法创建出StringEntity对象。

			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionMailDetele(se, MailDelete);
	}

	private View.OnClickListener Check_He = new View.OnClickListener() {

		public void onClick(View v) {
			// Every branch rebuilds the check view before cancelling the dialog, because the
			// dialog still holds the current view as its content.
			if (v == checkButton) {
				setViewOption();
				dialog.cancel();
				Intent intent = new Intent();
				intent.setClass(MessageContentActivity.this,
						CheckfriendCity.class);
				// Request code 20; onActivityResult acts on the result code, not on this value.
				startActivityForResult(intent, 20);
				Def.setCityblack = 0;

			}
			if (v == messageButton) {
				setViewOption();
				dialog.cancel();
			}
			if (v == add_friend_Button) {
				// Uses the sender from the decoded mail; the progress opened here is closed by
				// handlerAddFriend.
				testAddFriend(mFrom);
				initprogress();
				setViewOption();
				dialog.cancel();
			}
			if (v == CancelButton) {
				setViewOption();
				dialog.cancel();
			}
			if (v == imgcancel2) {
				setViewOption();
				dialog.cancel();
			}
		}

		// Unlike the other requests, this body is passed as plain JSON text with userid and
		// friendid, not URL-encoded into a StringEntity; a JSON failure leaves it null.
		private void testAddFriend(String mFriendID) {
			String addFriendJson = null;;
			try {
				JSONObject json = new JSONObject();
				json.put("userid", Def.my_ID);
				json.put("friendid", mFriendID);
				addFriendJson = json.toString();
				Log.v("TOG", "addFriendJson" + addFriendJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(MessageContentActivity.this)
					.postActionAddFriend(addFriendJson, parserAddFriend);

		}
	};

	// 添加好友的handler消息处理机制
	Handler handlerAddFriend = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				initcloprogress();
				break;
			case 1:
				friendInfo = (FriendInfo) msg.obj;
				// msgCode 0 shows the success toast; any other code is shown as a network error.
				if (friendInfo.msgCode == 0) {
					Toast.makeText(MessageContentActivity.this, "添加成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
				initcloprogress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// -----------------------------添加朋友----------------------------------
	TextBaseParser parserAddFriend = new TextBaseParser() {
		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			Log.v("TextBaseParser", "data=" + url + "," + data);
			if (data == null || data.length() == 0) {
				handlerAddFriend.sendEmptyMessage(0);
			} else {
				friendInfo = DataBaseManager.getInstance(
						MessageContentActivity.this).explainAddFriend(data);
				Message msgaddfriend = new Message();
				msgaddfriend.what = 1;
				msgaddfriend.obj = friendInfo;
				handlerAddFriend.sendMessage(msgaddfriend);
			}
		}
	};

	/**
	 * A new Dialog is built on every call around the shared check view; its cancel listener
	 * rebuilds that view so the next call gets one without a parent.
	 */
	private void check_he() {
		dialog = new Dialog(MessageContentActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				setViewOption();
				return;
			}
		});
	}

	/**
	 * Same pattern as check_he() for the reply view.
	 */
	private void share() {
		dialog_share = new Dialog(MessageContentActivity.this, R.style.dialog);
		dialog_share.setContentView(view_ansewr_message);
		dialog_share.show();
		dialog_share.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				setViewShareOption();
				return;
			}
		});

	}

	// ------------------------初始化邮件处理界面------------------------------
	private void setViewOption() {
		// A view that has been set into a Dialog keeps that parent, so it cannot be reused.
		// initLayout() inflates a fresh check view and rebinds every control and listener.
		view = null;
		view = new View(MessageContentActivity.this);
		View view1 = layoutinflater.inflate(R.layout.layout_check_he, null);
		view = view1;
		initLayout();
	}

	// --------------------创建邮件回复界面-----------------------
	private void setViewShareOption() {
		// The placeholder View is overwritten at once by the freshly inflated layout, and
		// sendmail() then rebinds its controls.
		view_ansewr_message = null;
		view_ansewr_message = new View(MessageContentActivity.this);
		View view3 = layoutinflater.inflate(R.layout.layout_mail_share, null);
		view_ansewr_message = view3;
		sendmail();
	}

	// -------------------------发送信件到服务器---------------------------
	Handler sendMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The progress is closed first on every outcome; msgCode 0 ends silently, any
				// other code shows the network toast.
				initcloprogress();
				Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				initcloprogress();
				sendMessage = (MailInfo) msg.obj;
				if (sendMessage.msgCode == 0) {
				} else {
					Toast.makeText(MessageContentActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	TextBaseParser sendMessageParser = new TextBaseParser() {

		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			Log.v("TextBaseParser", "url=" + url + ",data=" + data);
			Log.v("MailId:", "MailId" + MailId);
			if (data == null || data.length() == 0) {
				sendMessageHandler.sendEmptyMessage(0);
			} else {
				sendMessage = DataBaseManager.getInstance(
						MessageContentActivity.this).explainSendMessageMail(
						data);
				Message msgSendMessage = new Message();
				msgSendMessage.what = 1;
				msgSendMessage.obj = sendMessage;
				sendMessageHandler.sendMessage(msgSendMessage);
			}
		}
	};

	public void test_send_message(String mailtype, String mContent,
			String mTitle) {
		StringEntity se = null;
		try {
			// 创建JSNO对象
			JSONObject json = new JSONObject();
			// 根据JSON对象的put(key,value)方法将数据加入JSON对象中。
			json.put("mailtype", mailtype);
			json.put("mContent", mContent);
			json.put("mTitle", mTitle);
			// The reply goes to the sender of the shown mail, with the current player's id as its
			// sender.
			json.put("mTo", mFrom);
			json.put("mFrom", Def.my_ID);

			// 把JSONObject转换成String类型使用StringEntity的构造方法创建出StringEntity对象。

			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionSendMessage(se,
				sendMessageParser);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, so only a child returning 50 with the extra "success" set
		// to "success" clears Def.mCity.building3dlist and reloads the player's city; a null
		// intent or missing extra throws inside the try and is ignored.
		switch (resultCode) {
		case 50:
			try {
				if(data.getExtras().getString("success").equals("success"))
				{
					Def.mCity.building3dlist.removeAllElements();
					SelectCity selectCity= new SelectCity(this);
					selectCity.selectCity(Def.my_ID);
				}
			} catch (Exception e) {}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
