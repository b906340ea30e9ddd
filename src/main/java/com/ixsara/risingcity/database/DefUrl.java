/*
 * Collects, as static strings, every server address the client uses. Nearly all of them join a
 * path under /rc_server/ to one base address made from BaseIP and PORT. Many also add an
 * operate_type query parameter that picks the action inside one servlet, such as login, vercheck
 * or logout on the login servlet. The base and every address built from it are fixed when the
 * class is first initialised, so they all share one host and port. Two addresses, the reverse
 * geocoding one and the last payment one, are written out in full and do not use the base.
 */
package com.ixsara.risingcity.database;

/**
 * Constants that already contain operate_type end inside a query string, so any further parameter
 * joined to them needs an ampersand. Bare servlet addresses such as URL_SHOP, URL_FRIEND or
 * URL_CHAT carry no query string yet. URL_google ends with an empty latlng value, so a
 * latitude,longitude pair appended directly fills it. URL_BUILDING_UpGrade and URL_AGAIN_BUILDING
 * resolve to the same address.
 */
public class DefUrl
{
	// 新服务器ip
	public static final String PORT= "80";
	/**
	 * BaseIP is the only field here that is not final, but assigning it at runtime does not move
	 * the client to another host. URL and every address built from it are computed once, from
	 * BaseIP's value, when the class initialises, so changing the host means changing this initial
	 * value. PORT is joined as text, so the base is the scheme, the host, a colon and 80.
	 */
	public static String BaseIP = "rcsrv.server.example";

	// 基地址
	public static final String URL = "http://" + BaseIP + ":" + PORT;

	// 用户登录
	public static final String URL_USER_LOGIN = URL
			+ "/rc_server/login?operate_type=login";

	// 快速登陆接口
	public static final String URL_UC_USER_LOGIN = URL + "/rc_server/UCServlet";

	// 快速登陆计费接口
	public static final String URL_UC_BILLING = URL
			+ "/rc_server/ShopServlet?operate_type=checkbilling";

	// 版本更新检测
	public static final String URL_CHECK_VERSION = URL
			+ "/rc_server/login?operate_type=vercheck";

	// 用户注销
	public static final String URL_USER_LOGOUT = URL
			+ "/rc_server/login?operate_type=logout";
	
	// 第一次登陆
	public static final String URL_USER_REGISTER = URL
			+ "/rc_server/login?operate_type=isFirstloginServer";

	// 商城
	public static final String URL_SHOP = URL + "/rc_server/ShopServlet";

	// 商城购买
	public static final String URL_SHOP_BUY = URL
			+ "/rc_server/ShopServlet?operate_type=buy";

	// 商城计费
	public static final String URL_SHOP_BILL = URL
			+ "/rc_server/ShopServlet?operate_type=billing";

	// 建筑升级
	public static final String URL_BUILDING_UpGrade = URL
			+ "/rc_server/TimerServlet?operate_type=building";

	// 查询建设中
	public static final String URL_BUILDING = URL
			+ "/rc_server/BuildingServlet?operate_type=query";

	// 查询事件列表
	public static final String URL_EVENTING = URL
			+ "/rc_server/TimerServlet?operate_type=geteventlist";

	// 使用体力
	public static final String URL_INFORMSERVLET = URL
			+ "/rc_server/InformServlet";
	
	// 重建
	public static final String URL_AGAIN_BUILDING = URL
			+ "/rc_server/TimerServlet?operate_type=building";
	
	// 移动
	public static final String URL_BUILDING_MOVE = URL
			+ "/rc_server/BuildingServlet?operate_type=move";
	
	// 采集资源
	public static final String URL_BUILD_RESOUR = URL
			+ "/rc_server/TimerServlet?operate_type=mining";

	// 士兵训练
	public static final String URL_PRACTICE_SOLDIER = URL
			+ "/rc_server/TimerServlet?operate_type=training";

	// 士兵升级
	public static final String URL_SOLDIER_UPGRADE = URL
			+ "/rc_server/TimerServlet?operate_type=solupd";

