package com.ixsara.util.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.io.File;

/** Shares through the system's ACTION_SEND chooser. */
public class ShareUtil {
	public static void shareImageTextMessage(Context context, String title, String text, File image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		share(context, title, text, intent);
	}

	public static void shareTextMessage(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		share(context, title, text, intent);
	}

	private static void share(Context context, String title, String text, Intent intent) {
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}
}
