/*
 * Obtains the device's position from cached fixes and reads place names out of geocoding JSON
 * replies. getLocation and getLoca ask the GPS provider for its last known fix and fall back to
 * the network provider. Both register a listener on the two providers and remove it before
 * returning, and because the listener only logs, no fresh update ever reaches the result.
 * getLocation reports through the shared myloc field as latitude and longitude strings with a
 * success code, while getLoca returns the raw Location or null. getAddress and getCity take the
 * reply text, use its first result, and return the input unchanged when the status is not OK or a
 * JSONException occurs.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.ixsara.risingcity.netinfo.MyLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LactionManager {
	private static final String TAG = LactionManager.class
			.getSimpleName();
	private static final String URL = "http://maps.googleapis.com/maps/api/geocode/json?region=cn&latlng=";
	Location loca;
	private Location locat;
	private Context context;
	private String loaction = "";
	/**
	 * Reused across calls. A call that finds no fix leaves it holding the last success or its
	 * initial values, and getAddress also writes the address into it.
	 */
	MyLocation myloc = new MyLocation();

	public LactionManager(Context context) {
		Log.d(TAG, "LactionManager");
		this.context = context;
		
		
	}
   
	LocationManager locMan = null;

	public MyLocation getLocation() {
		Log.d(TAG, "getLocation");

		// 根据网络上的数据固定定位服务商的获取方式：

		locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locMan.requestLocationUpdates(locMan.GPS_PROVIDER, 0, 0,GPS_listener);// 设置定位provider
		locMan.requestLocationUpdates(locMan.NETWORK_PROVIDER, 0, 0,
				GPS_listener);

		locat = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);// 获取上一次获取到的地址信息
		
        // The network provider is consulted only when GPS has no cached fix; if that is null too,
        // myloc is returned unchanged.
        if (locat == null) {
            Log.d(TAG,"NETWORK_PROVIDER");
            locat = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);//获取上一次获取到的地址信息
              if (locat != null) {
            	  Log.d(TAG,"坐标不空");
            	  // 取经纬度
         		loaction = locat.getLatitude() + "," + locat.getLongitude();
        		
         		// Coordinates are stored as decimal strings, for example a latitude of 31.5
         		// becomes "31.5".
         		myloc.lat =locat.getLatitude()+"";
         		myloc.lng = locat.getLongitude()+"";
         		myloc.msgcode =1;
         		myloc.msg ="成功";
         		Log.d(TAG,"-------" + locat.getLatitude() + locat.getLongitude());
         		locMan.removeUpdates(GPS_listener);

              }else {
            	Log.d(TAG,"坐标空");
            	locMan.removeUpdates(GPS_listener);

            }
         }else {
         		loaction = locat.getLatitude() + "," + locat.getLongitude();
         		myloc.lat =locat.getLatitude()+"";
         		myloc.lng = locat.getLongitude()+"";
        	 myloc.msgcode =1;
         		myloc.msg ="成功";
			locMan.removeUpdates(GPS_listener);
			}

		return myloc;
	}

	public Location getLoca() {
		Log.d(TAG,"getLoca ");
		LocationManager locMan = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
		
		locMan.requestLocationUpdates(locMan.GPS_PROVIDER, 0, 0,GPS_listener);// 设置定位provider
		locMan.requestLocationUpdates(locMan.NETWORK_PROVIDER, 0, 0,GPS_listener);
		 Location loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);//获取上一次获取到的地址信息
		  if (loc == null) {
	            Log.d(TAG,"NETWORK_PROVIDER");
	            loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);//获取上一次获取到的地址信息
	              if (loc != null) {
	           		Log.d(TAG,loc.getLatitude()+""+loc.getLongitude()) ;
	 } 
	         }else {
	        	 Log.d(TAG,"暂时无法获取位置");
	         }

		locMan.removeUpdates(GPS_listener);
		// Null when neither provider has a cached fix.
		return loc;
	}

	// 实时定位监视器
	LocationListener GPS_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			Log.d(TAG,"onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String arg0) {
			Log.d(TAG,"onProviderDisabled");
		}
		
		
		
		@Override
		public void onProviderEnabled(String arg0) {
			Log.d(TAG,"onProviderEnabled");
		}
		
		
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Log.d(TAG,"onStatusChanged");

		}
	};

	/**
	 * 解析
	 * 
	 * @param loaction
	 *            地理编码返回的JSON
	 * @return 格式化地址，解析失败时原样返回
	 */
	public String getAddress(String loaction) {
		Log.d(TAG,"getAddress");

		try {
			JSONObject obj = new JSONObject(loaction);
			String status = obj.getString("status");
			if (status.equals("OK")) {
				Log.d(TAG,"OK,"+loaction);

				JSONArray ja = obj.getJSONArray("results");
				// Only the first result is used. An empty results array throws a JSONException,
				// which is caught, so the input JSON is returned.
				JSONObject address = ja.getJSONObject(0);
				loaction = address.getString("formatted_address");
				myloc.address = loaction;
					
			
			} else {
				Log.d(TAG,"NO OK====,"+obj.getString("status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loaction;
	}
	/**
	 * 特定的解析
	 * 
	 * @param address
	 *            地理编码返回的JSON
	 * @return 城市名，解析失败时原样返回
	 */
	public String getCity(String address) {
		Log.d(TAG,"getCity");
		String city = address;
		try {
			JSONObject obj = new JSONObject(address);
			String status = obj.getString("status");
			if (status.equals("OK")) {
				JSONArray ja = obj.getJSONArray("results");
				JSONObject addressobj = ja.getJSONObject(0);
				String components = addressobj.getString("address_components");
				JSONArray jaa = new JSONArray(components);
				JSONObject citys = null;
				// Each pass reads index 3, so the loop only repeats the same lookup: with
				// components A, B, C, D, E the city is D's long_name. With one to three components
				// getJSONObject throws, and the original text is returned.
				for (int i = 0; i < jaa.length(); i++) {
					citys = jaa.getJSONObject(3);
				}
				city = citys.getString("long_name");
			} else {
				Log.d(TAG,"NO OK====,"+obj.getString("status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return city;
	}

}
