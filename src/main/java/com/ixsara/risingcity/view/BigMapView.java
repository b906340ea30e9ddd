package com.ixsara.risingcity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixsara.androidview.IKALowSurfaceView;
import com.ixsara.risingcity.ADVActivity;
import com.ixsara.risingcity.BigMapActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.MissionModelInfo;

/**
 * World map of BigMapActivity.mapid: picture Def.bigmapicon[mapid - 1] stretched over the view and
 * a marker for each mission whose mapid is that map, at its pos given on an 800x480 map. Missions up
 * to Def.mQuest.id are open; a tap on an open one starts ADVActivity with "qi_id" = its id, whose
 * result (20, "success") goes to BigMapActivity.onActivityResult.
 */
public class BigMapView extends IKALowSurfaceView {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BigMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		try {
			int index = BigMapActivity.mapid - 1;
			SoldierManager.loadbigmapicon(mcontext, index);
			mCanvas.drawBitmap(SoldierManager.bigmapicon[index], null, new Rect(0, 0, mWidth, mHeight), paint);
			paint.setTextSize(16);
			paint.setTextAlign(Paint.Align.CENTER);
			for (MissionModelInfo m : Def.mMissionModelList) {
				if (m.mapid != BigMapActivity.mapid) {
					continue;
				}
				float x = m.pos[0] * mWidth / 800f, y = m.pos[1] * mHeight / 480f;
				paint.setColor(m.id < Def.mQuest.id ? Color.GREEN : m.id == Def.mQuest.id ? Color.YELLOW : Color.GRAY);
				mCanvas.drawCircle(x, y, 16, paint);
				paint.setColor(Color.WHITE);
				mCanvas.drawText(m.mission, x, y + 34, paint);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (MissionModelInfo m : Def.mMissionModelList) {
				float dx = event.getX() - m.pos[0] * mWidth / 800f, dy = event.getY() - m.pos[1] * mHeight / 480f;
				if (m.mapid == BigMapActivity.mapid && m.id <= Def.mQuest.id && dx * dx + dy * dy <= 30 * 30) {
					Intent intent = new Intent(mcontext, ADVActivity.class);
					intent.putExtra("qi_id", m.id);
					((Activity) mcontext).startActivityForResult(intent, 11);
					break;
				}
			}
		}
		return true;
	}

	/** Frees the map pictures; the next frame of an open map loads its own again. */
	public static void setNull() {
		for (int i = 0; i < SoldierManager.bigmapicon.length; i++) {
			if (SoldierManager.bigmapicon[i] != null) {
				SoldierManager.bigmapicon[i].recycle();
				SoldierManager.bigmapicon[i] = null;
			}
		}
	}
}
