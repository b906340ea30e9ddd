/*
 * Feeds soldier-type cards to the one-row grid built by SoldierListViewBaseAdapter, one card per
 * list position. Each card is shaded by whether the building level reaches the soldier's unlock
 * level. It shows the name, stats, wood and stone costs and a portrait.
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
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class SoldierGridViewBaseAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater layoutinflate;
	Vector<SoldierModelInfo> mSoldierModelList;
	int buildlv=0;
	public SoldierGridViewBaseAdapter(Context c,
			Vector<SoldierModelInfo> mSoldierModelList,int buildlv) {
		mContext = c;
		layoutinflate = LayoutInflater.from(c);		
		this.mSoldierModelList=mSoldierModelList;	
		this.buildlv = buildlv;	
	}

	@Override
	public int getCount() {
		// The count is fixed at ten rather than taken from the list; SoldierListViewBaseAdapter
		// also uses it as the column count.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = (LinearLayout) layoutinflate.inflate(R.layout.child_building, null);
		try {
			// A position with no list entry throws here; the catch below logs it and returns the
			// row unfilled.
			SoldierModelInfo item = mSoldierModelList.get(position);
			
			// Equal levels count as unlocked: buildlv 3 with locklv 3 gets tabitem_bg, while
			// locklv 4 gets tabitem_bg2.
			if(buildlv>= item.locklv){
				convertView.setBackgroundResource(R.drawable.tabitem_bg);				
			}else{
				convertView.setBackgroundResource(R.drawable.tabitem_bg2);	
			}
			
			TextView item_title = (TextView) convertView.findViewById(R.id.item_title);		
			TextView item_intro = (TextView) convertView.findViewById(R.id.item_intro);		
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);		
			TextView item_price2 = (TextView) convertView.findViewById(R.id.item_price2);		
			TextView item_price3 = (TextView) convertView.findViewById(R.id.item_price3);	
			item_title.setText(""+item.name);
			item_intro.setText(item.intro+"(血值"+item.hp+",攻击力"+item.atk+",防御力"+item.def+")");
			item_price2.setText(""+item.spendwood);
			item_price3.setText(""+item.spendstone);
			// picid indexes the shared Def.soldiersFaceList portrait table.
			item_img.setImageResource(Def.soldiersFaceList[item.picid]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
