/*
 * A two-state switch view that paints the background drawable for its current state across its
 * whole area, then draws the knob flush right when on and flush left when off; a tap inverts the
 * state, redraws and reports the new state to the listener. Nothing is painted until
 * setImageResource supplies the drawables.
 */
package com.ixsara.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: the background of its state and the knob at the right (on) or left (off); a tap flips it. */
public class MySlipSwitch extends View {
	private boolean on;
	private Drawable onBkg, offBkg, knob;
	private OnSwitchListener listener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSwitchState(boolean on) {
		this.on = on;
		invalidate();
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		onBkg = getResources().getDrawable(switchOnBkg);
		offBkg = getResources().getDrawable(switchOffBkg);
		knob = getResources().getDrawable(slipBtn);
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener and super.performClick run, so both see the new
		// value.
		on = !on;
		invalidate();
		if (listener != null) {
			listener.onSwitched(on);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Drawable bkg = on ? onBkg : offBkg;
		if (bkg != null) {
			bkg.setBounds(0, 0, w, h);
			bkg.draw(canvas);
		}
		if (knob != null) {
			// A knob with no intrinsic width takes half the view; otherwise its width is capped at
			// the view's. For example, a 100-wide view with a 40-wide knob puts the knob at
			// 60..100 when on.
			int kw = knob.getIntrinsicWidth() > 0 ? Math.min(knob.getIntrinsicWidth(), w) : w / 2;
			int left = on ? w - kw : 0;
			knob.setBounds(left, 0, left + kw, h);
			knob.draw(canvas);
		}
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
