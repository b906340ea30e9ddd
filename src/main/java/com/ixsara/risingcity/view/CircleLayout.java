package com.ixsara.risingcity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixsara.risingcity.uc.R;

/**
 * Wheel of children laid out evenly on a circle. Child i sits at angle + i * 360 / n degrees
 * (clockwise from East); firstChildPosition (degrees: East 0, South 90, West 180, North 270) is the
 * selection point. A drag turns the wheel (when isRotating); on release it settles so that the
 * nearest child stops at the selection point, that child becomes selected and the listener is told.
 * rotateToCenter turns each child to face outwards; circleBackground is drawn under the children.
 */
public class CircleLayout extends ViewGroup {
	public int selected;
	private OnItemSelectedListener listener;
	private Drawable circleBackground;
	private int firstChildPosition;
	private boolean rotateToCenter, isRotating;
	private float angle, lastTouchAngle;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
		circleBackground = a.getDrawable(R.styleable.Circle_circleBackground);
		firstChildPosition = a.getInt(R.styleable.Circle_firstChildPosition, 0);
		rotateToCenter = a.getBoolean(R.styleable.Circle_rotateToCenter, true);
		isRotating = a.getBoolean(R.styleable.Circle_isRotating, true);
		a.recycle();
		angle = firstChildPosition;
		setWillNotDraw(circleBackground == null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		float cx = (r - l) / 2f, cy = (b - t) / 2f;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			float radius = Math.min(cx, cy) - Math.max(w, h) / 2f;
			float deg = angle + i * 360f / n;
			int x = Math.round(cx + radius * (float) Math.cos(Math.toRadians(deg)) - w / 2f);
			int y = Math.round(cy + radius * (float) Math.sin(Math.toRadians(deg)) - h / 2f);
			child.layout(x, y, x + w, y + h);
			if (rotateToCenter) {
				child.setRotation(deg + 90);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		circleBackground.setBounds(left, top, left + size, top + size);
		circleBackground.draw(canvas);
	}

	private float touchAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isRotating;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isRotating || getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchAngle = touchAngle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			float now = touchAngle(event);
			float delta = now - lastTouchAngle;
			angle += delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
			lastTouchAngle = now;
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int n = getChildCount();
			float step = 360f / n;
			int k = ((Math.round((firstChildPosition - angle) / step) % n) + n) % n;
			angle = firstChildPosition - k * step;
			requestLayout();
			selected = k;
			if (listener != null) {
				View child = getChildAt(k);
				listener.onItemSelected(child, k, child.getId(),
						child instanceof CircleImageView ? ((CircleImageView) child).getName() : null);
			}
			break;
		}
		return true;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public View getSelectedItem() {
		return getChildAt(selected);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, long id, String name);
	}
}
