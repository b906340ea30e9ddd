/*
 * Plays a fixed sequence of bitmaps as a frame animation. The constructor decodes every frame
 * resource up front through ReadBitmap. Each DrawAnimation call draws the current frame anchored
 * at its bottom centre, and advances only when more than ANIM_TIME ms have passed, so playback
 * speed follows the clock rather than the call rate.
 */
package com.ixsara.risingcity.datainfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Animation {
	private long mLastPlayTime = 0;
	private static final int ANIM_TIME = 70;
	private int mPlayID = 0;
	private int mFrameCount = 0;
	private boolean mIsLoop = false;
	private boolean mIsend = false;
	private Bitmap[] mframeBitmap = null;
	Matrix mMatrix = new Matrix();
	public Animation(Context context,int[] bitmapResID, boolean isLoop) {
		mFrameCount = bitmapResID.length;
		mframeBitmap = new Bitmap[mFrameCount];
		for(int i = 0; i< mFrameCount;i++){
			mframeBitmap[i] = ReadBitmap(context, bitmapResID[i]);
		}
		mIsLoop = isLoop;
	}
	public synchronized void DrawAnimation(Canvas canvas, Paint paint, int x, int y,
			boolean isStop,boolean isfaceright) {
		if(!isStop) {
			mMatrix.reset();
			// Anchors the frame's bottom centre at (x, y): a 40x60 frame at (100, 200) is drawn
			// from (80, 140).
			mMatrix.postTranslate(x - mframeBitmap[mPlayID].getWidth()/2, y - mframeBitmap[mPlayID].getHeight());
			if(!isfaceright){
				// Mirrors around the vertical line through x after the translate, so the
				// bottom-centre anchor stays put.
				mMatrix.postScale(-1, 1, x, y);
			}
			canvas.drawBitmap(mframeBitmap[mPlayID], mMatrix, paint);
			long time = System.currentTimeMillis();
			// mLastPlayTime starts at 0, so the first visible draw always advances one frame.
			if (time - mLastPlayTime > ANIM_TIME) {
				mPlayID++;
				mLastPlayTime = time;
				// Looping animations wrap to frame 0; others hold the last frame and are marked ended.
				if (mPlayID >= mFrameCount) {
					if (mIsLoop) {
						mPlayID=0;
					} else {
						mPlayID = mFrameCount - 1;
						mIsend = true;
					}
				}
				Log.v("LOG", "mPlayID:"+mPlayID);
			}
		}
	}

	public Bitmap ReadBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.w("LOG", "close failed", e);
			}
		}
	}

}
