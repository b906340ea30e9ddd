/*
 * Holds two flags, both false by default, with a type and a status code.
 */
package com.ixsara.risingcity.datainfo;

/**
 * 是否有新的邮件或好友申请
 */
public class IsNewMailInfo {

	public boolean hasnewmail = false;
	public int msgCode = -1;
	public int typemailorfriend = 0;
	public boolean hasnewfriend = false;

}
