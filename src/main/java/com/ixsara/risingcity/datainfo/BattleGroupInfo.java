/*
 * Holds one troop group in a battle and draws it each frame. drawGroup draws the formation
 * backdrop and then, while soldiers remain, picks a pose from mBattleState and calls drawSoldiers.
 * drawSoldiers places up to five copies through drawSoldierSimple and overlays hero effects
 * through drawTexiao; the attack and beaten states also float a damage number through
 * drawDemageNumber, drawNumbers and getSliptNumber. The hero animations and digit bitmaps are
 * static caches shared by every group, and drawSoldiereffectinit must run before
 * drawSoldierEffect, otherwise the mHeroAnim slots are null.
 */
package com.ixsara.risingcity.datainfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.uc.R;

public class BattleGroupInfo {
	
	public static final int ANIM_COUNT = 9;
	public static final int ANIM_DOWN = 0;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ATTACK = 1;
	public static final int STATE_BEATEN = 2;
	
	public int mSoldierType = 0;
	public int mSoldierCount = 0;
	public boolean ismysoldier = false;
	private SoldierModelInfo smodelinfo = null;
	private SoldierModelInfo smodelinfo1 = null;
	public int mDisplayDemage = 0;
	/**
	 * Per-slot frame indices for the five possible soldiers; drawSoldier reads a slot and writes
	 * the sprite's advanced frame back into it.
	 */
	public int[] battleSoldierFrame = new int[5];
	public int battlemagicboxFrame = 0;
	public int battlemagicboxLightFrame = 0;
	public int[] battleTexiaoFrame = new int[5];
	public int battleSingleHP = 0;
	public int battleMaxHP = 0;
	
	public int mBattleState = STATE_NORMAL;
	
	/**
	 * Indices into mHeroAnim; drawTexiao draws the effect at stateAttackAnimeIndex.
	 */
	public int stateAttackAnimeIndex = 1;
	public int stateBeatenAnimeIndex = 8;
	
	
	
	public boolean isMgicAnime = false;
	private int mAnimeMgicFrame = 0;
	private int mAnimeAttackFrame = 0;
	
	private GSprite magicBox = null;
	
	/**
	 * Static, so the lengths apply to every group; AnimeAttackMaxFrame also decides when the
	 * damage number appears, at half of it.
	 */
	public static int AnimeMagicMaxFrame = 10;
	public static int AnimeAttackMaxFrame = 10;
	
	/* 画action的地方 */
	
	Paint paint = new Paint();
	Bitmap bitmap = null;
	Bitmap enemybitmap = null;
	int width = 0, height = 0;

