/*
 * Plays a level-up animation stored in slot 75 of the AnimeEngine sprite pool. onInitView loads
 * that slot if it is empty and builds a GSprite on it. onUpdateDraw plays action 0 once, then
 * switches to action 1 and restarts it each time it ends. A touch resets both counters and posts
 * to mHandler, which hides the view and frees slot 75.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.gameutil.anime.AnimeEngine;
import com.ixsara.gameutil.anime.AnimeSprite;
import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.database.Def;
import com.ixsara.util.IKALog;

public class LevelupView extends IKATransLowSurfaceView {
	Paint paint = new Paint();
	
	GSprite  gsprite = null;
	public LevelupView(Context context) {
		super(context);
	}

	public LevelupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onInitView(Context context) {
		if(AnimeEngine.getInstance().imgSprite_pool[75]==null)
		{
			AnimeEngine.getInstance().imgSprite_pool[75] = new AnimeSprite(
					"levelup.ika", "levelup_res.bin");
		}
		// The sprite only names slot 75. Drawing checks the slot each frame because the handler
		// may have cleared it.
		gsprite = new GSprite(0,0,75,0,true);
	}

	public void onUpdateDraw(Canvas mCanvas) {
		try {
			if(gsprite!=null&& AnimeEngine.getInstance().imgSprite_pool[75]!=null)
			{
				gsprite.x = mWidth/2;
				gsprite.y = mHeight/2+90;
				gsprite.ActSecletNumber = SecletNumber;
				gsprite.act_frame = framecount;
				gsprite.frameScale = 2.0f*Def.SCREEN_SCALE/1.5f;
				gsprite.paint(mCanvas);
				// Reads act_frame back after painting, so framecount follows whatever frame the
				// sprite reached.
				framecount = gsprite.act_frame;
				Log.v("LevelupView", "framecount="+framecount+","+gsprite.getActFrameCount()+","+gsprite.getCurrentFrame());
				// At the end of an action, play moves to action 1 from frame 0. Because this check
				// also fires when action 1 ends, action 1 keeps repeating.
				if(framecount>=gsprite.getActFrameCount())
				{
					framecount = 0;
					SecletNumber = 1;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shared by drawing and touch handling. Touch resets both fields so the next showing starts at
	 * action 0, frame 0.
	 */
	public int framecount = 0;
	public int SecletNumber = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				try
				{
					SecletNumber = 0;
					framecount = 0;
					// Hiding and releasing go through the Handler instead of happening directly in
					// the touch callback.
					mHandler.sendEmptyMessage(0);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	// hides the view and releases the level-up animation
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.v("LevelupView","framecount set gone");
			LevelupView.this.setVisibility(GONE);
			try{
				// After the slot is cleared, the check in onUpdateDraw stops drawing, and the next
				// onInitView reloads the animation.
				if(AnimeEngine.getInstance().imgSprite_pool[75]!=null)
				{
					AnimeEngine.getInstance().imgSprite_pool[75].setNull();
					AnimeEngine.getInstance().imgSprite_pool[75]  = null;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			super.handleMessage(msg);
		}
		
	};
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only logs the width mode and size; the superclass does the measuring.
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		IKALog.v("LevelupView", "surface-onMeasure"+widthMode+"."+width);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	}
	@Override
	public void onSurfaceDestroyed(SurfaceHolder arg0) {

	}
}
