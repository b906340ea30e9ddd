/*
 * Draws a guide overlay that tiles the surface with one bitmap, puts a different bitmap on the
 * target point and paints an optional intro image. showGuide stores the target, image, listener
 * and tag, then posts message 1, which makes the view visible. hidenGuide posts message 0, which
 * hides it. A touch released near the target is forwarded to the stored listener as a click on an
 * internal Button tagged with mClicktag.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.uc.R;

public class GuideView extends IKATransLowSurfaceView {
	Paint paint = new Paint();
	public float pointX = 0;
	public float pointY = 0;
	public Bitmap mIntroBitmap = null;
	public float mIntroX = 0;
	public float mIntroY = 0;
	Button clickButton = null;
	public View.OnClickListener mocl = null;
	public String mClicktag =null;
	/**
	 * Changes visibility through this Handler, so callers on other threads do not touch the view
	 * directly. Message 1 creates clickButton the first time the guide is shown.
	 */
	Handler mguideHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GuideView.this.setVisibility(GONE);
				break;
			case 1:
				if(clickButton==null)
				{
					clickButton = new Button(getContext());
				}
				GuideView.this.setVisibility(VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Bitmap mround = null;
	Bitmap mall = null;
	public GuideView(Context context) {
		super(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showGuide(float point_x, float point_y,Bitmap introbitmap,float introx,float introy,View.OnClickListener ocl,String clicktag) {
		pointX = point_x;
		pointY = point_y;
		mIntroBitmap = introbitmap;
		mocl = ocl;
		mIntroX = introx;
		mIntroY = introy;
		mClicktag = clicktag;
		// All fields are assigned before the message is posted, so the view becomes visible with
		// the new target already in place.
		mguideHandler.sendEmptyMessage(1);
	}
	public void hidenGuide()
	{
		mguideHandler.sendEmptyMessage(0);
	}
	public void onInitView(Context context) {
		
	}

	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		try {
			// Both bitmaps are decoded on the first draw and kept. mround's size also sets the
			// grid step for mall.
			if(mround==null)
			{
				mround = BitmapFactory.decodeResource(
						getResources(), R.drawable.guideview_round);
				mall = BitmapFactory.decodeResource(
						getResources(), R.drawable.guideview_all);
			}
			// Offsets the grid so that one grid point falls exactly on the target. With a tile
			// width of 40 and pointX 130, startX is 130 % 40 - 40 = -30, and column 4 lands on
			// 130.
			float startX = pointX%mround.getWidth()-mround.getWidth();
			float startY = pointY%mround.getHeight()-mround.getHeight();
			// Adds three extra tiles to cover the negative start and the partial tiles at the far
			// edge. The width comes from Def.SCREEN_WIDTH and the height from mHeight.
			int drawCountWidth = Def.SCREEN_WIDTH/mround.getWidth()+3;
			int drawCountHeight = mHeight/mround.getHeight()+3;
			for(int i = 0;i<drawCountWidth;i++)
			{
				for(int j = 0;j<drawCountHeight;j++)
				{
					float drawX = startX + mround.getWidth()*i;
					float drawY = startY + mround.getHeight()*j;
					if(drawX == pointX && drawY == pointY)
					{
						// Tiles are centred on their grid points, so the round bitmap sits centred
						// on the target.
						mCanvas.drawBitmap(mround, drawX-mround.getWidth()/2, drawY-mround.getHeight()/2, paint);
					}
					else
					{
						mCanvas.drawBitmap(mall, drawX-mround.getWidth()/2, drawY-mround.getHeight()/2, paint);
					}
				}
			}
			if(mIntroBitmap!=null)
			{
				mCanvas.drawBitmap(mIntroBitmap, mIntroX, mIntroY, paint);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void logic() {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP: 
				final float upx = event.getX() ;
				final float upy = event.getY() ;
				// The hit area is a square reaching 100 pixels either way from the target. It
				// relies on showGuide having run first, because clickButton and mocl are null
				// until then.
				if(Math.abs(upx-pointX)<100&&Math.abs(upy-pointY)<100)
				{
					clickButton.setTag(mClicktag);
					mocl.onClick(clickButton);
				}
				break;
		}
		// Every touch is consumed, as are key presses in onKeyDown, so input does not reach views
		// underneath while the guide is up.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder arg0) {

	}
}
