/*
 * A list adapter with one shop row per price in mony. Rows follow the view-holder pattern: a new
 * row is inflated once, its three views are cached in a ViewHandler stored as the row's tag, and
 * recycled rows reuse that tag. Each row shows the coin count, the price, and a coin icon picked
 * by the row's position band.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.uc.R;

public class ShopBaseAdapter extends BaseAdapter {

	Context context = null;
	float[] mony = {};
	LayoutInflater layoutinflater = null;
	ViewHandler viewHandler;

	public ShopBaseAdapter(Context context, float[] mony) {
		super();
		this.context = context;
		layoutinflater = LayoutInflater.from(context);
		this.mony = mony;
	}

	@Override
	public int getCount() {

		return mony.length;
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

		if (convertView == null) {

			convertView = layoutinflater.inflate(
					R.layout.shop_pay_include_layout, null);
			viewHandler = new ViewHandler();

			viewHandler.coin_sum_text = (TextView) convertView
					.findViewById(R.id.coin_sum_text);
			viewHandler.coin_mony_text = (TextView) convertView
					.findViewById(R.id.coin_mony_text);
			viewHandler.imageview_coin = (ImageView) convertView
					.findViewById(R.id.imageview_coin);

			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}

		// Coins are the price times 100, rounded. For example, 6 gives 600金币.
		viewHandler.coin_sum_text.setText(Math.round(mony[position] * 100) + "金币");
		// Shows the float's own text form, so 6 appears as "6.0元".
		viewHandler.coin_mony_text.setText(mony[position] + "元");
		// Rows 1–3 use shop_coin, 4–6 shop_coin2, 7–9 shop_coin3 and 10 shop_coin4; position 4
		// gives 5 and falls in the second band.
		if (position + 1 <= 3) {
			viewHandler.imageview_coin
					.setBackgroundResource(R.drawable.shop_coin);

		}
		if (position + 1 > 3 && position + 1 <= 6) {
			viewHandler.imageview_coin
					.setBackgroundResource(R.drawable.shop_coin2);
		}
		if (position + 1 > 6 && position + 1 <= 9) {
			viewHandler.imageview_coin
					.setBackgroundResource(R.drawable.shop_coin3);
		}
		if (position + 1 > 9 && position + 1 <= 10) {
			viewHandler.imageview_coin
					.setBackgroundResource(R.drawable.shop_coin4);
		}

		return convertView;
	}

	class ViewHandler {
		TextView coin_sum_text;
		TextView coin_mony_text;
		ImageView imageview_coin;
	}

}
