package com.ixsara.androidview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/**
 * Transparent overlay variant of IKALowSurfaceView: its surface is translucent and on top of the
 * window, and every frame starts from a canvas cleared to transparent.
 */
public abstract class IKATransLowSurfaceView extends IKALowSurfaceView {

	public IKATransLowSurfaceView(Context context) {
		super(context);
		setup();
	}

	public IKATransLowSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	void drawFrame(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		onUpdateDraw(canvas);
	}
}
