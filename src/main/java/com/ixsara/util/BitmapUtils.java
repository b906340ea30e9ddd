package com.ixsara.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

public class BitmapUtils {
	/** src stretched to exactly width x height; src itself when it already has that size. */
	public static Bitmap scale(Bitmap src, int width, int height) {
		if (src.getWidth() == width && src.getHeight() == height) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/** What the view hierarchy draws (SurfaceView contents are not in it). */
	public static Bitmap takeScreenshot(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** The GL frame stretched to the view's size, with the view hierarchy drawn over it. */
	public static Bitmap takeScreenshotMix(View view, Bitmap glBitmap) {
		Bitmap views = takeScreenshot(view);
		Bitmap b = Bitmap.createBitmap(views.getWidth(), views.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(glBitmap, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
		canvas.drawBitmap(views, 0, 0, null);
		views.recycle();
		return b;
	}

	/** Writes the bitmap to path, as JPEG when flag is true, else PNG. */
	public static void saveBitmapFileType(Bitmap bitmap, String path, boolean flag) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(flag ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} finally {
			out.close();
		}
	}

	/** The current GL frame (RGBA, bottom row first) as an upright ARGB bitmap. */
	public static Bitmap SaveOpenGLPixels(int x, int y, int width, int height, GL10 gl) {
		int[] rgba = new int[width * height];
		int[] argb = new int[width * height];
		gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = rgba[row * width + col];
				argb[(height - 1 - row) * width + col] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}
}
