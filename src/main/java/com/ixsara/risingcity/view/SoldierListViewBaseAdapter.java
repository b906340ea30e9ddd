/*
 * Wraps the soldier grid in a list with exactly one row. That row hosts a single-line GridView
 * over Def.mSoldierModelList, and clicks on grid items go to the listener passed in.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.uc.R;

public class SoldierListViewBaseAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater layoutinflate;
	AdapterView.OnItemClickListener oic;
	int buildlv=0;
	public SoldierListViewBaseAdapter(Context c,
			AdapterView.OnItemClickListener oic,int buildlv) {
		mContext = c;
		layoutinflate = LayoutInflater.from(c);
		this.oic=oic;	
		this.buildlv = buildlv;
	}

	@Override
	public int getCount() {
		return 1;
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
			convertView = (LinearLayout) layoutinflate.inflate(R.layout.soldiergridview_layout,null);
		GridView gv=(GridView)convertView.findViewById(R.id.soldiergridView);		
		// A fresh inner adapter is built on every getView call, so it always reads the current
		// Def.mSoldierModelList and buildlv.
		SoldierGridViewBaseAdapter sb = new SoldierGridViewBaseAdapter(mContext,Def.mSoldierModelList,buildlv);
		int ii=sb.getCount();
		// The width covers all columns, each taking (int)(340·Def.mCurrentRate)+10 pixels; a rate
		// of 1.0 with ten columns gives 3500.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int)(340.0F*Def.mCurrentRate)+10)*ii,LinearLayout.LayoutParams.WRAP_CONTENT);					
		gv.setLayoutParams(params);	
		gv.setColumnWidth(80);		
		gv.setHorizontalSpacing(10);
		// Setting the column count to the item count keeps every card on one row.
		gv.setNumColumns(ii);	
		gv.setAdapter(sb);
		gv.setOnItemClickListener(oic);
		return convertView;
	}
}