	public void drawGroup(final Context mc, final Canvas mCanvas,
			final int mX, final int mY, final BattleGroupInfo bginfo,
			final boolean isfaceright, final int state) {
		if (bginfo == null) {
			return;
		}
		
		{
			// Decoded once per instance. width and height come from the own-side bitmap and also
			// centre the enemy bitmap.
			if (bitmap == null || enemybitmap == null) {
					bitmap = BitmapFactory.decodeResource(mc.getResources(),
							R.drawable.mysoldier_array);
					enemybitmap = BitmapFactory.decodeResource(
							mc.getResources(), R.drawable.enemy_array);
					width = bitmap.getWidth();
					height = bitmap.getHeight();
			}
			if (isfaceright) {
				mCanvas.drawBitmap(bitmap, mX - width / 2, mY - height / 2,
						mPaint);
			} else {
				mCanvas.drawBitmap(enemybitmap, mX - width / 2, mY - height / 2,
						mPaint);
			}
		}
		// With a count of zero or less, only the backdrop is drawn, but the magic counter below
		// still runs.
		if (bginfo.mSoldierCount > 0) {
			// The pose codes passed on differ from the state constants: STATE_NORMAL passes 0,
			// STATE_ATTACK passes 2 and STATE_BEATEN passes 1. drawSoldierSimple compares these
			// codes against STATE_ATTACK and STATE_BEATEN.
			switch (bginfo.mBattleState) {
			case STATE_NORMAL:
				mAnimeAttackFrame = 0;
				for(int i = 0; i< battleTexiaoFrame.length;i++){
					battleTexiaoFrame[i] = 0;
				}
				// Shifts the group 5 px toward the side it faces.
				if(isfaceright) {
					drawSoldiers(mc, mCanvas, mX + 5, mY, bginfo, isfaceright, 0);
				} else {
					drawSoldiers(mc, mCanvas, mX - 5, mY, bginfo, isfaceright, 0);
				}
				break;
			case STATE_ATTACK:
				if (isfaceright) {
					drawSoldiers(mc, mCanvas, mX , mY - 10, bginfo,
							isfaceright, 2);
				} else {
					drawSoldiers(mc, mCanvas, mX , mY - 10, bginfo,
							isfaceright, 2);
				}
				// The damage number sits 80 px above the group centre.
				drawDemageNumber(mc, mCanvas, mX, mY - 55 - 25,
						bginfo);
				mAnimeAttackFrame++;
				break;
			case STATE_BEATEN:

				drawSoldiers(mc, mCanvas, mX, mY, bginfo, isfaceright,
						1);
				drawDemageNumber(mc, mCanvas, mX, mY - 55 - 25,
						bginfo);
				mAnimeAttackFrame++;
				break;
			}
			// The state resets to normal once bginfo's attack counter reaches AnimeAttackMaxFrame;
			// with the default of 10, that happens after ten counted frames.
			if (bginfo.mAnimeAttackFrame >= AnimeAttackMaxFrame) {
				bginfo.mAnimeAttackFrame = 0;
				bginfo.mBattleState = STATE_NORMAL;
			} 
		}

		// The magic flag clears itself after AnimeMagicMaxFrame calls. The counter is zeroed
		// whenever the flag is off, so the next effect starts from frame 0.
		if (bginfo.isMgicAnime) {
			Runtime.getRuntime().maxMemory();
			bginfo.mAnimeMgicFrame++;
			if (bginfo.mAnimeMgicFrame >= AnimeMagicMaxFrame) {
				bginfo.isMgicAnime = false;
			}
		} else {
			bginfo.mAnimeMgicFrame = 0;
		}

	}
	Paint mPaint = new Paint();
	Matrix mMatrix = new Matrix();
	
	/**
	 * Nine slots, indexed 0 to 8, all filled by drawSoldiereffectinit.
	 */
	static Animation[] mHeroAnim = new Animation[9];
	
	/**
	 * Decodes five looping frames for each of the nine slots, 45 bitmaps in all, on every call.
	 */
	public static void drawSoldiereffectinit(Context mc){
		mHeroAnim[0] = new Animation(
				mc,
				new int[] { R.drawable.hero0,
						R.drawable.hero1, R.drawable.hero2, R.drawable.hero3,R.drawable.hero4},
				true);
		
		mHeroAnim[1] = new Animation(
				mc,
				new int[] { R.drawable.hero2_0,
						R.drawable.hero2_1, R.drawable.hero2_2, R.drawable.hero2_3,R.drawable.hero2_4},
				true);
		
		mHeroAnim[5] = new Animation(
				mc,
				new int[] { R.drawable.hero1_1,
						R.drawable.hero1_2, R.drawable.hero1_3, R.drawable.hero1_4,R.drawable.hero1_5},
				true);
		
		mHeroAnim[2] = new Animation(
				mc,
				new int[] { R.drawable.soldier1_1,
						R.drawable.soldier1_2, R.drawable.soldier1_3, R.drawable.soldier1_4,R.drawable.soldier1_5},
				true);
		
		mHeroAnim[3] = new Animation(
				mc,
				new int[] { R.drawable.soldier2_1,
						R.drawable.soldier2_2, R.drawable.soldier2_3, R.drawable.soldier2_4,R.drawable.soldier2_5},
				true);
		
		mHeroAnim[4] = new Animation(
				mc,
				new int[] { R.drawable.soldier3_1,
						R.drawable.soldier3_2, R.drawable.soldier3_3, R.drawable.soldier3_4,R.drawable.soldier3_5},
				true);
		
		
		mHeroAnim[6] = new Animation(
				mc,
				new int[] { R.drawable.monster_1,
						R.drawable.monster_2, R.drawable.monster_3, R.drawable.monster_4,R.drawable.monster_5},
				true);	
		
		mHeroAnim[7] = new Animation(
				mc,
				new int[] { R.drawable.monster2_1,
						R.drawable.monster2_2, R.drawable.monster2_3, R.drawable.monster2_4,R.drawable.monster2_5},
				true);	
		
		mHeroAnim[8] = new Animation(
				mc,
				new int[] { R.drawable.monster3_1,
						R.drawable.monster3_2, R.drawable.monster3_3, R.drawable.monster3_4,R.drawable.monster3_5},
				true);	
	}
	/**
	 * count indexes mHeroAnim and must be 0 to 8, and the slots must already be built by
	 * drawSoldiereffectinit.
	 */
	public synchronized void drawSoldierEffect(int count,Canvas canvas, Paint paint, int x, int y,
			boolean isfaceright){
		mHeroAnim[count].DrawAnimation(canvas, paint, x, y, false,isfaceright);
	}
	
