/*
 * Runs the arena screen, with a ranking tab, where the player picks an opponent and then
 * challenges them, visits their city, mails them or adds them as a friend. Each server call
 * follows one pattern: a request method builds a JSON body and passes it with a TextBaseParser to
 * DataActionManager or NetLoader. The parser turns the reply into objects and posts them to a
 * Handler created in this activity, so the UI is updated on the main thread. Choosing an opponent
 * writes the enemy's data into static Def fields. A challenge then fills Def.mEmenyList from the
 * enemy formation and starts BattleActivity.
 */
package com.ixsara.risingcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.DefUrl;
import com.ixsara.risingcity.database.SelectCity;
import com.ixsara.risingcity.datainfo.Enemy_ZhenXingModelInfo;
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.EnterBattleIndexBaseadapter;
import com.ixsara.risingcity.view.TopPhanAdapter;
import com.ixsara.util.IKALog;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.util.view.AlerdLoding;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 进入战斗
 */
public class EnterBattleIndex extends BaseActivity {

	/**
	 * Loading indicator shared by every request; init() replaces it, so initprogress() and
	 * initcloseprogress() need init() to have run first.
	 */
	AlerdLoding alerdloding=null;
	
	Button button_arearn = null;
	Button button_list_top = null;

	/**
	 * -1 means no tab is selected yet, so the first setSelectTab call always switches and builds
	 * the adapter.
	 */
	int mSelectTab = -1;

	GridView gridview_battle_index_list = null;
	GridView gridview_battle_list_top = null;
	
	/**
	 * Holds the ranking list; it starts empty in onCreate and battlelisttophandler replaces it
	 * when the reply arrives.
	 */
	Vector<FriendInfo> tmpvec2_tab2=null; //用于存储排行榜数据
	/**
	 * Holds the arena list. buildlisthandler reads its last entry as the player's own row, and
	 * oicl ignores clicks on that last position.
	 */
	Vector<FriendInfo> arena_tmpvec=null; //用于存储竞技场数据
	
	EnterBattleIndexBaseadapter ba=null;
	TopPhanAdapter listtop=null;		//排行榜适配器
	
	private static long againtime;
	private static long lasttime = 2000;
 
	Dialog dialog=null;
	LayoutInflater myinflate=null;
	View mydialogview=null;
	ImageButton imgcancle1=null;
	Button challengebtn=null;
	Button checkbtn=null;
	
	Dialog dialog_check_he=null;
	LayoutInflater myinflate_check=null;
	View check_view=null;
	Button checkButton=null;
	Button messageButton=null;
	Button add_friend_Button=null;
	Button cancelButton=null;
	ImageButton button_battle_cancel=null;
	ImageButton imgbtn2=null;
	/**
	 * User ID of the opponent picked in the arena grid. It is the mTo of sent mail, the userid of
	 * the formation request and the friendid of the add-friend request.
	 */
	String friendId;
	
	/**
	 * Level of the picked opponent, used to derive the enemy city's blood in oicl.
	 */
	int eney_lv=0;
	
	/**
	 * Created empty in onCreate; mZhenXingHandler copies its matrix into Def.matrix before a
	 * battle starts.
	 */
	Enemy_ZhenXingModelInfo item=null;
	FriendInfo friendInfo=null;  //用于存储添加好友的数据
	FriendInfo  friendListTop=null;//存储好友信息
	
	String success=null;
	
	//头像 等级 名字等初始化 
	ImageView myimage=null;
	TextView myleve=null;
	TextView myname=null;
	TextView mylocationCity=null;
	TextView mycoid=null;
	
	LinearLayout ranklayout=null;
	ImageView rankimagecardlv=null;
	
	TextView send_message_name=null;
	ImageButton aswer_cancle=null;
	Button answer_message_send=null;
	EditText answer_content_mail=null;
	EditText answer_title_mail=null;

	View view_ansewr_message=null;
	LayoutInflater layout_share=null;
	Dialog dialog_share=null;

	String mContent=null;
	String mTitle=null;
	
	MailInfo sendMessage=null; //发送消息邮件
	
