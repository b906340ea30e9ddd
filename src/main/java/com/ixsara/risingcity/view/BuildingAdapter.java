/*
 * Lists building types for a list view and shades each row by whether another building of that
 * type may still be placed. getView fills in the name, the first intro, the first wood and stone
 * costs and an icon, then calls buildcount. buildcount reads the global building table, the city
 * level and the city's placed 3D buildings from Def. A row gets tabitem_bg when buildcount allows
 * another building and tabitem_bg2 otherwise.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BuildingAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	Vector<BuildingInfo> buildinglist = null;
	Context mContext = null;

	public BuildingAdapter(Context c, Vector<BuildingInfo> list) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.buildinglist = list;
	}

	public int getCount() {
		return buildinglist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) inflater.inflate(R.layout.child_building, null);
		}
		// 拿到相应位置的对象

		try {
			BuildingInfo item = buildinglist.get(position);
			boolean istrue = buildcount(item);
			if(istrue){
				convertView.setBackgroundResource(R.drawable.tabitem_bg);
			}else{
				convertView.setBackgroundResource(R.drawable.tabitem_bg2);
			}
			TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
			TextView item_intro = (TextView) convertView.findViewById(R.id.item_intro);
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);
			TextView item_price2 = (TextView) convertView.findViewById(R.id.item_price2);
			TextView item_price3 = (TextView) convertView.findViewById(R.id.item_price3);
			item_title.setText("" + item.mName);
			item_intro.setText("" + item.mIntros[0]);
			item_price2.setText("" + item.mSpendwood[0]);
			item_price3.setText("" + item.mSpendstone[0]);

			// building icons are consecutive drawable ids starting at this resource id
			item_img.setImageResource(R.drawable.buildingicon_0 + item.mPicID);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns true only when the current city level permits a positive number of this building and
	 * fewer than that number are already placed. counthouse holds (count, required level) pairs,
	 * and the last pair whose level the city has reached sets the limit. For example, pairs {1,1,
	 * 3,5} at city level 4 give a limit of 1, so a city that already has one of them gets false.
	 */
	public boolean buildcount(BuildingInfo bi){
		int counthouse =0;
		int alreadybuildcount = 0;
		// bi.id serves both as an index into Def.mBuildingList and as the type code of placed
		// buildings.
		BuildingInfo buildinginfo = Def.mBuildingList.elementAt(bi.id);
		List<Integer>sumcount = new ArrayList<Integer>();
		for(int i=0;i<buildinginfo.counthouse.length/2;i++){
			int countlv = buildinginfo.counthouse[2*i+1];
			int sum = buildinginfo.counthouse[2*i];
			if(Def.mCity.lv>=countlv){
				counthouse =sum;
			}
			sumcount.add(countlv);
		}
		// Counts every placed building of this type across the whole city.
		for(int j=0;j<Def.mCity.building3dlist.size();j++){
			Building3DInfo build3d = Def.mCity.building3dlist.elementAt(j);
			if(build3d.type == bi.id){
				alreadybuildcount ++;
			}
		}
		// If no level has been reached, or the reached count is 0, nothing may be built.
		if(counthouse>0){
			if(alreadybuildcount<counthouse){
				return true;
			}else if(alreadybuildcount==counthouse){
				if(Def.mCity.lv>sumcount.get(sumcount.size()-1)){
					return false;
				}
				return false;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
}