	/**
	 * Draws the effect only when state is 0 and the shared tilt counter count has reached 3.
	 * Because drawSoldierSimple advances count, the effect appears once the tilt sequence
	 * finishes.
	 */
	private void drawTexiao(final Context mc, final Canvas mCanvas,
			final int mX, final int mY, final BattleGroupInfo bginfo,
			final boolean isfaceright, final int state, final int index){
		if(state == 0){
			if(count >=3){		
				drawSoldierEffect(stateAttackAnimeIndex, mCanvas, paint, mX, mY, isfaceright);
			}
		}
	}
	
	/**
	 * Lays out min(5, mSoldierCount) soldiers with offsets of 30 px by 20 px. For example, four
	 * soldiers sit at (mX±30, mY±20). The three-soldier layout mirrors with facing. A count of
	 * zero or less matches no case and draws nothing.
	 */
	private void drawSoldiers(final Context mc, final Canvas mCanvas,
			final int mX, final int mY, final BattleGroupInfo bginfo,
			final boolean isfaceright, final int state) {
		int offx = 30;
		int offy = 20;
		int drawCount = Math.min(5, bginfo.mSoldierCount);
		switch (drawCount) {
		case 1:
			drawSoldierSimple(mc, mCanvas, mX, mY, bginfo, isfaceright, state,
					0);
			break;
		case 2:
			drawSoldierSimple(mc, mCanvas, mX - offx, mY - offy, bginfo,
					isfaceright, state, 0);
			drawSoldierSimple(mc, mCanvas, mX + offx, mY + offy, bginfo,
					isfaceright, state, 1);
			break;
		case 3:
			if (isfaceright) {
				drawSoldierSimple(mc, mCanvas, mX - offx, mY - offy, bginfo,
						isfaceright, state, 0);
				drawSoldierSimple(mc, mCanvas, mX + offx, mY, bginfo,
						isfaceright, state, 1);
				drawSoldierSimple(mc, mCanvas, mX - offx, mY + offy, bginfo,
						isfaceright, state, 2);

			} else {
				drawSoldierSimple(mc, mCanvas, mX + offx, mY - offy, bginfo,
						isfaceright, state, 0);
				drawSoldierSimple(mc, mCanvas, mX - offx, mY, bginfo,
						isfaceright, state, 1);
				drawSoldierSimple(mc, mCanvas, mX + offx, mY + offy, bginfo,
						isfaceright, state, 2);
			}
			break;
		case 4:
			drawSoldierSimple(mc, mCanvas, mX - offx, mY - offy, bginfo,
					isfaceright, state, 0);
			drawSoldierSimple(mc, mCanvas, mX + offx, mY - offy, bginfo,
					isfaceright, state, 1);
			drawSoldierSimple(mc, mCanvas, mX - offx, mY + offy, bginfo,
					isfaceright, state, 2);
			drawSoldierSimple(mc, mCanvas, mX + offx, mY + offy, bginfo,
					isfaceright, state, 3);
			break;
		case 5:
			drawSoldierSimple(mc, mCanvas, mX - offx, mY - offy, bginfo,
					isfaceright, state, 0);
			drawSoldierSimple(mc, mCanvas, mX + offx, mY - offy, bginfo,
					isfaceright, state, 1);
			drawSoldierSimple(mc, mCanvas, mX, mY, bginfo, isfaceright,
					state, 2);
			drawSoldierSimple(mc, mCanvas, mX - offx, mY + offy, bginfo,
					isfaceright, state, 3);
			drawSoldierSimple(mc, mCanvas, mX + offx, mY + offy, bginfo,
					isfaceright, state, 4);

			break;
		}
		// Effects are drawn in a second pass so they land on top of every soldier. Pose code 2
		// maps to attackstate 0, which is the only value drawTexiao acts on.
		if(state == STATE_BEATEN || state == STATE_ATTACK){
			int attackstate = 0;
			if(state == STATE_BEATEN){
				attackstate = 0;
			}else{
				attackstate = 1;
			}
			switch (drawCount) {
			case 1:
				drawTexiao(mc, mCanvas, mX, mY, bginfo, isfaceright,
						attackstate, 0);
				break;
			case 2:
				drawTexiao(mc, mCanvas, mX - offx, mY - offy, bginfo,
						isfaceright, attackstate, 0);
				drawTexiao(mc, mCanvas, mX + offx, mY + offy, bginfo,
						isfaceright, attackstate, 1);
				break;
			case 3:
				if (isfaceright) {
					drawTexiao(mc, mCanvas, mX - offx, mY - offy, bginfo,
							isfaceright, attackstate, 0);
					drawTexiao(mc, mCanvas, mX + offx, mY, bginfo,
							isfaceright, attackstate, 1);
					drawTexiao(mc, mCanvas, mX - offx, mY + offy, bginfo,
							isfaceright, attackstate, 2);

				} else {
					drawTexiao(mc, mCanvas, mX + offx, mY - offy, bginfo,
							isfaceright, attackstate, 0);
					drawTexiao(mc, mCanvas, mX - offx, mY, bginfo,
							isfaceright, attackstate, 1);
					drawTexiao(mc, mCanvas, mX + offx, mY + offy, bginfo,
							isfaceright, attackstate, 2);
				}
				break;
			case 4:
				drawTexiao(mc, mCanvas, mX - offx, mY - offy, bginfo,
						isfaceright, attackstate, 0);
				drawTexiao(mc, mCanvas, mX + offx, mY - offy, bginfo,
						isfaceright, attackstate, 1);
				drawTexiao(mc, mCanvas, mX - offx, mY + offy, bginfo,
						isfaceright, attackstate, 2);
				drawTexiao(mc, mCanvas, mX + offx, mY + offy, bginfo,
						isfaceright, attackstate, 3);
				break;
			case 5:
				drawTexiao(mc, mCanvas, mX - offx, mY - offy, bginfo,
						isfaceright, attackstate, 0);
				drawTexiao(mc, mCanvas, mX + offx, mY - offy, bginfo,
						isfaceright, attackstate, 1);
				drawTexiao(mc, mCanvas, mX, mY, bginfo, isfaceright,
						attackstate, 2);
				drawTexiao(mc, mCanvas, mX - offx, mY + offy, bginfo,
						isfaceright, attackstate, 3);
				drawTexiao(mc, mCanvas, mX + offx, mY + offy, bginfo,
						isfaceright, attackstate, 4);

				break;
			}
		}
	}

