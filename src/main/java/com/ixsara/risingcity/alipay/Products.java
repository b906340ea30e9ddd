/*
 * Builds lists of ProductDetail entries, either by parsing a JSON string whose "list" array holds
 * objects with number, desc and price fields, or from four fixed entries. The no-argument version
 * appends to the shared mproductlist field, so each call adds four more entries.
 */
package com.ixsara.risingcity.alipay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final  class Products {
	
	public class ProductDetail{
		public String subject;
		public String body;
		public int resId;
		public String price;
	}
	/**
	 * This list is never cleared, so two calls return the same list holding eight entries.
	 */
	ArrayList<ProductDetail>mproductlist = new ArrayList<ProductDetail>();
	
	/**
	 * A malformed string or a missing "list" key yields an empty list. A bad element at index 2
	 * keeps entries 0 and 1.
	 */
	public  ArrayList<ProductDetail> retrieveProductInfo(String jsonstr){
		ArrayList<ProductDetail> list = new ArrayList<ProductDetail>();
		try {
			JSONObject responseObject;
			JSONArray ja;
			responseObject = new JSONObject(jsonstr);
			ja = responseObject.getJSONArray("list");
			for(int i=0;i<ja.length();i++){
				JSONObject jobj = ja.getJSONObject(i);
				ProductDetail pd = new ProductDetail();
				// getString throws if a key is absent, which ends the loop with the entries
				// already added.
				pd.subject = jobj.getString("number")+"金币(磨酒)";
				pd.body = jobj.getString("desc");
				pd.price = "一口价:"+jobj.getString("price");
				pd.resId = 30;
				list.add(pd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	public  ArrayList<ProductDetail> retrieveProductInfo(){
		ProductDetail pd = new ProductDetail();
		pd.subject = "50金币";
		pd.body = "50金币";
		pd.price = "一口价:0.01";
		pd.resId = 30;
		mproductlist.add(pd);
		ProductDetail pd2 = new ProductDetail();
		pd2.subject = "442金币";
		pd2.body = "442金币 优惠10%";
		pd2.price = "一口价:0.01";
		pd2.resId = 30;
		mproductlist.add(pd2);
		ProductDetail pd3 = new ProductDetail();
		pd3.subject = "1000金币";
		pd3.body = "1000金币优惠25%";
		pd3.price = "一口价:0.01";
		pd3.resId = 30;
		mproductlist.add(pd3);
		ProductDetail pd4 = new ProductDetail();
		pd4.subject = "2500金币";
		pd4.body = "2500金币优惠41%";
		pd4.price = "一口价:0.01";
		pd4.resId = 30;
		mproductlist.add(pd4);
		return mproductlist;
	}

}
