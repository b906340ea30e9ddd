/*
 * Shows one row per production option: for each index, an icon with an "x"-prefixed quantity and a
 * clock icon with a duration in hours. getDate turns the parallel produce_num and produce_time
 * arrays into per-row maps, and getView reads the map for its position back into the row views, so
 * the two arrays must stay index-aligned.
 */
package com.ixsara.risingcity.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProduceResoureAdapter extends BaseAdapter {
	private Context context;	
	/**
	 * These row-view fields hold the views of whichever row was bound most recently; getView
	 * reassigns them on every call.
	 */
	private ImageView produce_type_icon;
	private TextView produce_type_num;
	
	private ImageView produce_time_icon;
	private TextView produce_time_num;
	
	private int[] produce_num;
	private int[]produce_time;
	private int produce_icon;
	
	boolean isEn = false;
	
	/**
	 * The context is cast to Activity, so any other kind of Context throws ClassCastException
	 * here.
	 */
	public ProduceResoureAdapter(Context context ,int[]produce_num,int[]produce_time,int produce_icon){
		this.context = context;
		this.produce_num = produce_num;
		this.produce_time = produce_time;
		this.produce_icon = produce_icon;
		isEn = Def.isEn((Activity)context);
	}
	
	@Override
	public int getCount() {
		// The row count comes from produce_num alone; produce_time needs at least as many entries
		// or getDate throws.
		return produce_num.length;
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
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.produce_resoure_adapter,null);
		}
		// The whole map list is rebuilt on each call, so changes to the arrays appear on the next
		// redraw.
		Map<String, Object> map = (Map)getDate().get(position);
		produce_type_icon = (ImageView)convertView.findViewById(R.id.produce_type_icon);
		produce_type_num = (TextView)convertView.findViewById(R.id.produce_type_num);
		
		produce_time_icon = (ImageView)convertView.findViewById(R.id.produce_time_icon);
		produce_time_num = (TextView)convertView.findViewById(R.id.produce_time_num);
		
		produce_type_icon.setImageResource(Integer.valueOf(map.get("produce_icon").toString()));
		produce_type_num.setText("x"+map.get("produce_num").toString());
		
		produce_time_icon.setImageResource(Integer.valueOf(map.get("produce_time_icon").toString()));
		// For example, produce_num {5} and produce_time {2} give "x5" and "2hour", or the Chinese
		// hour suffix when isEn is false.
		if(isEn){
			produce_time_num.setText(map.get("produce_time").toString()+"hour");
		}else{
			produce_time_num.setText(map.get("produce_time").toString()+"小时");
		}
		
		return convertView;
	}
	
	public List<Map<String, Object>> getDate(){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < produce_num.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("produce_num", produce_num[i]);
			map.put("produce_time", produce_time[i]);
			// The icon is stored as a String and parsed back with Integer.valueOf in getView.
			map.put("produce_icon", String.valueOf(produce_icon));
			map.put("produce_time_icon", R.drawable.produce_time_icon);
			list.add(map);
		}
		return list;	
	}

}
