/*
 * Binds each MailInfo to a child_mailitem row showing title, sender, time and a read or unread
 * icon. The title and sender prefixes follow the language found by Def.isEn at construction. Each
 * row's button carries its position as a String tag and shares one click listener. Rows are
 * recycled, and binding exceptions are printed.
 */
package com.ixsara.risingcity.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.uc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	Vector<MailInfo> mlist = null;
	View.OnClickListener mocl = null;
	Context mContext = null;
	/**
	 * The Boolean is unboxed in getView's if test.
	 */
	Boolean isEn = false;

	public MailAdapter(Context c, Vector<MailInfo> list, View.OnClickListener ocl) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.mlist = list;
		this.mocl = ocl;
		// Requires an Activity context, since the constructor casts it.
		isEn = Def.isEn((Activity) c);
	}

	public int getCount() {
		return this.mlist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		if (convertView == null) {
			layout = (LinearLayout) inflater.inflate(R.layout.child_mailitem,
					null);
		} else {
			layout = convertView;
		}
		try {
			MailInfo item = (MailInfo) mlist.get(position);
			ImageView mailicon = (ImageView) layout.findViewById(R.id.mailicon);
			TextView mailtitle = (TextView) layout.findViewById(R.id.mailtitle);
			TextView mailfrom = (TextView) layout.findViewById(R.id.mailfrom);
			TextView mailtime = (TextView) layout.findViewById(R.id.mailtime);
			Button mailbutton = (Button) layout.findViewById(R.id.mailbutton);
			if (isEn) {
				mailtitle.setText("Title: " + item.mTitle);
				mailfrom.setText("From: " + item.mFrom);
			} else {
				mailtitle.setText("标题: " + item.mTitle);
				mailfrom.setText("来自: " + item.mFrom);
			}
			String sDt = item.mDate;
			long ITime = 0;

			// If mDate is null or does not match the pattern, the exception is printed and ITime
			// stays 0. The row then shows the epoch instant in the device time zone.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date dt2 = sdf.parse(sDt);
				ITime = dt2.getTime();

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Formatting with the same pattern normalises values that the lenient parser accepts;
			// for example, an out-of-range field rolls over into the next unit.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(ITime);
			String dataString = formatter.format(date);
			mailtime.setText("" + dataString);
			// Both branches set an icon, because a recycled row may still show the icon of another
			// mail.
			if (item.isRead) {
				mailicon.setImageResource(R.drawable.mailicon_read);
			} else {
				mailicon.setImageResource(R.drawable.mailicon_unread);
			}
			// The shared listener can only tell rows apart by this position tag. The listener is
			// set again on every bind.
			mailbutton.setTag("" + position);
			mailbutton.setOnClickListener(mocl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return layout;
	}
}