	// 事件完成
	public static final String URL_EVENT = URL
			+ "/rc_server/TimerServlet?operate_type=complete";

	// 斗兽场列表
	public static final String URL_ARENA = URL
			+ "/rc_server/FightingServlet?operate_type=get_battlelist";

	// 获取阵型
	public static final String URL_ZHENXING = URL
			+ "/rc_server/FightingServlet?operate_type=getformation";

	// 图鉴
	public static final String URL_PASS = URL + "/rc_server/PassServlet";

	// 邮件接口
	public static final String URL_MAIL = URL
			+ "/rc_server/MailServlet?operate_type=selectMailByType";
	
	// 删除邮件
	public static final String URL_MAIL_DELETE = URL
			+ "/rc_server/MailServlet?operate_type=delete";
	
	// 发送邮件
	public static final String URL_MAIL_SEND = URL
			+ "/rc_server/MailServlet?operate_type=send";
	
	// 查找用户
	public static final String URL_MAIL_SELECT = URL
			+ "/rc_server/MailServlet?operate_type=select";
	
	// 异步通知
	public static final String notify_url = URL
			+ "/rc_server/servlet/RSANotifyReceiver";
			
	// 好友接口
	public static final String URL_FRIEND = URL + "/rc_server/FriendServlet";
	
	//斗兽场排行榜
	public static final String URL_FRIEND_PAINHANG = URL + "/rc_server/FightingServlet?operate_type=getPaihang";
	
	//战斗详情
	public static final String URL_FRIEND_PAINHANG_BATTLE = URL + 
			"/rc_server/FightingServlet?operate_type=get_users";
	
	// 添加好友
	public static final String URL_ADD_FRIEND = URL + "/rc_server/FriendServlet?operate_type=add";

	// 删除好友
	public static final String URL_DEL_FRIEND = URL + "/rc_server/FriendServlet?operate_type=del";
	
	// 武将修改
	public static final String URL_HREO_UPDATE =  URL + "/rc_server/HeroServlet?operate_type=update";
	
	// 武将添加
	public static final String URL_HREO_ADD =  URL + "/rc_server/HeroServlet?operate_type=add";

	// 武将获取
	public static final String URL_HERO_GETHERO =  URL + "/rc_server/HeroServlet?operate_type=gethero";
	
	// 任务接口1
	public static final String URL_TASK =  URL + "/rc_server/TaskServlet?operate_type=getList";

	// 任务接口2
	public static final String URL_TASK_UPDATE =  URL + "/rc_server/TaskServlet?operate_type=add_result";
	
	
	// 好友接口
	public static final String URL_FRIEND_HAOYOU =  URL + "/rc_server/FriendServlet?operate_type=getHaoyou";
	//军团
	public static final String URL_FRIEND_SHEJIAO =  URL + "/rc_server/FriendServlet?operate_type=getShejiao";

	//军团
	public static final String URL_FRIEND_PAIHANG =  URL + "/rc_server/FriendServlet?operate_type=getPaihang";
	
	//战斗结果
	public static final String URL_Fighting =  URL + "/rc_server/FightingServlet?operate_type=add_loss";
	
	//走马灯
	public static final String URL_PMD =  URL + "/rc_server/BroadcastServlet";
	
	//聊天
	public static final String URL_CHAT =  URL + "/rc_server/ChatServlet";
	
	//免费抽奖
	public static final String URL_LOTTERY =  URL + "/rc_server/LotteryServlet";
	

	// google 逆地址编码
	public static final String URL_google="http://maps.googleapis.com/maps/api/geocode/json?region=cn&sensor=false&language=zh-cn&latlng=";

	// 登录的逻辑服务器
	public static final String URL_LOGIN_LOGIC = URL + "/rc_server/GBLogin";

	// 单机支付宝 充值
	public static final String URL_CPGAMR_RE="http://203.0.113.10:80/tkjj/reg.php";// 单机支付宝 充值

	
	
}
