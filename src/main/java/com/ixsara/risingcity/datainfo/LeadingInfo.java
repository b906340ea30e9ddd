/*
 * Plain holder for an id, a name, an image id and intro text.
 */
package com.ixsara.risingcity.datainfo;

/**头像建筑信息*/
public class LeadingInfo {

	public int id = 0;
	public String leadingname = "";
	public int mBitmap = 0;//图片ID
	public String leadingintro = "";
}
