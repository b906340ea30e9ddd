package com.ixsara.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner window; nothing shows until openprogress or init. */
public class AlerdLoding {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Dialog dialog;
	private final Runnable closer = new Runnable() {
		public void run() {
			try {
				initclose();
			} catch (Exception e) {
				// the window went with its Activity
			}
		}
	};

	public AlerdLoding(Context context) {
		this.context = context;
	}

	/** Shows the spinner and closes it by itself after lasttime - againtime ms. */
	public void init(long lasttime, long againtime) {
		openprogress();
		handler.removeCallbacks(closer);
		handler.postDelayed(closer, Math.max(0, lasttime - againtime));
	}

	public void openprogress() {
		if (dialog == null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(new ProgressBar(context));
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void initclose() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
