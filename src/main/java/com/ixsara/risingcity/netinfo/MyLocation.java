/*
 * Holds location text fields, with lat and lng kept as strings rather than numbers.
 */
package com.ixsara.risingcity.netinfo;

public class MyLocation {
	public String city;
	public String lat;
	public String lng;
	public String address;
	public String msg;

	
	public int msgcode;
}
