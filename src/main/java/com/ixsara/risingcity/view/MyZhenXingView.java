/*
 * Lets the player place soldiers on a 7-column by 6-row formation grid that fills the left half of
 * the screen. Unplaced soldiers from Def.mSoldieList appear in a bottom strip as one face per type
 * with a count. Touch handling moves soldiers from that strip or from the grid into
 * mCurrentSoldier, and onUpdateDraw draws the held soldier at the finger each frame. On release,
 * the drop cell is checked against the grid edges and, through isStandSoldier, against other
 * placed soldiers. A valid drop puts the soldier into Def.myZhenXingSoldier; any other drop resets
 * it to (-1,-1) so it returns to the strip. The isNeedRebuild flag makes the next frame recount
 * the strip after each change.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixsara.androidview.IKATransLowSurfaceView;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;

import java.util.Vector;

public class MyZhenXingView extends IKATransLowSurfaceView {

	/**
	 * Values for mState; drawSolders draws a held soldier only while mState equals
	 * STATE_DRAG_PEOPLE.
	 */
	public static int STATE_NORMAL = 0;
    public static int STATE_DRAG_PEOPLE = 1;
		public static String text = "moving text";
		Paint paint = new Paint();
		/**
		 * Frame counter, shown in the on-screen test text and incremented once per onUpdateDraw.
		 */
		int counttime = 0;

		/**
		 * Cell size in pixels, recomputed at the start of every onUpdateDraw; getPos and the hit
		 * tests use the values from the last drawn frame.
		 */
		int mBoxWidth = 1;
		int mBoxHeight = 1;

		/**
		 * Last finger position, written on ACTION_DOWN and ACTION_MOVE and read while drawing the
		 * held soldier and its highlight.
		 */
		int mMoveX = 0;
		int mMoveY = 0;
		int mUpX = 0;
		int mUpY = 0;

		/**
		 * Grid columns and rows; the edge checks that test column 6 or row 5 assume these stay 7
		 * and 6.
		 */
		int boxWidthCount = 7;
		int boxHeightCount = 6;

		/**
		 * Soldier being dragged, or null when nothing is held; it is cleared on every ACTION_UP.
		 */
		SoldierInfo mCurrentSoldier = null;
		/**
		 * Set by touch handling whenever a soldier enters or leaves the unplaced pool, so
		 * drawSolderFace recounts the face strip on the next frame.
		 */
		boolean isNeedRebuild = true;
	    /**
	     * Soldier type for each face slot, with -1 marking an empty slot; slots 0-6 form page 0
	     * and slots 7-13 form page 1.
	     */
	    public int[] mFacetype=new int[20];
	    public int[] mFaceherotype = new int[3];
	    /**
	     * Number of unplaced soldiers of the type in the matching mFacetype slot.
	     */
	    public int[] mFaceCount = new int[20];
	    /**
	     * Last MotionEvent action; drawBoxLine shows the drop highlight only while it equals
	     * ACTION_MOVE.
	     */
	    public int mTouchstate=0;
	    public int mState = 0;
	    public int facepage = 0;
	    public int countpage = 0;
		public MyZhenXingView(Context context) {
			super(context);
		}

		public MyZhenXingView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void logic() {
			
		}

		/**
		 * Resets touch and page state, orders the roster with SoldierManager.sortMaopao, and then
		 * builds the face strip from it. Any exception is printed and the view keeps running.
		 */
		@Override
		public void onInitView(Context context) {
			mFacetype=new int[20];
			mTouchstate=0;
			facepage = 0;
			countpage = 0;
		   try{
		   SoldierManager.sortMaopao(Def.mSoldieList);
		   rebuildFaceInfo(Def.mSoldieList);
		   }catch(Exception ex){ex.printStackTrace();}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder arg0) {

		}
		/**
		 * Groups the unplaced soldiers by type, counting only those at (-1,-1) that are not
		 * training. Types fill slots in order of first appearance; for example, types [5,2,5] give
		 * mFacetype [5,2,-1,...] and mFaceCount [2,1,0,...]. A null list leaves both arrays as
		 * they were.
		 */
		public void rebuildFaceInfo(Vector<SoldierInfo> mlist){
			   if (mlist != null){
				   int flag=0;
		            // Clears all 20 slots first, so types that no longer have unplaced soldiers
		            // disappear from the strip.
		            for(int j=0;j<mFaceCount.length;j++){
		            	mFacetype[j]=-1;
		            	mFaceCount[j]=0;
		            }
		            for(int i=0;i<mlist.size();i++){
		            	SoldierInfo sinfo = mlist.elementAt(i);
		            	if(sinfo.mX==-1&&sinfo.mY==-1&&!sinfo.isTraning)
		            	{
		            		int hastype=-1;
		            		// Only the first flag slots are filled, so the search stops there; if
		            		// the type is found, its count is bumped instead of taking a new slot.
		            		for(int j=0;j<flag;j++){
		            			if(sinfo.mType==mFacetype[j])
		            			{
		            				hastype=j;
		            				mFaceCount[j]++;
		            			}
		            	    }
		            		if(hastype==-1){
		            			mFacetype[flag]=sinfo.mType;
		            			mFaceCount[flag]++;
		            			flag++;
		            		
		            		}
		            	}
		                        
		            }
		            
			   }
		}

		/**
		 * Converts a screen point to a grid cell {column, row}, or {-1,-1} if the point is off the
		 * grid.
		 */
		public int[] getPos(int eX, int eY) {
			int[] pos = new int[2];
			//看移动的X点在不在地图
			if (eX >= 10 && eX <= (mWidth-60) / 2) {
				// The x range runs from 10 to (mWidth-60)/2. With mWidth=800, mBoxWidth is
				// 370/7=52, so eX=120 gives column (120-10)/52=2.
				int pX = (eX - 10) / mBoxWidth;
				pos[0] = pX;
			} else {
				pos[0] = -1;
			}
		//  看移动的Y点在不在地图
			if (eY >= mHeight / 4 && eY <= mHeight / 4 + mHeight / 2) {
				// The grid spans mHeight/4 to 3*mHeight/4. With mHeight=480, mBoxHeight is 40, so
				// eY=200 gives row 2, but eY=360 on the bottom edge gives row 6, which callers
				// reject with their row < 6 checks.
				int pY = (eY - mHeight / 4) / mBoxHeight;
				pos[1] = pY;
			} else {
				pos[1] = -1;
			}

			// 防止出现(-1,1)，所以x=-1时，y必也=-1
			if (pos[0] == -1) {
				// Forces both coordinates to -1 together, so callers only need to test one of
				// them.
				pos[1] = -1;
			}
			if (pos[1] == -1) {
				pos[0] = -1;
			}

			return pos;
		}
		//传入点划屏幕X点和Y点，判断点划地图的哪一个士兵
		public int getMapSoldier(int moveX,int moveY)
		{
			// Returns the index in Def.myZhenXingSoldier of the soldier whose footprint covers the
			// touched cell, or -1 if none does.
			int soldierindex=-1;
			int[] soldierXY=getPos(moveX, moveY);
			//循环我的阵型所有兵种
			for (int i = 0; i < Def.myZhenXingSoldier.size(); i++) {
				// Each soldier's footprint starts at (mX, mY) and extends soldierwidth columns and
				// soldierheight rows, based on the model at the soldier's mType index.
				SoldierInfo sinfo = Def.myZhenXingSoldier.elementAt(i);
				SoldierModelInfo si = Def.mSoldierModelList
						.elementAt(sinfo.mType);
				//循环士兵的宽高
				//宽高 mX对应相应的X坐标，mY对应相应的Y坐标
				for (int j = 0; j < si.soldierwidth; j++) {
					for (int m = 0; m < si.soldierheight; m++) {
						// The mX>=0 and mY>=0 guards stop an unplaced soldier at (-1,-1) from
						// matching an off-grid touch, which getPos also reports as (-1,-1).
						if (((sinfo.mX + j) == soldierXY[0])&& ((sinfo.mY + m) == soldierXY[1])&&sinfo.mX>=0&&sinfo.mY>=0){
						soldierindex=i;
						return soldierindex;
					}
				}
				
			}
		
		}
			return soldierindex;
		}

		Paint mboxpaint = new Paint();
		/**
		 * Draws each frame in layers: background, grid with drop highlight, placed and held
		 * soldiers, face strip, then test text. Any exception in a frame is printed and the frame
		 * is skipped.
		 */
		@Override
		public void onUpdateDraw(Canvas mCanvas) {
			try {
				// The grid width is (mWidth-60)/2 split into boxWidthCount columns; the grid
				// height is half the screen split into boxHeightCount rows.
				mBoxWidth = (mWidth - 60) / 2 / boxWidthCount;
				mBoxHeight = mHeight / 2 / boxHeightCount;
				//加载背景
				if (SoldierManager.battlemap == null) {
					// The background map is loaded once, at screen size, and cached in
					// SoldierManager; if it is still null, the frame is cleared to black instead.
					SoldierManager.battlemap = SoldierManager.getMaxMap(
							this.getContext(), mWidth, mHeight);
				}

				if (SoldierManager.battlemap != null) {
					mCanvas.drawBitmap(SoldierManager.battlemap, 0, 0, paint);
				} else {
					mCanvas.drawARGB(255, 0, 0, 0);
				}
				
				drawBoxLine(mCanvas);

				drawSolders(mCanvas);
				
				drawSolderFace(mCanvas);
				
				paint.setColor(0xffffffff);
				mCanvas.drawText("测试显示:"+counttime+"共"+Def.mSoldieList.size()+"个士兵", mWidth - 100, 50, paint);
				counttime++;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		//画格子线条
		public void drawBoxLine(Canvas mCanvas) {
			// The grid's top-left corner is (10, mHeight/4), the same origin that getPos and
			// drawSolders use.
			int mStartPosX = 10;
			int mStartPosY = mHeight / 4;
			mboxpaint.setColor(0xffffffff);
			//块数为7X6
			for (int i = 0; i <= boxWidthCount; i++) {
				// Draws boxWidthCount+1 vertical lines and then boxHeightCount+1 horizontal lines,
				// so each cell is closed on all four sides.
				mCanvas.drawLine(mBoxWidth * i + mStartPosX, mStartPosY,
						mBoxWidth * i + mStartPosX, mHeight / 2 + mStartPosY,
						mboxpaint);
			}

			for (int i = 0; i <= boxHeightCount; i++) {
				mCanvas.drawLine(mStartPosX, mBoxHeight * i + mStartPosY,
						(mWidth-60) / 2 + mStartPosX - 5, mBoxHeight * i
								+ mStartPosY, mboxpaint);
			}

			// While a soldier is dragged over a valid cell, a translucent cross is drawn: a
			// full-height column band and a full-width row band through the target cell, widened
			// to match the soldier's footprint.
			if (mTouchstate == MotionEvent.ACTION_MOVE) {
				if (mCurrentSoldier != null) {
					int[] pos = getPos(mMoveX, mMoveY);
					SoldierModelInfo smi = Def.mSoldierModelList
							.elementAt(mCurrentSoldier.mType);

					if (pos[0] > -1 && pos[1] > -1) {
						if (pos[1] < 6 && pos[0] < 7) {
							mboxpaint.setColor(0xAAFFFFFF);
							mboxpaint.setStyle(Paint.Style.FILL);
							// 列方向
							if (smi.soldierwidth == 2
									&& smi.soldierheight == 1 && pos[0] != 6) {

								mCanvas
										.drawRect(mBoxWidth * pos[0]
												+ mStartPosX, mStartPosY,
												mBoxWidth * (pos[0] + 1)
														+ mStartPosX
														+ mBoxWidth, mHeight / 2
														+ mStartPosY, mboxpaint);

								// 行方向
								mCanvas.drawRect(mStartPosX, mBoxHeight
										* pos[1] + mStartPosY,
										(mWidth-60) / 2 + mStartPosX,
										mBoxHeight * (pos[1] + 1) + mStartPosY,
										mboxpaint);
							}
							if (smi.soldierwidth == 1 && smi.soldierheight == 1) {

								mCanvas.drawRect(mBoxWidth * pos[0]
										+ mStartPosX, mStartPosY, mBoxWidth
										* (pos[0] + 1) + mStartPosX, mHeight
										/ 2 + mStartPosY, mboxpaint);

								mCanvas.drawRect(mStartPosX, mBoxHeight
										* pos[1] + mStartPosY,
										(mWidth-60) / 2 + mStartPosX,
										mBoxHeight * (pos[1] + 1) + mStartPosY,
										mboxpaint);

							}
							// A 2x2 soldier gets two columns and two rows, and neither band is
							// drawn in column 6 or row 5. Footprints other than 1x1, 2x1 and 2x2
							// get no highlight.
							if (smi.soldierwidth == 2 && smi.soldierheight == 2
									&& pos[0] != 6 && pos[1] != 5) {
								if (pos[0] != 6 || pos[1] != 5) {
									mCanvas
											.drawRect(mBoxWidth * pos[0]
													+ mStartPosX,
													mStartPosY,
													mBoxWidth * (pos[0] + 1)
															+ mStartPosX
															+ mBoxWidth,
													mHeight / 2 + mStartPosY,
													mboxpaint);

									mCanvas.drawRect(mStartPosX, mBoxHeight
											* pos[1] + mStartPosY,
											(mWidth-60) / 2 + mStartPosX,
											mBoxHeight * (pos[1] + 1)
													+ mStartPosY + mBoxHeight,
											mboxpaint);

								}
							}
						}
					}
				}
			}
		}

		public void drawSolders(Canvas mCanvas) {
			// 第一个士兵在这个地方开始画
			int mStartPosX = 10;
			int mStartPosY = mHeight / 4;
			// Anchor inside a cell: horizontally centred and three quarters of the way down, so a
			// sprite's feet sit near the cell's lower part.
			int mPeopleStartPosX = mStartPosX + mBoxWidth / 2;
			int mPeopleStartPosY = mStartPosY + mBoxHeight * 3 / 4;
			Bitmap mdrawbitmap;
			//循环
			int mSize = Def.myZhenXingSoldier.size();
			for (int i = 0; i < mSize; i++) {
				SoldierInfo msolder = Def.myZhenXingSoldier.elementAt(i);

				// Placed soldiers are drawn only when the heap limit exceeds 51,000,000 bytes; the
				// animation data for each type is loaded on first use.
				if (Runtime.getRuntime().maxMemory() > 51 * 1000 * 1000) {
					if (SoldierManager.gsprite[msolder.mType] == null) {
						SoldierManager.loadAnieData(msolder.mType);
					}
					// A soldier picked from the grid stays in myZhenXingSoldier while held, so it
					// is drawn here as a still bitmap. The bitmap's bottom centre sits at the
					// anchor of the cell the finger was over last frame.
					if (mCurrentSoldier == msolder) {
						try {
							if (SoldierManager.gsBitmap[msolder.mType] == null) {
								SoldierManager.loadSimpleData(mcontext,
										msolder.mType);
							}

							mdrawbitmap = SoldierManager.gsBitmap[msolder.mType];
							if (mdrawbitmap != null) {
								mMatrix.reset();
								mMatrix.setTranslate(
										(msolder.mX * mBoxWidth
												+ mPeopleStartPosX - mdrawbitmap
												.getWidth() / 2),
										(msolder.mY * mBoxHeight
												+ mPeopleStartPosY - mdrawbitmap
												.getHeight()));
								mCanvas.drawBitmap(mdrawbitmap, mMatrix, mPaint);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						if (SoldierManager.gsprite[msolder.mType] != null && msolder.mX >=0 && msolder.mY >= 0 && msolder.mY <6) {
							SoldierModelInfo smi = Def.mSoldierModelList
									.elementAt(msolder.mType);
							// 根据人物宽高算中心点
							mPeopleStartPosX = mStartPosX + smi.soldierwidth
									* mBoxWidth / 2;
							mPeopleStartPosY = mStartPosY + smi.soldierheight
									* mBoxHeight * 3 / 4;

							// The sprite for a type is shared by every soldier of that type, so
							// each soldier's own frame is loaded before painting and saved back
							// afterwards; this keeps each soldier's animation progress separate.
							SoldierManager.gsprite[msolder.mType].x = msolder.mX
									* mBoxWidth + mPeopleStartPosX;
							SoldierManager.gsprite[msolder.mType].y = msolder.mY
									* mBoxHeight + mPeopleStartPosY;
							SoldierManager.gsprite[msolder.mType].ActSecletNumber = 0;
							SoldierManager.gsprite[msolder.mType].act_frame = msolder.mFrame;
							SoldierManager.gsprite[msolder.mType].isFaceRight = true;
							SoldierManager.gsprite[msolder.mType].frameScale = Def.SCREEN_SCALE / 1.5f;
							SoldierManager.gsprite[msolder.mType].paint(mCanvas);
							msolder.mFrame = SoldierManager.gsprite[msolder.mType].act_frame;
						}

					}
				}

			}
			//画正在拖动的士兵
			if (mState == STATE_DRAG_PEOPLE) {
				if (mCurrentSoldier != null) {
					SoldierModelInfo smi = Def.mSoldierModelList
							.elementAt(mCurrentSoldier.mType);
					int[] pos = getPos(mMoveX, mMoveY);
					mCurrentSoldier.mX = pos[0];
					mCurrentSoldier.mY = pos[1];
					if (Runtime.getRuntime().maxMemory() > 51 * 1000 * 1000) {
						if (SoldierManager.gsprite[mCurrentSoldier.mType] == null) {
							SoldierManager
									.loadAnieData(mCurrentSoldier.mType);
						}
						if (SoldierManager.gsprite[mCurrentSoldier.mType] != null && pos[1] < 6) {
							int mPeopleCenterStartPosX = mStartPosX
									+ smi.soldierwidth * mBoxWidth / 2;
							int mPeopleCenterStartPosY = mStartPosY
									+ smi.soldierheight * mBoxHeight * 3 / 4;
							// The dragged sprite is drawn at scale 1, while placed sprites use
							// Def.SCREEN_SCALE/1.5.
							SoldierManager.gsprite[mCurrentSoldier.mType].x = mMoveX;
							SoldierManager.gsprite[mCurrentSoldier.mType].y = mMoveY
									- mBoxHeight / 4;

							SoldierManager.gsprite[mCurrentSoldier.mType].ActSecletNumber = 0;
							SoldierManager.gsprite[mCurrentSoldier.mType].act_frame = mCurrentSoldier.mFrame;
							SoldierManager.gsprite[mCurrentSoldier.mType].isFaceRight = true;
							SoldierManager.gsprite[mCurrentSoldier.mType].frameScale = 1f;
							SoldierManager.gsprite[mCurrentSoldier.mType]
									.paint(mCanvas);
							mCurrentSoldier.mFrame = SoldierManager.gsprite[mCurrentSoldier.mType].act_frame;
						}
					} else {
						// With the heap at or below the limit, a still bitmap is used instead,
						// with its bottom centre placed at the same offset point.
						try {
							if (SoldierManager.gsBitmap[mCurrentSoldier.mType] == null) {
								SoldierManager.loadSimpleData(
										mcontext,
										mCurrentSoldier.mType);
							}
							mdrawbitmap = SoldierManager.gsBitmap[mCurrentSoldier.mType];
							if (mdrawbitmap != null) {
								mMatrix.reset();
								mMatrix
										.setTranslate(
												(mMoveX - mdrawbitmap.getWidth() / 2),
												(mMoveY - mBoxHeight / 4 - mdrawbitmap
														.getHeight()));
								mCanvas.drawBitmap(mdrawbitmap, mMatrix, mPaint);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

		}
			public void drawSolderFace(Canvas mCanvas){
				// Loads face 0 every frame because onTouchEvent uses its size as the hit box for
				// every face slot.
				SoldierManager.loadFaceList(this.getContext(), 0);
			    mboxpaint.setColor(0xffffffff);
					mboxpaint.setTextSize(30);
					mboxpaint.setStyle(Paint.Style.STROKE);
					mboxpaint.setAntiAlias(true);
					mboxpaint.setTypeface(Typeface.DEFAULT_BOLD);    
					if(isNeedRebuild){
						rebuildFaceInfo(Def.mSoldieList);
						isNeedRebuild = false;
					}
				   //排序
					for(int p=0;p<mFacetype.length;p++){
						// Orders the slots by type, highest first, and swaps the counts along with
						// them so each pair stays aligned. This pushes the -1 empty slots to the
						// end, and the page loops stop at the first -1 they meet.
						for(int j=p+1;j<mFacetype.length;j++){
							if (mFacetype[j] > mFacetype[p]) {				
								int maxindex = j;
								if (p != maxindex ) {
									int sum = mFacetype[p];
									mFacetype[p] = mFacetype[j];
									mFacetype[j] = sum;
									
									int sum2 = mFaceCount[p];
									mFaceCount[p] = mFaceCount[j];
									mFaceCount[j] = sum2;
								}
							}
						}	
					}
					// Only pages 0 and 1 are drawn; any other facepage value draws no faces.
					if(facepage==0){
						mfacepageone(mCanvas);
					}else if(facepage==1){
						mfacepagetwo(mCanvas);
					}
					
				
			
			}
			/**
			 * Draws up to 7 faces from slot 0 in a row along the bottom edge, each spaced by its
			 * own width plus 5 pixels, with the count overlaid near its lower-right corner.
			 */
			public void mfacepageone(Canvas mCanvas){
				for(int i=0;i<7&&mFacetype[i]!=-1;i++){
						
						SoldierManager.loadFaceList(this.getContext(), mFacetype[i]);
						int drawX = (SoldierManager.mFaceList[mFacetype[i]]
								.getWidth() + 5)
								* i + 5;
						int drawY = mHeight
								- SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 5;
						mCanvas.drawBitmap(SoldierManager.mFaceList[mFacetype[i]],
								drawX, drawY, mboxpaint);
						// Counts from 1 to 9 use one digit bitmap. Any other count is shown as two
						// digits, tens then units; for example, 23 gives shiwei 2 and gewei 3, and
						// 123 shows as 23.
						if (mFaceCount[i] >0&&mFaceCount[i]<10) {
							//画数量 
							loadnum();
							int count = mFaceCount[i];
							mCanvas.drawBitmap(number[count], SoldierManager.mFaceList[mFacetype[i]]
							.getWidth()+drawX-25,SoldierManager.mFaceList[mFacetype[i]]
									.getHeight()+drawY-25,mboxpaint);
							
						}//大于10个人的判断
						else{
							loadnum();
							int gewei=mFaceCount[i]%10;
							int shiwei=mFaceCount[i]/10%10;
							mCanvas.drawBitmap(number[gewei], SoldierManager.mFaceList[mFacetype[i]]
								.getWidth()+drawX-25,SoldierManager.mFaceList[mFacetype[i]]
								.getHeight()+drawY-25,mboxpaint);
							mCanvas.drawBitmap(number[shiwei], SoldierManager.mFaceList[mFacetype[i]]
								.getWidth()+drawX-40,SoldierManager.mFaceList[mFacetype[i]]
									.getHeight()+drawY-25,mboxpaint);
							}
						
						
				}
			}
			/**
			 * Draws page 1 (slots 7-13) in the same way as mfacepageone, with i%7 placing slot 7
			 * at the left end of the strip.
			 */
			public void mfacepagetwo(Canvas mCanvas){
				for(int i=7;i<14&&mFacetype[i]!=-1;i++){
						
						SoldierManager.loadFaceList(this.getContext(), mFacetype[i]);
						int drawX = (SoldierManager.mFaceList[mFacetype[i]]
								.getWidth() + 5)
								* (i%7) + 5;
						int drawY = mHeight
								- SoldierManager.mFaceList[mFacetype[i]]
										.getHeight() - 5;
						mCanvas.drawBitmap(SoldierManager.mFaceList[mFacetype[i]],
								drawX, drawY, mboxpaint);
						if (mFaceCount[i] >0&&mFaceCount[i]<10) {
							//画数量 
							loadnum();
							int count = mFaceCount[i];
							mCanvas.drawBitmap(number[count], SoldierManager.mFaceList[mFacetype[i]]
							.getWidth()+drawX-25,SoldierManager.mFaceList[mFacetype[i]]
									.getHeight()+drawY-25,mboxpaint);
							
						}//大于10个人的判断
						else{
							loadnum();
							int gewei=mFaceCount[i]%10;
							int shiwei=mFaceCount[i]/10%10;
							mCanvas.drawBitmap(number[gewei], SoldierManager.mFaceList[mFacetype[i]]
								.getWidth()+drawX-25,SoldierManager.mFaceList[mFacetype[i]]
								.getHeight()+drawY-25,mboxpaint);
							mCanvas.drawBitmap(number[shiwei], SoldierManager.mFaceList[mFacetype[i]]
								.getWidth()+drawX-40,SoldierManager.mFaceList[mFacetype[i]]
									.getHeight()+drawY-25,mboxpaint);
							}
						
						
				}
			}
			/**
			 * Decodes the ten digit bitmaps from Def.numberid the first time each is needed; the
			 * array is static, so they are kept across frames and views.
			 */
			public void loadnum(){
				for(int i=0;i<10;i++){
					if(number[i] == null){
						number[i] = BitmapFactory.decodeResource(getResources(),Def.numberid[i]);
						}
					}
			}
			static Bitmap[] number = new Bitmap[10];
			Matrix mMatrix = new Matrix();
			Paint mPaint =new Paint();
			@Override
			public boolean onTouchEvent(MotionEvent event){
				// Stored so that drawBoxLine can tell whether the finger is currently moving.
				mTouchstate = event.getAction();
				switch (event.getAction()){
			        case MotionEvent.ACTION_DOWN://--按下
						int selectIndex = -1;
			        	int mDownX = (int)event.getX();
			        	int mDownY = (int)event.getY();
			        	mMoveX = mDownX;
			        	mMoveY = mDownY;
			        	
			        	//判断是否点击士兵进行拖动
			        	if (SoldierManager.mFaceList != null&&SoldierManager.mFaceList[0]!=null){
			        		//判断点击头像
			        		if(facepage==0){
				        		// Each slot's hit box uses the position formula from mfacepageone
				        		// with face 0's size. The scan stops at the first slot containing
				        		// the touch, even if that slot is empty, in which case selectIndex
				        		// stays -1.
				        		for(int i = 0; i < 7;i++){
				        			int mstartX = (SoldierManager.mFaceList[0].getWidth()+5)*i + 5;
				        			int mstartY = mHeight -SoldierManager.mFaceList[0].getHeight() - 5;
				        			//处理士兵头像拖动
				        			if(mDownX >= mstartX &&  mDownX <= mstartX+SoldierManager.mFaceList[0].getWidth()){
				        				if(mDownY >= mstartY && mDownY <= mstartY+SoldierManager.mFaceList[0].getHeight()){
				        					if(mFacetype[i]>-1)
				        					selectIndex = i;
				        					break;
				        				}
				        			}
				        		}	
			        		}
			        		else if(facepage==1){
			        			for(int z = 7; z < 14;z++){
			        				int mstartX = (SoldierManager.mFaceList[0].getWidth()+5)*(z%7) + 5;
				        			int mstartY = mHeight -SoldierManager.mFaceList[0].getHeight() - 5;
				        			//处理士兵头像拖动
				        			if(mDownX >= mstartX &&  mDownX <= mstartX+SoldierManager.mFaceList[0].getWidth()){
				        				if(mDownY >= mstartY && mDownY <= mstartY+SoldierManager.mFaceList[0].getHeight()){
				        					if(mFacetype[z]>-1)
				        					selectIndex = z;
				        					break;
				        				}
				        			}
			        			}
			        		}
			        		// Takes the last unplaced, non-training soldier of the chosen type out
			        		// of the roster and holds it; this break leaves the switch, so the
			        		// grid is not checked.
			        		if (selectIndex > -1) {
			        			mState = STATE_DRAG_PEOPLE;
			        			int mSize = Def.mSoldieList.size();
				        		for (int i = mSize-1; i >= 0; i--) {
			        	        	SoldierInfo msolder = Def.mSoldieList.elementAt(i);
			        	        	if(msolder.mX==-1&&msolder.mY==-1&&!msolder.isTraning)
			        	        	{
			        	        		if(msolder.mType==mFacetype[selectIndex])
			        	        		{
			        	        			mCurrentSoldier = Def.mSoldieList.elementAt(i);
					        				isNeedRebuild = true;
					        				Def.mSoldieList.remove(i);		        				
				        					break;
			        	        		}
				        			}
				        		}	        			
				        		break;
	
			        		}else{
			        			// Touches outside any face try the grid instead. A miss still
			        			// enters the drag state, but with no soldier held nothing is
			        			// drawn.
			        			int index = getMapSoldier(mDownX,mDownY);
			        			if (index < 0){
			        				mState = STATE_DRAG_PEOPLE;
			        				break;
			        			}
			        			//点击士兵进行拖动
			        			mState = STATE_DRAG_PEOPLE;
			        			// The grid soldier stays in myZhenXingSoldier and is also added to
			        			// the roster. Faces count only soldiers at (-1,-1), so it appears
			        			// in the strip only if the drop leaves it unplaced.
			        			mCurrentSoldier = Def.myZhenXingSoldier.elementAt(index);
		        				//将当前的人加入出征人队列
			        			if(!Def.mSoldieList.contains(mCurrentSoldier))
			        			Def.mSoldieList.add(mCurrentSoldier);
		        				
			        		}
			        	}
			        	
			           break;
			        case MotionEvent.ACTION_MOVE://--移动
			        	mMoveX = (int)event.getX();
			        	mMoveY = (int)event.getY();
			        	break;
			        case MotionEvent.ACTION_UP://--提起
			        	//记录放手时候的坐标
			        	mUpX = (int)event.getX();
			        	mUpY = (int)event.getY();
			        	
			        	mState = STATE_NORMAL;
			        	int[] pos ;
			        	if(mCurrentSoldier != null)
			        	{
			        		pos = getPos(mUpX, mUpY);
			        		mCurrentSoldier.mX=pos[0];
		        	    	mCurrentSoldier.mY=pos[1];
		        	     	SoldierModelInfo si = Def.mSoldierModelList.elementAt(mCurrentSoldier.mType);
		        	     	// A 2x2 soldier in column 6 or row 5, or a 2-wide soldier in column 6,
		        	     	// would extend past the grid, so it is unplaced.
		        	     	if(si.soldierwidth==2&&si.soldierheight==2)
		        	     	{
		        	     		if(mCurrentSoldier.mX==6||mCurrentSoldier.mY==5)
			        	     	{
			        	     		mCurrentSoldier.mX=-1;
			        	     		mCurrentSoldier.mY=-1;
			        	     	}
		        	     	}
		        	     	if(si.soldierwidth==2)
		        	     	{
		        	     		if(mCurrentSoldier.mX==6)
		        	     		{
		        	     			mCurrentSoldier.mX=-1;
			        	     		mCurrentSoldier.mY=-1;
		        	     		}
		        	     	}
		        	     	// Accepts only rows 0 to 5, which rejects both (-1,-1) from an
		        	     	// off-grid drop and row 6 from the bottom edge.
		        	     	if(mCurrentSoldier.mY>=0&&!(mCurrentSoldier.mY>5))
		        	     	{
		        	     		// A free footprint keeps the new cell and adds the soldier to the
		        	     		// formation once; an overlap with another placed soldier sends it
		        	     		// back to (-1,-1).
		        	     		if(!isStandSoldier(mCurrentSoldier,pos[0],pos[1])){
		        	     		SoldierManager.sortMaopao(Def.mSoldieList);
		        	     		Log.v("mCurrentSoldier.mX",mCurrentSoldier.mX+",mCurrentSoldier.mY"+mCurrentSoldier.mY);
			        			if(!Def.myZhenXingSoldier.contains(mCurrentSoldier))
			        			Def.myZhenXingSoldier.add(mCurrentSoldier);
		        	     		}
		        	     		else
		        	     		{
		        	     			mCurrentSoldier.mX=-1;
			        	     		mCurrentSoldier.mY=-1;
		        	     		}
		        	     	}
		        	     	else
		        	     	{
		        	     		mCurrentSoldier.mX=-1;
		        	     		mCurrentSoldier.mY=-1;
		        	     	}
			        		
			        	}
			        	// Any soldier left unplaced is returned to the roster so it reappears in
			        	// the face strip after the rebuild.
			        	if(mCurrentSoldier != null && mCurrentSoldier.mX==-1 && !Def.mSoldieList.contains(mCurrentSoldier))
			        		Def.mSoldieList.add(mCurrentSoldier);
			        	isNeedRebuild = true;
			        	mCurrentSoldier = null;
			           break;
				}
				return true;
			}
			//判断设置的位置是否有其他的障碍物
			public boolean isStandSoldier(SoldierInfo si , int posX, int posY)
			{

				// Returns true if any cell of si's footprint placed at (posX, posY) matches any
				// cell of another soldier in the formation. For example, a 2x2 at (3,2) covers
				// columns 3-4 and rows 2-3, so it overlaps a 1x1 at (4,3).
				SoldierInfo msolder;
	        	int mSize = Def.myZhenXingSoldier.size();
	        	for (int i = 0; i < mSize; i++) {
	        		msolder = Def.myZhenXingSoldier.elementAt(i);
	        		// Skips si itself by identity, so a soldier moved within the grid does not
	        		// collide with its own old cells.
	        		if(si!=msolder){
	        			SoldierModelInfo selfsi = Def.mSoldierModelList
						.elementAt(si.mType);
	        			SoldierModelInfo smi = Def.mSoldierModelList
							.elementAt(msolder.mType);
	        			//自己的宽高
	        			for(int m=0;m<selfsi.soldierwidth;m++){
	        				for(int n=0;n<selfsi.soldierheight;n++){
	        					//别人的宽高
	        					for (int j = 0; j < smi.soldierwidth; j++) {
	        						for (int k = 0; k < smi.soldierheight; k++) {
	        							if(((msolder.mX+ j)==posX+m)&&((msolder.mY + k)==posY+n)){
			        							return true;
	        						}
	        							
	        					}
	        				}
	        			}
	        			}
	        		}
	        	}
				
				return false;
			}
}
