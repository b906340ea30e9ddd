/*
 * Holds a user id and password, both empty strings by default, plus status fields.
 */
package com.ixsara.risingcity.netinfo;

/**用户登陆Message*/
public class UserLoginMsg {

	public String userId = "";
	public String password = "";
	
	public boolean isNew=false;
	public int msgCode=0;
	public String msg = null;
}
