/*
 * Every field is static, so all instances share one set of values, including the versioncheck
 * list.
 */
package com.ixsara.risingcity.datainfo;

import java.util.Vector;

public class VerSionCheckInfo {

	public static int msgCode = 0;
	public static String msg = null;
	public static String flag = null;
	public static String version = null;
	public static String url = null;
	
	
	public static Vector<VerSionCheckInfo> versioncheck=new Vector<VerSionCheckInfo>();

}
