/*
 * Supplies announcement rows to a list view from a shared Vector of AnnouncementInfo, inflating
 * act_announcement_adapter only when no recycled row is passed in. Each row shows the title, the
 * count and a reformatted time. Entries whose type is not "inform" also get a button that carries
 * the row position and the listener given to the constructor. getItem and getItemId both return
 * the position, so callers read the entry from the vector themselves.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.risingcity.database.AnnouncementInfo;
import com.ixsara.risingcity.uc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AnnouncementMessageAdapter extends BaseAdapter {

	Context context = null;
	private LayoutInflater inflate = null;
	Vector<AnnouncementInfo> mlist = null;
	View.OnClickListener mocl = null;

	public AnnouncementMessageAdapter(Context context, Vector<AnnouncementInfo> mlist, View.OnClickListener mocl) {
		inflate = LayoutInflater.from(context);
		this.context = context;
		this.mlist = mlist;
		this.mocl = mocl;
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
			convertView = (LinearLayout) inflate.inflate(R.layout.act_announcement_adapter, null);
		}
		// 拿到相应位置的对象

		try {
			AnnouncementInfo announment = mlist.get(position);
			TextView announcementtitle = (TextView) convertView.findViewById(R.id.announcementtitle);
			TextView announcementfrom = (TextView) convertView.findViewById(R.id.announcementfrom);
			TextView announcementtime = (TextView) convertView.findViewById(R.id.announcementtime);
			Button announcementbutton = (Button) convertView.findViewById(R.id.announcementbutton);
			if (announment.type.equals("inform")) {
				announcementbutton.setVisibility(View.GONE);
			} else {
				announcementbutton.setVisibility(View.VISIBLE);
				// The tag holds the position as a string so the one shared listener can tell which
				// row's button was clicked.
				announcementbutton.setTag("" + position);
				// The button's original background is saved once under a keyed tag, so a recycled
				// row can restore it after quest_button2 was applied for an isdownbutton entry.
				if (announcementbutton.getTag(R.id.announcementbutton) == null) {
					announcementbutton.setTag(R.id.announcementbutton, announcementbutton.getBackground());
				}
				if (announment.isdownbutton) {
					announcementbutton.setBackgroundResource(R.drawable.quest_button2);
				} else {
					announcementbutton.setBackgroundDrawable((Drawable) announcementbutton.getTag(R.id.announcementbutton));
				}
				announcementbutton.setOnClickListener(mocl);
			}
			announcementtitle.setText("" + announment.title);
			announcementfrom.setText("" + announment.count);
			String sDt = announment.time;
			long ITime = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// If parsing fails, ITime stays 0 and the row shows the epoch instant formatted in
				// the device's default time zone.
				Date dt2 = sdf.parse(sDt);
				ITime = dt2.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 注意格式的问题，MM是月份，mm是分钟
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(ITime);
			String dataString = formatter.format(date);
			announcementtime.setText("" + dataString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
