/*
 * Lists the hero's items as icons. Both the count and the entries are read from the shared
 * Def.mHero.itemlist on each call, so the grid follows that list as it changes.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.uc.R;

public class SelectItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;	
	private Context mContext;
	public SelectItemAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		mContext = c;
	}

	@Override
	public int getCount() {
		return Def.mHero.itemlist.size();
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
			convertView = (LinearLayout) inflater.inflate(R.layout.child_shopitem, null);
		try {		
			
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);		
			ImageView isQue = (ImageView) convertView.findViewById(R.id.isQue);
			Log.v("Def.mHero.itemlist.size()","Def.mHero.itemlist.size()=="+Def.mHero.itemlist.size());
			// The item's mID indexes Def.mItemModelList to pick the icon resource.
			ItemInfo iinfo = Def.mHero.itemlist.elementAt(position);
			item_img.setImageResource(Def.mItemModelList.elementAt(iinfo.mID).mBitmap);
			// An isQue of 0 hides the marker and 1 shows it; any other value leaves the recycled
			// view's visibility unchanged.
			switch(iinfo.isQue){
			case 0:isQue.setVisibility(View.GONE);break;
			case 1:isQue.setVisibility(View.VISIBLE);break;
			}
			
		} catch (Exception ex) {
			// Any lookup failure is only logged, and the row is returned with whatever content it
			// already had.
			ex.printStackTrace();
		}

		return convertView;
	}
}
