/*
 * Fills a list with one image per BookMonsterInfo: found monsters (isFound 1) show their mBitmapId
 * image and the rest show the lock image. A recycled view is reused as it is, so each bind sets
 * the image in both cases.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsara.risingcity.datainfo.BookMonsterInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class MonsterAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private Context mContext;
	public Vector<BookMonsterInfo> monsterList = null;

	public MonsterAdapter(Context c, Vector<BookMonsterInfo> mmonsterList) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		monsterList = mmonsterList;
	}

	@Override
	public int getCount() {
		return monsterList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the BookMonsterInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) inflater.inflate(R.layout.child_monster, null);
		}
		// Any exception while binding is printed and the view is still returned, keeping whatever
		// image it held before.
		try {
			BookMonsterInfo bmi = monsterList.elementAt(position);
			
			ImageView item_img = (ImageView) convertView.findViewById(R.id.item_img);
			if (bmi.isFound == 1) {
				item_img.setImageResource(bmi.mBitmapId);
			} else  {
				item_img.setImageResource(R.drawable.lock);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
}
