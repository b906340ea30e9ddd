package com.ixsara.risingcity.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The test host's surface: Robolectric's holder locks a null canvas, so each SurfaceView gets a holder
 * that lends a canvas over a bitmap of the view's size. GameHost fires the holder's callbacks.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
	private final HostHolder holder = new HostHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** GLSurfaceView gets the same holder; it runs no GL thread here, so pausing and resuming it do nothing. */
	@Implements(GLSurfaceView.class)
	public static class GL extends HostSurfaceView {
		@Implementation
		protected void onPause() {
		}

		@Implementation
		protected void onResume() {
		}
	}

	public static class HostHolder extends FakeSurfaceHolder {
		public volatile Bitmap frame;
		volatile boolean created;

		void size(int w, int h) {
			if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return created && frame != null ? new Canvas(frame) : null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight());
		}
	}
}
