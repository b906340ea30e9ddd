package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Face grid of the face dialogs (layout_selectface, griview_face): cell i shows faceList[i], so a
 * clicked position indexes Def.faceList as the callers do.
 */
public class SelectFaceAdapter extends BaseAdapter {
	Context context = null;
	int[] faceList = null;

	public SelectFaceAdapter(Context context, int[] faceList) {
		this.context = context;
		this.faceList = faceList;
	}

	public int getCount() {
		return faceList.length;
	}

	public Object getItem(int position) {
		return faceList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face = (ImageView) convertView;
		if (face == null) {
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			face = new ImageView(context);
			face.setLayoutParams(new AbsListView.LayoutParams(size, size));
			face.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		face.setImageResource(faceList[position]);
		return face;
	}
}
