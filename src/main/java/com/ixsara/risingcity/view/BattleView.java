package com.ixsara.risingcity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsara.androidview.IKALowSurfaceView;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.BattleGroupInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;

import java.util.Vector;

public class BattleView extends IKALowSurfaceView {
	public static int STATE_NORMAL = 0; // 普通状态
	public static int STATE_DRAG_PEOPLE = 1;// 拖拽单个士兵
	public static int STATE_DRAG_GROUP = 2;// 小组可拖拽
	public static String text = "moving text"; // text to display
	/**
	 * Shared by every instance and filled lazily by loadnum, so the digit images are decoded at
	 * most once per slot.
	 */
	static Bitmap[] number = new Bitmap[10];// 数字图片

	// -----------------------------------------------------------------------------------
	Paint paint = new Paint();
	int counttime = 0;
	/**
	 * Starts at 1 rather than 0 so that getPos, which divides by it, works if a touch arrives
	 * before the first frame sets the real size.
	 */
	int mBoxWidth = 1; // 方格宽度
	int mBoxHeight = 1;// 方格高度
	int mMoveX = 0;
	int mMoveY = 0;
	int mUpX = 0;
	int mUpY = 0;
	int boxWidthCount = 3;// 3个格子
	int boxHeightCount = 3;// 3个格子
	SoldierInfo mCurrentSoldier = null;// 当前士兵信息
	/**
	 * Index into Def.mSoldieList of the picked-up soldier; the cancel button of the count dialog
	 * returns the soldier at this index to the pool.
	 */
	int mCurrentSoldierIndex = 0;

	BattleGroupInfo mCurrentBattleGroup = null;// 当前的小组信息
	/**
	 * Cell index of the dragged group, from 0 to 8; a release uses it to find the soldiers whose
	 * mX and mY match the origin cell.
	 */
	int mCurrentBattleGroupIndex = 0;// 当前的小组信息
	// -----------------------------------------------------------------------------------
	// 面头像

	public boolean isNeedRebuild = true; // 是否需要Data重建
	/**
	 * Holds soldier types, paired slot by slot with mFaceCount; rebuildFaceInfo fills it,
	 * drawSolderFace sorts it, and -1 marks an empty slot so drawing and hit testing stop at the
	 * first -1.
	 */
	public int[] mFacetype = new int[20];
	public int[] mFaceherotype = new int[3];// 将领
	public int[] mFaceCount = new int[20];// 数量
	// 最近一次触摸事件的action
	public int mTouchstate = 0;

	/**
	 * Takes one of STATE_NORMAL, STATE_DRAG_PEOPLE or STATE_DRAG_GROUP; each ACTION_UP resets it
	 * to STATE_NORMAL.
	 */
	public int mState = 0;// 状态值
	/**
	 * Page 0 shows slots 0 to 6 and page 1 shows slots 7 to 13; drawing and touch hit testing both
	 * read this value.
	 */
	public int facepage = 0;// 头像页码，0第一页，1第二页
	public int countpage = 0;

	boolean isEn = false;

	// ------------------背景图------------------------------------
	Paint mboxpaint = new Paint();
	/**
	 * Background scaled to screen size, built on first draw by drawbg and reused after that.
	 */
	Bitmap bitmapbg = null;
	Matrix mMatrix = new Matrix();
	Paint mPaint = new Paint();

	// ----------------------------自定义dialog----------------------
	TextView count_textview = null;
	SeekBar count_seekBar1 = null;
	Button suremovebutton = null;
	Button nosuremovebutton = null;

	/**
	 * Read by the count dialog's confirm handler as the type to add to the cell in
	 * currentSoldierGroup; currentSoldierCount caps the dialog's slider at 9.
	 */
	public int currentSoldierType = 0;
	public int currentSoldierCount = 0;
	public int currentSoldierGroup = 0;

	public View countview = null;// dialog view
	public Dialog dialog = null;

	public BattleView(Context context) {
		super(context);
	}

