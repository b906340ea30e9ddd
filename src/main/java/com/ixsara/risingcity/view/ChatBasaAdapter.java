/*
 * Feeds chat messages from a shared Vector of ChatInfo to a list view, reusing recycled rows and
 * inflating act_chat_adapter otherwise. Each row shows the sender's name followed by "说：" and then
 * the message text. getItem returns the position, not the message.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.risingcity.datainfo.ChatInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

public class ChatBasaAdapter extends BaseAdapter {
	Vector<ChatInfo> chatlist = null;
	Context context = null;
	LayoutInflater layoutinflat = null;

	public ChatBasaAdapter(Context context, Vector<ChatInfo> chatlist) {
		this.chatlist = chatlist;
		this.context = context;
		layoutinflat = LayoutInflater.from(context);
	}

	public int getCount() {
		return chatlist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) layoutinflat.inflate(R.layout.act_chat_adapter, null);
		}
		try {
			ChatInfo chat = chatlist.elementAt(position);
			TextView fromusername = (TextView) convertView.findViewById(R.id.fromusername);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			fromusername.setText(chat.username + "说：");
			count.setText("" + chat.count);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
