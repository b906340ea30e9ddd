/*
 * Holds plain public fields for one chat entry, plus a list of further ChatInfo objects that
 * starts empty rather than null.
 */
package com.ixsara.risingcity.datainfo;

import java.util.Vector;

public class ChatInfo {

	public int chatid = 0;
	public int fromuserid = 0;
	public String username = null;
	public String count = null;
	public String createtime = null;

	public int msgCode = -1;
	public Vector<ChatInfo> chatlist = new Vector<ChatInfo>();
}
