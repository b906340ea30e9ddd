package com.ixsara.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner dialog. */
public class MyProgressDialog extends Dialog {
	public MyProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}

	/** Dismisses it if it is showing. */
	public void colseDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
