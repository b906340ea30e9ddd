/*
 * Plain mutable holder for one announcement, notice or login entry. It holds text fields, a
 * message code that starts at -1, coin, wood and stone amounts, and a received flag. Its three
 * vectors let one instance also carry lists of further entries.
 */
package com.ixsara.risingcity.database;

import java.util.Vector;

public class AnnouncementInfo {
	public int proid = 0;  // 位图id
	public String title = null;
	public String count = null;
	public String time = null;
	public String type = null;
	public int msgcode = -1;
	public String msg = "";
	public boolean isdownbutton = false; // 是否显示 “开启服务器”按钮
	public int days = 0;

	public int stone = 0;
	public int wood = 0;
	public int coin = 0;

	public int actionpower = 0; // 体力重量

	public boolean isreceived = false; // 是否已经领取

	public Vector<AnnouncementInfo> vectannouncement = new Vector<AnnouncementInfo>();
	public Vector<AnnouncementInfo> vectnoticelist = new Vector<AnnouncementInfo>();
	public Vector<AnnouncementInfo> vectlogin = new Vector<AnnouncementInfo>();

}
