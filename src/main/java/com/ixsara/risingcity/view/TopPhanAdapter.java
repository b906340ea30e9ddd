/*
 * Shows a ranking list of FriendInfo entries. Each row has an avatar, nickname, level, the address
 * and coin values as text, and a rank-tier background. The rank itself is drawn as digit images
 * taken from Def.numberid, indexed by digit 0–9. The digit row is rebuilt on each bind, so a
 * recycled view never keeps the previous row's digits.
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
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class TopPhanAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	Vector<FriendInfo> mlist = null;
	View.OnClickListener mocl = null;
	Context mContext = null;

	public TopPhanAdapter(Context c, Vector<FriendInfo> list,
			View.OnClickListener ocl) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		mlist = list;
		mocl = ocl;
	}

	@Override
	public int getCount() {
		return mlist.size();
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
			convertView = (LinearLayout) inflater.inflate(
					R.layout.enter_battle_index_grivdlayout, null);
		try {
			FriendInfo item = mlist.get(position);
			
			TextView item_jifeng_num = (TextView) convertView
					.findViewById(R.id.item_jifeng_num);
			TextView item_level = (TextView) convertView
					.findViewById(R.id.level);
			TextView item_mybattlename = (TextView) convertView
					.findViewById(R.id.mybattlename);
			ImageView item_img = (ImageView) convertView
					.findViewById(R.id.item_img);	
			TextView item_lose_num = (TextView) convertView
					.findViewById(R.id.item_lose_num);									
			//排行
			ImageView rankimagecardlv = (ImageView) convertView
			.findViewById(R.id.rankimagecardlv);
			
			// Ranks 1–3 get their own background, and 4 or higher share four_rank. Zero or
			// negative ranks set none, so a recycled view keeps its previous background.
			if(item.rank==1){
				rankimagecardlv.setBackgroundResource(R.drawable.one_rank);
			}
			if(item.rank==2){
				rankimagecardlv.setBackgroundResource(R.drawable.two_rank);
			}
			if(item.rank==3){
				rankimagecardlv.setBackgroundResource(R.drawable.three_rank);
			}
			if(item.rank>=4){
				rankimagecardlv.setBackgroundResource(R.drawable.four_rank);
			}
			
			item_jifeng_num.setText(""+item.address);
			item_mybattlename.setText(""+item.nickName);		
			item_level.setText(""+item.level);
			item_lose_num.setText(""+item.coin);		
			// headImg indexes Def.faceList; an index outside it throws, and the rank digits below
			// are then never drawn.
			item_img.setImageResource(Def.faceList[item.headImg]);		
		
			LinearLayout ranklayout = (LinearLayout) convertView.findViewById(R.id.ranklayout);			
			// Clearing first stops digit images from a recycled row from piling up ahead of the
			// new ones.
			ranklayout.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Ranks 1–9 take one digit image; ranks of 0 or below, or 100000 or more, show no
			// digits.
			if(item.rank>0 && item.rank<10){
				// Every digit becomes a new wrap-content ImageView, added to ranklayout in reading
				// order.
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(Def.numberid[item.rank]);
				iv.setLayoutParams(lp);		
				ranklayout.addView(iv,lp);
			}else if(item.rank>=10 && item.rank<100) {
				// Two digits, tens first: rank 47 gives shiwei 4 and gewei 7.
				int gewei = item.rank % 10;
				int shiwei = item.rank / 10;
				for (int i = 0; i < 2; i++) {
					ImageView iv = new ImageView(mContext);
					if(i == 0) {
						iv.setImageResource(Def.numberid[shiwei]);
					}else {
						iv.setImageResource(Def.numberid[gewei]);
					}	
					iv.setLayoutParams(lp);		
					ranklayout.addView(iv,lp);
				}
			}else if(item.rank>=100 && item.rank<1000) {
				// Three digits, hundreds first: 385 gives baiwei 3, shiwei 385/10%10=8 and gewei
				// 5.
				int gewei = item.rank % 10 % 10;
				int shiwei = item.rank / 10 % 10;
				int baiwei = item.rank / 100;
				for(int i=0;i<3;i++) {
					ImageView iv = new ImageView(mContext);
					if(i==0) {
						iv.setImageResource(Def.numberid[baiwei]);
					}else if(i==1){
						iv.setImageResource(Def.numberid[shiwei]);
					}else if(i==2) {
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);		
					ranklayout.addView(iv,lp);
				}
			}else if(item.rank>=1000 && item.rank<10000) {
				// Four digits, thousands first: 4372 gives qianwei 4, baiwei 372/100=3, shiwei
				// 437%10=7 and gewei 72%10=2.
				int gewei = item.rank % 100 % 10;
				int shiwei = item.rank /10 % 10;
				int baiwei = item.rank % 1000 /100;
				int qianwei = item.rank /1000;
				for(int i=0;i<4;i++) {
					ImageView iv = new ImageView(mContext);
					if(i==0) {
						iv.setImageResource(Def.numberid[qianwei]);
					}else if(i==1){
						iv.setImageResource(Def.numberid[baiwei]);
					}else if(i==2) {
						iv.setImageResource(Def.numberid[shiwei]);
					}else if(i==3) {
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);		
					ranklayout.addView(iv,lp);
				}
			}else if(item.rank>=10000 && item.rank<100000) {
				// Five digits, ten-thousands first: 52918 gives wanwei 5, qianwei 2918/1000=2,
				// baiwei 918/100=9, shiwei 18/10=1 and gewei 8.
				int gewei = item.rank % 10000 % 1000 % 100 % 10;
				int shiwei = item.rank % 10000 % 1000 % 100 / 10;
				int baiwei = item.rank % 10000 % 1000 / 100;
				int qianwei = item.rank % 10000 / 1000;
				int wanwei = item.rank / 10000;
				for(int i=0;i<5;i++) {
					ImageView iv = new ImageView(mContext);
					if(i==0) {
						iv.setImageResource(Def.numberid[wanwei]);
					}else if(i==1){
						iv.setImageResource(Def.numberid[qianwei]);
					}else if(i==2) {
						iv.setImageResource(Def.numberid[baiwei]);
					}else if(i==3){
						iv.setImageResource(Def.numberid[shiwei]);
					}else if(i==4) {
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);		
					ranklayout.addView(iv,lp);
				}
			}
		
		} catch (Exception ex) {
			// Failures are only logged, and the row is returned with whatever was set before the
			// error.
			ex.printStackTrace();
		}

		return convertView;
	}
}
