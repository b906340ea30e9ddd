/*
 * Shows an animated sprite that plays one action continuously. onInitView registers the sprite in
 * AnimeEngine pool slot 17 and builds a GSprite that refers to that slot. Each onUpdateDraw then
 * draws it at the bottom center of a fixed 800 by 480 area and advances the frame stored in
 * mSoldier by one.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.gameutil.anime.AnimeEngine;
import com.ixsara.gameutil.anime.AnimeSprite;
import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.datainfo.SoldierInfo;

public class CongratulationView extends IKATransLowSurfaceView {
	Paint paint = new Paint();
	GSprite gsprite = null;
	int mWidth = 800;
	int mHeight = 480;
	SoldierInfo mSoldier = null; 

	public CongratulationView(Context context) {
		super(context);
	}

	public CongratulationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder arg0) {

	}

	@Override
	public void onInitView(Context context) {

		// Slot 17 must match the pool index passed to GSprite below.
		AnimeEngine.getInstance().imgSprite_pool[17] = new AnimeSprite(
				"anime_hero_jianshi.ika", "anime_hero_jianshi_res.bin");

		gsprite = new GSprite(150, 200, 17, 0, true);
		
		mSoldier = new SoldierInfo();
		mSoldier.mX = 0;
		mSoldier.mY = 0;
		mSoldier.mType = 10;
	}

	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		
		try 
		{
			if (gsprite != null) 
			{
				gsprite.x = mWidth/2;
				gsprite.y = mHeight;
				// Action 3 is always shown, and the frame index is taken from mSoldier, not from
				// the sprite.
				gsprite.ActSecletNumber = 3;
				gsprite.act_frame = mSoldier.mFrame;
				gsprite.frameScale = 1.0f;
				gsprite.paint(mCanvas);
				
				mSoldier.mFrame++;
			}
		}
		catch (Exception e) {
			// An exception while drawing is printed and that frame is skipped.
			e.printStackTrace();
		}
	}

}
