/*
 * Describes one shop entry with an Android Bitmap and resource costs. mCoin defaults to 100, and
 * the other costs default to 0.
 */
package com.ixsara.risingcity.datainfo;

import android.graphics.Bitmap;

public class ShopItemInfo {

	public int mID = 0;
	public String mName = null;
	public Bitmap mBitmap=null;
	public int mCoin = 100;
	public int mWood = 0;
	public int mStone = 0;
	public String mInfo = null;

	public int mType = 0;
}
