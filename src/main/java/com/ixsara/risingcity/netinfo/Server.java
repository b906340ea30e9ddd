/*
 * Holds one server's id, ip string and name, which default to zero and empty strings.
 */
package com.ixsara.risingcity.netinfo;

/**
 * 游戏服务器信息
 **/
public class Server {

	public int id = 0;
	public String ip = "";
	public String name = "";

}
