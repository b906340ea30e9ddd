/*
 * Holds strings for the user id, codes, password and uc fields, plus isNew. isNew has no
 * initializer, so it defaults to false.
 */
package com.ixsara.risingcity.netinfo;

public class RegisterInfo {
	// //////////////登陆返回信息类

	// 用户id
	public String userId = null;
	// 错误码
	public String msgCode = null;
	// 错误码
	public String msg = null;

	public boolean isNew;
	public String lastTime = null;

	public String password = null;

	public String uc_id = null;

	public String uc_ucid = null;

	public String uc_nickName = null;

}
