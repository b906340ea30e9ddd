/*
 * Stands in for the game's server, http://rcsrv.server.example:80/rc_server/... (DefUrl; stubs/hosts points that
 * name at 127.0.0.1). A plain HTTP+JSON server on the JDK's com.sun.net.httpserver whose answers are computed from
 * each request and a small state held in memory, in the keys and types the game's parsers read.
 * Start: startOnce() on port 80 or start(port), once per JVM (later calls do nothing), or main([port]) (80 by default).
 * reset() empties the state between tests; player(userid) shows one player's state; version is the game's current version.
 * The game's files (its manifest's versionName, the item list's prices) are read from src/main under the folder it runs in.
 * Times go through System.currentTimeMillis(), so when this class runs in the same Robolectric sandbox as the app
 * both read the same clock.
 */
package rcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
	/** A timer counts as due this many ms before its end (the client counts whole seconds on its own). */
	static final long SLACK = 2000;
	/** Action power a new player has and a new day's first log-in tops up to. */
	static final int AP_DAILY = 10;
	/** Login-streak reward of day 1..7 as {coin, wood, stone}: what the game's reward dialog shows (Def.reward_icon/reward_num). */
	static final int[][] DAY_REWARD = { { 1, 0, 0 }, { 0, 400, 0 }, { 0, 0, 600 }, { 2, 0, 0 }, { 3, 0, 0 }, { 5, 0, 0 }, { 10, 0, 0 } };

	public static class Player {
		public String userid, password, moid, nickname = "", mail = "", city = "", lastTime, loginDay = "", rewardDay = "";
		public int headImg, coin = 500, wood = 2000, stone = 2000, exp = 8, actionPower = AP_DAILY, taskid, rank, logid, streak, chatSeen, marqueeSeen;
		public boolean registered, newFriend;
		public final Map<String, Integer> army = new TreeMap<String, Integer>();
		public final Set<String> friends = new LinkedHashSet<String>();
		public final List<JSONObject> purchases = new ArrayList<JSONObject>();
		public Hero hero;
	}

	public static class Hero {
		public int heroid, type, exp = 9, hp = 100, attack = 10, defense = 5;
		/** {itemid, isque} */
		public final List<int[]> armor = new ArrayList<int[]>();
	}

	static class Building {
		int id, type, x, y, grade;
		Player p;
	}

	static class Event {
		int id, buildingid, grade, quantity;
		long start, end;
		String type, miningtype;
		JSONObject soldiers;
		Player p;
	}

	static class Mail {
		int id, type;
		String to, from, title, content, date;
		boolean read;
	}

	static final Map<String, Player> players = new LinkedHashMap<String, Player>(), byMoid = new HashMap<String, Player>();
	static final Map<Integer, Building> buildings = new TreeMap<Integer, Building>();
	static final Map<Integer, Event> events = new TreeMap<Integer, Event>(), done = new HashMap<Integer, Event>();
	static final List<Mail> mails = new ArrayList<Mail>();
	static final List<JSONObject> chat = new ArrayList<JSONObject>();
	static final List<String> broadcasts = new ArrayList<String>();
	/** Never reset, so no id repeats in a JVM. Building, event, mail ids start far above the client's temporary
	 *  building ids ((int) of its clock, CityActivity:2812). */
	static int nextUser = 10001, nextId = 1000000001;
	static final Random random = new Random();
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** The game's server host; stubs/hosts points it at 127.0.0.1 (a copy may point it at another loopback address). */
	static final String HOST = "rcsrv.server.example";
	static HttpServer server;
	/** The game's files: its manifest and assets. */
	static final String APP = "src/main/";
	/** The game's current version, which login/vercheck compares the client's with: the manifest's versionName unless set. */
	public static String version = find(read("AndroidManifest.xml"), "versionName=\"([^\"]*)\"").get(0);
	/** Each item's price in coins by itemid, from the item list the game loads (its spendcoin). */
	static final List<String> PRICES = find(read("assets/model/itemmodellist.xml"), "<spendcoin>(\\d+)</spendcoin>");

	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/rc_server/", new GameServer());
		server.start();
	}

	/** Stops answering (a test's own call: the game then sees no server). */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** DefUrl's port. */
	public static void startOnce() {
		start(80);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("rc_server stand-in on " + server.getAddress());
	}

	public static synchronized void reset() {
		players.clear();
		byMoid.clear();
		buildings.clear();
		events.clear();
		done.clear();
		mails.clear();
		chat.clear();
		broadcasts.clear();
	}

	public static synchronized Player player(String userid) {
		return players.get(userid);
	}

	public void handle(HttpExchange ex) throws IOException {
		JSONObject r;
		int status = 200;
		try {
			JSONObject q = new JSONObject();
			pairs(ex.getRequestURI().getRawQuery(), q);
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			// The body is raw JSON, URL-encoded JSON or form pairs (a value of those may itself be JSON text).
			String s = new String(buf.toByteArray(), "UTF-8").trim();
			if (s.regionMatches(true, 0, "%7B", 0, 3))
				s = URLDecoder.decode(s, "UTF-8");
			if (s.startsWith("{")) {
				JSONObject o = new JSONObject(s);
				for (Iterator<String> i = o.keys(); i.hasNext();) {
					String k = i.next();
					q.put(k, o.get(k));
				}
			} else
				pairs(s, q);
			String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
			synchronized (GameServer.class) {
				r = answer(path.substring(path.lastIndexOf('/') + 1) + "/" + q.optString("operate_type"), q,
						host != null ? host : ex.getLocalAddress().getHostString());
			}
			if (r == null) {
				status = 404;
				r = fail("用户不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			r = new JSONObject();
		}
		StringBuilder out = new StringBuilder();
		for (char c : r.toString().toCharArray())
			out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		byte[] body = out.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void pairs(String s, JSONObject q) throws Exception {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** key is "Servlet/operate_type"; null answers 404 (the game then reports a network error). */
	static JSONObject answer(String key, JSONObject q, String host) throws Exception {
		long now = System.currentTimeMillis();
		final Player p = players.get(q.optString("userid"));
		if (p == null && !key.matches("login/vercheck|GBLogin/|UCServlet/.*|PassServlet/.*|TimerServlet/complete|BuildingServlet/move"
				+ "|MailServlet/(select|send|delete)|FightingServlet/getformation"))
			// The arena reads the last entry of its list with no check, so it gets no JSON at all.
			return key.equals("FightingServlet/get_battlelist") ? null : fail("用户不存在").put("eventid", 0).put("buildingid", 0);
		JSONArray a = new JSONArray();
		switch (key) {
		case "login/vercheck":
			// "0" (with the version and where to get it) when the client's version is older than the current one.
			if (older(q.optString("version"), version))
				return ok().put("flag", "0").put("version", version).put("url", "http://" + host + "/rc_server/download");
			return ok().put("flag", "1");
		case "GBLogin/":
		case "UCServlet/sidinfo": {
			String moid = key.startsWith("GB") ? q.optString("moid") : "uc:" + q.optString("sid");
			Player g = byMoid.get(moid);
			if (g == null)
				g = newPlayer(moid, now);
			if (key.startsWith("GB"))
				return new JSONObject().put("userid", g.userid).put("isnew", g.registered ? "false" : "true")
						.put("password", g.password).put("moid", moid);
			return ok().put("ucid", q.optString("sid")).put("nickname", g.nickname).put("userid", g.userid).put("password", g.password);
		}
		case "login/isFirstloginServer": {
			JSONObject r = ok().put("isNew", !p.registered).put("userId", p.userid).put("lastTime", p.lastTime).put("password", p.password);
			p.registered = true;
			p.city = q.optString("city");
			return r;
		}
		case "login/login":
			// No password check: a visited city logs in with the friend's id and the visitor's password. Only the
			// owner's own log-in counts as one.
			if (p.password.equals(q.optString("password"))) {
				String day = TIME.format(now).substring(0, 10);
				if (!day.equals(p.loginDay))
					p.actionPower = Math.max(p.actionPower, AP_DAILY);
				p.loginDay = day;
				p.lastTime = TIME.format(now);
				p.logid = nextId++;
			}
			return ok().put("logid", p.logid).put("userAssets", a.put(new JSONObject().put("coin", p.coin).put("stone", p.stone)
					.put("wood", p.wood).put("experience", p.exp).put("nickname", p.nickname).put("headImg", p.headImg)
					.put("actionpower", p.actionPower).put("mail", p.mail).put("army", new JSONObject(p.army))));
		case "login/logout":
			// Ends the session the log-in gave (its logid); 0 is no session.
			if (p.logid == 0 || q.optInt("logid") != p.logid)
				return fail("未登录");
			p.logid = 0;
			return ok();
		case "BuildingServlet/query":
			for (Building b : buildings.values())
				if (b.p == p)
					a.put(new JSONObject().put("x_cord", b.x).put("y_cord", b.y).put("type", b.type).put("grade", b.grade).put("buildingid", b.id));
			return ok().put("buildinglist", a);
		case "BuildingServlet/move": {
			JSONArray l = q.optJSONArray("building_movelist");
			for (int i = 0; l != null && i < l.length(); i++) {
				Building b = buildings.get(l.getJSONObject(i).optInt("buildingid"));
				if (b != null) {
					b.x = l.getJSONObject(i).optInt("x_cord");
					b.y = l.getJSONObject(i).optInt("y_cord");
				}
			}
			return ok();
		}
		case "TaskServlet/getList":
			return ok().put("taskid", p.taskid);
		case "TimerServlet/geteventlist":
			for (Event e : events.values())
				if (e.p == p)
					a.put(new JSONObject().put("eventid", e.id).put("eventtype", e.type).put("buildingid", e.buildingid)
							.put("starttime", TIME.format(e.start)).put("endtime", TIME.format(e.end)));
			return ok().put("eventlist", a);
		case "TimerServlet/building": {
			Building b;
			if ("new".equals(q.optString("buildingtype"))) {
				b = building(p, q.optInt("type"), q.optInt("x_cord"), q.optInt("y_cord"));
			} else if ((b = buildings.get(q.optInt("buildingid"))) == null || b.p != p)
				return fail("没有这个建筑").put("eventid", 0).put("buildingid", 0);
			charge(p, q);
			Event e = event(p, "building", b.id, q, now);
			e.grade = q.optInt("grade");
			return ok().put("buildingid", b.id).put("eventid", e.id);
		}
		case "TimerServlet/mining": {
			Event e = event(p, "mining", q.optInt("buildingid"), q, now);
			e.miningtype = q.optString("miningtype");
			e.quantity = Math.max(0, q.optInt("quantity"));
			return ok().put("eventid", e.id);
		}
		case "TimerServlet/training": {
			charge(p, q);
			Event e = event(p, "training", q.optInt("buildingid"), q, now);
			Object o = q.opt("soldiers");
			JSONObject s = o instanceof JSONObject ? (JSONObject) o : new JSONObject(o == null ? "{}" : o.toString());
			e.soldiers = new JSONObject();
			for (Iterator<String> i = s.keys(); i.hasNext();) {
				String k = i.next();
				if (k.matches("\\d+") && s.optInt(k) > 0)
					e.soldiers.put(k, s.optInt(k));
			}
			return ok().put("eventid", e.id);
		}
		case "TimerServlet/complete": {
			int id = q.optInt("eventid");
			Event e = events.get(id);
			if (q.has("coin")) {
				// Speed-up: pays and makes the timer due; collecting stays a separate request.
				int coin = Math.max(0, q.optInt("coin"));
				if (e == null || coin > e.p.coin)
					return fail("金币不足");
				e.p.coin -= coin;
				e.end = Math.min(e.end, now);
				return ok();
			}
			if (e != null && now + SLACK < e.end)
				// A not-due training must come without eventid and endtime (the client's success branch reads it).
				return e.type.equals("training") ? fail("未完成") : fail("未完成").put("eventid", id).put("endtime", TIME.format(e.end));
			boolean again = e == null;
			if (again && (e = done.get(id)) == null)
				return q.optString("eventtype").equals("training") ? fail("没有这个事件")
						: fail("没有这个事件").put("eventid", id).put("endtime", TIME.format(now));
			Building b = buildings.get(e.buildingid);
			if (!again) {
				events.remove(id);
				done.put(id, e);
				if (e.type.equals("building") && b != null)
					b.grade = e.grade;
				else if (e.type.equals("mining") && "wood".equals(e.miningtype))
					e.p.wood += e.quantity;
				else if (e.type.equals("mining"))
					e.p.stone += e.quantity;
				else
					for (Iterator<String> i = e.soldiers.keys(); i.hasNext();) {
						String k = i.next();
						e.p.army.put(k, (e.p.army.containsKey(k) ? e.p.army.get(k) : 0) + e.soldiers.getInt(k));
					}
			}
			// A repeated collect succeeds again without paying out twice.
			if (e.type.equals("building"))
				return ok().put("grade", b != null ? b.grade : e.grade);
			if (e.type.equals("mining"))
				return ok().put("wood", e.p.wood).put("userid", Integer.parseInt(e.p.userid)).put("stone", e.p.stone);
			return ok().put("soldiers", again ? new JSONObject() : e.soldiers).put("eventid", id).put("buildingid", e.buildingid);
		}
		case "ShopServlet/billing":
			// Called by the client only after the billing SDK said paid; the payment itself is not checked here.
			p.coin += Math.max(0, q.optInt("coin"));
			p.purchases.add(q);
			return ok();
		case "ShopServlet/buy": {
			// The price is not sent: it is taken from the item list the game loads.
			int item = q.optInt("itemid");
			if (item < 0 || item >= PRICES.size() || Integer.parseInt(PRICES.get(item)) > p.coin)
				return fail("金币不足");
			p.coin -= Integer.parseInt(PRICES.get(item));
			boolean owned = false;
			for (int i = 0; p.hero != null && i < p.hero.armor.size(); i++)
				owned |= p.hero.armor.get(i)[0] == item;
			if (p.hero != null && !owned)
				p.hero.armor.add(new int[] { item, 0 });
			return ok();
		}
		case "HeroServlet/gethero": {
			Hero h = p.hero;
			if (h == null)
				return fail("没有英雄");
			for (int[] it : h.armor)
				a.put(new JSONObject().put("isque", it[1]).put("itemid", it[0]));
			return new JSONObject().put("heroid", h.heroid).put("msgCode", 0).put("defense", h.defense).put("hp", h.hp)
					.put("exp", h.exp).put("level", (int) Math.pow((h.exp - 3) / 6, 1.0 / 3)).put("attack", h.attack)
					.put("type", h.type).put("armorlist", a);
		}
		case "HeroServlet/add": {
			String nick = q.optString("nickname").trim(), mail = q.optString("mail").trim();
			if (nick.length() == 0)
				return fail("玩家名称不规范").put("msgCode", 7);
			boolean n = false, m = false;
			for (Player o : players.values())
				if (o != p) {
					n |= o.nickname.equals(nick);
					m |= mail.length() > 0 && o.mail.equals(mail);
				}
			if (n || m)
				return fail("已存在").put("msgCode", n && m ? 6 : n ? 4 : 5);
			p.nickname = nick;
			p.mail = mail;
			p.headImg = Math.max(0, Math.min(4, q.optInt("headImg")));
			p.hero = new Hero();
			p.hero.heroid = nextId++;
			p.hero.type = Math.max(0, Math.min(2, q.optInt("herotype")));
			broadcasts.add(nick + " 加入了王国");
			return ok().put("heroid", p.hero.heroid);
		}
		case "HeroServlet/update": {
			if (p.hero == null) {
				p.hero = new Hero();
				p.hero.heroid = nextId++;
			}
			Hero h = p.hero;
			h.hp = q.optInt("hp");
			h.attack = q.optInt("attack");
			h.defense = q.optInt("defense");
			h.exp = q.optInt("exp", h.exp);
			h.armor.clear();
			JSONArray l = q.optJSONArray("armorlist");
			for (int i = 0; l != null && i < l.length(); i++)
				h.armor.add(new int[] { l.getJSONObject(i).optInt("itemid"), l.getJSONObject(i).optInt("isque") });
			return ok();
		}
		case "FightingServlet/get_battlelist": {
			// The players nearest in arena rank, then the player itself last.
			List<Player> l = new ArrayList<Player>(players.values());
			l.remove(p);
			Collections.sort(l, new Comparator<Player>() {
				public int compare(Player x, Player y) {
					return Math.abs(x.rank - p.rank) - Math.abs(y.rank - p.rank);
				}
			});
			l = byRank(new ArrayList<Player>(l.subList(0, Math.min(8, l.size()))));
			l.add(p);
			for (Player o : l)
				a.put(arena(o).put("lastTime", o.lastTime).put("experience", o.exp));
			return ok().put("userlist", a);
		}
		case "FightingServlet/get_users": {
			List<Player> l = byRank(new ArrayList<Player>(players.values()));
			for (Player o : l.subList(0, Math.min(10, l.size())))
				a.put(arena(o));
			return ok().put("list", a);
		}
		case "FightingServlet/getformation": {
			// userid is the opponent here. The client takes hero type t from key t+11.
			if (p == null)
				return fail("用户不存在");
			JSONObject s = new JSONObject();
			for (Map.Entry<String, Integer> en : p.army.entrySet())
				if (en.getValue() > 0)
					s.put(en.getKey(), en.getValue());
			JSONObject r = ok();
			if (p.hero != null) {
				s.put(String.valueOf(p.hero.type + 11), 1);
				for (int[] it : p.hero.armor)
					a.put(new JSONObject().put("isque", it[1]).put("itemid", it[0]));
				r.put("hero", new JSONObject().put("type", p.hero.type).put("exp", p.hero.exp).put("armorlist", a));
			}
			return r.put("sodiers", s);
		}
		case "FightingServlet/add_loss": {
			JSONArray lost = q.optJSONArray("myarmy");
			for (int i = 0; lost != null && i < lost.length(); i++)
				for (Iterator<String> it = lost.getJSONObject(i).keys(); it.hasNext();) {
					String k = it.next();
					if (p.army.containsKey(k))
						p.army.put(k, Math.max(0, p.army.get(k) - lost.getJSONObject(i).optInt(k)));
				}
			boolean won = q.optInt("battleresult") == 0;
			if (won) {
				p.wood += Math.max(0, q.optInt("wood"));
				p.stone += Math.max(0, q.optInt("stone"));
				p.coin += Math.max(0, q.optInt("coin"));
				p.exp += Math.max(0, q.optInt("playerexp"));
				if (p.hero != null)
					p.hero.exp += Math.max(0, q.optInt("heroexp"));
			}
			p.actionPower = Math.max(0, p.actionPower - 1);
			p.taskid = Math.max(p.taskid, q.optInt("taskid"));
			Player en = q.optInt("battletype") == 1 ? players.get(q.optString("enemyid")) : null;
			if (en != null && en != p) {
				if (won && en.rank < p.rank) {
					int r = en.rank;
					en.rank = p.rank;
					p.rank = r;
				}
				mail(en.userid, "王国卫队", 3, "战报", p.nickname + (won ? " 在竞技场击败了你" : " 在竞技场挑战你失败了"), now);
			}
			return ok();
		}
		case "MailServlet/selectMailByType": {
			List<Mail> l = new ArrayList<Mail>();
			for (int i = mails.size() - 1; i >= 0; i--)
				if (mails.get(i).to.equals(p.userid) && mails.get(i).type == q.optInt("mailtype"))
					l.add(mails.get(i));
			int page = Math.max(1, q.optInt("pagenum", 1));
			for (int i = (page - 1) * 10; i < Math.min(page * 10, l.size()); i++)
				a.put(mailJson(l.get(i)).put("read", l.get(i).read));
			return ok().put("list", a).put("current_page", page).put("totalPage", Math.max(1, (l.size() + 9) / 10))
					.put("totalCount", l.size());
		}
		case "MailServlet/select":
		case "MailServlet/delete": {
			for (Mail m : mails)
				if (String.valueOf(m.id).equals(q.optString("mailid"))) {
					m.read = true;
					if (key.endsWith("delete"))
						mails.remove(m);
					return mailJson(m).put("msgCode", 0).put("msg", "ok");
				}
			return fail("没有这封邮件");
		}
		case "MailServlet/send": {
			if (!players.containsKey(q.optString("mTo")))
				return fail("没有这个玩家").put("mID", "");
			return ok().put("mID", String.valueOf(mail(q.optString("mTo"), q.optString("mFrom"), q.optInt("mailtype"),
					q.optString("mTitle"), q.optString("mContent"), now).id));
		}
		case "FriendServlet/getHaoyou":
		case "FriendServlet/getShejiao":
		case "FriendServlet/getPaihang": {
			List<Player> l = new ArrayList<Player>();
			for (Player o : players.values())
				if (key.endsWith("Paihang") || (o != p && p.friends.contains(o.userid) == key.endsWith("Haoyou")))
					l.add(o);
			if (key.endsWith("Haoyou"))
				p.newFriend = false;
			if (key.endsWith("Paihang"))
				Collections.sort(l, new Comparator<Player>() {
					public int compare(Player x, Player y) {
						return y.exp - x.exp;
					}
				});
			int page = Math.max(1, q.optInt("pagenum", 1));
			for (int i = (page - 1) * 20; i < Math.min(page * 20, l.size()); i++) {
				Player o = l.get(i);
				a.put(new JSONObject().put("id", o.userid).put("faceID", o.headImg).put("name", o.nickname).put("gps", o.city)
						.put("lv", level(o.exp)).put("coin", o.coin).put("stone", o.stone).put("wood", o.wood));
			}
			return ok().put("list", a);
		}
		case "FriendServlet/add":
		case "FriendServlet/del": {
			Player f = players.get(q.optString("friendid"));
			for (Player o : players.values())
				if (q.has("friendnickname") && o.nickname.length() > 0 && o.nickname.equals(q.optString("friendnickname").trim()))
					f = o;
			if (key.endsWith("del")) {
				if (f == null || !p.friends.remove(f.userid))
					return fail("删除失败");
				f.friends.remove(p.userid);
				return ok().put("msg", "删除成功");
			}
			if (f == null || f == p || p.friends.contains(f.userid))
				return fail("添加失败");
			p.friends.add(f.userid);
			f.friends.add(p.userid);
			f.newFriend = true;
			return ok().put("msg", "添加成功");
		}
		case "InformServlet/": {
			if (q.has("proid"))
				// Nothing hands out claimable rewards, so the reward list is empty and there is nothing to claim.
				return fail("没有可领取的奖励").put("stone", 0).put("wood", 0).put("coin", 0).put("actionpower", 0);
			// The first call of a day pays that day's streak reward (the client adds the same amounts locally when
			// its dialog is confirmed) and says so once with isreceived false.
			String day = TIME.format(now).substring(0, 10);
			boolean fresh = !day.equals(p.rewardDay);
			if (fresh) {
				p.streak = TIME.format(now - 86400000L).substring(0, 10).equals(p.rewardDay) ? p.streak % 7 + 1 : 1;
				p.rewardDay = day;
				p.coin += DAY_REWARD[p.streak - 1][0];
				p.wood += DAY_REWARD[p.streak - 1][1];
				p.stone += DAY_REWARD[p.streak - 1][2];
			}
			int[] r = DAY_REWARD[p.streak - 1];
			return news(p).put("rewardlist", a).put("informlist", new JSONArray()).put("login", new JSONObject()
					.put("isreceived", !fresh).put("days", p.streak).put("stone", r[2]).put("wood", r[1]).put("coin", r[0]).put("actionpower", 0));
		}
		case "BroadcastServlet/":
			for (; p.marqueeSeen < broadcasts.size(); p.marqueeSeen++)
				a.put(new JSONObject().put("content", broadcasts.get(p.marqueeSeen)));
			return news(p).put("marqueelist", a);
		case "ChatServlet/":
			if (q.has("chattext")) {
				chat.add(new JSONObject().put("chatid", nextId++).put("fromuserid", Integer.parseInt(p.userid))
						.put("fromusername", p.nickname).put("bodytext", q.optString("chattext")).put("createtime", TIME.format(now)));
				return ok();
			}
			for (JSONObject c : chat)
				if (c.getInt("chatid") > p.chatSeen) {
					a.put(c);
					p.chatSeen = c.getInt("chatid");
				}
			return ok().put("chatlist", a);
		case "PassServlet/selectServerList":
			return ok().put("list", a.put(new JSONObject().put("id", 1).put("ip", host).put("name", "rc_server")));
		case "LotteryServlet/": {
			int coin = Math.max(0, q.optInt("coin"));
			if (coin > p.coin)
				return fail("金币不足");
			p.coin -= coin;
			return ok();
		}
		default:
			return fail("未知请求");
		}
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("msgCode", 0).put("msg", "ok");
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("msgCode", 1).put("msg", msg);
	}

	static JSONObject news(Player p) throws Exception {
		boolean unread = false;
		for (Mail m : mails)
			unread |= m.to.equals(p.userid) && !m.read;
		return ok().put("hasnewmail", unread).put("hasnewfriend", p.newFriend);
	}

	static JSONObject arena(Player o) throws Exception {
		return new JSONObject().put("userID", o.userid).put("rank", o.rank).put("level", level(o.exp)).put("headImg", o.headImg)
				.put("nickName", o.nickname).put("city", o.city).put("coin", o.coin);
	}

	static JSONObject mailJson(Mail m) throws Exception {
		return new JSONObject().put("content", m.content).put("from", m.from).put("title", m.title).put("ID", String.valueOf(m.id))
				.put("date", m.date).put("type", m.type);
	}

	/** The city level the client shows (CityInfo.getLevel). */
	static int level(int exp) {
		return exp < 5 ? 0 : (int) Math.floor(Math.pow((exp - 5) / 3.0, 0.25));
	}

	static List<Player> byRank(List<Player> l) {
		Collections.sort(l, new Comparator<Player>() {
			public int compare(Player x, Player y) {
				return x.rank - y.rank;
			}
		});
		return l;
	}

	/** Whether dotted version a is older than b (1.0 < 1.0.1 < 1.2 < 1.10). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (m != n)
				return m < n;
		}
		return false;
	}

	static String read(String file) {
		try {
			return new String(Files.readAllBytes(Paths.get(APP + file)), "UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Group 1 of each match of regex in s. */
	static List<String> find(String s, String regex) {
		List<String> l = new ArrayList<String>();
		for (Matcher m = Pattern.compile(regex).matcher(s); m.find();)
			l.add(m.group(1));
		return l;
	}

	static Player newPlayer(String moid, long now) {
		Player p = new Player();
		p.userid = String.valueOf(nextUser++);
		p.password = String.valueOf(100000 + random.nextInt(900000));
		p.moid = moid;
		p.rank = players.size() + 1;
		p.lastTime = TIME.format(now);
		p.marqueeSeen = broadcasts.size();
		p.army.put("0", 5);
		p.army.put("1", 3);
		players.put(p.userid, p);
		byMoid.put(moid, p);
		// A new city starts with its city hall (building type 0), off the spot where the client puts a new building.
		building(p, 0, 256, -128);
		return p;
	}

	static Building building(Player p, int type, int x, int y) {
		Building b = new Building();
		b.id = nextId++;
		b.p = p;
		b.type = type;
		b.x = x;
		b.y = y;
		buildings.put(b.id, b);
		return b;
	}

	/** The costs the client charged, never driving a total below 0. */
	static void charge(Player p, JSONObject q) {
		p.coin = Math.max(0, p.coin - Math.max(0, q.optInt("coin")));
		p.wood = Math.max(0, p.wood - Math.max(0, q.optInt("wood")));
		p.stone = Math.max(0, p.stone - Math.max(0, q.optInt("stone")));
	}

	/** A timer of the request's length (its endtime minus starttime), running from now. */
	static Event event(Player p, String type, int buildingid, JSONObject q, long now) {
		Event e = new Event();
		e.id = nextId++;
		e.p = p;
		e.type = type;
		e.buildingid = buildingid;
		long s = time(q.optString("starttime")), t = time(q.optString("endtime"));
		e.start = now;
		e.end = now + (s != Long.MIN_VALUE && t > s ? t - s : 0);
		events.put(e.id, e);
		return e;
	}

	static long time(String s) {
		try {
			return TIME.parse(s).getTime();
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}

	static Mail mail(String to, String from, int type, String title, String content, long now) {
		Mail m = new Mail();
		m.id = nextId++;
		m.to = to;
		m.from = from;
		m.type = type;
		m.title = title;
		m.content = content;
		m.date = TIME.format(now);
		mails.add(m);
		return m;
	}
}
