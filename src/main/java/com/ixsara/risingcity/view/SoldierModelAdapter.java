/*
 * Lists soldier types from the supplied vector, one card each, shaded by whether level mlv reaches
 * the soldier's unlock level. The intro line appends HP, attack and defence in English or Chinese.
 * The language comes from Def.isEn and is checked once, when the adapter is built.
 */
package com.ixsara.risingcity.view;

import android.app.Activity;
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

public class SoldierModelAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;	
	Vector<SoldierModelInfo> buildinglist = null;	
	/**
	 * Public; a changed value applies only to rows bound afterwards.
	 */
	public int mlv=0;
	Context mContext = null;
	Boolean isEn = false;
	public SoldierModelAdapter(Context c, Vector<SoldierModelInfo> list, int lv) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		buildinglist = list;
		mlv = lv;
		// The context must be an Activity. The language is fixed here and is not rechecked for
		// each row.
		isEn = Def.isEn((Activity)c);
	}

	@Override
	public int getCount() {
		return buildinglist.size();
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
			convertView = (LinearLayout) inflater.inflate(R.layout.child_building, null);
		try {
			SoldierModelInfo item = buildinglist.get(position);
			// Equal levels count as unlocked, so mlv 2 with locklv 2 gives tabitem_bg.
			if(mlv>= item.locklv){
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
			
			if(isEn){
				// For hp 100, atk 20 and def 5, the English suffix reads "(HP100,ATK20,DEF5)",
				// with no spaces.
				item_intro.setText(item.intro+"(HP"+item.hp+",ATK"+item.atk+",DEF"+item.def+")");	
			}else{
				item_intro.setText(item.intro+"(血值"+item.hp+",攻击力"+item.atk+",防御力"+item.def+")");	
			}
				
			item_price2.setText(""+item.spendwood);		
			item_price3.setText(""+item.spendstone);	
			
			item_img.setImageResource(Def.soldiersFaceList[item.picid]);	
			
		} catch (Exception ex) {
			// Errors such as an out-of-range picid are only logged, and the row is returned partly
			// filled.
			ex.printStackTrace();
		}

		return convertView;
	}
}
