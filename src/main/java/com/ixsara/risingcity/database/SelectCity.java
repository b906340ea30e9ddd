/*
 * Sends user-based requests to the game server and turns the text replies into shared game state
 * held in Def. Each request method builds a JSON body with a userid and hands it to NetLoader or
 * DataActionManager along with one of the TextBaseParser fields. That parser runs on the reply,
 * parses it through DataBaseManager, and either appends to lists in Def or sets its mail and
 * friend flags. enemySoldierToGroup and morehero work directly on Def's soldier lists. getAddress
 * has to run before its parser, because the parser writes into the myloc that getAddress stored.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.IsNewMailInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.netinfo.MyLocation;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.NetQueueLoader;
import com.ixsara.util.loader.TextBaseParser;

import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity {
	private Context context = null;

	/**
	 * Static, so the last parsed buildings and mail status are shared by every SelectCity
	 * instance.
	 */
	static Vector<Building3DInfo> building3D = null;
	static IsNewMailInfo isnewmailinfo = null;
	/**
	 * Hold the latest lists parsed by paramannouncement and pmdparser; each reply replaces them.
	 */
	private Vector<AnnouncementInfo> announment = null;
	private Vector<AnnouncementInfo> noticelist = null;
	private Vector<AnnouncementInfo> loginlist = null;
	private Vector<TextPaomadengInfo> tpmd = null;
	private TextPaomadengInfo isnewmessage = null;

	/**
	 * Parses the building reply and adds every entry to Def.mCity.building3dlist, after what the
	 * list already holds.
	 */
	TextBaseParser jbparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {
			try {
				Log.v("IKG", "data <- :" + data);
				if (data == null || data.length() == 0) {
					return;
				} else {
					building3D = DataBaseManager.getInstance(context)
							.explainSelectBuilding3DInfo(data);
					Building3DInfo b3dinTest = new Building3DInfo();
					// b3dinTest is the parsed entry itself, so setting isBuilding to false also
					// changes the object held in building3D.
					for (int i = 0; i < building3D.size(); i++) {
						b3dinTest = building3D.get(i);
						b3dinTest.mX = building3D.get(i).mX;
						b3dinTest.mY = building3D.get(i).mY;
						b3dinTest.type = building3D.get(i).type;
						b3dinTest.mlv = building3D.get(i).mlv;
						b3dinTest.buildingid = building3D.get(i).buildingid;
						b3dinTest.isBuilding = false;
						Def.mCity.building3dlist.add(b3dinTest);
					}
				}
			} catch (Exception e) {
				// An exception stops the loop, and entries added before it stay in the list.
				e.printStackTrace();
			}
		}

	};

	/**
	 * Applies the mail and friend flags from the reply to Def.
	 */
	TextBaseParser isNewMailparser = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {
			Log.v("TOG", "data:" + data + ",url:" + url);
			if (data != null && data.length() != 0) {
				isnewmailinfo = DataBaseManager.getInstance(context)
						.explainisnewmailinfo(data);
				// Flags change only when msgCode is 0; any other code keeps Def's previous values.
				if (isnewmailinfo.msgCode == 0) {
					Def.isNewMail = isnewmailinfo.hasnewmail;
					Def.typemailorfriend = 1;
					Def.isnewfriend = isnewmailinfo.hasnewfriend;
				}

			}
		}
	};

	/**
	 * Posts {"userid": userid} to the building URL; the reply is handled by jbparser under the tag
	 * "building".
	 */
	public void selectCity(String userid) {
		String urlString = DefUrl.URL_BUILDING;
		try {
			JSONObject params = new JSONObject();
			params.put("userid", userid);
			Log.v("IKG", "params.toString() >>> :" + params.toString());
			// The body is the raw JSON text; the other request methods here URL-encode it first.
			StringEntity se = new StringEntity(params.toString());
			NetLoader.getDefault(context).loadUrl(urlString, se, null,
					jbparser, "building", false);
			NetQueueLoader.getDefault_2(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether new mail or friends exist for userid; isNewMailparser handles the reply.
	 */
	public void setInformServlet(String userid) {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			String jsonString = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the entity throws, se stays null and is still passed on.
		DataActionManager.getInstance(context)
				.postIsNewMail(se, isNewMailparser);
	}

	/**
	 * Order in which soldier types claim enemy groups; an enemy whose type is not listed is never
	 * placed.
	 */
	int typeenemyline[] = { 8, 3, 2, 1, 15, 16, 17, 0, 10, 11, 21, 22, 12, 9,
			7, 6, 5, 4, 13, 14, 18, 19, 20, 23, 24 };

	/**
	 * Order in which group slots are filled; slot gk maps to column 2 - gk % 3 and row gk / 3.
	 */
	int boxline[] = { 3, 0, 6, 4, 1, 7, 5, 2, 8 };

	/**
	 * Clears every enemy's position to (-1,-1) and empties every group. Then, for each type in
	 * typeenemyline order, each unplaced enemy of that type takes the first empty slot in boxline
	 * order. A slot holds one enemy, because it is taken only while its count is 0. Enemies left
	 * over once all slots are full stay at (-1,-1).
	 */
	public void enemySoldierToGroup() {
		for (int i = 0; i < Def.mEmenyList.size(); i++) {
			SoldierInfo iteminfo = Def.mEmenyList.elementAt(i);

			iteminfo.mX = -1;
			iteminfo.mY = -1;

		}
		for (int i = 0; i < Def.mEnemyGroups.length; i++) {

			Def.mEnemyGroups[i].mSoldierCount = 0;
			Def.mEnemyGroups[i].mSoldierType = 0;
		}
		for (int i = 0; i < typeenemyline.length; i++) {

			int mtype = typeenemyline[i];

			for (int j = 0; j < Def.mEmenyList.size(); j++) {
				SoldierInfo iteminfo = Def.mEmenyList.elementAt(j);

				if (mtype == iteminfo.mType) {
					if (iteminfo.mX == -1 && iteminfo.mY == -1) {
						for (int k = 0; k < Def.mEnemyGroups.length; k++) {
							int gk = boxline[k];
							if (Def.mEnemyGroups[gk].mSoldierCount == 0) {
								Def.mEnemyGroups[gk].mSoldierType = mtype;
								Def.mEnemyGroups[gk].mSoldierCount++;

								// The first enemy placed gets gk = 3, so mX = 2 - 0 = 2 and mY =
								// 1. The next gets gk = 0, so mX = 2 and mY = 0.
								iteminfo.mX = 2 - gk % 3;
								iteminfo.mY = gk / 3;

								break;
							}
						}

					}

				}
			}

		}

		// Only occupied groups get isMgicAnime set and their frame reset.
		for (int d = 0; d < Def.mEnemyGroups.length; d++) {

			if (Def.mEnemyGroups[d].mSoldierCount > 0) {

				Def.mEnemyGroups[d].isMgicAnime = true;
				Def.mEnemyGroups[d].setSoidierFrameZero();
			}
		}
	}

	/**
	 * Counts soldiers of types 10 to 12. If there are two or more, all of them are removed and
	 * none remain. If there are none, one type 10 soldier is added. With exactly one, the list is
	 * unchanged.
	 */
	public void morehero() {
		int moreherocpunt = 0;
		for (int i = 0; i < Def.mSoldieList.size(); i++) {
			SoldierInfo soldierinfo = Def.mSoldieList.elementAt(i);
			if (soldierinfo.mType > 9 && soldierinfo.mType < 13) {
				moreherocpunt++;
			}
		}
		if (moreherocpunt > 1) {
			// Walks backward so that removals don't shift indices still to be visited.
			for (int i = Def.mSoldieList.size() - 1; i >= 0; i--) {
				SoldierInfo soldierinfo = Def.mSoldieList.elementAt(i);
				if (soldierinfo.mType > 9 && soldierinfo.mType < 13) {
					Def.mSoldieList.removeElementAt(i);
				}
			}
		}
		if (moreherocpunt == 0) {

			SoldierInfo soldier1 = new SoldierInfo();

			soldier1.mX = -1;
			soldier1.mY = -1;
			soldier1.mType = 10;
			soldier1.isTraning = false;
			// The size comes from the model at the index equal to the type, so mSoldierModelList
			// needs at least 11 entries.
			SoldierModelInfo smi1 = Def.mSoldierModelList
					.elementAt(soldier1.mType);
			soldier1.soldierwidth = smi1.soldierwidth;
			soldier1.soldierheight = smi1.soldierheight;
			Def.mSoldieList.add(soldier1);

		}

	}

	/**
	 * Set by getAddress and filled in later by the getaddress parser.
	 */
	MyLocation myloc = null;

	/**
	 * Sends the current position as "lat,lng" for an address lookup.
	 */
	public void getAddress() {
		LactionManager lam = new LactionManager(context);
		myloc = lam.getLocation();
		DataActionManager.getInstance(context).getActionAddress(
				myloc.lat + "," + myloc.lng, getaddress);
	}

	/**
	 * Reads results[0]: formatted_address becomes myloc.address and a component's long_name
	 * becomes myloc.city.
	 */
	TextBaseParser getaddress = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {
			try {
				Log.v("TextBaseParser", "data=" + url + "," + data);

				JSONObject json = new JSONObject(data);
				String location = json.getJSONArray("results")
						.getJSONObject(0).getString("formatted_address");
				myloc.address = location;
				// address_components is read as a string and then reparsed into an array.
				String stringarray = json.getJSONArray("results").getJSONObject(
						0).getString("address_components");
				JSONArray jsonarray = new JSONArray(stringarray);

				JSONObject jsonobject = null;
				for (int i = 0; i < jsonarray.length(); i++) {

					jsonobject = jsonarray.getJSONObject(3);

				}

				// With fewer than four components, getJSONObject(3) throws; the catch below
				// handles it after address has already been set.
				String city = jsonobject.getString("long_name");

				myloc.city = city;

				Log.v("TOG", "location:" + location);
				Log.v("TOG", "city:" + city);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Requests announcements for Def.my_ID; paramannouncement handles the reply.
	 */
	public void announcementintnet() {
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			StringEntity se = new StringEntity(str);
			DataActionManager.getInstance(context).getActionSelectAnnouncement(
					se, paramannouncement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one reply three ways: announcements and notices go into vectannouncement with
	 * isdownbutton false, and login rewards go into vectlogin.
	 */
	TextBaseParser paramannouncement = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {
			Log.v("TOG", "url:" + url + ",data:" + data);
			// An empty reply only shows a toast and leaves the Def lists untouched.
			if (data == null || data.length() == 0) {
				Toast.makeText(context, "网络异常", 2 * 1000).show();
			} else {
				announment = DataBaseManager.getInstance(context)
						.explainAnnouncement(data);
				for (int i = 0; i < announment.size(); i++) {

					AnnouncementInfo an = new AnnouncementInfo();

					an.title = announment.get(i).title;
					an.count = announment.get(i).count;
					an.time = announment.get(i).time;
					an.proid = announment.get(i).proid;
					an.type = announment.get(i).type;
					an.isdownbutton = false;
					Def.announment.vectannouncement.add(an);
				}

				// Notices are added after the announcements from the same reply.
				noticelist = DataBaseManager.getInstance(context)
						.explainNoticeList(data);
				for (int i = 0; i < noticelist.size(); i++) {

					AnnouncementInfo an = new AnnouncementInfo();

					an.title = noticelist.get(i).title;
					an.count = noticelist.get(i).count;
					an.time = noticelist.get(i).time;
					an.proid = noticelist.get(i).proid;
					an.type = noticelist.get(i).type;
					an.isdownbutton = false;
					Def.announment.vectannouncement.add(an);
				}

				// Login entries copy only the reward and day fields.
				loginlist = DataBaseManager.getInstance(context)
						.explainLoginList(data);

				for (int i = 0; i < loginlist.size(); i++) {
					AnnouncementInfo an = new AnnouncementInfo();
					an.isreceived = loginlist.get(i).isreceived;
					an.days = loginlist.get(i).days;
					an.stone = loginlist.get(i).stone;
					an.wood = loginlist.get(i).wood;
					an.coin = loginlist.get(i).coin;
					an.actionpower = loginlist.get(i).actionpower;
					Def.announment.vectlogin.add(an);
				}

			}
		}
	};


	/**
	 * Copies each text entry's content into Def.tpmdinfo.vectpmd, then applies the mail status
	 * from the same reply.
	 */
	TextBaseParser pmdparser = new TextBaseParser() {

		@Override
		public void parsetTextData(String url, String data, String tag,
				boolean istagdata) {

			if (data == null || data.length() == 0) {
				Toast.makeText(context, "网络异常", 2 * 1000).show();
				Def.isnetpmd = false;
			} else {
				tpmd = DataBaseManager.getInstance(context).explaingettextpmd(
						data);
				for (int i = 0; i < tpmd.size(); i++) {

					TextPaomadengInfo tpmdinfo = new TextPaomadengInfo();
					tpmdinfo.content = tpmd.get(i).content;

					Def.tpmdinfo.vectpmd.add(tpmdinfo);

				}
				// isnetpmd is cleared for empty and parsed replies alike.
				Def.isnetpmd = false;
				isnewmessage = DataBaseManager.getInstance(context)
						.explainisnewmessage(data);
				// As in isNewMailparser, flags change only when msgCode is 0.
				if (isnewmessage.msgCode == 0) {

					Def.isNewMail = isnewmessage.hasnewmail;
					Def.typemailorfriend = 1;
					Def.isnewfriend = isnewmessage.hasnewfriend;

				}
			}

		}

	};

	/**
	 * Requests text entries for Def.my_ID; if encoding fails, null is passed on.
	 */
	public void pmtintent() {
		StringEntity se = null;
		try {
			JSONObject json = new JSONObject();
			json.put("userid", Def.my_ID);
			String str = URLEncoder.encode(json.toString(), "UTF-8");
			se = new StringEntity(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataActionManager.getInstance(context).getActionpmd(se, pmdparser);
	}

	/**
	 * Every parser and manager call uses this context, so it has to be set before any request.
	 */
	public SelectCity(Context context) {
		this.context = context;
	}
}
