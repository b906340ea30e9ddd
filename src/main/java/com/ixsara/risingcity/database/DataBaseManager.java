/*
 * Turns JSON response text from the game server into the app's data objects. Each explain method
 * takes one response string, parses it with org.json and copies named keys into a fresh info
 * object, a vector or a list of maps. One shared instance is handed out by getInstance; it holds
 * the application context for loading bitmaps and a static isEn flag that picks placeholder text
 * in the ranking parsers. Parse failures are caught inside each method and printed, after which
 * some methods return null and others return whatever was filled before the failure, so callers
 * must know which convention each method follows. explainversioncheck also writes static fields of
 * VerSionCheckInfo, and explainEnemyHeroInfo writes Def.enemyHero.
 */
package com.ixsara.risingcity.database;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixsara.risingcity.datainfo.BeginLoginLogic;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.ChatInfo;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.IsNewMailInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.QuestInfo;
import com.ixsara.risingcity.datainfo.ShopItemInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.netinfo.AddBuildingInfo;
import com.ixsara.risingcity.netinfo.BuyCommodityInfo;
import com.ixsara.risingcity.netinfo.LoginInfo;
import com.ixsara.risingcity.netinfo.RegisterInfo;
import com.ixsara.risingcity.netinfo.Server;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.IKALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseManager {

	/**
	 * Application context taken in the constructor, used only to reach resources when decoding
	 * shop bitmaps.
	 */
	Context context;

	private static DataBaseManager instance = null;

	/**
	 * Lazily creates the single instance on the first call, and only that first context is used.
	 * Later calls return the same object and ignore their argument, so the first caller must pass
	 * an Activity.
	 */
	public static DataBaseManager getInstance(Context mcontext) {
		if (instance == null)
			instance = new DataBaseManager(mcontext);

		return instance;
	}

	public static final String TAG = "DataBaseManager";
	/**
	 * Static language flag set from Def.isEn at construction. explainSelectArena and
	 * explainSelectTopPha read it to choose the English or Chinese placeholder for an empty city.
	 */
	static boolean isEn = false;

	/**
	 * The argument is cast to Activity for Def.isEn, so passing a plain Context such as a service
	 * or application context throws ClassCastException. The application context is stored instead
	 * of the Activity itself.
	 */
	public DataBaseManager(Context mcontext) {
		context = mcontext.getApplicationContext();
		isEn = Def.isEn((Activity) mcontext);
	}

	/**
	 * Returns null when parsing fails, not a half-filled object, so callers can test for null.
	 * msgCode is compared as the string "0" here, unlike explainLogin, which reads it as an int.
	 */
	public RegisterInfo explainRegister(String result) {
		RegisterInfo info = null;
		Log.v("DataBaseManager", "explainRegister");
		try {
			info = new RegisterInfo();
			JSONObject jobj = new JSONObject(result);
			info.msgCode = jobj.getString("msgCode");
			info.msg = jobj.getString("msg");
			// isNew is read only on success, and the user id, last time and password only when
			// isNew is true. An existing account therefore gets only msgCode, msg and isNew
			// filled.
			if (info.msgCode.equals("0")) {
				info.isNew = jobj.getBoolean("isNew");
				if (info.isNew) {
					info.userId = jobj.getString("userId");
					info.lastTime = jobj.getString("lastTime");
					info.password = jobj.getString("password");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Reads the four account keys with no msgCode check. A missing key throws, and the whole
	 * result becomes null.
	 */
	public RegisterInfo explainUCRegister(String result) {
		RegisterInfo info = null;
		try {
			info = new RegisterInfo();
			JSONObject jobj = new JSONObject(result);
			info.uc_id = jobj.getString("ucid");
			info.uc_nickName = jobj.getString("nickname");
			info.userId = jobj.getString("userid");
			info.password = jobj.getString("password");
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Only msgCode, as an int, and msg are taken. Any missing key or invalid JSON yields null.
	 */
	public LoginInfo explainLogin(String result) {
		LoginInfo info = null;
		try {
			info = new LoginInfo();
			JSONObject jobj = new JSONObject(result);
			info.msgCode = jobj.getInt("msgCode");
			info.msg = jobj.getString("msg");
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * userId, msg and msgCode must all be present. Success is judged by the integer msg being 0,
	 * not by msgCode, and only then are the coin, wood and stone totals read.
	 */
	public AddBuildingInfo explainAddBuilding(String result) {
		AddBuildingInfo info = null;
		Log.v("DataBaseManager", "explainAddBuilding=" + result);
		try {
			info = new AddBuildingInfo();
			JSONObject jobj = new JSONObject(result);
			info.userId = jobj.getString("userId");
			info.msg = jobj.getInt("msg");
			info.msgCode = jobj.getString("msgCode");
			if (info.msg == 0) {
				info.coin = jobj.getInt("coin");
				info.wood = jobj.getInt("wood");
				info.stone = jobj.getInt("stone");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Same shape and success test as explainAddBuilding: the resource totals are read only when
	 * msg is 0, and any failure yields null.
	 */
	public BuyCommodityInfo explainBuyCommodity(String result) {
		BuyCommodityInfo info = null;
		Log.v("DataBaseManager", "explainBuyCommodity=" + result);
		try {
			info = new BuyCommodityInfo();
			JSONObject jobj = new JSONObject(result);
			info.userId = jobj.getString("userId");
			info.msg = jobj.getInt("msg");
			info.msgCode = jobj.getString("msgCode");
			if (info.msg == 0) {
				info.coin = jobj.getInt("coin");
				info.wood = jobj.getInt("wood");
				info.stone = jobj.getInt("stone");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Builds one ShopItemInfo per entry of "list", and returns null on any failure, not a partial
	 * vector.
	 */
	public Vector<ShopItemInfo> explainSelectCommodity(String result) {
		IKALog.w(TAG, "data:" + result);
		Vector<ShopItemInfo> tmpvec = new Vector<ShopItemInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				ShopItemInfo bean = new ShopItemInfo();
				// The bitmap for entry i is the drawable whose resource id is item1's id plus i,
				// so the list order must match a run of consecutive drawable ids. For example,
				// entry 2 loads the id two past item1.
				bean.mBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.item1 + i);
				bean.mID = i;
				bean.mName = jo.getString("name");
				// The description and discount strings are joined with no separator, so "desc"
				// "Gold pack" and "discount" "10%" give "Gold pack10%".
				bean.mInfo = jo.getString("desc") + jo.getString("discount");
				bean.mCoin = jo.getInt("coin");
				bean.mType = jo.getInt("type");
				bean.mWood = jo.getInt("wood");
				bean.mStone = jo.getInt("stone");
				tmpvec.add(bean);
			}
			return tmpvec;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A nonzero msgCode returns an empty vector rather than null. null comes only from a parse
	 * failure.
	 */
	public Vector<ItemInfo> explainGoldCommoditys(String result) {
		IKALog.w(TAG, "data:" + result);
		Vector<ItemInfo> tmpvec = new Vector<ItemInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			int msgCode = jobj.getInt("msgCode");
			if (msgCode == 0) {
				JSONArray ja = jobj.getJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					ItemInfo bean = new ItemInfo();
					// Stores the drawable id, not a decoded bitmap as explainSelectCommodity does,
					// using the same item1-plus-index layout.
					bean.mBitmap = R.drawable.item1 + i;
					bean.mID = i;
					bean.name = jo.getString("desc");
					// name and intro both come from "desc". price becomes the coin cost, and the
					// wood and rmb costs are fixed at zero.
					bean.intro = jo.getString("desc") + jo.getString("discount");
					bean.spendcoin = jo.getInt("price");
					bean.spendwood = 0;
					bean.spendrmb = 0;
					tmpvec.add(bean);
				}
			}
			return tmpvec;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns an empty or partly filled vector on failure, never null. Entries added before a bad
	 * entry are kept.
	 */
	public Vector<Server> explainSelectServer(String result) {
		Vector<Server> list = new Vector<Server>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Server bean = new Server();
				bean.id = jo.getInt("id");
				bean.ip = jo.getString("ip");
				bean.name = jo.getString("name");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * On a failure, mails parsed before it stay in the returned vector.
	 */
	public Vector<MailInfo> explainSelectMail(String result) {
		Vector<MailInfo> list = new Vector<MailInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				MailInfo bean = new MailInfo();
				bean.mContent = jo.getString("content");
				bean.mFrom = jo.getString("from");
				bean.mTitle = jo.getString("title");
				bean.mID = jo.getString("ID");
				bean.isRead = jo.getBoolean("read");
				bean.mDate = jo.getString("date");
				bean.mType = jo.getInt("type");
				// The page numbers come from the outer object, not the mail entry, so every mail
				// in the vector carries the same current_page and totalPage.
				bean.cuttent_page = jobj.getInt("current_page");
				bean.totalPage = jobj.getInt("totalPage");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads "rewardlist" and tags each entry with type "reward", which lets callers mix these with
	 * explainNoticeList's "inform" entries in one list. The content text is stored in the count
	 * field.
	 */
	public Vector<AnnouncementInfo> explainAnnouncement(String result) {
		Vector<AnnouncementInfo> list = new Vector<AnnouncementInfo>();
		try {
			JSONObject jsondeal = new JSONObject(result);
			JSONArray ja = jsondeal.getJSONArray("rewardlist");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jsonobject = ja.getJSONObject(i);
				AnnouncementInfo an = new AnnouncementInfo();
				an.title = jsonobject.getString("title");
				an.count = jsonobject.getString("content");
				an.time = jsonobject.getString("date");
				an.proid = jsonobject.getInt("proid");
				an.type = "reward";
				list.add(an);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same layout as explainAnnouncement but reads "informlist" and tags entries "inform".
	 */
	public Vector<AnnouncementInfo> explainNoticeList(String result) {
		Vector<AnnouncementInfo> list = new Vector<AnnouncementInfo>();
		try {
			JSONObject jsondeal = new JSONObject(result);
			JSONArray ja = jsondeal.getJSONArray("informlist");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jsonobject = ja.getJSONObject(i);
				AnnouncementInfo an = new AnnouncementInfo();
				an.title = jsonobject.getString("title");
				an.count = jsonobject.getString("content");
				an.time = jsonobject.getString("date");
				an.proid = jsonobject.getInt("proid");
				an.type = "inform";
				list.add(an);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Wraps the single "login" object in a one-element vector. If any of the six keys is missing,
	 * the vector stays empty.
	 */
	public Vector<AnnouncementInfo> explainLoginList(String result) {
		Vector<AnnouncementInfo> list = new Vector<AnnouncementInfo>();
		try {
			JSONObject jsondeal = new JSONObject(result);
			JSONObject jsonobject = jsondeal.getJSONObject("login");
			AnnouncementInfo an = new AnnouncementInfo();
			an.isreceived = jsonobject.getBoolean("isreceived");
			an.days = jsonobject.getInt("days");
			an.stone = jsonobject.getInt("stone");
			an.wood = jsonobject.getInt("wood");
			an.coin = jsonobject.getInt("coin");
			an.actionpower = jsonobject.getInt("actionpower");
			list.add(an);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the object even on failure, with the fields read before the failing key already set.
	 * msgCode is read first, so it is filled whenever it is present and the text is valid JSON.
	 */
	public AnnouncementInfo explaingetreward(String result) {
		AnnouncementInfo an = new AnnouncementInfo();
		try {
			JSONObject json = new JSONObject(result);
			an.msgcode = json.getInt("msgCode");
			an.stone = json.getInt("stone");
			an.wood = json.getInt("wood");
			an.coin = json.getInt("coin");
			an.msg = json.getString("msg");
			an.actionpower = json.getInt("actionpower");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return an;
	}

	/**
	 * Collects only the "content" text of each "marqueelist" entry. Entries before a failure are
	 * kept.
	 */
	public Vector<TextPaomadengInfo> explaingettextpmd(String result) {
		Vector<TextPaomadengInfo> list = new Vector<TextPaomadengInfo>();

		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonarray = json.getJSONArray("marqueelist");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				TextPaomadengInfo tpmdinfo = new TextPaomadengInfo();
				tpmdinfo.content = jsonobject.getString("content");
				list.add(tpmdinfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Fills only totalCount; on failure it stays at the field's initial value.
	 */
	public MailInfo explainMailInfo(String result) {
		MailInfo mailinfo = new MailInfo();
		try {
			JSONObject json = new JSONObject(result);
			mailinfo.totalCount = json.getInt("totalCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mailinfo;
	}

	/**
	 * One Building3DInfo per "buildinglist" entry, with grid position, type, grade as level and
	 * building id.
	 */
	public Vector<Building3DInfo> explainSelectBuilding3DInfo(String result) {
		Vector<Building3DInfo> list = new Vector<Building3DInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("buildinglist");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Building3DInfo bean = new Building3DInfo();
				bean.mX = jo.getInt("x_cord");
				bean.mY = jo.getInt("y_cord");
				bean.type = jo.getInt("type");
				bean.mlv = jo.getInt("grade");
				bean.buildingid = jo.getInt("buildingid");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the new-mail and new-friend flags and then msgCode. A missing earlier key stops the
	 * later ones from being read.
	 */
	public IsNewMailInfo explainisnewmailinfo(String result) {

		IsNewMailInfo isnewmailinfo = new IsNewMailInfo();
		try {
			Log.v("TOG", "result:" + result);
			JSONObject json = new JSONObject(result);
			Log.v("TOG", "json" + json);
			isnewmailinfo.hasnewmail = json.getBoolean("hasnewmail");
			isnewmailinfo.hasnewfriend = json.getBoolean("hasnewfriend");
			isnewmailinfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return isnewmailinfo;
	}

	/**
	 * Same three keys as explainisnewmailinfo, stored in a TextPaomadengInfo instead.
	 */
	public TextPaomadengInfo explainisnewmessage(String result) {

		TextPaomadengInfo isnewmailinfo = new TextPaomadengInfo();
		try {
			Log.v("TOG", "result:" + result);
			JSONObject json = new JSONObject(result);
			Log.v("TOG", "json" + json);
			isnewmailinfo.hasnewmail = json.getBoolean("hasnewmail");
			isnewmailinfo.hasnewfriend = json.getBoolean("hasnewfriend");
			isnewmailinfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return isnewmailinfo;
	}

	/**
	 * The sender name comes from "fromusername" and the message text from "bodytext", which is
	 * stored in count.
	 */
	public Vector<ChatInfo> explainchatlist(String result) {
		Vector<ChatInfo> list = new Vector<ChatInfo>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonarray = json.getJSONArray("chatlist");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				ChatInfo chatinfo = new ChatInfo();

				chatinfo.chatid = jsonobject.getInt("chatid");
				chatinfo.fromuserid = jsonobject.getInt("fromuserid");
				chatinfo.username = jsonobject.getString("fromusername");
				chatinfo.count = jsonobject.getString("bodytext");
				chatinfo.createtime = jsonobject.getString("createtime");
				list.add(chatinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses each "eventlist" entry and turns its start and end strings into epoch milliseconds
	 * with SimpleDateFormat in the device's default time zone.
	 */
	public Vector<TrainingEvent> explainSelectGetEventList(String result) {
		Vector<TrainingEvent> trainList = new Vector<TrainingEvent>();

		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonarray = json.getJSONArray("eventlist");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jo = jsonarray.getJSONObject(i);
				TrainingEvent train = new TrainingEvent();
				train.eventid = jo.getInt("eventid");
				train.eventtype = jo.getString("eventtype");
				train.buildingid = jo.getInt("buildingid");
				String starttime = jo.getString("starttime");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss");
				Date date;
				// A bad time string is caught here, so the entry is still added with that time
				// field left unchanged.
				try {
					date = sdf.parse(starttime);
					long ITime = date.getTime();
					train.starttime = ITime;
				} catch (Exception e) {
					e.printStackTrace();
				}

				String endtime = jo.getString("endtime");
				SimpleDateFormat simpl = new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss");
				Date dtendtime;
				try {
					dtendtime = simpl.parse(endtime);
					long longtime = dtendtime.getTime();
					train.endtime = longtime;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The duration in seconds is end minus start. For example, a start of 10:00:00 and
				// an end of 10:05:00 give 300000 ms, so 300.
				train.count_time = (int) (train.endtime - train.starttime) / 1000;
				trainList.add(train);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return trainList;
	}

	/**
	 * Reads msgCode and then eventid with no success check, so a response without eventid leaves
	 * eventid unset while msgCode is already stored.
	 */
	public BuildingInfo explainUpGrade(String result) {
		BuildingInfo buildinginfo = new BuildingInfo();
		try {
			JSONObject json = new JSONObject(result);
			buildinginfo.msgCode = json.getInt("msgCode");
			buildinginfo.eventid = json.getInt("eventid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildinginfo;
	}

	/**
	 * Same as explainUpGrade but stores msgCode in msgCodeProduce.
	 */
	public TrainingEvent explainBuildResour(String result) {
		TrainingEvent trainingEvent = new TrainingEvent();
		try {
			JSONObject json = new JSONObject(result);
			trainingEvent.msgCodeProduce = json.getInt("msgCode");
			trainingEvent.eventid = json.getInt("eventid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trainingEvent;
	}

	/**
	 * eventid is read only when msgCodeProduce is 0, so failure responses without an eventid parse
	 * cleanly.
	 */
	public TrainingEvent explainupgrade(String result) {
		TrainingEvent trainingEvent = new TrainingEvent();
		try {
			JSONObject json = new JSONObject(result);
			trainingEvent.msgCodeProduce = json.getInt("msgCode");
			if (trainingEvent.msgCodeProduce == 0) {
				trainingEvent.eventid = json.getInt("eventid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trainingEvent;
	}

	/**
	 * Like explainUpGrade: msgCode first, then eventid unconditionally.
	 */
	public SoldierInfo explainPracticeSoldier(String result) {
		SoldierInfo soldier = new SoldierInfo();
		try {
			JSONObject json = new JSONObject(result);
			soldier.msgCode = json.getInt("msgCode");
			soldier.eventid = json.getInt("eventid");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return soldier;
	}

	/**
	 * Fills buildingid, msgCode and eventid (into evendid) in that order. A missing buildingid
	 * prevents the other two from being read.
	 */
	public Building3DInfo explainBuild3Dbuild(String result) {
		Building3DInfo building3Dinfo = new Building3DInfo();
		try {
			JSONObject json = new JSONObject(result);
			building3Dinfo.buildingid = json.getInt("buildingid");
			building3Dinfo.msgCode = json.getInt("msgCode");
			building3Dinfo.evendid = json.getInt("eventid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return building3Dinfo;
	}

	/**
	 * Only msgCode is read.
	 */
	public Building3DInfo explainBuild3DMove(String result) {
		Building3DInfo building3Dinfo = new Building3DInfo();
		try {
			JSONObject json = new JSONObject(result);
			building3Dinfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return building3Dinfo;
	}

	/**
	 * msgCode 0 means the new grade is present. Any other code means the event is still running,
	 * and its eventid and end time are read instead.
	 */
	public Building3DInfo explainBuild3DEvent(String result) {
		Building3DInfo building3Dinfo = new Building3DInfo();
		try {
			JSONObject json = new JSONObject(result);
			building3Dinfo.msgCode = json.getInt("msgCode");
			if (building3Dinfo.msgCode == 0) {
				building3Dinfo.mlv = json.getInt("grade");
			} else {
				building3Dinfo.evendid = json.getInt("eventid");
				String endtime = json.getString("endtime");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss");
				Date date;
				try {
					date = sdf.parse(endtime);
					long time = date.getTime();
					// buildcouttime holds the absolute end time in epoch milliseconds, not a
					// remaining duration.
					building3Dinfo.buildcouttime = time;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return building3Dinfo;
	}

	/**
	 * On msgCode 0 the collected wood, stone and user id are read. Otherwise the event is still
	 * running and the seconds left until its end are computed.
	 */
	public TrainingEvent explainResouldEvent(String result) {
		TrainingEvent trainevent = new TrainingEvent();
		try {
			JSONObject json = new JSONObject(result);
			trainevent.msgCodeProduce = json.getInt("msgCode");
			if (trainevent.msgCodeProduce == 0) {
				trainevent.wood = json.getInt("wood");
				trainevent.userid = json.getInt("userid");
				trainevent.stone = json.getInt("stone");
			} else {
				trainevent.eventid = json.getInt("eventid");
				String endtime = json.getString("endtime");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss");
				Date date;
				try {
					date = sdf.parse(endtime);
					long time = date.getTime();
					// For example, an end time 90 seconds after the current clock gives 90000 ms,
					// cast to int and divided to 90. An end already past gives a negative count.
					trainevent.count_time = (int) (time - System
							.currentTimeMillis()) / 1000;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return trainevent;
	}

	/**
	 * The trimmed text is parsed. sid and rank are read only when msgCodeProduce is 0.
	 */
	public TrainingEvent explainTrainUpgradesoldier(String result) {
		TrainingEvent trainevent = new TrainingEvent();
		try {
			JSONObject json = new JSONObject(result.trim());
			trainevent.msgCodeProduce = json.getInt("msgCode");
			if (trainevent.msgCodeProduce == 0) {
				trainevent.sid = json.getInt("sid");
				trainevent.rank = json.getInt("rank");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trainevent;
	}

	/**
	 * The parsed values go into static fields of VerSionCheckInfo, so the returned instance
	 * carries nothing of its own; callers read the class fields, and each call overwrites them.
	 */
	public VerSionCheckInfo explainversioncheck(String result) {
		VerSionCheckInfo versioncheck = new VerSionCheckInfo();
		try {
			JSONObject json = new JSONObject(result);
			VerSionCheckInfo.msgCode = json.getInt("msgCode");
			VerSionCheckInfo.flag = json.getString("flag");
			// version and url are read only when flag is the string "0".
			if (VerSionCheckInfo.flag.equals("0")) {
				VerSionCheckInfo.version = json.getString("version");
				VerSionCheckInfo.url = json.getString("url");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versioncheck;
	}

	/**
	 * Returns null on failure, otherwise a list holding exactly one map.
	 */
	public List<Map<String, Object>> explainTrainEvent(String result) {

		TrainingEvent trainevent = new TrainingEvent();

		List<Map<String, Object>> list = null;
		try {

			JSONObject json = new JSONObject(result);
			trainevent.msgCodeProduce = json.getInt("msgCode");
			// On success the map holds every key of "soldiers" with its raw JSON value, plus
			// eventid and buildingid as strings and msgCode converted to a string.
			if (trainevent.msgCodeProduce == 0) {
				// The "soldiers" value is read as text and parsed again into its own object.
				JSONObject jsonobject = new JSONObject(
						json.getString("soldiers"));
				list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = jsonobject.keys();
				while (iterator.hasNext()) {
					String objectkey = iterator.next();
					Object objectvalue = jsonobject.get(objectkey);
					map.put(objectkey, objectvalue);
				}
				map.put("eventid", json.getString("eventid"));
				map.put("msgCode", json.getInt("msgCode") + "");
				map.put("buildingid", json.getString("buildingid"));
				list.add(map);

			} else {
				trainevent.eventid = json.getInt("eventid");
				String endtime = json.getString("endtime");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(endtime);
					long time = date.getTime();
					// count_time is now minus the end time in seconds. An end 30 seconds ahead
					// gives -30000 ms and so -30. The map then holds eventid as an int and this
					// count_time.
					trainevent.count_time = (int) (System.currentTimeMillis() - time) / 1000;

					list = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("eventid", json.getInt("eventid"));
					map.put("count_time", trainevent.count_time);
					list.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the "sodiers" key, spelled as it stands. On success the map holds each soldier value
	 * as a string and msgCode as an Integer; otherwise only msgCode. This differs from
	 * explainTrainEvent, which stores msgCode as a string.
	 */
	public List<Map<String, Object>> getZhenxing(String result) {
		List<Map<String, Object>> list = null;
		try {
			JSONObject json = new JSONObject(result);
			int msgcode = json.getInt("msgCode");
			if (msgcode == 0) {
				JSONObject jsonobject = new JSONObject(json.getString("sodiers"));
				list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = jsonobject.keys();
				while (iterator.hasNext()) {
					String objectkey = iterator.next();
					String objectvalue = jsonobject.getString(objectkey);
					map.put(objectkey, objectvalue);
				}
				map.put("msgCode", json.getInt("msgCode"));
				list.add(map);
			} else {
				list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("msgCode", json.getInt("msgCode"));
				list.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * One SoldierInfo per "army" entry, with the sid stored as mType. Entries before a failure are
	 * kept.
	 */
	public Vector<SoldierInfo> explainEnemysoldier(String result) {
		Vector<SoldierInfo> enemysoldierlist = new Vector<SoldierInfo>();
		try {
			JSONObject json = new JSONObject(result.trim());
			JSONArray jsonarray = json.getJSONArray("army");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				SoldierInfo soldier = new SoldierInfo();
				soldier.amount = jsonobject.getInt("amount");
				soldier.mType = jsonobject.getInt("sid");
				soldier.rank = jsonobject.getInt("rank");
				enemysoldierlist.add(soldier);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enemysoldierlist;

	}

	/**
	 * Only the hero type goes into the returned object. The computed health is written into the
	 * shared Def.enemyHero, so calling this changes state seen elsewhere.
	 */
	public HeroInfo explainEnemyHeroInfo(String result) {
		HeroInfo heroinfo = new HeroInfo();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject jsonenemyHero = new JSONObject(json.getString("hero"));
			heroinfo.mHeroTyp = jsonenemyHero.getInt("type");

			// The subtraction and division are done on ints before widening. For example, exp 60
			// gives (60-3)/6 = 9, whose cube root 2.08 truncates to level 2.
			double tmp1 = (jsonenemyHero.getInt("exp") - 3) / 6;
			double facelv_pow = Math.cbrt(tmp1);
			int enemylv = (int) facelv_pow;
			// Base hp comes from the soldier model at index type plus 10. Current HP adds 10 per
			// level and max HP adds 10 per level plus one, so level 2 gives base+20 and base+30.
			// An index beyond the list is caught, and the hero is left unchanged.
			Def.enemyHero.mHP = Def.mSoldierModelList.elementAt(
					jsonenemyHero.getInt("type") + 10).hp
					+ enemylv * 10;
			Def.enemyHero.mMaxHP = Def.mSoldierModelList.elementAt(
					jsonenemyHero.getInt("type") + 10).hp
					+ (enemylv + 1) * 10;
			Log.v("TOG", "Def.enemyHero.mHP:" + Def.enemyHero.mHP
					+ ",Def.enemyHero.mMaxHP:" + Def.enemyHero.mMaxHP);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return heroinfo;

	}

	/**
	 * The next four methods each read only msgCode into their own info type. A parse failure
	 * leaves it at its initial value.
	 */
	public TrainingEvent explainSpeedEvent(String result) {
		TrainingEvent train = new TrainingEvent();
		try {
			JSONObject json = new JSONObject(result);
			train.msgCode = json.getInt("msgCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return train;
	}

	public MissionModelInfo explainUpdateTask(String result) {
		MissionModelInfo missionmodelinfo = new MissionModelInfo();
		try {
			JSONObject json = new JSONObject(result);
			missionmodelinfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return missionmodelinfo;
	}

	public ItemInfo explainBuy(String result) {
		ItemInfo iteminfo = new ItemInfo();
		try {
			JSONObject json = new JSONObject(result);
			iteminfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iteminfo;
	}

	public HeroInfo explainHero(String result) {
		HeroInfo heroinfo = new HeroInfo();
		try {
			JSONObject json = new JSONObject(result);
			heroinfo.msgCode = json.getInt("msgCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return heroinfo;

	}

	/**
	 * heroid is read before msgCode, so a response lacking heroid leaves msgCode unset as well.
	 * The JSON key names map onto the m-prefixed stat fields.
	 */
	public HeroInfo explaingetHero(String result) {
		HeroInfo heroinfo = new HeroInfo();
		try {
			JSONObject json = new JSONObject(result);
			heroinfo.mHeroID = json.getInt("heroid");
			heroinfo.msgCode = json.getInt("msgCode");
			heroinfo.mDEF = json.getInt("defense");
			heroinfo.mHP = json.getInt("hp");
			heroinfo.mExp = json.getInt("exp");
			heroinfo.mHeroLv = json.getInt("level");
			heroinfo.mATK = json.getInt("attack");
			heroinfo.mHeroTyp = json.getInt("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return heroinfo;
	}

	/**
	 * One ItemInfo per "armorlist" entry, with only the isque flag and item id.
	 */
	public Vector<ItemInfo> explainGetHeroItemInfo(String result) {
		Vector<ItemInfo> list = new Vector<ItemInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("armorlist");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				ItemInfo bean = new ItemInfo();
				bean.isQue = jo.getInt("isque");
				bean.mID = jo.getInt("itemid");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as explainGetHeroItemInfo, but the armor list is taken from inside the "hero" value.
	 */
	public Vector<ItemInfo> explainGetenemyHeroItemInfo(String result) {
		Vector<ItemInfo> list = new Vector<ItemInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONObject jobj1 = new JSONObject(jobj.getString("hero"));
			JSONArray ja = jobj1.getJSONArray("armorlist");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				ItemInfo bean = new ItemInfo();
				bean.isQue = jo.getInt("isque");
				bean.mID = jo.getInt("itemid");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * heroid is read only when msgCode is 0.
	 */
	public HeroInfo explainaddHero(String result) {
		HeroInfo heroinfo = new HeroInfo();
		try {
			JSONObject json = new JSONObject(result);
			heroinfo.msgCode = json.getInt("msgCode");
			if (heroinfo.msgCode == 0) {
				heroinfo.mHeroID = json.getInt("heroid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return heroinfo;

	}

	/**
	 * Each "userAssets" entry overwrites the same fields, so the last entry's name, mail and head
	 * image are kept. logid is then read from a second, untrimmed parse of the text.
	 */
	public HeroInfo explaingetuserinfo(String result) {
		HeroInfo heroinfo = new HeroInfo();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("userAssets");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				heroinfo.nickname = jo.getString("nickname");
				heroinfo.mail = jo.getString("mail");
				heroinfo.headImg = jo.getInt("headImg");
			}
			JSONObject jsona = new JSONObject(result);
			heroinfo.logid = jsona.getInt("logid");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return heroinfo;

	}

	/**
	 * Returns null on failure. Only "taskid" is taken from the response.
	 */
	public QuestInfo explainSelectQuestList(String result) {
		QuestInfo info = null;
		Log.v("DataBaseManager", "explainSelectQuestList=" + result);
		try {
			info = new QuestInfo();
			JSONObject jobj = new JSONObject(result);
			info.id = jobj.getInt("taskid");

		} catch (Exception ex) {
			ex.printStackTrace();
			info = null;
		}
		return info;

	}

	/**
	 * Same parsing as explainSelectMail: each bean also carries the outer page numbers.
	 */
	public Vector<MailInfo> explainTest(String result) {
		Vector<MailInfo> list = new Vector<MailInfo>();

		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				MailInfo bean = new MailInfo();
				bean.mContent = jo.getString("content");
				bean.mFrom = jo.getString("from");
				bean.mTitle = jo.getString("title");
				bean.mID = jo.getString("ID");
				bean.isRead = jo.getBoolean("read");
				bean.mDate = jo.getString("date");
				bean.mType = jo.getInt("type");
				bean.cuttent_page = jobj.getInt("current_page");
				bean.totalPage = jobj.getInt("totalPage");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Fills one MailInfo: each entry of "list" overwrites the mail fields, so the last mail wins,
	 * and the page counts are read after the loop. Only JSONException is caught, so a null
	 * argument throws out of the method.
	 */
	public MailInfo testJsonPage(String rusult) {
		MailInfo bean = new MailInfo();
		try {
			JSONObject jodj = new JSONObject(rusult.trim());
			bean.totalCount = jodj.getInt("totalCount");
			bean.msg = jodj.getString("msg");
			JSONArray ja = new JSONObject(rusult.trim()).getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				bean.mContent = jo.getString("content");
				bean.mFrom = jo.getString("from");
				bean.mTitle = jo.getString("title");
				bean.mID = jo.getString("ID");
				bean.isRead = jo.getBoolean("read");
				bean.mDate = jo.getString("date");
				bean.mType = jo.getInt("type");
			}
			bean.cuttent_page = jodj.getInt("current_page");
			bean.totalPage = jodj.getInt("totalPage");
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;

	}

	/**
	 * One FriendInfo per "list" entry, including that friend's coin, stone and wood.
	 */
	public Vector<FriendInfo> explainSelectFriend(String result) {
		Vector<FriendInfo> list = new Vector<FriendInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				FriendInfo bean = new FriendInfo();
				bean.userID = jo.getString("id");
				bean.mFaceID = jo.getInt("faceID");
				bean.mName = jo.getString("name");
				bean.mGPS = jo.getString("gps");
				bean.mLv = jo.getInt("lv");
				bean.coin = jo.getInt("coin");
				bean.stone = jo.getInt("stone");
				bean.wood = jo.getInt("wood");
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the ranking entries of "userlist". Entries parsed before a failure are kept.
	 */
	public Vector<FriendInfo> explainSelectArena(String result) {
		Vector<FriendInfo> list = new Vector<FriendInfo>();
		try {
			JSONObject jobj = new JSONObject(result);
			JSONArray jsonarray = jobj.getJSONArray("userlist");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jo = jsonarray.getJSONObject(i);
				FriendInfo bean = new FriendInfo();
				bean.userID = jo.getString("userID");
				bean.rank = jo.getInt("rank");
				bean.level = jo.getInt("level");
				bean.headImg = jo.getInt("headImg");
				bean.nickName = jo.getString("nickName");
				bean.lastTime = jo.getString("lastTime");
				// An empty city or the literal text "null" is replaced by the English or Chinese
				// placeholder, chosen by isEn.
				if (jo.getString("city").equals("") || jo.getString("city").equals("null")) {
					if (isEn) {
						bean.address = "Privary";
					}else{
						bean.address = "保密";
					}
				} else {
					bean.address = jo.getString("city");
				}
				bean.coin = jo.getInt("coin");
				bean.experience = jo.getInt("experience");
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as explainSelectArena but reads "list" and takes no lastTime or experience.
	 */
	public Vector<FriendInfo> explainSelectTopPha(String result) {
		Vector<FriendInfo> list = new Vector<FriendInfo>();
		try {
			JSONObject jobj = new JSONObject(result);
			JSONArray jsonarray = jobj.getJSONArray("list");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jo = jsonarray.getJSONObject(i);
				FriendInfo bean = new FriendInfo();
				bean.userID = jo.getString("userID");
				bean.rank = jo.getInt("rank");
				bean.level = jo.getInt("level");
				bean.headImg = jo.getInt("headImg");
				bean.nickName = jo.getString("nickName");
				if (jo.getString("city").equals("") || jo.getString("city").equals("null"))
				{
					if (isEn) {
						bean.address = "Privary";
					}else{
						bean.address = "保密";
					}
					
				} else {
					bean.address = jo.getString("city");
				}
				
				bean.coin = jo.getInt("coin");
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Only msgCode and msg. Just JSONException is caught, so a null argument escapes as an
	 * exception.
	 */
	public FriendInfo explainAddFriend(String rusult) {
		FriendInfo bean = new FriendInfo();
		try {
			JSONObject jodj = new JSONObject(rusult);
			bean.msgCode = jodj.getInt("msgCode");
			bean.msg = jodj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Same two fields and catch rule as explainAddFriend.
	 */
	public FriendInfo explainSelectFriendDelete(String rusult) {
		FriendInfo bean = new FriendInfo();
		try {
			JSONObject jodj = new JSONObject(rusult);
			bean.msgCode = jodj.getInt("msgCode");
			bean.msg = jodj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Reads one mail's fields from the top-level object rather than from a list. A missing key
	 * leaves the later fields unset.
	 */
	public MailInfo explainSelectMailContent(String rusult) {
		MailInfo bean = new MailInfo();
		try {
			JSONObject jodj = new JSONObject(rusult);
			bean.mFrom = jodj.getString("from");
			bean.mContent = jodj.getString("content");
			bean.mTitle = jodj.getString("title");
			bean.mID = jodj.getString("ID");
			bean.mDate = jodj.getString("date");
			bean.mType = jodj.getInt("type");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * headImg is read as a string and converted with Integer.parseInt. A non-numeric value throws
	 * NumberFormatException, which is caught and ends the loop with the earlier entries kept.
	 */
	public Vector<CityInfo> explainCity(String result) {
		Vector<CityInfo> list = new Vector<CityInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("userAssets");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				CityInfo bean = new CityInfo();
				bean.bar_coin = jo.getInt("coin");
				bean.bar_stone = jo.getInt("stone");
				bean.bar_wood = jo.getInt("wood");
				bean.exp = jo.getInt("experience");
				bean.nickname = jo.getString("nickname");
				String headimg = jo.getString("headImg");
				bean.actionPower = jo.getInt("actionpower");
				bean.face_id = Integer.parseInt(headimg);
				list.add(bean);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Only the "army" of the last "userAssets" entry is used. With an empty array json stays null,
	 * the keys call throws after the list was created, and an empty list is returned; a parse
	 * failure before that returns null.
	 */
	public List<Map<String, Object>> explainSoldier(String result) {
		List<Map<String, Object>> list = null;
		JSONObject json = null;
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("userAssets");

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				json = new JSONObject(jo.getString("army"));
			}
			list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Iterator iterator = json.keys();
			while (iterator.hasNext()) {
				String objectkey = iterator.next().toString();
				String objectvalue = json.getString(objectkey);
				// Every army value is stored as its string form, keyed by the JSON key.
				map.put(objectkey, objectvalue);
			}
			list.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * As in explainSoldier, only the last asset's "army" array is read. An empty asset array
	 * leaves json null, and the caught exception returns an empty vector.
	 */
	public Vector<SoldierInfo> explainSoldiernum(String result) {
		Vector<SoldierInfo> soldierlist = new Vector<SoldierInfo>();
		try {
			JSONObject jobj = new JSONObject(result.trim());
			JSONArray ja = jobj.getJSONArray("userAssets");
			JSONArray json = null;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				json = jo.getJSONArray("army");
			}
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonobject = json.getJSONObject(i);
				SoldierInfo soldier = new SoldierInfo();
				soldier.amount = jsonobject.getInt("amount");
				soldier.mType = jsonobject.getInt("sid");
				soldier.rank = jsonobject.getInt("rank");
				soldierlist.add(soldier);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return soldierlist;
	}

	/**
	 * Only msgCode and msg. A null argument escapes, since just JSONException is caught.
	 */
	public MailInfo explainSelectMailDelete(String rusult) {
		MailInfo bean = new MailInfo();
		try {
			JSONObject jodj = new JSONObject(rusult);
			bean.msgCode = jodj.getInt("msgCode");
			bean.msg = jodj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * mID is read last, so msgCode and msg are still set when the response has no "mID".
	 */
	public MailInfo explainSendMessageMail(String rusult) {
		MailInfo bean = new MailInfo();
		try {
			JSONObject jodj = new JSONObject(rusult);
			bean.msgCode = jodj.getInt("msgCode");
			bean.msg = jodj.getString("msg");
			bean.mID = jodj.getString("mID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * All four values, including the "isnew" flag, are kept as strings. Any exception is caught,
	 * and the fields read so far are returned.
	 */
	public BeginLoginLogic explainLoginLogic(String rusult) {
		BeginLoginLogic beginLoginLogic = new BeginLoginLogic();
		try {
			JSONObject jsonobject = new JSONObject(rusult);
			beginLoginLogic.userid = jsonobject.getString("userid");
			beginLoginLogic.isNew = jsonobject.getString("isnew");
			beginLoginLogic.passWord = jsonobject.getString("password");
			beginLoginLogic.moid = jsonobject.getString("moid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beginLoginLogic;
	}
}