	public BattleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onInitView(Context context) {
		// Resets paging and the last touch action each time the view initialises, so the portrait
		// strip opens on page 0.
		mTouchstate = 0;
		facepage = 0;
		countpage = 0;
		isEn = Def.isEn((Activity) context);
		try {
			// The soldier list is sorted before the tally is built, so the tally starts from that
			// order.
			SoldierManager.sortMaopao(Def.mSoldieList);
			rebuildFaceInfo(Def.mSoldieList);
			// Uses the allied array's length for both arrays, so Def.mEnemyGroups must have at
			// least as many groups; each group gets battle state 0 and its soldier frames rewound.
			for (int i = 0; i < Def.mAllieGroups.length;i++){
				Def.mAllieGroups[i].mBattleState = 0;
				Def.mAllieGroups[i].setSoidierFrameZero();
				Def.mEnemyGroups[i].mBattleState = 0;
				Def.mEnemyGroups[i].setSoidierFrameZero();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		BattleGroupInfo.drawSoldiereffectinit(mcontext);
	}

	/**
	 * Counts the soldiers that are both unassigned (mX and mY are -1) and not training, by type,
	 * into slots 0..flag-1 of mFacetype and mFaceCount, in the order each type first appears. For
	 * example, pool types 3, 1, 3 give mFacetype = {3, 1, -1, ...} and mFaceCount = {2, 1, 0,
	 * ...}. A null list leaves the previous tally unchanged.
	 */
	public void rebuildFaceInfo(Vector<SoldierInfo> mlist) {
		if (mlist != null) {

			int flag = 0;
			// 重置数量
			for (int i = 0; i < mFaceCount.length; i++) {
				Log.v("rebuildFaceInfo", mFaceCount.length + "==" + i
						+ ",not=" + mFacetype.length);
				// Clears every slot first, so a type whose soldiers have all been placed
				// disappears from the strip.
				mFacetype[i] = -1;
				mFaceCount[i] = 0;
			}

			// 遍历Soldier记录头像和数量
			for (int i = 0; i < mlist.size(); i++) {
				SoldierInfo sinfo = mlist.elementAt(i);
				if (sinfo.mX == -1 && sinfo.mY == -1&&!sinfo.isTraning) {// 没有被分配入队列
					int hastype = -1;
					// Slots before flag hold distinct types, so at most one slot matches and its
					// count goes up by one.
					for (int j = 0; j < flag; j++) {
						if (sinfo.mType == mFacetype[j]) {
							hastype = j;
							mFaceCount[j]++;
						}
					}
					// A type not yet seen takes the next free slot with a count of 1.
					if (hastype == -1) {
						mFacetype[flag] = sinfo.mType;
						mFaceCount[flag]++;
						flag++;
					}
				}
			}
		}
	}

	/***
	 * 根据点击获得左方队列位置
	 * 
	 * @param eX
	 * @param eY
	 * @return 队列位置
	 */
	public int[] getPos(int eX, int eY) {
		// Maps a touch to a column and row of the allied grid: columns start at x = 10 and step by
		// mBoxWidth up to half the width left after a 60-pixel reserve, and rows start at mHeight
		// / 2 and step by mBoxHeight. With a width of 1280 and a height of 720, mBoxWidth is 203
		// and mBoxHeight is 80, so a touch at (420, 450) gives column 2 and row 1.
		int[] pos = { -1, -1 };
		if (eX >= 10 && eX <= (mWidth - 60) / 2) {
			int pX = (eX - 10) / mBoxWidth;
			pos[0] = pX;
		} else {
			pos[0] = -1;
		}
		Log.v("LOG", "pos[0]:" + pos[0]);
		if (eY >= mHeight / 2 && eY <= mHeight / 2 + mHeight / 2) {
			int pY = (eY - mHeight / 2) / mBoxHeight;
			pos[1] = pY;

		} else {
			pos[1] = -1;
		}
		Log.v("LOG", "pos[1]:" + pos[1]);
		// If either axis misses, both are set to -1, so callers only have to test one of them.
		if (pos[0] == -1) {
			pos[1] = -1;
		}
		if (pos[1] == -1) {
			pos[0] = -1;
		}
		return pos;
	}

	/***
	 * 获得当前的士兵index
	 * 
	 * @param moveX
	 * @param moveY
	 * @return 当前的士兵index ,如果没有符合条件的返回-1;
	 */
	public int getMapSoldier(int moveX, int moveY) {
		int soldierindex = -1;
		int[] soldierXY = getPos(moveX, moveY);
		for (int i = 0; i < Def.mSoldieList.size(); i++) {
			SoldierInfo sinfo = Def.mSoldieList.elementAt(i);
			SoldierModelInfo si = Def.mSoldierModelList.elementAt(sinfo.mType);
			for (int j = 0; j < si.soldierwidth; j++) {
				for (int m = 0; m < si.soldierheight; m++) {
					if (sinfo.mX + j == soldierXY[0]
							&& sinfo.mY + m == soldierXY[1] && sinfo.mX >= 0
							&& sinfo.mY >= 0) {
						soldierindex = i;
						return soldierindex;
					}
				}
			}

		}
		return soldierindex;

	}

	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		if (mCanvas != null) {
			// The canvas is cleared to transparent before anything is drawn, so nothing from the
			// last frame shows through the background.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		Bitmap setchangjing_bitmap = Def.setchangjing_bitmap;// 背景图
		// The cell size is recomputed each frame from the current view size: a third of half the
		// width after the 60-pixel reserve, and a ninth of the height. getPos uses these values,
		// so touches map to the grid as it was last drawn.
		mBoxWidth = (mWidth - 60) / 2 / boxWidthCount;
		mBoxHeight = mHeight / 3 / boxHeightCount;

		// The drawing order sets the layering: background first, then enemies, then allies with
		// any dragged item, and the portrait strip last, on top.
		drawbg(mCanvas);
		drawEnemys(mCanvas);
		drawSolders(mCanvas);
		drawSolderFace(mCanvas);
		counttime++;
	}

	/***
	 * 绘制背景
	 * 
	 * @param mCanvas
	 */
	public void drawbg(Canvas mCanvas) {
		// Loads and scales the background only when the current scene's icon slot or bitmapbg is
		// null. Once built, bitmapbg is reused for as long as that icon slot stays set.
		if (SoldierManager.changjinicon[Def.setchangjing] == null
				|| bitmapbg == null) {
			SoldierManager.loadchangjinicon(mcontext, Def.setchangjing);
			bitmapbg = BitmapUtils.scale(
					SoldierManager.changjinicon[Def.setchangjing],
					Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT);

		}
		mCanvas.drawBitmap(bitmapbg, 0, 0, mPaint);

	}

	/***
	 * 画左边我方队列
	 * 
	 * @param mCanvas
	 */
	public void drawSolders(Canvas mCanvas) {

		int mStartPosX = 10;// 开始位置
		int mStartPosY = mHeight / 2;// 开始位置

		// 9个小组位置
		// 1 2 3
		// 4 5 6
		// 7 8 9

		int mPeopleStartPosX = mStartPosX + mBoxWidth / 2;// 当前方格中央位置
		int mPeopleStartPosY = mStartPosY + mBoxHeight * 3 / 4;// 当前方格中央位置
		try {
			// 画己方队伍
			// 画BattleGroup
			Def.mAllieGroups[0].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY,
					Def.mAllieGroups[0], true, 0);
			Def.mAllieGroups[1].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY,
					Def.mAllieGroups[1], true, 0);

			Def.mAllieGroups[2].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY,
					Def.mAllieGroups[2], true, 0);

			Def.mAllieGroups[3].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY
							+ mBoxHeight, Def.mAllieGroups[3], true, 0);

