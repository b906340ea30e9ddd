/*
 * Shows an animated sprite of the current hero chosen by Def.mHero.mHeroTyp. onInitView loads that
 * hero's animation and builds the GSprite. Each onUpdateDraw first runs logic to choose the
 * action, then centres the sprite, draws the frame held in mSoldier.mFrame and advances it. A
 * touch opens HeroEquipActivity when Def.herodisplay is set.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.HeroEquipActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.SoldierInfo;

public class HeroDisplayView extends IKATransLowSurfaceView {
	Paint paint = new Paint();
	
	GSprite  gsprite = null;
	SoldierInfo mSoldier = null;
	int SecletNumber = 0; 
	public HeroDisplayView(Context context) {
		super(context);
	}

	public HeroDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onInitView(Context context) {
		
		// Hero types 0, 1 and 2 map to animation ids 10, 11 and 12. Any other type leaves gsprite
		// null, so nothing is drawn.
		switch(Def.mHero.mHeroTyp)
		{
			case 0:
				SoldierManager.loadAnieData(10);
				gsprite = new GSprite(150,200,10,0,true);
				break;
			case 1:
				SoldierManager.loadAnieData(11);
				gsprite = new GSprite(150,200,11,0,true);
				break;
			case 2:
				SoldierManager.loadAnieData(12);
				gsprite = new GSprite(150,200,12,0,true);
				break;
		}
		// This SoldierInfo only serves as the frame counter that onUpdateDraw feeds to the sprite.
		mSoldier = new SoldierInfo();
		mSoldier.mX = 0;
		mSoldier.mY = 0;
		mSoldier.mType = 0;
	}

	public void onUpdateDraw(Canvas mCanvas) {
		try {
			logic();
			if(gsprite!=null)
			{
				gsprite.x = mWidth/2;
				gsprite.y = mHeight/2+80;
				gsprite.ActSecletNumber = SecletNumber;
				gsprite.act_frame = mSoldier.mFrame;
				gsprite.frameScale = Def.SCREEN_SCALE/1.5f;
				gsprite.paint(mCanvas);
				// The frame advances once per draw call.
				mSoldier.mFrame ++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// cycles the hero animation every 15 seconds
	public void logic() {
		// Selects action 0, 2 or 3 by wall-clock position in a 15-second cycle; 7200 ms into the
		// cycle gives action 2.
		long totaltime = System.currentTimeMillis()%15000;
		if(totaltime<5000)
		{
			SecletNumber = 0;
		}
		else if(totaltime<10000)
		{
			SecletNumber = 2;
		}
		else
		{
			SecletNumber = 3;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
					if(Def.herodisplay)
					{
						Intent intent = new Intent();
						intent.setClass(mcontext, HeroEquipActivity.class);
						mcontext.startActivity(intent);
					}
				break;
		}
		// Returning false on ACTION_DOWN means Android sends no further events of that gesture to
		// this view.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder arg0) {

	}
}
