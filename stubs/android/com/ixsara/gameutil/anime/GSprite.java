/*
 * Stand-in for the maker's sprite engine: a drawing cursor on one slot of AnimeEngine.imgSprite_pool.
 * paint draws frame act_frame % count as a solid figure (its height and head swing with the frame)
 * anchored at its bottom centre (x, y), then advances act_frame by one without wrapping it.
 */
package com.ixsara.gameutil.anime;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GSprite {
	public int x;
	public int y;
	public int ActSecletNumber;
	public int act_frame;
	public boolean isFaceRight;
	public float frameScale = 1.0f;
	private final int poolIndex;
	private int currentFrame;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GSprite(int x, int y, int poolIndex, int action, boolean faceRight) {
		this.x = x;
		this.y = y;
		this.poolIndex = poolIndex;
		this.ActSecletNumber = action;
		this.isFaceRight = faceRight;
	}

	private AnimeSprite sprite() {
		return AnimeEngine.getInstance().imgSprite_pool[poolIndex];
	}

	public void paint(Canvas canvas) {
		AnimeSprite s = sprite();
		if (s == null || s.frames == 0) {
			return;
		}
		currentFrame = act_frame % s.frames;
		int swing = currentFrame < s.frames / 2 ? currentFrame : s.frames - currentFrame;
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(isFaceRight ? frameScale : -frameScale, frameScale);
		paint.setColor(s.color);
		canvas.drawRect(-12, -40 - swing, 12, 0, paint);
		canvas.drawCircle(4 + swing, -50 - swing, 10, paint);
		canvas.restore();
		act_frame += 1;
	}

	public int getActFrameCount() {
		AnimeSprite s = sprite();
		return s == null ? 0 : s.frames;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}
}
