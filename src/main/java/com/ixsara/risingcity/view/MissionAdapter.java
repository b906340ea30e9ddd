/*
 * Fills a list with one row per MissionModelInfo, showing its missionname. Rows at positions up to
 * Def.mQuest.id get the buildfontbg background, and later rows get back the layout's own
 * background, which is saved in the row's tag when the row is first inflated. The row whose
 * position was last passed to ondownposition plays the menuanimation animation when it is bound.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class MissionAdapter extends BaseAdapter {

	Context mcontext;
	LayoutInflater layoutinflater = null;
	Vector<MissionModelInfo> missionmodelinfo;
	/**
	 * -1 matches no position, so no row animates until ondownposition is called.
	 */
	int countposition = -1;

	public MissionAdapter(Context mcontext,
			Vector<MissionModelInfo> missionmodelinfo) {
		this.mcontext = mcontext;
		layoutinflater = LayoutInflater.from(mcontext);
		ani1 = AnimationUtils.loadAnimation(mcontext, R.anim.menuanimation);
		this.missionmodelinfo = missionmodelinfo;
	}

	@Override
	public int getCount() {
		return missionmodelinfo.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void ondownposition(int countposition) {
		this.countposition = countposition;
	}

	Animation ani1 = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = (RelativeLayout) layoutinflater.inflate(
					R.layout.mission_adapter, null);
			View row = convertView.findViewById(R.id.missionrelative);
			// Keeping the inflated background lets a recycled row that was highlighted get its
			// first background back; without it the row would keep buildfontbg.
			row.setTag(row.getBackground());
		}
		MissionModelInfo iteminfo = missionmodelinfo.elementAt(position);
		RelativeLayout missionrelative = (RelativeLayout) convertView
				.findViewById(R.id.missionrelative);

		// Positions count from 0, so with Def.mQuest.id at 2, rows 0, 1 and 2 are highlighted.
		if (position <= Def.mQuest.id) {
			missionrelative
					.setBackgroundResource(R.drawable.buildfontbg);
		} else {
			missionrelative.setBackgroundDrawable((Drawable) missionrelative
					.getTag());
		}
		TextView missiontext = (TextView) convertView
				.findViewById(R.id.missiontext);
		missiontext.setText(iteminfo.missionname + "");

		// One Animation instance is shared, and it restarts each time this row is bound again
		// while countposition still points at it.
		if (position == countposition) {
			ani1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			missionrelative.startAnimation(ani1);
		}
		return convertView;
	}
}