			Def.mAllieGroups[4].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY
							+ mBoxHeight, Def.mAllieGroups[4], true, 0);

			Def.mAllieGroups[5].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY
							+ mBoxHeight, Def.mAllieGroups[5], true, 0);

			Def.mAllieGroups[6].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mAllieGroups[6], true, 0);

			Def.mAllieGroups[7].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mAllieGroups[7], true, 0);

			Def.mAllieGroups[8].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mAllieGroups[8], true, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 画被拖动的单人
		if (mState == STATE_DRAG_PEOPLE) {
			drawCurrentSoldier(mCanvas, mCurrentSoldier);
		}
		// 画被拖动的BattleGroup
		if (mState == STATE_DRAG_GROUP && mCurrentBattleGroup != null) {
			mCurrentBattleGroup.drawGroup(mcontext, mCanvas, mMoveX, mMoveY,
					mCurrentBattleGroup, true, 0);
		}

	}

	/***
	 * 画右边敌方方队
	 * 
	 * @param mCanvas
	 */
	public void drawEnemys(Canvas mCanvas) {

		int mStartPosX = mWidth;
		int mStartPosY = mHeight / 2;

		// 9个小组位置
		// 1 2 3
		// 4 5 6
		// 7 8 9

		int mPeopleStartPosX = mStartPosX - mBoxWidth / 2;// 当前方格中央位置
		int mPeopleStartPosY = mStartPosY + mBoxHeight * 3 / 4;// 当前方格中央位置
		try {
			Def.mEnemyGroups[0].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 2, mPeopleStartPosY,
					Def.mEnemyGroups[0], false, 0);

			Def.mEnemyGroups[1].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 1, mPeopleStartPosY,
					Def.mEnemyGroups[1], false, 0);

			Def.mEnemyGroups[2].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 0, mPeopleStartPosY,
					Def.mEnemyGroups[2], false, 0);

			Def.mEnemyGroups[3].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 2, mPeopleStartPosY
							+ mBoxHeight, Def.mEnemyGroups[3], false, 0);

			Def.mEnemyGroups[4].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 1, mPeopleStartPosY
							+ mBoxHeight, Def.mEnemyGroups[4], false, 0);

			Def.mEnemyGroups[5].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 0, mPeopleStartPosY
							+ mBoxHeight, Def.mEnemyGroups[5], false, 0);

			Def.mEnemyGroups[6].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 2, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mEnemyGroups[6], false, 0);

			Def.mEnemyGroups[7].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 1, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mEnemyGroups[7], false, 0);

			Def.mEnemyGroups[8].drawGroup(mcontext, mCanvas,
					mPeopleStartPosX - mBoxWidth * 0, mPeopleStartPosY
							+ mBoxHeight * 2, Def.mEnemyGroups[8], false, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 画被拖动的士兵，X Y 为拖动位置
	 * 
	 * @param mCanvas
	 * @param msoldier
	 */
	public void drawCurrentSoldier(Canvas mCanvas, SoldierInfo msoldier) {
		// Loads the type's bitmap on demand and draws it with its bottom centre a quarter cell
		// above the finger, so the image is not hidden under the touch point.
		if (msoldier != null) {
			
			// Above a heap limit of 51,000,000 bytes the dragged soldier is drawn here; otherwise the
			// branch below draws it.
			if(Runtime.getRuntime().maxMemory()>51000000){
				try {
					if(SoldierManager.gsBitmap[msoldier.mType]==null){
						SoldierManager.loadSimpleData(mcontext,msoldier.mType);
					}
					Bitmap mdrawbitmap = SoldierManager.gsBitmap[msoldier.mType];
					if (mdrawbitmap != null) {
						mMatrix.reset();
						mMatrix.setTranslate(mMoveX-mdrawbitmap.getWidth()/2,
								mMoveY - mBoxHeight / 4- mdrawbitmap.getHeight());
						mCanvas.drawBitmap(mdrawbitmap, mMatrix, mPaint);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
			try {
				if(SoldierManager.gsBitmap[msoldier.mType]==null){
					SoldierManager.loadSimpleData(mcontext,msoldier.mType);
				}
				Bitmap mdrawbitmap = SoldierManager.gsBitmap[msoldier.mType];
				if (mdrawbitmap != null) {
					mMatrix.reset();
					mMatrix.setTranslate(mMoveX-mdrawbitmap.getWidth()/2,
							mMoveY - mBoxHeight / 4- mdrawbitmap.getHeight());
					mCanvas.drawBitmap(mdrawbitmap, mMatrix, mPaint);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			}
		}
	}

	/***
	 * 画半身人像列表
	 * 
	 * @param mCanvas
	 */

	public void drawSolderFace(Canvas mCanvas) {
		// Paint settings are applied on every frame; the tally is recomputed only when a touch or
		// dialog action has set isNeedRebuild.
		SoldierManager.loadFaceList(getContext(), 0);
		mboxpaint.setColor(Color.WHITE);
		mboxpaint.setTextSize(30);
		mboxpaint.setStyle(Paint.Style.STROKE);
		mboxpaint.setAntiAlias(true);
		mboxpaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 重建数据
		if (isNeedRebuild) {
			rebuildFaceInfo(Def.mSoldieList);
			isNeedRebuild = false;
		}

		// 冒泡排序，按类型从大到小排列头像
		for (int i = 0; i < mFacetype.length; i++) {
			for (int j = i + 1; j < mFacetype.length; j++) {
				if (mFacetype[j] > mFacetype[i]) {
					int p = j;
					if (i != p) {
						int sum = mFacetype[i];
						mFacetype[i] = mFacetype[j];
						mFacetype[j] = sum;
						int sum2 = mFaceCount[i];
						mFaceCount[i] = mFaceCount[j];
						mFaceCount[j] = sum2;

					}
				}
			}
		}

		if (facepage == 0) {
			mfacepageone(mCanvas);

		} else if (facepage == 1) {
			mfacepagetwo(mCanvas);

		}

	}

	/**
	 * Draws up to seven portraits left to right along the bottom edge, each 5 pixels apart: with
	 * 100-pixel faces, slot 2 starts at x = 215. Each portrait gets a count badge in its
	 * bottom-right corner.
	 */
	public void mfacepageone(Canvas mCanvas) {
		// 每页7个或少于7个
		for (int i = 0; i < 7 && mFacetype[i] != -1; i++) {
			SoldierManager.loadFaceList(getContext(), mFacetype[i]);

			int drawX = (SoldierManager.mFaceList[mFacetype[i]].getWidth() + 5)
					* i + 5;
			int drawY = mHeight
					- SoldierManager.mFaceList[mFacetype[i]].getHeight() - 5;
			mCanvas.drawBitmap(SoldierManager.mFaceList[mFacetype[i]], drawX,
					drawY, mboxpaint);
			// Counts from 1 to 9 use one digit image 25 pixels in from the right. Anything else is
			// drawn as two digits, so 23 shows a 3 at -25 and a 2 at -40.
			if (mFaceCount[i] > 0 && mFaceCount[i] < 10) {// 绘制个位数
				loadnum();
				int count = mFaceCount[i];
				mCanvas.drawBitmap(
						number[count],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 25,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);
			} else {// 绘制十位数
				loadnum();
				int gewei = mFaceCount[i] % 10;
				int shiwei = mFaceCount[i] / 10;
				mCanvas.drawBitmap(
						number[gewei],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 25,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);
				mCanvas.drawBitmap(
						number[shiwei],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 40,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);
			}

		}
	}

	public void mfacepagetwo(Canvas mCanvas) {
		// 7-13 分页
		for (int i = 7; i < 14 && mFacetype[i] != -1; i++) {
			SoldierManager.loadFaceList(getContext(), mFacetype[i]);

			int drawX = (SoldierManager.mFaceList[mFacetype[i]].getWidth() + 5)
					* (i % 7) + 5;
			int drawY = mHeight
					- SoldierManager.mFaceList[mFacetype[i]].getHeight() - 5;
			mCanvas.drawBitmap(SoldierManager.mFaceList[mFacetype[i]], drawX,
					drawY, mboxpaint);
			if (mFaceCount[i] > 0 && mFaceCount[i] < 10) {
				loadnum();
				int count = mFaceCount[i];
				mCanvas.drawBitmap(
						number[count],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 25,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);
			} else {
				loadnum();
				int gewei = mFaceCount[i] % 10;
				int shiwei = mFaceCount[i] / 10;
				mCanvas.drawBitmap(
						number[gewei],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 25,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);
				mCanvas.drawBitmap(
						number[shiwei],
						drawX
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getWidth() - 40,
						drawY
								+ SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 25, mboxpaint);

			}
		}
	}

	/***
	 * 加载数字集合
	 */
	public void loadnum() {
		// Each digit is decoded from Def.numberid only while its slot is still null, so calling
		// this every time a badge is drawn costs little after the first pass.
		for (int i = 0; i < 10; i++) {
			if (number[i] == null) {
				number[i] = BitmapFactory.decodeResource(getResources(),
						Def.numberid[i]);
			}
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
	}

	public void logic() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stores the raw action for other code to read; the switch below reads the same action
		// again.
		mTouchstate = event.getAction();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int selectIndex = -1;
			int mDownX = (int) event.getX();
			int mDownY = (int) event.getY();
			// 遍历头像
			// 如果在拖动条范围内,如果点在士兵列表里面，那么就认为选中了头像和方阵
			// 判断哪一个index

			if (SoldierManager.mFaceList != null
					&& SoldierManager.mFaceList[0] != null) {
				if (facepage == 0) {
					for (int i = 0; i < 7; i++) {
						// Each hit box uses portrait 0's size and the same spacing as
						// mfacepageone, so it lines up with the drawn portraits only when all
						// portraits share that size.
						int mstartX = (SoldierManager.mFaceList[0].getWidth() + 5)
								* i + 5;
						int mstartY = mHeight
								- SoldierManager.mFaceList[0].getHeight() - 5;
						if (mDownX >= mstartX
								&& mDownX <= mstartX
										+ SoldierManager.mFaceList[0]
												.getWidth()
								&& mDownY >= mstartY
								&& mDownY <= mstartY
										+ SoldierManager.mFaceList[0]
												.getHeight()) {
							// A press on an empty slot still ends the search, but leaves
							// selectIndex at -1, so the press is then tested against the grid.
							if (mFacetype[i] > -1) {
								selectIndex = i;
							}

							break;// 跳出循环
						}
					}

				} else if (facepage == 1) {
					for (int z = 7; z < 14; z++) {
						int mstartX = (SoldierManager.mFaceList[0].getWidth() + 5)
								* (z % 7) + 5;
						int mstartY = mHeight
								- SoldierManager.mFaceList[0].getHeight() - 5;
						if (mDownX >= mstartX
								&& mDownX <= mstartX
										+ SoldierManager.mFaceList[0]
												.getWidth()
								&& mDownY >= mstartY
								&& mDownY <= mstartY
										+ SoldierManager.mFaceList[0]
												.getHeight()) {
							if (mFacetype[z] > -1) {
								selectIndex = z;

							}
							break;// 跳出循环
						}
					}

				}
				if (selectIndex > -1) {
					mState = STATE_DRAG_PEOPLE;
					int mSize = Def.mSoldieList.size();
					// Scans from the end of the list and takes the last pooled, non-training
					// soldier of the selected type. mState is already set to drag; if no soldier
					// matches, mCurrentSoldier stays as it was and drawCurrentSoldier skips a
					// null.
					for (int i = mSize - 1; i >= 0; i--) {
						SoldierInfo msolder = Def.mSoldieList.elementAt(i);
						if (msolder.mX == -1
								&& msolder.mY == -1&&!msolder.isTraning) {// 还没有进入队列
							if (msolder.mType == mFacetype[selectIndex]) {// 如果就是要找
								mCurrentSoldier = Def.mSoldieList
										.elementAt(i);
								mCurrentSoldierIndex = i;
								isNeedRebuild = true;

								break;// 跳出循环
							}
						}
					}
					// Leaves the switch at once after picking up a portrait, so grid hit testing
					// is skipped.
					break;
				} else {
					int[] soldierXY = getPos(mDownX, mDownY);
					// Converts the column and row from getPos into a group index: column 0 and row
					// 2 give 2*3 + 2 = 8.
					int groupindex = soldierXY[1] * 3 + (2 - soldierXY[0]);
					mState = STATE_NORMAL;
					// 点在方阵外不选中任何方阵
					if (soldierXY[0] < 0 || soldierXY[1] < 0
							|| groupindex < 0 || groupindex >= 9) {
					} else {
						// Drag state is set for any cell inside the grid, but only an occupied
						// cell is recorded as mCurrentBattleGroup, so a drag from an empty cell
						// draws nothing and moves nothing.
						mState = STATE_DRAG_GROUP;
						if (Def.mAllieGroups[groupindex].mSoldierCount > 0) {
							mCurrentBattleGroup = Def.mAllieGroups[groupindex];
							mCurrentBattleGroupIndex = groupindex;
							mMoveX = mDownX;
							mMoveY = mDownY;
						}
					}

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only records the position; the next frame draws the dragged item there.
			mMoveX = (int) event.getX();
			mMoveY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mUpX = (int) event.getX();
			mUpY = (int) event.getY();

			// 弹起判断逻辑，如果是拖动人员，放入方阵，否则退回列表
			if (mState == STATE_DRAG_PEOPLE) {
				if (mCurrentSoldier != null) {

					// A drop inside the three-by-three grid assigns the soldier to that cell. Any
					// other drop, including rows past 2 that getPos can still return, puts it back
					// in the pool.
					int[] pos = getPos(mUpX, mUpY);
					// 格子x
					mCurrentSoldier.mX = pos[0];
					// 格子y
					mCurrentSoldier.mY = pos[1];
					IKALog.v("BattleView", "mCurrentSoldier="
							+ mCurrentSoldier.mX + "," + mCurrentSoldier.mY);
					if (mCurrentSoldier.mY <= 2 && mCurrentSoldier.mX <= 2
							&& mCurrentSoldier.mY >= 0
							&& mCurrentSoldier.mX >= 0) {
						sortSoldierToGroup(mCurrentSoldier, Def.mSoldieList);
						Log.v("mCurrentSoldier.mX", mCurrentSoldier.mX
								+ ",mCurrentSoldier.mY"
								+ mCurrentSoldier.mY);

					} else {
						mCurrentSoldier.mX = -1;
						mCurrentSoldier.mY = -1;
					}
				}

				mCurrentSoldier = null;
			}
			// 弹起判断逻辑，如果是拖动分组，移动方阵，拖出方阵范围则解散
			if (mState == STATE_DRAG_GROUP) {

				// Releasing a group outside the grid disbands it. Releasing it on another empty
				// cell moves it there. Releasing it on an occupied cell, or on its own cell,
				// leaves it in place.
				int[] soldierXY = getPos(mUpX, mUpY);
				int groupindex = soldierXY[1] * 3 + (2 - soldierXY[0]);

				if (soldierXY[0] < 0 || soldierXY[1] < 0
						|| groupindex < 0 || groupindex >= 9) {
					if (mCurrentBattleGroup != null) {
						// 基准位置
						int mX = 2 - mCurrentBattleGroupIndex % 3;
						int mY = mCurrentBattleGroupIndex / 3;

						// 把该方阵的士兵移出队列
						for (int i = 0; i < Def.mSoldieList.size(); i++) {
							SoldierInfo iteminfo = Def.mSoldieList.elementAt(i);
							if (iteminfo.mX == mX && iteminfo.mY == mY) {
								iteminfo.mX = -1;
								iteminfo.mY = -1;
							}
						}
						// 重定义BattelGroup
						mCurrentBattleGroup.mSoldierCount = 0;
						mCurrentBattleGroup.mSoldierType = 0;

					}
				} else {
					if (mCurrentBattleGroup != Def.mAllieGroups[groupindex]) {
						if (mCurrentBattleGroup != null) {
							if (Def.mAllieGroups[groupindex].mSoldierCount > 0) {
								// The target cell is taken, so the dragged group only replays its
								// entry animation where it already is.
								mCurrentBattleGroup.isMgicAnime = true;
								mCurrentBattleGroup.setSoidierFrameZero();

							} else {

								// Copies the count and type into the target, empties the source,
								// then moves every soldier at the source coordinates to the target
								// coordinates, so the group data and the soldier positions stay in
								// step.
								Def.mAllieGroups[groupindex].mSoldierCount = mCurrentBattleGroup.mSoldierCount;
								Def.mAllieGroups[groupindex].mSoldierType = mCurrentBattleGroup.mSoldierType;
								Def.mAllieGroups[groupindex].isMgicAnime = true;
								Def.mAllieGroups[groupindex].setSoidierFrameZero();

								mCurrentBattleGroup.mSoldierCount = 0;
								mCurrentBattleGroup.mSoldierType = 0;

								int mX = 2 - mCurrentBattleGroupIndex % 3;
								int mY = mCurrentBattleGroupIndex / 3;

								int mXnew = 2 - groupindex % 3;
								int mYnew = groupindex / 3;

								// 修改soldierInfo
								for (int i = 0; i < Def.mSoldieList.size(); i++) {
									SoldierInfo iteminfo = Def.mSoldieList
											.elementAt(i);
									if (iteminfo.mX == mX && iteminfo.mY == mY) {
										iteminfo.mX = mXnew;
										iteminfo.mY = mYnew;
									}
								}
							}
						}

					}
				}

				mCurrentBattleGroup = null;
			}
			// Every release marks the tally for rebuilding, since the pool may have grown or
			// shrunk.
			isNeedRebuild = true;
			mState = STATE_NORMAL;
			break;
		}
		return true;
	}

	public void sortGroupToSoldier(int groupindex, Vector<SoldierInfo> mSoldieList) {

	}

	/***
	 * 把士兵放入对应方阵
	 * 
	 * @param sinfo
	 * @param mSoldieList
	 */
	public void sortSoldierToGroup(SoldierInfo sinfo,
			Vector<SoldierInfo> mSoldieList) {
		currentSoldierGroup = sinfo.mY * 3 + (2 - sinfo.mX);
		Def.mAllieGroups[currentSoldierGroup].isMgicAnime = true;
		Def.mAllieGroups[currentSoldierGroup].setSoidierFrameZero();

		if (Def.mAllieGroups[currentSoldierGroup].mSoldierCount == 0) {
			Def.mAllieGroups[currentSoldierGroup].mSoldierCount = 1;
			Def.mAllieGroups[currentSoldierGroup].mSoldierType = sinfo.mType;
			isNeedRebuild = true;
		} else {
			for (int i = 0; i < mSoldieList.size(); i++) {
				SoldierInfo iteminfo = mSoldieList.elementAt(i);
				if (iteminfo != sinfo && iteminfo.mX == sinfo.mX && iteminfo.mY == sinfo.mY) {
					if (iteminfo.mType != sinfo.mType) {

					}
					if (iteminfo.mType == sinfo.mType) {

					}
					if (Def.mAllieGroups[currentSoldierGroup].mSoldierCount > 0) {
						iteminfo.mX = -1;
						iteminfo.mY = -1;
						Def.mAllieGroups[currentSoldierGroup].mSoldierCount--;
					}

				}
			}
			Def.mAllieGroups[currentSoldierGroup].mSoldierCount = 1;
			Def.mAllieGroups[currentSoldierGroup].mSoldierType = sinfo.mType;
			isNeedRebuild = true;
		}
	}

	/***
	 * 弹出拖动部队个数弹出框
	 */

	public void showCountDialog1() {
		// Builds a new dialog view each time and sets the slider's limit and starting value to the
		// same number: the lesser of currentSoldierCount and 9. For example, 12 gives a limit of
		// 9, and the slider starts full.
		try {
			countview = LayoutInflater.from(mcontext).inflate(
					R.layout.dialog_countview, null);
			// 初始化view
			count_textview = (TextView) countview
					.findViewById(R.id.count_textview);
			count_seekBar1 = (SeekBar) countview
					.findViewById(R.id.count_seekBar1);
			suremovebutton = (Button) countview
					.findViewById(R.id.suremovebutton);
			nosuremovebutton = (Button) countview
					.findViewById(R.id.nosuremovebutton);
			int count = Math.min(currentSoldierCount, 9);
			// 士兵数最多显示9
			if (isEn) {
				count_textview.setText("Max soldiers:"
						+ count + " current:" + count);
			} else {
				count_textview.setText("最大士兵数为" + count + "   当前" + count);
			}
			count_seekBar1.setProgress(count);
			count_seekBar1.setMax(count);
			count_seekBar1.setOnSeekBarChangeListener(osbcl);
			suremovebutton.setOnClickListener(ocli);
			nosuremovebutton.setOnClickListener(ocli);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showCountDialog() {
		showCountDialog1();
		// Builds the dialog around the view that showCountDialog1 has just inflated, and
		// cancelling it runs the same cleanup as the buttons.
		dialog = new Dialog(mcontext,
				R.style.dialog);
		dialog.setContentView(countview);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setshowView();
			}
		});
	}

	/**
	 * Closes the dialog and replaces countview with a freshly inflated layout; this view is not
	 * the one the controls point to, which keep their old references.
	 */
	public void setshowView() {
		dialog.dismiss();
		countview = null;
		View view = new View(mcontext);
		view = LayoutInflater.from(mcontext).inflate(
				R.layout.dialog_countview, null);
		countview = view;
	}

	/***
	 * 士兵数量拖动条监听
	 */
	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Rewrites the label on every slider change, using the same cap of 9 as the dialog
			// setup.
			int count = Math.min(currentSoldierCount, 9);
			if (isEn) {
				count_textview.setText("Max soldiers" + count + " current"
						+ progress);
			} else {
				count_textview.setText("最大士兵数为" + count + "    当前" + progress);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	/**
	 * 对话框点击监听
	 */
	View.OnClickListener ocli = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == suremovebutton) {
				try {
					// The slider value becomes the cell's count. If it is above zero, soldiercount
					// - 1 more pooled soldiers of currentSoldierType are given the cell's
					// coordinates, one fewer than the count: a value of 4 moves 3 soldiers from
					// the pool. A value of 0 instead returns every soldier at that cell to the
					// pool.
					Def.mAllieGroups[currentSoldierGroup].mSoldierCount = count_seekBar1
							.getProgress();

					Def.mAllieGroups[currentSoldierGroup].mSoldierType = currentSoldierType;
					Def.mAllieGroups[currentSoldierGroup].isMgicAnime = true;
					Def.mAllieGroups[currentSoldierGroup].setSoidierFrameZero();

					int soldiercount = Def.mAllieGroups[currentSoldierGroup].mSoldierCount;
					if (soldiercount > 0) {
						int count = 0;
						for (int i = 0; i < Def.mSoldieList.size(); i++) {
							SoldierInfo iteminfo = Def.mSoldieList.elementAt(i);
							if (iteminfo.mX == -1
									&& iteminfo.mY == -1
									&& iteminfo.mType == currentSoldierType) {
								if (count < soldiercount - 1) {
									iteminfo.mX = 2 - currentSoldierGroup % 3;
									iteminfo.mY = currentSoldierGroup / 3;
									count++;
								} else {
									break;
								}
							}
						}
					} else {
						int mX = 2 - currentSoldierGroup % 3;
						int mY = currentSoldierGroup / 3;
						for (int i = 0; i < Def.mSoldieList.size(); i++) {
							SoldierInfo iteminfo = Def.mSoldieList
									.elementAt(i);
							if (iteminfo.mX == mX && iteminfo.mY == mY) {
								iteminfo.mX = -1;
								iteminfo.mY = -1;
							}
						}

					}
					isNeedRebuild = true;

					setshowView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (v == nosuremovebutton) {

				try {
					// Cancelling closes the dialog and puts the last picked-up soldier, found
					// through mCurrentSoldierIndex, back in the pool.
					setshowView();
					SoldierInfo mSoldier = Def.mSoldieList
							.elementAt(mCurrentSoldierIndex);
					mSoldier.mX = -1;
					mSoldier.mY = -1;
					Log.v("TOG", "mCurrentSoldierIndex:"
							+ mCurrentSoldierIndex + ",mSoldier.mX:"
							+ mSoldier.mX + ",mSoldier.mY:" + mSoldier.mY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
