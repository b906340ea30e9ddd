package com.ixsara.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

/** The composer fan: the children of the group fly out of, and back into, its bottom-left corner. */
public class MyAnimations {
	/** Draws the children back into the corner; they end hidden and not clickable. */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			TranslateAnimation a = new TranslateAnimation(0, -child.getLeft(), 0, viewgroup.getHeight() - child.getBottom());
			a.setDuration(durationMillis);
			child.startAnimation(a);
			child.setClickable(false);
			child.setVisibility(View.INVISIBLE);
		}
	}

	/** Fans the children out from the corner to their places; they end shown and clickable. */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			TranslateAnimation a = new TranslateAnimation(-child.getLeft(), 0, viewgroup.getHeight() - child.getBottom(), 0);
			a.setDuration(durationMillis);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.startAnimation(a);
		}
	}
}
