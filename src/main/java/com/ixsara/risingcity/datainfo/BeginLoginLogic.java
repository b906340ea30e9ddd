/*
 * Plain holder for login data: userid, isNew, passWord and moid, all strings defaulting to empty.
 */
package com.ixsara.risingcity.datainfo;

public class BeginLoginLogic {
	public String userid = "";
	public String isNew = "";
	public String passWord = "";
	public String moid = "";
}
