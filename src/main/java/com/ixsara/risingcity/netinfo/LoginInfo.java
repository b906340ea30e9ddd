package com.ixsara.risingcity.netinfo;

/**登陆信息*/
public class LoginInfo {
	

	/**错误码*/
	public int msgCode = -1;
	

	/**错误描述信息*/
	public String msg = null;
	
}
