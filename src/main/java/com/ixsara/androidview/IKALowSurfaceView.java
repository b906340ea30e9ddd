package com.ixsara.androidview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView with its own draw loop. Each surfaceCreated calls onInitView with the inflating
 * context, then starts a thread that locks the canvas, calls onUpdateDraw, posts it and sleeps
 * waitingTime ms. surfaceDestroyed stops and joins that thread, then calls onSurfaceDestroyed.
 */
public abstract class IKALowSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	protected Context mcontext;
	protected int mWidth;
	protected int mHeight;
	protected int waitingTime = 50;
	private volatile boolean drawing;
	private Thread drawThread;

	public IKALowSurfaceView(Context context) {
		super(context);
		setup(context);
	}

	public IKALowSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		mcontext = context;
		getHolder().addCallback(this);
	}

	public void onInitView(Context context) {
	}

	public abstract void onUpdateDraw(Canvas canvas);

	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}

	/** One frame on the locked canvas; the transparent subclass clears it first. */
	void drawFrame(Canvas canvas) {
		onUpdateDraw(canvas);
	}

	public void surfaceCreated(final SurfaceHolder holder) {
		mWidth = getWidth();
		mHeight = getHeight();
		onInitView(mcontext);
		drawing = true;
		drawThread = new Thread("draw-" + getClass().getSimpleName()) {
			public void run() {
				while (drawing) {
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						try {
							drawFrame(canvas);
						} finally {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					try {
						Thread.sleep(waitingTime);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		drawThread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		drawing = false;
		if (drawThread != null) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			drawThread = null;
		}
		onSurfaceDestroyed(holder);
	}
}
