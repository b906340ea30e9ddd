package com.ixsara.risingcity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsara.risingcity.database.AnnouncementInfo;
import com.ixsara.risingcity.uc.R;

import java.util.Vector;

/**
 * Notice rows (act_notice_adapter) over a shared Vector: title, time and content (the notice's
 * count text). getItem and getItemId return the position, as in AnnouncementMessageAdapter.
 */
public class NoticeMessageAdapter extends BaseAdapter {
	private LayoutInflater inflate = null;
	Vector<AnnouncementInfo> mlist = null;

	public NoticeMessageAdapter(Context context, Vector<AnnouncementInfo> mlist) {
		inflate = LayoutInflater.from(context);
		this.mlist = mlist;
	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.act_notice_adapter, null);
		}
		AnnouncementInfo notice = mlist.get(position);
		((TextView) convertView.findViewById(R.id.noticetitle)).setText("" + notice.title);
		((TextView) convertView.findViewById(R.id.noticetime)).setText("" + notice.time);
		((TextView) convertView.findViewById(R.id.noticecount)).setText("" + notice.count);
		return convertView;
	}
}