	/**
	 * Both counters are per instance and shared by all slots, so one frame with five soldiers
	 * advances them up to five times.
	 */
	int count = 0;
	int defcount = 0;
	private void drawSoldier(final Canvas mCanvas, final int mX, final int mY, final BattleGroupInfo bginfo,
			final boolean isfaceright, final int state, final int index) {

			GSprite gsprite = SoldierManager.gsprite[bginfo.mSoldierType];
			gsprite.x = mX;
			gsprite.y = mY;
			gsprite.ActSecletNumber = state;
			gsprite.act_frame = bginfo.battleSoldierFrame[index];
			gsprite.isFaceRight = isfaceright;
			gsprite.frameScale = Def.SCREEN_SCALE / 1.5f;
			gsprite.paint(mCanvas);
			bginfo.battleSoldierFrame[index] = gsprite.act_frame;

	}
	int testcount = 0;
	/**
	 * Draws the type's single cached bitmap with pose-dependent jitter or tilt. Any exception,
	 * including a failed lazy load, is printed and that soldier is skipped.
	 */
	private void drawSoldierSimple(final Context mc, final Canvas mCanvas, final int mX, final int mY, final BattleGroupInfo bginfo,
			final boolean isfaceright, final int state, final int index){
			try {
				if (SoldierManager.gsBitmap[bginfo.mSoldierType] == null) {
					SoldierManager.loadSimpleData(mc, bginfo.mSoldierType);
				}
				Bitmap mdrawbitmap = SoldierManager.gsBitmap[bginfo.mSoldierType];
				if (mdrawbitmap != null) {
					mMatrix.reset();
					if(state == STATE_ATTACK){
						// For pose 1, calls 1 to 4 alternate −3, +3, −3, +3 px and later calls
						// stay centred. Because testcount is shared across slots, two soldiers use
						// up the jitter in two frames.
						testcount++;
						if(testcount <= 4){
							if(testcount % 2 == 0){
								// Bottom-centre anchor, dropped 14 px below (mX, mY).
								mMatrix.postTranslate(mX - mdrawbitmap.getWidth()/2+3,
										mY - mdrawbitmap.getHeight() + 14);
							}else{
								mMatrix.postTranslate(mX - mdrawbitmap.getWidth()/2-3,
										mY - mdrawbitmap.getHeight() + 14);
							}
						}else{
							mMatrix.postTranslate(mX - mdrawbitmap.getWidth()/2,
									mY - mdrawbitmap.getHeight() + 14);
						}
					}else{
						testcount = 0;
						mMatrix.postTranslate(mX - mdrawbitmap.getWidth()/2,
								mY - mdrawbitmap.getHeight() + 14);
					}
					if (!isfaceright) {
						// The mirror is applied after the translate, about (mX, mY), like
						// Animation.
						mMatrix.postScale(-1, 1, mX, mY);
					}
					if(state == STATE_BEATEN){
						// For pose 2, count goes 0→1→2→3 with a −20° tilt on each of those calls.
						// At 3 neither branch runs, so count stays 3 and the bitmap is untilted
						// until the pose changes. Any other pose resets count to 0.
						if(count<=2){
							count++;
							// The pivot lies half a bitmap width left of and half a height above
							// (mX, mY).
							mMatrix.postRotate(-20,mX - mdrawbitmap.getWidth()/2,
									mY - mdrawbitmap.getHeight()/2);
						}
						if(count>=4){
							count++;
							mMatrix.postRotate(10,mX - mdrawbitmap.getWidth()/2,
									mY - mdrawbitmap.getHeight()/2);
						}
						if(count>=5){
							count = 0;
						}
						
					}else{
						count = 0;
					}
					
					
					
					if(state == STATE_ATTACK){
						if(defcount <= 2){
							defcount++;
						}
						if(defcount >= 3){
						}
					}else{
						defcount = 0;
					}
					
					
					mCanvas.drawBitmap(mdrawbitmap,
							mMatrix, mPaint);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	/**
	 * i/2 == 0 holds only for i = 0 and 1, so the first two slots restart at frame 1 and the other
	 * three at 0. The effect and magic counters are zeroed as well.
	 */
	public void setSoidierFrameZero() {
		for (int i = 0; i < battleSoldierFrame.length; i++) {
			if(i/2 == 0){
				battleSoldierFrame[i] = 1;
			}else{
				battleSoldierFrame[i] = 0;
			}
			battleTexiaoFrame[i] = 0;
		}
		mAnimeAttackFrame = 0;
		battlemagicboxFrame = 0;
		battlemagicboxLightFrame = 0;
		mAnimeMgicFrame = 0;
	}

	/**
	 * On failure, such as an index out of range, the trace is printed and the last cached value is
	 * returned, which is null before any success.
	 */
	public SoldierModelInfo getSoldierModelInfo() {
		try {
			smodelinfo = Def.mSoldierModelList.elementAt(mSoldierType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return smodelinfo;
	}

	public SoldierModelInfo getSoldierModelInfo1() {
		try {
			// Types 19 and above map one element lower: type 19 reads element 18 and type 20 reads
			// element 19.
			if (mSoldierType >= 19) {
				smodelinfo1 = Def.mSoldierModelList.elementAt(mSoldierType - 1);
			} else {
				smodelinfo1 = Def.mSoldierModelList.elementAt(mSoldierType);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return smodelinfo1;
	}

	/* 士兵动画结束 */

	public void drawDemageNumber(Context mc, Canvas mCanvas, int mX,
			int mY, BattleGroupInfo bginfo) {
		// Shown only in the second half of the counter, frames 5 to 9 with a maximum of 10, rising
		// 1 px per frame: frame 7 is drawn 2 px higher.
		int startFrame = AnimeAttackMaxFrame / 2;
		if (bginfo.mAnimeAttackFrame >= startFrame) {
			int interframe = (bginfo.mAnimeAttackFrame - startFrame);
			drawNumbers(mc, mCanvas, mX, mY - interframe,
					bginfo.mDisplayDemage);
		}
	}

	/* 画出数字 */

	Paint mpaint = new Paint();
	static Bitmap[] bitmapNumbers = new Bitmap[10];
	/**
	 * Only slot 0 is filled, with the prefix icon drawn beside the digits.
	 */
	static Bitmap[] bitmapNumbersbattle = new Bitmap[11];
	static Bitmap[] bitmapNumbersbattleshuzi = new Bitmap[10];
	int[] numberres = { R.drawable.number0, R.drawable.number1,
			R.drawable.number2, R.drawable.number3, R.drawable.number4,
			R.drawable.number5, R.drawable.number6, R.drawable.number7,
			R.drawable.number8, R.drawable.number9 };
	int[] numberresbattle = { R.drawable.number_battle_1};
	int[] numberresbattleshuzi = {R.drawable.battle_number0, R.drawable.battle_number1,
			R.drawable.battle_number2, R.drawable.battle_number3, R.drawable.battle_number4,
			R.drawable.battle_number5, R.drawable.battle_number6, R.drawable.battle_number7,
			R.drawable.battle_number8, R.drawable.battle_number9};
	
	/**
	 * Numbers of zero or less draw nothing. Digits start at mX minus (digits/2) digit-0 widths
	 * using integer division, so three digits start one width left. The prefix icon sits 20 px
	 * left of that start and 3 px lower.
	 */
	public void drawNumbers(Context mc, Canvas mCanvas, int mX,
			int mY, int number) {
		int[] numbers = getSliptNumber(number);
		// Digit 0 is always loaded because its width drives centring even when the number has no
		// 0.
		if (bitmapNumbersbattleshuzi[0]  == null) {  
			bitmapNumbersbattleshuzi[0]  = BitmapFactory.decodeResource(mc.getResources(), numberresbattleshuzi[0]); 
		}
		
		for (int i = 0; i < numbers.length; i++) {
			if (bitmapNumbersbattleshuzi[numbers[i]] == null) {
				 bitmapNumbersbattleshuzi[numbers[i]] = BitmapFactory.decodeResource(mc.getResources(), numberresbattleshuzi[numbers[i]]);  
			}
		}
		if (bitmapNumbersbattle[0]  == null) {  
			 bitmapNumbersbattle[0] = BitmapFactory.decodeResource(mc.getResources(), numberresbattle[0]);  
		}
		int i;
		int widthCount = 0;
		if (number > 0) {
			for (i = 0; i < numbers.length; i++) {
					mCanvas.drawBitmap(bitmapNumbersbattleshuzi[numbers[i]],
							mX -  numbers.length/2 *  bitmapNumbersbattleshuzi[0].getWidth()+ widthCount, mY,
							mpaint);
					widthCount += bitmapNumbersbattleshuzi[numbers[i]].getWidth();
			}
			mCanvas.drawBitmap(
					bitmapNumbersbattle[0],
					mX -   numbers.length/2 * bitmapNumbersbattleshuzi[0].getWidth()-20, mY+3,
					mpaint);
		}
	}

	/**
	 * Splits a number into digits, most significant first: 4071 gives {4,0,7,1}. Negatives become
	 * {0}, and 100000 or more is shown as 99999.
	 */
	private int[] getSliptNumber(int number) {
		int[] spnum = new int[1];
		if (number < 0) {
			number = 0;
		}
		if (number < 10) {
			spnum[0] = number;
		} else if (number < 100) {
			int geshuw = number / 10;
			int gesh = number % 10;
			spnum = new int[] { geshuw, gesh };
		} else if (number < 1000) {
			int gesy = number / 100;
			int geshuw = (number % 100) / 10;
			int gesh = number % 10;
			spnum = new int[] { gesy, geshuw, gesh };
		} else if (number < 10000) {
			int qu = number / 1000;
			int bai = ((number % 1000) / 100);
			int shi = ((number % 100) / 10);
			int ge = number % 10;
			spnum = new int[] { qu, bai, shi, ge };
		} else if (number < 100000) {
			int qu = number / 10000;
			int bai = ((number % 10000) / 1000);
			int shi = ((number % 1000) / 100);
			int ge = ((number % 100) / 10);
			spnum = new int[] { qu, bai, shi, ge, number % 10 };
		} else {
			spnum = new int[] { 9, 9, 9, 9, 9 };
		}

		return spnum;
	}
}
