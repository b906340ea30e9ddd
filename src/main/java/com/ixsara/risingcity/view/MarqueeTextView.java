/*
 * Scrolls this text view's content sideways as a ticker: a background thread wakes about every 100
 * ms and posts messages to a Handler, which scrolls on the thread that created it. Message 2 moves
 * the text 3 px left, message 1 restarts it from the right edge once it has passed its measured
 * width, and message 0 has the hosting CityActivity hide the ticker while Def.tpmdinfo.vectpmd is
 * empty. The context must be a CityActivity for messages 0 and 1.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SelectCity;

public class MarqueeTextView extends TextView implements Runnable {

	private int currentScrollX;// 当前滚动的位置
	private int textWidth; // 文字宽度
	private volatile boolean isStop = false;
	private volatile Thread scrollThread;
	private boolean isMeasure = false;
	int count = 0;

	private int scrollToX = 0;
	long starttime = 0;
	long endtime = 0;

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((CityActivity) context).marqueeTextViewgone();
				break;

			case 1:
				((CityActivity) context).marqueeTextview();
				scrollTo(textWidth, 0);
				// The next message 2 gives -getWidth()+3, so with a 300 px view the text starts
				// again at -297, just inside the right edge.
				scrollToX = -getWidth();
				break;

			case 2:
				scrollToX += 3;
				scrollTo(scrollToX, 0);
				break;

			}
			super.handleMessage(msg);
		}
	};
	public Context context = null;

	public MarqueeTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width is measured only once, on the first draw, so later text changes leave
		// textWidth as it was.
		if (!isMeasure) {
			getTextWidth();
			isMeasure = true;
		}
	}

	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str); // 文字宽度
	}

	@Override
	public void run() {

		// A newer startScroll call replaces scrollThread, which ends this loop just as stopScroll
		// does.
		while (!isStop && scrollThread == Thread.currentThread()) {

			starttime = System.currentTimeMillis();
			mhandler.sendEmptyMessage(2);

			if (Def.tpmdinfo.vectpmd.size() <= 0) {
				// The SelectCity request starts only while Def.isnetpmd is false, and setting it
				// true stops later ticks from repeating it.
				if (!Def.isnetpmd) {
					mhandler.sendEmptyMessage(0);
					SelectCity se = new SelectCity(context);
					se.pmtintent();
					Def.isnetpmd = true;
				}
			} else {
				if (scrollToX >= textWidth) {
					mhandler.sendEmptyMessage(1);
				}
			}
			endtime = System.currentTimeMillis();
			try {
				long spendtime = endtime - starttime;
				// Holds each tick near 100 ms: a 30 ms tick sleeps 70 ms, about 30 px per second,
				// and a tick of 100 ms or more still sleeps 5 ms.
				if (spendtime >= 100) {
					Thread.sleep(5);
				} else {
					Thread.sleep(100 - spendtime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void startScroll() {
		isStop = false;
		Thread t = new Thread(this);
		scrollThread = t;
		t.start();
	}

	public void stopScroll() {
		this.isStop = true;
	}

	public void startFor0() {
		currentScrollX = 0;
		startScroll();
	}
}
