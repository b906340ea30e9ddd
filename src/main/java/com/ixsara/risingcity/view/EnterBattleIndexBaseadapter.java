/*
 * Binds each FriendInfo in a shared Vector to one row inflated from
 * enter_battle_index_grivdlayout, recycling the convertView when the list supplies one. getView
 * sets the row background, the rank badge and the text and head image. It then rebuilds the rank
 * as a strip of digit images taken from Def.numberid. Any exception while binding is printed, and
 * the row is still returned with only the fields set before the failure.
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

public class EnterBattleIndexBaseadapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	
	/**
	 * Held by reference, so getCount and getView see later changes to the caller's Vector; a null
	 * list makes getCount throw.
	 */
	Vector<FriendInfo> mlist = null;
	View.OnClickListener mocl = null;
	Context mContext = null;
	public EnterBattleIndexBaseadapter(Context c,Vector<FriendInfo> list, View.OnClickListener ocl) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.mlist = list;
		this.mocl = ocl;
	}

	public int getCount() {
		return this.mlist.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the FriendInfo, so callers needing the data must index
		// the list themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		if (convertView == null) {
			// The cast sits outside the try, so a layout whose root is not a LinearLayout throws
			// to the caller instead of being printed.
			layout = (LinearLayout) inflater.inflate(R.layout.enter_battle_index_grivdlayout, null);
		} else {
			layout = convertView;
		}
		try {
			
			// Only the final row gets tabitem_bg2. The else branch is needed because a recycled
			// row may have been the last one before.
			if (position == getCount()-1)
			{
				layout.setBackgroundResource(R.drawable.tabitem_bg2);
			}
			else
			{
				layout.setBackgroundResource(R.drawable.tabitem_bg);
			}
			
			FriendInfo item = (FriendInfo) mlist.get(position);
			
			TextView item_jifeng_num = (TextView) layout.findViewById(R.id.item_jifeng_num);
			TextView item_level = (TextView) layout.findViewById(R.id.level);
			TextView item_mybattlename = (TextView) layout.findViewById(R.id.mybattlename);
			ImageView item_img = (ImageView) layout.findViewById(R.id.item_img);
			TextView item_lose_num = (TextView) layout.findViewById(R.id.item_lose_num);
			ImageView rankimagecardlv = (ImageView) layout.findViewById(R.id.rankimagecardlv);

			// Ranks 1 to 3 each have their own badge and 4 or more share one; a rank of 0 or less
			// clears the badge, so a recycled row does not keep its previous one.
			if( item.rank <= 0)rankimagecardlv.setBackgroundResource(0);
			if( item.rank == 1)rankimagecardlv.setBackgroundResource(R.drawable.one_rank);
			if( item.rank == 2)rankimagecardlv.setBackgroundResource(R.drawable.two_rank);
			if( item.rank == 3)rankimagecardlv.setBackgroundResource(R.drawable.three_rank);
			if( item.rank >= 4)rankimagecardlv.setBackgroundResource(R.drawable.four_rank);
			
			item_jifeng_num.setText(""+item.address);
			item_mybattlename.setText(""+item.nickName);
			item_level.setText(""+item.level);
			item_lose_num.setText(""+item.coin);
			// headImg is used directly as an index, so it must lie within Def.faceList; otherwise
			// the catch skips the rank digits below.
			item_img.setImageResource(Def.faceList[item.headImg]);
			
			LinearLayout ranklayout = (LinearLayout)layout.findViewById(R.id.ranklayout);
			
			// the rank is drawn digit by digit with number images
			ranklayout.removeAllViews();
			// One LayoutParams instance is shared by every digit image in the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Ranks of 0 or less, or of 100000 and above, match no branch and leave the digit
			// strip empty.
			if(item.rank>0&&item.rank<10)
			{
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(Def.numberid[item.rank]);
				iv.setLayoutParams(lp);
				ranklayout.addView(iv,lp);
			}
			else if(item.rank>=10&&item.rank<100)
			{
				// For rank 47, shiwei = 4 and gewei = 7, added in that order.
				int gewei = item.rank % 10;
				int shiwei = item.rank / 10;
				for (int i = 0; i < 2; i++) {
					ImageView iv = new ImageView(mContext);
					if (i == 0) {
						iv.setImageResource(Def.numberid[shiwei]);
					} else {
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);
					ranklayout.addView(iv,lp);
				}
			}
			else if(item.rank>=100&&item.rank<1000)
			{
				// For rank 358, gewei = 358 % 10 % 10 = 8, shiwei = 358 % 100 / 10 = 5 and baiwei
				// = 3, drawn as 3, 5, 8.
				int gewei = item.rank % 10 % 10;
				int shiwei = item.rank % 100 / 10;
				int baiwei = item.rank / 100;
				for (int i = 0; i < 3; i++) {
					ImageView iv = new ImageView(mContext);
					if (i == 0) {
						iv.setImageResource(Def.numberid[baiwei]);
					} else if(i==1)
					{
						iv.setImageResource(Def.numberid[shiwei]);
					}
					else if(i==2)
					{
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);
					ranklayout.addView(iv,lp);
				}
			}
			else if(item.rank>=1000&&item.rank<10000)
			{
				// For rank 2046 the digits are qianwei 2, baiwei 0, shiwei 4 and gewei 6, drawn
				// most significant first.
				int gewei = item.rank % 100 % 10;
				int shiwei = item.rank / 10 % 10;
				int baiwei = item.rank %1000/100;
				int qianwei = item.rank/1000;
				for (int i = 0; i < 4; i++) {
					ImageView iv = new ImageView(mContext);
					if (i == 0) {
						iv.setImageResource(Def.numberid[qianwei]);
					} else if(i==1)
					{
						iv.setImageResource(Def.numberid[baiwei]);
					}
					else if(i==2)
					{
						iv.setImageResource(Def.numberid[shiwei]);
					}
					else if(i==3)
					{
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);
					ranklayout.addView(iv,lp);
				}
			}
			else if(item.rank>=10000&&item.rank<100000)
			{
				// For rank 73519, gewei = 9, shiwei = 3519 % 1000 % 100 / 10 = 1, baiwei = 519 /
				// 100 = 5, qianwei = 3 and wanwei = 7, drawn as 7 3 5 1 9.
				int gewei = item.rank % 10;
				int shiwei = item.rank %10000 %1000 %100 / 10;
				int baiwei = item.rank %10000 %1000/100;
				int qianwei = item.rank %10000/1000;
				int wanwei = item.rank / 10000;
				for (int i = 0; i < 5; i++) {
					ImageView iv = new ImageView(mContext);
					if (i == 0) {
						iv.setImageResource(Def.numberid[wanwei]);
					} else if(i==1)
					{
						iv.setImageResource(Def.numberid[qianwei]);
					}
					else if(i==2)
					{
						iv.setImageResource(Def.numberid[baiwei]);
					}
					else if(i==3)
					{
						iv.setImageResource(Def.numberid[shiwei]);
					}
					else if(i==4)
					{
						iv.setImageResource(Def.numberid[gewei]);
					}
					iv.setLayoutParams(lp);
					ranklayout.addView(iv,lp);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return layout;
	}
}
