package com.ixsara.androidview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The draw loop's rules: onInitView at each surface creation, drawing off the caller's thread, stop on destroy. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceLoopTest {
	static class LoopView extends IKALowSurfaceView {
		volatile int inits, frames, framesAtDestroy = -1;
		volatile Context initContext;
		volatile Thread drawThread;

		LoopView(Context context) {
			super(context);
			waitingTime = 5;
		}

		public void onInitView(Context context) {
			inits++;
			initContext = context;
		}

		public void onUpdateDraw(Canvas canvas) {
			drawThread = Thread.currentThread();
			frames++;
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			framesAtDestroy = frames;
		}
	}

	@Test
	public void loopFollowsTheSurface() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888));
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		LoopView view = new LoopView(activity);
		assertEquals(0, view.inits);
		for (int round = 1; round <= 2; round++) {
			view.surfaceCreated(holder);
			view.surfaceChanged(holder, 0, 80, 48);
			assertEquals(round, view.inits);
			assertSame(activity, view.initContext);
			int start = view.frames;
			for (int i = 0; i < 200 && view.frames < start + 3; i++)
				Thread.sleep(10);
			assertTrue(view.frames >= start + 3);
			assertNotSame(Thread.currentThread(), view.drawThread);
			assertEquals(80, view.mWidth);
			view.surfaceDestroyed(holder);
			assertFalse(view.drawThread.isAlive());
			assertEquals(view.frames, view.framesAtDestroy);
			Thread.sleep(50);
			assertEquals(view.framesAtDestroy, view.frames);
		}
	}
}
