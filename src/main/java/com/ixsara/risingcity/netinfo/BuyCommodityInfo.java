package com.ixsara.risingcity.netinfo;

public class BuyCommodityInfo {

	// 用户id
	public String userId = null;
	// 错误码
	public String msgCode = null;
	// 金钱
	public int coin = 0;
	// 木头值
	public int wood = 0;
	// 石头值
	public int stone = 0;

	// 更新信息的错误码
	public int msg = 0;

}
