/*
 * Builds the app's requests to the game server and hands each one to the shared NetLoader. Callers
 * get the single instance from getInstance, then call one action method per server operation,
 * passing a TextBaseParser that goes along with the request. A request takes one of three shapes:
 * a list of name/value pairs built here, usually with an operate_type naming the operation, or a
 * JSON String or StringEntity the caller has already built. Endpoints come from DefUrl constants,
 * and the channel code and version come from the package. convertStreamToString turns a response
 * stream into text.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixsara.risingcity.netinfo.MyLocation;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class DataActionManager {

	/**
	 * Application context set in the constructor; every NetLoader lookup and package manager query
	 * uses it.
	 */
	Context context;
	public static final String TAG = "DataActionManager";
	private static DataActionManager instance = null;

	/**
	 * Creates the instance on the first call only. Later calls ignore their context argument and
	 * return that first instance.
	 */
	public static DataActionManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataActionManager(context);
		}

		return instance;
	}

	/**
	 * Keeps the application context rather than the one passed in, so the static instance does not
	 * hold on to an Activity. The constructor is public, so other instances can be made besides
	 * the singleton.
	 */
	public DataActionManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Reads one manifest meta-data entry as text; String.valueOf turns non-string values into
	 * text, e.g. an integer 12 becomes "12". A missing key gives null. Any exception also gives
	 * null, including the NullPointerException when the manifest has no meta-data and ai.metaData
	 * is null.
	 */
	private String getMetaData(String key) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return String.valueOf(value);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Channel code sent with login. It is the CHANNEL meta-data value, or the fixed code C_000
	 * when that entry is missing or can't be read.
	 */
	public String getChannelCode() {
		String version = null;
		String code = getMetaData("CHANNEL");

		version = code;

		if (version == null) { // 不配渠道号时，用该字符串
			version = "C_000";
		}

		return version;
	}

	/**
	 * Returns the package's versionName, or null after printing the stack trace if the package
	 * lookup fails.
	 */
	public String getVersion() {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Sends the first-login check as a pair list. It carries the device's identity (IMEI, SDK
	 * level string, model), the user id and the caller's location. myloc must not be null, since
	 * its fields are read directly. getDeviceId can return null, and addPair still adds that pair
	 * with a null value.
	 */
	public boolean getActionRegister(String userid, MyLocation myloc,
			TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String sdkversion = android.os.Build.VERSION.SDK; // 系统版本

		String mobileType = android.os.Build.MODEL;
		Log.d(TAG, "imei:" + imei);
		addPair(mpair, "imei", imei);
		addPair(mpair, "sdkVersion", sdkversion);
		addPair(mpair, "mobileType", mobileType);

		addPair(mpair, "userId", userid);
		addPair(mpair, "lat", myloc.lat);
		addPair(mpair, "lng", myloc.lng);
		addPair(mpair, "address", myloc.address);
		addPair(mpair, "operate_type", "isFirstloginServer");

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_USER_LOGIN,
				mpair, null, parser, "isFirstloginServer");

		return true;
	}

	/**
	 * Sends a caller-built JSON string to the same login endpoint that getActionLogin uses.
	 * postActionLogin below makes the same call with the same arguments.
	 */
	public boolean postActionRegister(String jsontostring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_USER_LOGIN,
				jsontostring, null, parser, "operate_type", true);
		return true;
	}

	/**
	 * Asks the public Google geocoding service for an address. latlng is appended to the query
	 * string and is also put in the pair list handed to the loader.
	 */
	public boolean getActionAddress(String latlng, TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();

		addPair(mpair, "latlng", latlng);
		NetLoader.getDefault(context).loadUrl(
				"http://maps.googleapis.com/maps/api/geocode/json?region=cn&sensor=false&language=zh-cn&latlng="
						+ latlng, mpair, null, parser, "getActionGpsAddress");

		return true;
	}

	/**
	 * Form login with user id, password and server id, plus the channel code from getChannelCode.
	 * A build without CHANNEL meta-data therefore still sends C_000.
	 */
	public boolean getActionLogin(String userid, String password,
			String serverId, TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "userId", userid);
		addPair(mpair, "password", password);
		addPair(mpair, "serverId", serverId);
		addPair(mpair, "channelId", getChannelCode());
		addPair(mpair, "operate_type", "login");
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_USER_LOGIN, mpair,
				null, parser, "login");

		return true;

	}

	public boolean postActionLogin(String jsontostring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_USER_LOGIN,
				jsontostring, null, parser, "operate_type", true);
		return true;
	}

	/**
	 * Forwards a prepared entity to the inform servlet. getActionSelectAnnouncement and
	 * getActionreward use the same endpoint; this call differs from them only in its label and its
	 * final flag.
	 */
	public boolean postIsNewMail(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_INFORMSERVLET, se,
				null, parser, "operate_type", true);
		return true;

	}

	/**
	 * Builds a building placement request. Numbers become text through string concatenation: x of
	 * 12.5f gives "12.5", a whole 3f gives "3.0", and coin 100 gives "100". The caller supplies
	 * operate_type, while the loader label is always AddBuilding.
	 */
	public boolean getActionAddBuilding(String userid, float x, float y,
			String building_type, String grade, String operate_type, int coin,
			int wood, int stone,

			TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "userid", userid);
		addPair(mpair, "x_coordinate", x + "");
		addPair(mpair, "y_coordinate", y + "");
		addPair(mpair, "building_type", building_type);
		addPair(mpair, "grade", grade);
		addPair(mpair, "coin", coin + "");
		addPair(mpair, "wood", wood + "");
		addPair(mpair, "stone", stone + "");

		addPair(mpair, "operate_type", operate_type);
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_AGAIN_BUILDING, mpair,
				null, parser, "AddBuilding");

		return true;

	}

	/**
	 * Queries shop items for a user and hero. Unlike most actions here it returns false, a
	 * constant that tells nothing about the request.
	 */
	public boolean getActionSelectCommodity(String userid, String heroId,
			String type, TextBaseParser parser) {

		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "userid", userid);
		addPair(mpair, "heroId", heroId);
		addPair(mpair, "type", type);
		addPair(mpair, "operate_type", "selectCommodity");
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_SHOP, mpair, null,
				parser, "selectCommodity");
		return false;
	}

	/**
	 * Sends a purchase with the item id and the coin, wood and stone amounts as decimal text.
	 * operate_type is buy, and like the query above it returns a constant false.
	 */
	public boolean getActionBuyCommodity(String userid, String commodityId,
			int coin, int wood, int stone,

			TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "userid", userid);
		addPair(mpair, "commodityId", commodityId);

		addPair(mpair, "coin", coin + "");
		addPair(mpair, "wood", wood + "");
		addPair(mpair, "stone", stone + "");

		addPair(mpair, "operate_type", "buy");
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_SHOP, mpair, null,
				parser, "selectCommodity");
		return false;
	}

	/**
	 * Lists gold items; only operate_type is sent, with no user id.
	 */
	public boolean getActionSelectGoldCommoditys(TextBaseParser parser) {

		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "selectGoldCommoditys");

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_SHOP, mpair, null,
				parser, "SelectGoldCommoditys");
		return true;
	}

	/*** SelectServer **/
	public boolean getActionSelectServer(TextBaseParser parser) {

		// Server list request that carries only operate_type selectServerList, sent to the
		// URL_PASS endpoint.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "selectServerList");

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_PASS, mpair, null,
				parser, "selectServerList");
		return true;
	}

	/* Select All Buildings */
	public boolean getActionSelectBuilding(String userid, TextBaseParser parser) {

		// Queries all buildings of one user on URL_BUILDING, with operate_type query.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "query");
		addPair(mpair, "userid", userid);

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_BUILDING, mpair, null,
				parser, "operate_type");

		return true;

	}

	/* UpGrade Bulding */
	public boolean postActionUpGradeBuilding(String jsontostring,
			TextBaseParser parser) {
		// Sends the caller's JSON string with the final flag false. The login, task and friend
		// string posts pass true instead.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_BUILDING_UpGrade,
				jsontostring, null, parser, "operate_type", false);
		return true;
	}

	/* 上传资源 */
	public boolean postActionBuildResour(String jsontostring,
			TextBaseParser parser) {

		// Uploads resource data as a caller-built JSON string to URL_BUILD_RESOUR.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_BUILD_RESOUR,
				jsontostring, null, parser, "operate_type", false);
		return true;
	}

	/* 检测最新版本 */
	public boolean getActionCheckVersion(StringEntity str, TextBaseParser parser) {
		// Version check takes a prepared entity, so the caller decides the whole body; the method
		// adds nothing of its own.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_CHECK_VERSION, str,
				null, parser, "operate_type", false);
		return true;

	}

	/* PracticeSoldier */
	public boolean postActionPractSoldier(StringEntity jsonstring,
			TextBaseParser parser) {
		// Soldier training and the soldier upgrade below each forward the caller's entity to their
		// own endpoint.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_PRACTICE_SOLDIER,
				jsonstring, null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionSoldierUpgrade(StringEntity se,
			TextBaseParser parser) {

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_SOLDIER_UPGRADE, se,
				null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionGetEventList(StringEntity getEventList,
			TextBaseParser parser) {
		// Event list and event finishing use two separate endpoints, URL_EVENTING and URL_EVENT.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_EVENTING,
				getEventList, null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionFinshEvent(StringEntity jsonstring,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_EVENT,
				jsonstring, null, parser, "oprate_type", false);
		return true;
	}

	public boolean postActionBuildingMove(String json_build_move,
			TextBaseParser parser) {
		// Building moves go as a JSON string to their own endpoint, not to the URL_AGAIN_BUILDING
		// used for placement.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_BUILDING_MOVE,
				json_build_move, null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionBuilding(StringEntity json_build,
			TextBaseParser parser, String tag) {
		// The only action whose loader label comes from the caller. It shares URL_AGAIN_BUILDING
		// with getActionAddBuilding, which sends pairs instead of an entity.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_AGAIN_BUILDING,
				json_build, null, parser, tag, false);
		return true;
	}

	// 阵型
	public boolean postActionZhenxing(StringEntity se, TextBaseParser parser) {
		// Formation data and the battle call below each forward an entity with the label
		// operate_type.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_ZHENXING, se, null,
				parser, "operate_type", false);
		return true;
	}

	/* Battle */
	public boolean postActionbattle(StringEntity se, TextBaseParser parser) {

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_ARENA, se, null,
				parser, "operate_type", false);
		return true;
	}

	/* 更新任务 */
	public boolean postActionUpdateTask(String jsontostring,
			TextBaseParser parser) {
		// Task updates, like the two friend posts below, send their JSON string with the final
		// flag true.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_TASK_UPDATE,
				jsontostring, null, parser, "operate_type", true);
		return true;
	}

	public boolean postActionHaoyou(String jsontostring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND_HAOYOU,
				jsontostring, null, parser, "operate_type", true);
		return true;
	}

	public boolean postActionShejiao(String jsontostring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND_SHEJIAO,
				jsontostring, null, parser, "operate_type", true);
		return true;
	}

	/**
	 * The system, game, Jushi, city and general mail lookups are identical calls to URL_MAIL with
	 * the label selectMailByType. Which mail comes back depends only on the entity the caller
	 * builds.
	 */
	public boolean getActionSelectMailSystem(StringEntity se,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionSelectMailGame(StringEntity se,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionSelectMailJushi(StringEntity se,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	/* 消息 公告 */
	public boolean getActionSelectAnnouncement(StringEntity se,
			TextBaseParser parser) {
		// Announcements and rewards both go to the inform servlet. getActionpmd and getActionChat
		// below reuse the label selectMailByType but use URL_PMD and URL_CHAT.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_INFORMSERVLET, se,
				null, parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionreward(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_INFORMSERVLET, se,
				null, parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionpmd(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_PMD, se, null, parser,
				"selectMailByType", false);
		return true;
	}

	public boolean getActionChat(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_CHAT, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionSelectMailCity(StringEntity se,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	public boolean getActionSelectMail(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, se, null,
				parser, "selectMailByType", false);
		return true;
	}

	/**
	 * Paged mail query built as pairs; start and count go as decimal text, e.g. start 20 and count
	 * 10 become "20" and "10". It is the pair-list counterpart of the entity-based mail lookups
	 * above.
	 */
	public boolean getActionSelectMailPage(String userid, String mailtype,
			int start, int count, TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "selectMailByType");
		addPair(mpair, "userId", userid);
		addPair(mpair, "mail_type", mailtype);
		addPair(mpair, "start", start + "");
		addPair(mpair, "count", count + "");
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL, mpair, null,
				parser, "operate_type");
		return true;

	}

	/**
	 * Mail reading, sending and deleting each use their own endpoint with a one-word label:
	 * select, send or delete.
	 */
	public boolean getActionMailContent(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL_SELECT, se, null,
				parser, "select", false);
		return true;
	}

	public boolean getActionSendMessage(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL_SEND, se, null,
				parser, "send", false);
		return true;
	}

	public boolean getActionMailDetele(StringEntity se, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_MAIL_DELETE, se, null,
				parser, "delete", false);
		return true;
	}

	/* 好友 获取所有 */
	public boolean getActionSelectFriendHaoyou(String friendtype,
			String pageNum, String my_id, TextBaseParser parser) {
		// Friend list page with operate_type getHaoyou plus pageNum and my_id as given. The
		// Shejiao variant below differs only in operate_type getShejiao.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "getHaoyou");
		addPair(mpair, "pageNum", pageNum);
		addPair(mpair, "my_id", my_id);
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND, mpair, null,
				parser, "operate_type");
		return true;
	}

	/* 好友 获取所有 */
	public boolean getActionSelectFriendShejiao(String friendtype,
			String pageNum, String my_id, TextBaseParser parser) {
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "getShejiao");
		addPair(mpair, "pageNum", pageNum);
		addPair(mpair, "my_id", my_id);

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND, mpair, null,
				parser, "operate_type");
		return true;
	}

	/* 好友 排行 */
	public boolean getActionSelectFriendPaihang(StringEntity se,
			TextBaseParser parser) {
		// The two ranking lookups share the label getPaihang but use different endpoints.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND_PAIHANG, se,
				null, parser, "getPaihang", false);
		return true;
	}

	public boolean getActionSelectTopPaihang(StringEntity se,
			TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(
				DefUrl.URL_FRIEND_PAINHANG_BATTLE, se, null, parser,
				"getPaihang", false);
		return true;
	}

	/* 查询任务列表 */
	public boolean getActionSelectTaskList(String userid, TextBaseParser parser) {
		// Task list for one user, sent with operate_type getList.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "getList");
		addPair(mpair, "userid", userid);
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_TASK, mpair, null,
				parser, "operate_type");
		return true;
	}

	/* 删除 */
	public boolean getActionFriendDetele(String my_id, String friend_id,
			TextBaseParser parser) {
		// Friend removal as pairs with operate_type del. postActionDelFriend below is the
		// JSON-string form on URL_DEL_FRIEND.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "del");
		addPair(mpair, "friend_id", friend_id);
		addPair(mpair, "my_id", my_id);

		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND, mpair, null,
				parser, "operate_type");
		return true;

	}

	/* 添加好友 */
	public boolean getActionAddFriend(String my_id, String friend_id,
			TextBaseParser parser) {
		// Friend add as pairs with operate_type add. postActionAddFriend below sends a JSON string
		// to URL_ADD_FRIEND instead.
		List<NameValuePair> mpair = new ArrayList<NameValuePair>();
		addPair(mpair, "operate_type", "add");
		addPair(mpair, "my_id", my_id);
		addPair(mpair, "friend_id", friend_id);
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_FRIEND, mpair, null,
				parser, "operate_type");
		return true;

	}

	public boolean postActionAddFriend(String jsonstring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_ADD_FRIEND, jsonstring,
				null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionDelFriend(String jsonstring, TextBaseParser parser) {
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_DEL_FRIEND, jsonstring,
				null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionGameCPLogin(String jsonstring, TextBaseParser parser) {
		// Unlike the other actions, the endpoint here is a fixed literal, not a DefUrl constant.
		NetLoader.getDefault(context).loadUrl("http://203.0.113.10:80/tkjj/reg.php", jsonstring,
				null, parser, "operate_type", false);
		return true;
	}

	public boolean postActionBeginLoginLogic(String jsonString, TextBaseParser parser) {
		// Sends the login-logic JSON string to URL_LOGIN_LOGIC with the label operate_type.
		NetLoader.getDefault(context).loadUrl(DefUrl.URL_LOGIN_LOGIC, jsonString,
				null, parser, "operate_type", false);
		return true;
	}

	/**
	 * Wraps one name/value pair and appends it, keeping a null value. If the constructor throws,
	 * for example on a null name, the exception is printed and only that pair is left out. The
	 * caller keeps building the list.
	 */
	private void addPair(List<NameValuePair> nameValuePairs, String name,
			String value) {
		try {
			BasicNameValuePair nameValuePair = new BasicNameValuePair(name,
					value);
			nameValuePairs.add(nameValuePair);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 lines through an 8192-char buffer and appends a newline
	 * after each line. Lines split by CRLF come out ending in a single newline, and the last line
	 * gets one even if the stream had none.
	 */
	public String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			BufferedReader read = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8192);
			while ((line = read.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			// On any read error the partial text is dropped, so the result is an empty string
			// rather than a fragment.
			sb.delete(0, sb.length());
		} finally {
			// Closes the stream on success and on failure alike, so callers must not reuse it
			// afterwards.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
