/*
 * Chat screen that polls the server for messages and sends the user's own. A background thread
 * posts message 1 to mHandler every SLEEP_TIME; on the main thread the handler requests the chat
 * list when receiving is enabled. The parser posts 2 with the decoded list, or 0 when the reply is
 * empty. Incoming and sent messages are kept in the shared Def.chat.chatlist, and the list view is
 * rebuilt from it on each change. The poller is a static field, so at most one current poller
 * exists across instances. onPause clears it, which stops the loop; onResume and the open button
 * start a new one.
 */
package com.ixsara.risingcity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.ChatInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.ChatBasaAdapter;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

	/**
	 * Volatile so the poll loop sees when this reference is cleared or replaced from the main
	 * thread.
	 */
	static volatile UIupdateThread uiThread = null;
	/**
	 * Poll interval in milliseconds.
	 */
	static int SLEEP_TIME = 10000;
	ImageButton cancel_image = null;
	ListView listview_chat = null;
	EditText sendchat_edittext = null;
	Button chatclose_image = null;
	Button chatopen_image=null;
	Button sendbutton = null;

	ChatBasaAdapter cba = null;
	private Vector<ChatInfo> chatlist = null;
	AlerdLoding alerdloding = null;
	boolean isreceiver = true;
	/**
	 * Set by the cancel button or the back key; it ends this instance's poll loop after its
	 * current sleep.
	 */
	boolean openThread = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_layout);
		try {
			if (uiThread == null) {
				uiThread = new UIupdateThread();
				uiThread.start();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
         
		cancel_image = (ImageButton) findViewById(R.id.cancel_image);
		listview_chat = (ListView) findViewById(R.id.listview_chat);
		sendchat_edittext = (EditText) findViewById(R.id.sendchat_edittext);
		chatclose_image = (Button) findViewById(R.id.chatclose_image);
		chatopen_image = (Button) findViewById(R.id.chatopen_image);
		// Def.isreceiver is shared, so the on/off state of receiving carries over between visits.
		if (Def.isreceiver) {
			chatclose_image.setVisibility(View.VISIBLE);
			chatopen_image.setVisibility(View.GONE);
		} else {
			chatclose_image.setVisibility(View.GONE);
			chatopen_image.setVisibility(View.VISIBLE);
		}
		sendbutton = (Button) findViewById(R.id.sendbutton);
		alerdloding = new AlerdLoding(this);
		chatclose_image.setOnClickListener(ocl);
		sendbutton.setOnClickListener(ocl);
		cancel_image.setOnClickListener(ocl);
		chatopen_image.setOnClickListener(ocl);
		// Messages kept from earlier visits are shown at once, before the first poll returns.
		if (Def.chat.chatlist.size() > 0) {
			setlistview();
		}

	}

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == cancel_image) {
				ChatActivity.this.finish();
				openThread = true;
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			if (v == chatclose_image) {
				chatopen_image.setVisibility(View.VISIBLE);
				chatclose_image.setVisibility(View.GONE);
				Def.isreceiver = false;
			}
			if (v==chatopen_image) {
				chatopen_image.setVisibility(View.GONE);
				chatclose_image.setVisibility(View.VISIBLE);
				Def.isreceiver = true;
				// Receiving may be turned on after the poller has stopped, so a new one is started
				// if none is running.
				if (uiThread == null || !uiThread.isAlive()) {
					uiThread = new UIupdateThread();
					uiThread.start();
				}
			}

			if (v == sendbutton) {
				long starttime = System.currentTimeMillis();
				if (Def.isreceiver) {
					if (sendchat_edittext.getText().toString() == null
							|| sendchat_edittext.getText().toString()
									.equals("")) {
						Toast.makeText(ChatActivity.this, "内容不能为空", 2000)
								.show();
					} else {
						// Def.chatendtime is shared, so the 10-second gap also holds across
						// reopening the screen. Example: a send 9 seconds after the last one gets
						// the wait toast.
						if (starttime - Def.chatendtime > 10000) {
							sendmessagechat();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date date = new Date(System.currentTimeMillis()); // 获取当前时间
							String dataString = formatter.format(date);
							ChatInfo chat = new ChatInfo();
							chat.count = sendchat_edittext.getText()
									.toString().trim();
							chat.createtime = dataString;
							chat.username = Def.nickname;
							// The sent text is added locally right away; the poll handler skips
							// entries from the user's own id, so it is not added a second time.
							Def.chat.chatlist.add(chat);
						
							setlistview();
							for (int i = 0; i < Def.chat.chatlist.size(); i++)
							{
								ChatInfo chat1 = (ChatInfo) Def.chat.chatlist.elementAt(i);
								Log.v("TOG", "chat1.count:"+chat1.count+",chat1.username"+chat1.username);
							}
							Def.chatendtime = starttime;
							sendchat_edittext.setText("");
						} else {
							Toast.makeText(ChatActivity.this, "请10秒后再发送信息",2000)
									.show();
						}
					}
				}
				else
				{
					Toast.makeText(ChatActivity.this, "请打开接收消息",2000).show();
				}
			}
		}
	};

	public void initcloseprogress() {

		alerdloding.initclose();

	}

	public void initopenprogress() {

		alerdloding.openprogress();

	}

	public void setlistview() {

		// A new adapter is set each time, and the selection is moved to the last row so the newest
		// message is visible.
		cba = new ChatBasaAdapter(this, Def.chat.chatlist);
		listview_chat.setAdapter(cba);
		cba.notifyDataSetChanged();
		listview_chat.setSelection(cba.getCount());

	}

	public void getchatlist() {
		StringEntity se = null;
		try {
			// The request body is the JSON object URL-encoded as UTF-8. If building it fails, se
			// stays null and is still passed on.
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionChat(se, Chatparser);
	}

	TextBaseParser Chatparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {
			Log.v("TOG", "data:" + data);
			// An empty reply is treated as a network failure and becomes a toast on the main
			// thread.
			if (data == null || data.length() == 0) {

				mHandler.sendEmptyMessage(0);
			} else {
				
				
				chatlist = DataBaseManager.getInstance(ChatActivity.this)
						.explainchatlist(data);
				Message message = new Message();
				message.what = 2;
				message.obj = chatlist;
				mHandler.sendMessage(message);
			}

		}

	};

	public void sendmessagechat() {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			json.put("chattext", sendchat_edittext.getText().toString().trim());
			Log.v("TOG", "sendchat_edittext.getText().toString():"
					+ sendchat_edittext.getText().toString());
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DataActionManager.getInstance(this).getActionChat(se, sendparser);
	}

	TextBaseParser sendparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {

			// Only failures are reported; a successful send needs no UI update because the message
			// was already added locally.
			if (data == null || data.length() == 0) {
				mHandler.sendEmptyMessage(0);
			}

		}

	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ChatActivity.this, "网络异常", 2000).show();
				initcloseprogress();
				break;
			case 2:
				// 处理连接成功后的数据
				initcloseprogress();
				// Appends every returned message whose sender id differs from Def.my_ID. my_ID
				// must parse as an integer.
				chatlist = (Vector<ChatInfo>) msg.obj;
				for (int i = 0; i < chatlist.size(); i++) {
					ChatInfo chatinfo = chatlist.elementAt(i);
					if (chatlist.get(i).fromuserid != Integer
							.parseInt(Def.my_ID)) {
						chatinfo.username = chatlist.get(i).username;
						chatinfo.count = chatlist.get(i).count;
						chatinfo.createtime = chatlist.get(i).createtime;
						Def.chat.chatlist.add(chatinfo);
						
					}

				}
				setlistview();
				break;
			case 1:
				// A poll tick asks the server only while receiving is on; otherwise the thread
				// keeps ticking without a request.
				if (Def.isreceiver) {
					getchatlist();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	
	/**
	 * Sends a poll tick at once, then one every SLEEP_TIME, until openThread is set or it is no
	 * longer the current uiThread.
	 */
	public class UIupdateThread extends Thread {
		public void run() {

			// Checking uiThread == this lets onPause stop the loop by clearing or replacing the
			// field. An interrupt during sleep is caught, and the next check then exits.
			while (openThread == false && uiThread == this) {
				try {
					mHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					Thread.sleep(SLEEP_TIME);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving by the back key stops polling the same way the cancel button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openThread = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the field stops the poll loop even if the thread is in the middle of a sleep.
		if (uiThread != null) {
			uiThread.interrupt();
			uiThread = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		

		try {
			// A poller started in onCreate is still alive here, so only one runs after the first
			// resume.
			if (uiThread == null || !uiThread.isAlive()) {
				uiThread = new UIupdateThread();
				uiThread.start();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