	/**
	 * Handles the mail compose dialog. Cancel rebuilds the compose view and closes the dialog.
	 * Send checks the body first and then the title, and only when both are non-empty sends mail
	 * type "3" to friendId.
	 */
	private View.OnClickListener aswer_message_mail=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == aswer_cancle) {
				setViewShareOption();
				dialog_share.cancel();
			}
			if (v == answer_message_send) {
				mContent=answer_content_mail.getText().toString();
				mTitle=answer_title_mail.getText().toString();
				Log.v("TOG", "answer_content_mail.getText().toString():"+answer_content_mail.getText().toString());
				// An empty body stops the send with a toast, so the title check below runs only
				// for a non-empty body.
				if (answer_content_mail.getText().toString().equals("")||answer_content_mail.getText().toString()==null) {
					Toast.makeText(EnterBattleIndex.this, "邮件不能为空", 2000).show();
				} else {
					if (mTitle.equals("")||mTitle==null) {
						Toast.makeText(EnterBattleIndex.this, "邮件标题不能为空", 2000).show();
					}else {
						Log.v("TOG", "friendId:"+friendId);
						test_send_message("3", mContent, mTitle);
						// Rebuilding the compose view before cancelling means the next sendAlert
						// shows empty fields, not the text that was just sent.
						setViewShareOption();
						dialog_share.cancel();
						// Opens the progress indicator; sendMessageHandler closes it on both the
						// failure and the success branch.
						initprogress();//打开进度条
					}
				}
			}	
		}
	};
	
	/**
	 * 发送消息解析类
	 */
	TextBaseParser sendMessageParser=new TextBaseParser() {
		
		@Override
		public void parsetTextData(String url, String data, String tag,boolean isNetdata) {
			Log.v("TextBaseParser", "url="+url+",data="+data);
			if (data==null||data.length()==0) {//如果数据为空
				sendMessageHandler.sendEmptyMessage(0);
			}else {
				//将数据解析成对象
				sendMessage=DataBaseManager.getInstance(EnterBattleIndex.this).explainSendMessageMail(data);
				Message msgSendMessage=new Message();
				msgSendMessage.what=1;
				msgSendMessage.obj=sendMessage;
				sendMessageHandler.sendMessage(msgSendMessage);
			}
		}
	};
	
	/**
	 *  send_message
	 */
	Handler sendMessageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initcloseprogress();
				Toast.makeText(EnterBattleIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				initcloseprogress();
				sendMessage=(MailInfo) msg.obj;
				if (sendMessage.msgCode!=0) {
					Toast.makeText(EnterBattleIndex.this, "网络异常",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Shared by the back button and both tab buttons. The back button finishes with a right-slide
	 * animation, and each tab button switches the grid with the list cached for that tab.
	 */
	private View.OnClickListener OnclickListener_battle_index = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == button_battle_cancel) {
				EnterBattleIndex.this.finish();
				EnterBattleIndex.this.overridePendingTransition(R.anim.right_in,R.anim.right_out);
			}
			if (v == button_arearn) {
				setSelectTab(0,arena_tmpvec);
			}
			if (v == button_list_top) {
				setSelectTab(1,tmpvec2_tab2);
			}
		}
	};
	
	
	/**
	 * 检查对手监听按钮点击事件
	 */
	private View.OnClickListener CheckHeButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == imgcancle1) {
				dialog.dismiss();
				setViewOption();
			} 
			if (view == challengebtn) {
				// firstdown goes false once a formation request is sent and is set true again only
				// by mZhenXingHandler, so repeated taps before the reply do not send a second
				// request.
				if (firstdown) {// 防止第一次点击抖动
					initprogress();
					enterBattle();
					firstdown = false;
				}
				// The menu closes whether or not a request was sent; setViewOption then swaps in
				// fresh views for the next menu.
				dialog.dismiss();
				setViewOption();
			}
			if (view == checkbtn) {
				dialog.dismiss();
				try {
					dialogcheck();
					setViewOption();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 切磋、留言、添加好友、取消点击事件
	 */
	private View.OnClickListener ButtonListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == checkButton) {
				setViewOption();
				dialog_check_he.dismiss();
				Intent intent=new Intent();
				intent.setClass(EnterBattleIndex.this, CheckfriendCity.class);
                // Opens the opponent's city with request code 20 and resets Def.setCityblack to 0.
                startActivityForResult(intent, 20);
                Def.setCityblack=0;
			}
			if (v==messageButton) {         
				sendAlert();
				setViewOption();
				dialog_check_he.dismiss();
			}
			if (v==add_friend_Button) {
				setViewOption();
				dialog_check_he.dismiss();
				initprogress();
				// Sends the add-friend request through NetLoader; jbparser passes the reply to
				// handlerAddFriend, which closes the progress opened above.
				jsonwayaddfriend(""+friendId);
			}
			if (v==cancelButton) {
				setViewOption();
				dialog_check_he.dismiss();
			}
			if (v==imgbtn2) {
				setViewOption();
				dialog_check_he.dismiss();
			}
		}
		
		/**
		 * 添加好友
		 * @param mFriendId
		 */
		private void testAddFriend(String mFriendId) {
			String addFriendJson=null;
				try {
					JSONObject json=new JSONObject();
					json.put("userid", Def.my_ID);
					json.put("friendid", mFriendId);
					addFriendJson=json.toString();
					Log.v("TOG", "addFriendJson"+addFriendJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			DataActionManager.getInstance(EnterBattleIndex.this).postActionAddFriend(addFriendJson,parserAddFriend);
		}
	};
	
	/**
	 * Selecting an arena row first sets the mail dialog's recipient label, in English or Chinese.
	 * Only rows other than the last one, which is the player's own entry, set the Def.enemy*
	 * globals and open the challenge menu.
	 */
	AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			if (isEn) { //英文
				send_message_name.setText("send mail to "+arena_tmpvec.get(position).nickName);
			}else {//中文
				send_message_name.setText("发送给"+arena_tmpvec.get(position).nickName+"的消息");
			}
			if (position!=arena_tmpvec.size()-1) {
				friendId=arena_tmpvec.get(position).userID;
				Log.v("friendId", "friendId:"+friendId);
				eney_lv=arena_tmpvec.get(position).level;
				Def.enemy_id=friendId;	// 对手的id
				Def.enemy_lv=eney_lv;	// 等级
				// Enemy city blood is 3·level² + 800; for example level 5 gives 5·3·5 + 800 = 875.
				int enemy_city_blood=eney_lv*3*eney_lv+800;
				Def.enemycity_blood=enemy_city_blood;
				Def.Zhenxing_type=1;
				Def.setchangjing=1;
				Def.enemyname=arena_tmpvec.get(position).nickName;
				Def.enemyfaceid=arena_tmpvec.get(position).headImg;
				try {
					dialog();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Used only by battleListTop's parser for an empty ranking reply; it shows a toast and does
	 * not close the progress indicator.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	
				Toast.makeText(EnterBattleIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

		/**
		 * 解析对象
		 */
		TextBaseParser jbparser=new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String success_or_fail, String tag, boolean isNetdata)  {
				try {
					Log.v("tag", "jsonString <- :"+success_or_fail);
					if (success_or_fail!=null&&success_or_fail.length()!=0) {
						friendInfo=DataBaseManager.getInstance(EnterBattleIndex.this).explainAddFriend(success_or_fail);
						Message msgaddfriend=new Message();
						msgaddfriend.what=1;
						msgaddfriend.obj=friendInfo;
						handlerAddFriend.sendMessage(msgaddfriend);
					}else {
						handlerAddFriend.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		/**
		 * 添加好友handler
		 */
		Handler handlerAddFriend=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initcloseprogress();
					Toast.makeText(EnterBattleIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					initcloseprogress();
					friendInfo=(FriendInfo) msg.obj;
					if (friendInfo.msgCode!=0) {
						Toast.makeText(EnterBattleIndex.this, "网络异常",Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	
		/**
		 * 添加好友,解析数据
		 */
		TextBaseParser parserAddFriend=new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String data, String tag,	boolean isNetdata) {
				Log.v("TextBaseParser", "url="+url+",data:"+data);
				if (data!=null&&data.length()!=0) {
					friendInfo=DataBaseManager.getInstance(EnterBattleIndex.this).explainAddFriend(data);
					Message msgaddfriend=new Message();
					msgaddfriend.what=1;
					msgaddfriend.obj=friendInfo;
					handlerAddFriend.sendMessage(msgaddfriend);
				}else {
					handlerAddFriend.sendEmptyMessage(0);
				}
			}
		}; 
		
		/////////////////////排行榜handler 解析数据 Start////////////////////////////////////////////////
		/**
		 * 排行榜handler 解析数据
		 */
		Handler battlelisttophandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {		
				case 0:		
					Toast.makeText(EnterBattleIndex.this, "网络异常", Toast.LENGTH_SHORT).show();
					break;			
				case 1:		
					tmpvec2_tab2=(Vector<FriendInfo>) msg.obj;
					initItemListDatalisttop(mSelectTab,tmpvec2_tab2);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		/**
		 * 排行榜解析数据类
		 */
		TextBaseParser battleListTop=new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String data, String tag,boolean isNetdata) {
				Log.v("TextBaseParser", "url="+url+",data:"+data);
				if (data!=null&&data.length()!=0) {
					tmpvec2_tab2=DataBaseManager.getInstance(EnterBattleIndex.this).explainSelectTopPha(data);
					Message msg3=new Message();
					msg3.what=1;
					msg3.obj=tmpvec2_tab2;
					battlelisttophandler.sendMessage(msg3);
				}else {
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		
		/**
		 * 向服务器请求排行榜数据
		 */
		private void battleListTop() {
			StringEntity se=null;
			try {
				JSONObject json=new JSONObject();
				json.put("userid", Def.my_ID);
				Log.v("TOG", "json.toString--->>>:"+json.toString());
				String str=URLEncoder.encode(json.toString(), "UTF-8");
				se=new StringEntity(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DataActionManager.getInstance(this).getActionSelectTopPaihang(se, battleListTop);
		}
		/////////////////////排行榜handler 解析数据 end////////////////////////////////////////////////
		
		//////////////////////初始化竞技场信息 start/////////////////////////////////////////////
		/**
		 * 解析竞技场信息
		 */
		TextBaseParser getBattleparser=new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String data, String itag,boolean isitagdata) {
				Log.v("TOG", "url:"+url+",data:"+data);
				if (data!=null&&data.length()!=0) {
					arena_tmpvec=DataBaseManager.getInstance(EnterBattleIndex.this).explainSelectArena(data);
					Message mesage=new Message();
					mesage.what=1;
					mesage.obj=arena_tmpvec;
					buildlisthandler.sendMessage(mesage);
				}else {
					buildlisthandler.sendEmptyMessage(0);
				}
			}
		};
	
		/**
		 * Both branches close the progress indicator opened in init or onResume. Message 1
		 * rebuilds the arena grid and fills the header from the list's last entry, so it needs at
		 * least one entry.
		 */
		Handler buildlisthandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initcloseprogress();
					Toast.makeText(EnterBattleIndex.this, "网络异常",2000).show();
					break;
				case 1:
					initcloseprogress();
					arena_tmpvec=(Vector<FriendInfo>) msg.obj;
					initItemListData(mSelectTab, arena_tmpvec);
					myimage.setBackgroundResource(Def.faceList[arena_tmpvec.get(arena_tmpvec.size()-1).headImg]);
					myleve.setText(""+arena_tmpvec.get(arena_tmpvec.size()-1).level);
					myname.setText(""+arena_tmpvec.get(arena_tmpvec.size()-1).nickName);
					mylocationCity.setText(""+arena_tmpvec.get(arena_tmpvec.size()-1).address);
					// The coin count comes from the player's city in Def.mCity, not from the arena
					// reply.
					mycoid.setText(""+Def.mCity.bar_coin);
					// Old rank digit images are removed before myrank adds new ones, so repeated
					// replies do not pile up digits.
					ranklayout.removeAllViews();
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					myrank(arena_tmpvec.get(arena_tmpvec.size()-1).rank,lp);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	
	TextView actionpower=null;
	List<Map<String,Object>> zhenxinglist=null;
	
	// 进入战斗-->>>对敌阵型解析
		/**
		 * 对敌阵型解析
		 */
		TextBaseParser zhenxingparser=new TextBaseParser() {
			@Override
			public void parsetTextData(String url, String data, String tag,	boolean istagdata) {
				Log.v("TOG", "url:"+url+",data:"+data);	
				if (data!=null&&data.length()!=0) {
					zhenxinglist=DataBaseManager.getInstance(EnterBattleIndex.this).getZhenxing(data);
					DataBaseManager.getInstance(EnterBattleIndex.this).explainEnemyHeroInfo(data);
					
					Vector<ItemInfo> item=DataBaseManager.getInstance(EnterBattleIndex.this).explainGetenemyHeroItemInfo(data);
					// Only isQue and mID are copied into the hero's enemy item list.
					Def.mHero.enemyitemlist.clear();
					for (int i = 0; i < item.size(); i++) {
						ItemInfo iteminfo=new ItemInfo();
						iteminfo.isQue=item.get(i).isQue;
						iteminfo.mID=item.get(i).mID;
						Def.mHero.enemyitemlist.add(iteminfo);
					}
					for (int i = 0; i < Def.mHero.enemyitemlist.size(); i++) {
						Log.v("TOG", "Def.mHero.enemyitemlist.get(i).isQue:"+Def.mHero.enemyitemlist.get(i).isQue+",Def.mHero.enemyitemlist.get(i).mID:"+Def.mHero.enemyitemlist.get(i).mID);
					}
					
					Message message=new Message();
					message.what=1;
					message.obj=zhenxinglist;
					mZhenXingHandler.sendMessage(message);
				}else {
					mZhenXingHandler.sendEmptyMessage(0);
				}	
			}
		};
		
		/**
		 * handler 解析对敌阵型
		 */
		Handler mZhenXingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initcloseprogress();
					Toast.makeText(EnterBattleIndex.this, "网络异常",2000).show();
					firstdown = true;
					break;
				case 1:
					initcloseprogress();
					firstdown = true;
					zhenxinglist=(List<Map<String, Object>>) msg.obj;
					Vector<Integer> list_key=new Vector<Integer>();
					Vector<Integer> list_value=new Vector<Integer>();
					Map<String, Object> mapString=null;
						
						if (zhenxinglist!=null) {

							int zhenxing_length=zhenxinglist.size();
							// This pass only leaves mapString pointing at the list's last map; the
							// msgCode check below reads that map.
							for (int j = 0; j < zhenxing_length; j++) {
								mapString=zhenxinglist.get(j);
								Iterator<String> its = mapString.keySet().iterator();
								while (its.hasNext()) {
									String key = its.next();
									Object value = mapString.get(key);
								}
							}
							if (mapString!=null) {
								
								List<Integer> list_soldier_type=new ArrayList<Integer>();
								// Each key other than msgCode is a soldier type and its value a
								// count, and one entry is added per unit. For example
								// {"4":"2","12":"3"} gives two of type 4 and three of type 11,
								// because keys above 10 are shifted down by one.
								if (Integer.parseInt(mapString.get("msgCode").toString())==0) { 		
									int zhenxing_length1=zhenxinglist.size();
									for (int j = 0; j < zhenxing_length1; j++) {
										Map<String, Object> mapString1=zhenxinglist.get(j);
										Iterator<String> its = mapString1.keySet().iterator();
										while (its.hasNext()) {
											String key = its.next();
											Object value = mapString1.get(key);
											if (!key.equals("msgCode")) {
												list_key.add(Integer.parseInt(key.toString()));
												list_value.add(Integer.parseInt(value.toString()));
												int value_int=Integer.parseInt(value.toString());
												for (int jj = 0; jj < value_int; jj++) {
													if (Integer.parseInt(key.toString())>10) {
														list_soldier_type.add(Integer.parseInt(key.toString())-1);
													}else {
														list_soldier_type.add(Integer.parseInt(key.toString()));
													}
												}
											}
										}
									}
									// The static enemy list is cleared before refilling, so
									// soldiers from an earlier battle do not carry over.
									Def.mEmenyList.removeAllElements();
									for (int j = 0; j < list_soldier_type.size(); j++) {
										SoldierInfo enemysoldier=new SoldierInfo();
										enemysoldier.mX=-1;
										enemysoldier.mX=-1;
										enemysoldier.mType=list_soldier_type.get(j);
										Def.mEmenyList.add(enemysoldier);
									}
									Def.Zhenxing_type=1;
									Def.matrix=item.matrix;
									SelectCity select = new SelectCity(EnterBattleIndex.this);
									select.morehero();
									// With no action power left, the out-of-power dialog is shown
									// and no battle starts; otherwise BattleActivity starts with
									// request code 11.
									if (Def.mCity.actionPower<=0) {
										showOutTimeDialog();
									}else {
										Intent intent = new Intent(EnterBattleIndex.this, BattleActivity.class);
										startActivityForResult(intent, 11);
										overridePendingTransition(R.anim.shake,R.anim.shake);
									}
								}
							}
						}
					break;
				}
				super.handleMessage(msg);
			}
		};
	////////////////////////////////////////////////////////////////
	boolean firstdown = true;// 进入战斗的是否第一次点击
	/**
	 * Language flag from Def.isEn. It picks the English or Chinese texts for the mail label and
	 * the action power line.
	 */
	boolean isEn=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_battle_index);
		isEn=Def.isEn(this);
		againtime = System.currentTimeMillis();
		tmpvec2_tab2=new Vector<FriendInfo>();
		arena_tmpvec=new Vector<FriendInfo>();
		friendInfo=new FriendInfo();
		friendListTop=new FriendInfo();
		item =new Enemy_ZhenXingModelInfo();
		lasttime = System.currentTimeMillis();
		battleListTop();
		jsonway();//获取竞技场信息
		init();
		initDialog();
		initDialogCheck();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the music player, through a broadcast action, to stop while this screen is not in
		// front; onResume and onActivityResult restart it.
		Intent notiintent = new Intent("risingcityaction_music_stop");
		EnterBattleIndex.this.sendBroadcast(notiintent);
	}

	//关闭进度条
	public void initcloseprogress() {
		alerdloding.initclose();
	}

	//activity 初始化进度条
	public void initprogress() {
		alerdloding.openprogress();
	}

	/**
	 * Binds the views, creates a new loading indicator and opens it, wires the listeners and
	 * selects the arena tab. Any earlier indicator is closed first, so a second call from onResume
	 * does not leave one open.
	 */
	private void init() {
		button_battle_cancel = (ImageButton) this
				.findViewById(R.id.button_battle_cancel);
		gridview_battle_index_list = (GridView) this
				.findViewById(R.id.gridview_battle_index_list);
		gridview_battle_list_top = (GridView) this
				.findViewById(R.id.gridview_battle_list_top);
		button_arearn = (Button) this.findViewById(R.id.button_arearn);
		button_list_top = (Button) this.findViewById(R.id.button_list_top);

		myimage=(ImageView) this.findViewById(R.id.item_img);
		myleve=(TextView) this.findViewById(R.id.level);
		myname=(TextView) this.findViewById(R.id.mybattlename);
		mylocationCity=(TextView) this.findViewById(R.id.item_jifeng_num);
		mycoid=(TextView) this.findViewById(R.id.item_lose_num);
		ranklayout=(LinearLayout) this.findViewById(R.id.ranklayout);
		rankimagecardlv=(ImageView) this.findViewById(R.id.rankimagecardlv);
		
		sendLayout(); //加载发送邮件layout
		
		if (alerdloding!=null) {
			alerdloding.initclose();
		}
		alerdloding=new AlerdLoding(EnterBattleIndex.this);
		initprogress(); //打开进度条
		button_arearn.setOnClickListener(OnclickListener_battle_index);
		button_list_top.setOnClickListener(OnclickListener_battle_index);
		button_battle_cancel.setOnClickListener(OnclickListener_battle_index);
		gridview_battle_index_list.setOnItemClickListener(oicl);
		// Shows the arena tab at once with whatever arena_tmpvec holds; buildlisthandler rebuilds
		// the grid when data arrives.
		setSelectTab(0, arena_tmpvec);
		
		actionpower=(TextView) this.findViewById(R.id.actionpower);
		if (isEn) {
			// Action power is shown out of a fixed maximum of 30.
			actionpower.setText("fatigue value："+Def.mCity.actionPower+"/30");
		}else {
			actionpower.setText("当前行动力："+Def.mCity.actionPower+"/30");
		}
	}
	/**
	 * 排名显示大小 
	 */
	private void myrank(int rank, LinearLayout.LayoutParams lp) {
		
		//确定等级卡
		if (rank==1) rankimagecardlv.setBackgroundResource(R.drawable.one_rank);
		if (rank==2) rankimagecardlv.setBackgroundResource(R.drawable.two_rank);
		if (rank==3) rankimagecardlv.setBackgroundResource(R.drawable.three_rank);
		if (rank>=4) rankimagecardlv.setBackgroundResource(R.drawable.four_rank);
		
		if (rank>0&&rank<10) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(Def.numberid[rank]);
			iv.setLayoutParams(lp);
			ranklayout.addView(iv, lp);
		}else if (rank>=10&&rank<100) {
			// For example rank 47 gives shiwei 4 and gewei 7, drawn as "4" then "7".
			int gewei=rank%10;
			int shiwei=rank/10;
			for (int i = 0; i < 2; i++) {
				ImageView iv = new ImageView(this);
				if (i==0) {
					iv.setImageResource(Def.numberid[shiwei]);
				}else {
					iv.setImageResource(Def.numberid[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		}else if (rank>=100&&rank<1000) {
			int gewei=rank%10%10;
			int shiwei=rank%100/10;
			int baiwei=rank/100;
			for (int i = 0; i < 3; i++) {
				ImageView iv = new ImageView(this);
				if (i==0) {
					iv.setImageResource(Def.numberid[baiwei]);
				}else if (i==1) {
					iv.setImageResource(Def.numberid[shiwei]);
				}else if (i==2) {
					iv.setImageResource(Def.numberid[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		}else if (rank>=1000&&rank<10000) {
			// For example rank 4721 gives qianwei 4, baiwei 7, shiwei 2 and gewei 1.
			int gewei=rank%100%10;
			int shiwei=rank/10%10;
			int baiwei=rank%1000/100;
			int qianwei=rank/1000;
			for (int i = 0; i < 4; i++) {
				ImageView iv = new ImageView(this);
				if (i==0) {
					iv.setImageResource(Def.numberid[qianwei]);
				}else if (i==1) {
					iv.setImageResource(Def.numberid[baiwei]);
				}else if (i==2) {
					iv.setImageResource(Def.numberid[shiwei]);
				}else if (i==3) {
					iv.setImageResource(Def.numberid[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		}else if (rank>=10000&&rank<100000) {
			// For example rank 52318 gives wanwei 5, qianwei 2, baiwei 3, shiwei 1 and gewei 8.
			int gewei=rank%10;
			int shiwei=rank%10000%1000%100/10;
			int baiwei=rank%10000%1000/100;
			int qianwei=rank%10000/1000;
			int wanwei=rank/10000;
			for (int i = 0; i < 5; i++) {
				ImageView iv = new ImageView(this);
				if (i==0) {
					iv.setImageResource(Def.numberid[wanwei]);
				}else if (i==1) {
					iv.setImageResource(Def.numberid[qianwei]);
				}else if (i==2) {
					iv.setImageResource(Def.numberid[baiwei]);
				}else if (i==3) {
					iv.setImageResource(Def.numberid[shiwei]);
				}else if (i==4) {
					iv.setImageResource(Def.numberid[gewei]);
				}
				iv.setLayoutParams(lp);
				ranklayout.addView(iv, lp);
			}
		}
	}
	
	/**
	 * 邮件发送 layout
	 */
	public void sendLayout(){
		layout_share=LayoutInflater.from(this);
		view_ansewr_message=layout_share.inflate(R.layout.layout_mail_share, null);
		aswer_cancle=(ImageButton) view_ansewr_message.findViewById(R.id.aswer_cancle);
		answer_message_send=(Button) view_ansewr_message.findViewById(R.id.answer_message_send);
		answer_content_mail=(EditText) view_ansewr_message.findViewById(R.id.answer_content_mail);
		answer_title_mail=(EditText) view_ansewr_message.findViewById(R.id.answer_title_mail);
		send_message_name=(TextView) view_ansewr_message.findViewById(R.id.send_message_name);
		
		aswer_cancle.setOnClickListener(aswer_message_mail);
		answer_message_send.setOnClickListener(aswer_message_mail);
	}
	
	/**
	 * 发送邮件
	 */
	public void test_send_message(String mailtype,String mContent,String mTitle){
		StringEntity se=null;
		try {
			JSONObject json=new JSONObject();
			json.put("mailtype", mailtype);
			json.put("mContent", mContent);
			json.put("mTitle", mTitle);
			json.put("mTo", friendId);
			json.put("mFrom", Def.my_ID);
			String str=URLEncoder.encode(json.toString(), "UTF-8");
			se=new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(EnterBattleIndex.this).getActionSendMessage(se, sendMessageParser);
	}
	
	/**
	 * Replaces the compose view so the next sendAlert shows empty fields; sendLayout inflates and
	 * wires it once more.
	 */
	private void setViewShareOption() {
		view_ansewr_message = null;
		View view2 = new View(this);
		view2 = layout_share.inflate(R.layout.layout_mail_share, null);
		view_ansewr_message = view2;
		sendLayout();
	}
	
	/**
	 * 弹出发送邮件界面
	 */
	private void sendAlert() {
		// A new Dialog is created on each call around the current compose view. Cancelling it by
		// back or touch-outside also rebuilds the view.
		dialog_share = new Dialog(this, R.style.dialog);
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
	 * 初始化好友来访弹出框 
	 */
	private void initDialog() {
		myinflate=LayoutInflater.from(this);
		mydialogview=myinflate.inflate(R.layout.enter_battle_index_check_he, null);
		imgcancle1=(ImageButton) mydialogview.findViewById(R.id.imgcancle1);
		challengebtn=(Button) mydialogview.findViewById(R.id.challengebtn);
		checkbtn=(Button) mydialogview.findViewById(R.id.checkbtn);
		imgcancle1.setOnClickListener(CheckHeButtonClickListener);
		challengebtn.setOnClickListener(CheckHeButtonClickListener);
		checkbtn.setOnClickListener(CheckHeButtonClickListener);
	}
	/**
	 * 初始化自定义BaseDialog
	 */
	private void initDialogCheck(){
		myinflate_check=LayoutInflater.from(this);
		check_view=myinflate_check.inflate(R.layout.layout_check_he, null);
		checkButton=(Button) check_view.findViewById(R.id.checkButton);
		messageButton=(Button) check_view.findViewById(R.id.messageButton);
		add_friend_Button=(Button) check_view.findViewById(R.id.add_friend_Button);
		cancelButton=(Button) check_view.findViewById(R.id.cancelButton);
		imgbtn2=(ImageButton) check_view.findViewById(R.id.imgcancel2);
		checkButton.setOnClickListener(ButtonListener);
		messageButton.setOnClickListener(ButtonListener);
		add_friend_Button.setOnClickListener(ButtonListener);
		cancelButton.setOnClickListener(ButtonListener);
		imgbtn2.setOnClickListener(ButtonListener);
	}
	
	/**
	 * 设置选择项
	 * @param selecttab
	 * @param maininfo
	 */
	public void setSelectTab(int selecttab,Vector<FriendInfo> maininfo) {
		if (selecttab != mSelectTab) {
			mSelectTab = selecttab;
			//切换部分开始
			switch (selecttab) {
			case 0:
				
				button_arearn.setBackgroundResource(R.drawable.tabbar1);
				button_list_top.setBackgroundResource(R.drawable.tabbar2);
				
				gridview_battle_list_top.setVisibility(View.GONE);
				gridview_battle_index_list.setVisibility(View.VISIBLE);
				
				initItemListData(mSelectTab,maininfo);
				break;
			case 1:
				button_arearn.setBackgroundResource(R.drawable.tabbar2);
				button_list_top.setBackgroundResource(R.drawable.tabbar1);
				
				gridview_battle_index_list.setVisibility(View.GONE);
				gridview_battle_list_top.setVisibility(View.VISIBLE);
				
				initItemListDatalisttop(mSelectTab,maininfo);
				break;
			}
		}
	}
	
	
	/**
	 * Each call builds a new adapter around vec; typeid is only logged.
	 */
	private void initItemListData(int typeid,Vector<FriendInfo> vec) {
		IKALog.v(TAG,"initItemListData="+typeid);
		ba=new EnterBattleIndexBaseadapter(this, vec, OnclickListener_battle_index);
		gridview_battle_index_list.setAdapter(ba);
	};
	
	private void initItemListDatalisttop(int typeid,Vector<FriendInfo> vec) {
		IKALog.v(TAG,"initItemListData="+typeid);
		listtop=new TopPhanAdapter(this, vec, OnclickListener_battle_index);
		gridview_battle_list_top.setAdapter(listtop);
	};
	
	
	/**
	 * Asks the server for the formation of friendId; zhenxingparser handles the reply.
	 */
	private void enterBattle() {
		StringEntity se=null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", friendId);
			String jsonString = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(jsonString);
		}catch (Exception e) {
			e.printStackTrace();
		}
		DataActionManager.getInstance(EnterBattleIndex.this).postActionZhenxing(se, zhenxingparser);
	}
	
	/**
	 * Returns 0 when data is not a valid integer.
	 */
	private int getInt(String data) {
		int tmpint=0;
		try {
			tmpint=Integer.parseInt(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tmpint;
	}

	/**
	 * 弹出朋友菜单Dialog
	 */
	public void dialog(){
		initDialog();
		dialog=new Dialog(this, R.style.dialog);
		dialog.setContentView(mydialogview);
		dialog.show();
		setViewOption();
	}
	
	/**
	 * 弹出朋友选择菜单Dialog
	 */
	public void dialogcheck(){
		initDialogCheck();
		dialog_check_he = new Dialog(this, R.style.dialog);
		dialog_check_he.setContentView(check_view);// 加载view
		dialog_check_he.show();
		setViewOption();
	}
	
	/**
	 * Swaps both menu view fields for newly inflated views. dialog() and dialogcheck() inflate and
	 * wire their own views again before showing them.
	 */
	private void setViewOption() {
		mydialogview = null;
		View view = new View(this);
		view = myinflate.inflate(R.layout.friend_click, null);
		mydialogview = view;
		check_view = null;
		view = new View(this);
		view = myinflate_check.inflate(R.layout.layout_check_he, null);
		check_view = view;
	}
	
	/**
	 * 添加好友
	 * @param mFriendId
	 */
	public void jsonwayaddfriend(String mFriendId) {
		String urlString=DefUrl.URL_ADD_FRIEND;
		try {
			JSONObject paramss = new JSONObject();
			paramss.put("userid", Def.my_ID);
			paramss.put("friendid", mFriendId);
			Log.v("tag", "params.toString() >>> :"+paramss.toString());
			StringEntity se=new StringEntity(paramss.toString());
			NetLoader.getDefault(this).loadUrl(urlString, se, null, jbparser, "building", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (resultCode) {
			case 50:
				if (data.getExtras().getString("success").equals("success")) {
					Def.mCity.building3dlist.removeAllElements();
					Thread t1=new Thread(){
						
					};
					SelectCity selectCity=new SelectCity(this);
					selectCity.selectCity(Def.my_ID);
				}
				break;
			}
			if (Def.switchon) {
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", 5);
				EnterBattleIndex.this.sendBroadcast(notiintent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取竞技场信息
	 */
	public void jsonway() {
		try {
			JSONObject json=new JSONObject();
			if (Def.my_ID!=null) {
				json.put("userid", Def.my_ID);
				Log.v("TOG", "json----->>>:"+json.toString());
				String	jsonString=URLEncoder.encode(json.toString(), "UTF-8");
				StringEntity se = new StringEntity(jsonString);
				DataActionManager.getInstance(EnterBattleIndex.this).postActionbattle(se, getBattleparser);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断士兵范围
	 * @param list
	 * @param sitype
	 * @param posX
	 * @param posY
	 * @return
	 */
	public boolean isStandSoldier(int list[], int sitype, int posX, int posY) {
		int boxWidthCount=7;
		SoldierModelInfo selfsi = Def.mSoldierModelList.elementAt(sitype);
		for (int i = 0; i < list.length; i++) {
			if (list[i] > 0) {
				SoldierModelInfo smi = Def.mSoldierModelList.elementAt(list[i]);
				int mX = i % boxWidthCount;
				int mY = i / boxWidthCount;
				for (int m = 0; m < selfsi.soldierwidth; m++) {
					for (int n = 0; n < selfsi.soldierheight; n++) {
						for (int j = 0; j < smi.soldierwidth; j++) {
							for (int k = 0; k < smi.soldierheight; k++) {
								if ((mX + j == posX + m && mY + k == posY + n)
										|| (posX + m < 0 || posY + n < 0)) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Def.battleindex==1) {
			init();
			initprogress(); //打开进度条
			battleListTop();
			jsonway();
		}
		if (Def.switchon) {
			Intent notiintent = new Intent("risingcityaction_music_start");
			notiintent.putExtra("music_id", 5);
			EnterBattleIndex.this.sendBroadcast(notiintent);
		}	
	}
	/**
	 *  行动力为0 弹出对话框
	 */
	public void showOutTimeDialog() {
		// Tells the player the soldiers are tired; confirming closes this screen.
		try {
			AlertDialog.Builder ab=new AlertDialog.Builder(EnterBattleIndex.this);
			ab.setMessage("您的士兵今天十分疲劳,请明天再战斗");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EnterBattleIndex.this.finish();
				}
			});
			ab.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
