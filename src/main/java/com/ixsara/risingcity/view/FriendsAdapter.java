/*
 * Fills one child_friend row per FriendInfo with the name, a level label, coin, stone and wood
 * counts, and a face image. The label language is fixed when the adapter is built, from Def.isEn
 * on the Activity. Rows are recycled from convertView. A binding exception is printed and the
 * partly filled row is returned.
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
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class FriendsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	
	Vector<FriendInfo> mlist = null;
	View.OnClickListener mocl = null;
	Context mContext = null;
	boolean isEn = false;
	public FriendsAdapter(Context c,Vector<FriendInfo> list, View.OnClickListener ocl) {
		super();
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.mlist = list;
		this.mocl = ocl;
		// The Context must be an Activity, or this cast throws. The language is read once, so a
		// later language change needs a new adapter.
		isEn = Def.isEn((Activity)mContext);
	}

	public int getCount() {
		return this.mlist.size();
	}

	public Object getItem(int position) {
		// Gives back the position rather than the FriendInfo, as getItemId does.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		if (convertView == null) {
			layout = (LinearLayout) inflater.inflate(R.layout.child_friend, null);
		} else {
			layout = convertView;
		}
		try {
			FriendInfo item = (FriendInfo) mlist.get(position);
			TextView item_title = (TextView) layout.findViewById(R.id.item_title);
			ImageView item_img = (ImageView) layout.findViewById(R.id.item_img);
			TextView item_lv = (TextView) layout.findViewById(R.id.item_lv);

			TextView friendcoin = (TextView) layout.findViewById(R.id.friendcoin);
			TextView friendstone = (TextView) layout.findViewById(R.id.friendstone);
			TextView friendwood = (TextView) layout.findViewById(R.id.friendwood);
			
			item_title.setText("" + item.mName);
			if (isEn) {
				item_lv.setText("Level " +item.mLv);
			} else {
				item_lv.setText("级别 " +item.mLv);
			} 
			friendcoin.setText(""+item.coin);
			friendstone.setText(""+item.stone);
			friendwood.setText(""+item.wood);
			// The modulo wraps a non-negative face id into the array; with ten faces, id 13 shows
			// face 3.
			item_img.setImageResource(Def.faceList[item.mFaceID%Def.faceList.length]);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return layout;
	}
}
