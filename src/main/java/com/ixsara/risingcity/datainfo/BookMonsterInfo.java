/*
 * Holds a monster's bitmap id and an int isFound flag, both starting at 0.
 */
package com.ixsara.risingcity.datainfo;

public class BookMonsterInfo {
	public int mBitmapId = 0;
	public int isFound = 0;
}
