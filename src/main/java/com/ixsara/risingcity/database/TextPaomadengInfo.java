/*
 * Holds a text entry's content, the reply's msgCode, msg and mail flags, and a list of entries;
 * msgCode starts at -1.
 */
package com.ixsara.risingcity.database;

import java.util.Vector;

public class TextPaomadengInfo {

	public String content = null;
	public int msgCode = -1;
	public String msg = null;
	public boolean hasnewmail = false;
	public boolean hasnewfriend = false;
	public Vector<TextPaomadengInfo> vectpmd = new Vector<TextPaomadengInfo>();
	
}
