/*
 * Runs and draws an automatic battle between two 3×3 formations of groups held in Def.mAllieGroups
 * and Def.mEnemyGroups. On each redraw, onUpdateDraw clears the canvas, advances logic, then draws
 * the background, both formations and any active spell. After an initial wait, logic walks
 * mAllQueue one turn per perTime cycle. At the start of a cycle it picks the next living group and
 * its target through fightingLine and starts their animations; at the cycle's last count it
 * applies the damage from getAttackDemage through updateGroupDemage. onInitView must run first,
 * because it sets the per-group battle HP that updateGroupDemage divides by.
 */
package com.ixsara.risingcity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ixsara.androidview.IKALowSurfaceView;
import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.database.MagicManager;
import com.ixsara.risingcity.database.SoldierManager;
import com.ixsara.risingcity.datainfo.BattleGroupInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class FightingView extends IKALowSurfaceView {
	Paint paint = new Paint();

	/**
	 * Frame counter shared by onUpdateDraw and logic; its first 25 counts are a wait before any
	 * turn, and the counts after that drive the turn cycle.
	 */
	int counttime = 0;

	int mBoxWidth = 0;
	int mBoxHeight = 0;

	int mMoveX = 0;
	int mMoveY = 0;
	int mUpX = 0;
	int mUpY = 0;

	int offset = 20;

	int mStartPosX = 0;
	int mStartPosY = 0;
	int mPeopleStartPosX = 0;
	int mPeopleStartPosY = 0;

	int mEmenyStartPosX = 0;
	int mEmenyPeopleStartPosX = 0;

	int boxWidthCount = 3;
	int boxHeightCount = 3;

	/**
	 * Holds the raw MotionEvent action, so it may carry pointer bits as well as the action code.
	 */
	public int mTouchstate = 0;// 最近一次触摸事件的动作

	// 攻城扫荡的东西
	public int progresscount;
	public int enemyproblood;

	public boolean threadbool = true;

	public boolean success_or_falid;

	// 保存得到的经验资源

	public int totalexp = 0;

	public int totalwood = 0;

	public int totalstone = 0;

	// 存放抢劫后得到的资源

	public List<Integer> list = null;

	public int[] typecountlist = null;
	// 抢劫后被劫持的资源
	public List<Integer> enemylist = null;

	public int[] enemytypecountlist = null;

	// 我方伤兵数
	public int mysolderdie_num = 0;
	// 敌方伤兵数
	public int enemysolderdie_num = 0;

	/**
	 * Display names for the spells; its index order matches the index given to showMagic and
	 * drawMagic.
	 */
	public static final String[] MagicNames = {"火刀技能","火雨技能","龙血技能","怒吼技能","闪电技能"};

	public FightingView(Context context) {
		super(context);
	}

	public FightingView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void onInitView(Context context) {
		// Resets all battle results so a reused view starts a fresh fight, then derives battle HP
		// for every group.
		progresscount = Def.mycity_blood;

		enemyproblood = Def.enemycity_blood;

		threadbool = true;

		success_or_falid = true;

		totalexp = 0;
		totalwood = 0;
		totalstone = 0;

		list = new ArrayList<Integer>();

		// Fixed 20-slot arrays; any caller indexing them by resource type must stay below 20.
		typecountlist = new int[20];

		enemylist = new ArrayList<Integer>();

		enemytypecountlist = new int[20];
		counttime = 0;
		initPeopleData();
	}

	public void initPeopleData() {

		for (int i = 0; i < Def.mAllieGroups.length; i++) {
			initGroupInfos(Def.mAllieGroups[i]);
		}

		for (int i = 0; i < Def.mEnemyGroups.length; i++) {
			initGroupInfosenemy(Def.mEnemyGroups[i]);
		}
	}

	/**
	 * 敌方的兵血
	 */
	public void initGroupInfosenemy(BattleGroupInfo bginfo) {
		// Groups that are missing or already empty keep their old HP fields, and updateGroupDemage
		// ignores them.
		if (bginfo == null || bginfo.mSoldierCount <= 0)
			return;
		SoldierModelInfo sminfo = bginfo.getSoldierModelInfo();
		// Soldier types 10 to 12 take the enemy hero's HP instead of the model HP; the max is
		// raised when current HP exceeds it, so battleSingleHP never exceeds battleMaxHP.
		if(bginfo.mSoldierType>9&&bginfo.mSoldierType<13){
			bginfo.battleMaxHP = Def.enemyHero.mMaxHP;
			bginfo.battleSingleHP = Def.enemyHero.mHP;
			if(bginfo.battleSingleHP>bginfo.battleMaxHP){
				bginfo.battleMaxHP = bginfo.battleSingleHP;
			}
		}else {
			bginfo.battleMaxHP = sminfo.hp;
			bginfo.battleSingleHP = sminfo.hp;
		}
		
		// These two types override any value set above with a fixed HP for both fields.
		if(bginfo.mSoldierType==20){
			bginfo.battleMaxHP =  180;
			bginfo.battleSingleHP =  180;
			Log.v("TOG", "bginfo.battleMaxHP,"+bginfo.battleMaxHP);
		}
		if(bginfo.mSoldierType==23){
			bginfo.battleMaxHP =  260;
			bginfo.battleSingleHP =  260;
			Log.v("TOG", "bginfo.battleMaxHP,"+bginfo.battleMaxHP);
		}
	}

	/**
	 * 我方的兵血
	 */
	public void initGroupInfos(BattleGroupInfo bginfo) {
		if (bginfo == null || bginfo.mSoldierCount <= 0)
			return;
		SoldierModelInfo sminfo = bginfo.getSoldierModelInfo();
		// Same hero rule as the enemy version, using Def.mHero; unlike the enemy version there are
		// no fixed-HP overrides.
		if(bginfo.mSoldierType>9&&bginfo.mSoldierType<13){
			bginfo.battleMaxHP = Def.mHero.mMaxHP;
			bginfo.battleSingleHP = Def.mHero.mHP;
			if(bginfo.battleSingleHP>bginfo.battleMaxHP){
				bginfo.battleMaxHP = bginfo.battleSingleHP;
			}
			
			
			Log.v("TOG", "bginfo.battleMaxHP:"+bginfo.battleMaxHP+",bginfo.battleSingleHP:"+bginfo.battleSingleHP+
					",Def.mHero.mMaxHP:"+Def.mHero.mMaxHP+",Def.mHero.mHP:"+Def.mHero.mHP);
		}else {
			bginfo.battleMaxHP = sminfo.hp;
			bginfo.battleSingleHP = sminfo.hp;
		}
	}

	/**
	 * 获取攻击伤害
	 */
	public int[] getAttackDemage(BattleGroupInfo atkbginfo,
			BattleGroupInfo demagebginfo) {
		// 0 -- ATK, 1--DEF
		int[] demage = new int[2];
		if (atkbginfo == null || demagebginfo == null)
			return demage;
		try {
			if (atkbginfo.mSoldierCount <= 0 || demagebginfo.mSoldierCount <= 0) {
				// 如果有一方没兵，则没有定义攻防
				return demage;
			}

			SoldierModelInfo atksminfo = null;
			SoldierModelInfo defsminfo = null;
			// Models with id 18 or above read their stats from getSoldierModelInfo1 instead.
			if(atkbginfo.getSoldierModelInfo().id>=18){
				atksminfo = atkbginfo.getSoldierModelInfo1();
			}else {
				atksminfo = atkbginfo.getSoldierModelInfo();
			}
			if(demagebginfo.getSoldierModelInfo().id>=18){
				defsminfo = demagebginfo.getSoldierModelInfo1();
			}else {
				defsminfo = demagebginfo.getSoldierModelInfo();
			}
		
			int i=0;
			int atk = 0;
			int def = 0;
			int enemyatk = 0;
			int enemydef = 0;
			// Each matching item overwrites atk and def rather than adding to them, so only the
			// last item in the list with isQue set to 1 counts; the loop below does the same for
			// the enemy hero.
			while(i<Def.mHero.itemlist.size()){
				ItemInfo item  = Def.mHero.itemlist.get(i);
				if(item.isQue==1){
				   	atk = Def.mItemModelList.elementAt(Def.mHero.itemlist.get(i).mID).atk;
				   	def = Def.mItemModelList.elementAt(Def.mHero.itemlist.get(i).mID).def;
				}
				i++;
			}
			

			i=0;
			while(i<Def.mHero.enemyitemlist.size()){
				ItemInfo item  = Def.mHero.enemyitemlist.elementAt(i);
				if(item.isQue==1){
					enemyatk = Def.mItemModelList.elementAt(Def.mHero.enemyitemlist.get(i).mID).atk;
				   	enemydef = Def.mItemModelList.elementAt(Def.mHero.enemyitemlist.get(i).mID).def;
				}
				i++;
			}
		
			 
			
			
			// Outgoing damage is the stat gap times the attacker count times 2, with a floor of
			// Def.enemy_lv+3 when the gap is zero or less. Example: atk 30 against def 20 with 4
			// soldiers gives 10*4*2 = 80.
			float demagef1 = (atksminfo.atk - defsminfo.def) <= 0 ? Def.enemy_lv+3
					: (atksminfo.atk - defsminfo.def) * atkbginfo.mSoldierCount
							* 2f;

			// The counter uses the defender's count at weight 1. Example: defender atk 15 against
			// attacker def 25 is not positive, so it becomes Def.enemy_lv+2.
			float demagef0 = (defsminfo.atk - atksminfo.def) <= 0 ? Def.enemy_lv+2
					: (defsminfo.atk - atksminfo.def) * demagebginfo.mSoldierCount
							* 1f;

			demage[0] = (int) demagef0;
			demage[1] = (int) demagef1;

			// 攻方为英雄
			if (atksminfo.id > 9&&atksminfo.id<13) {
				float demagef2 = (atksminfo.atk + atk - defsminfo.def) * atkbginfo.mSoldierCount
						* 2f;

				demage[0] = (int) ((defsminfo.atk - atksminfo.def - def) * demagebginfo.mSoldierCount
						* 1f);
				demage[1] = (int) demagef2;

			}
			if (defsminfo.id > 9&&defsminfo.id<13) {
				float demagef4 = (atksminfo.atk - defsminfo.def  - enemydef) * atkbginfo.mSoldierCount
						* 2f;

				demage[0] = (int) ((defsminfo.atk + enemyatk - atksminfo.def) * demagebginfo.mSoldierCount
				* 1f);
				demage[1] = (int) demagef4;

			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// Clamping also covers the path where an exception left partial values, so neither entry
		// is ever negative.
		demage[0] = Math.max(0, demage[0]);
		demage[1] = Math.max(0, demage[1]);
		return demage;
	}

	/**
	 * Treats the group as one HP pool: all full soldiers plus the damaged front soldier. The pool
	 * is rebuilt from what is left.
	 */
	public void updateGroupDemage(BattleGroupInfo bginfo, int demage) {
		if (bginfo == null || bginfo.mSoldierCount <= 0)
			return;

		int totalhp = (bginfo.mSoldierCount - 1) * bginfo.battleMaxHP
				+ bginfo.battleSingleHP;

		int lefthp = totalhp - demage;

		if (lefthp <= 0) {
			bginfo.mSoldierCount = 0;
		} else {
			// Example: 5 soldiers, max 100, front 40 give a pool of 440. Damage 140 leaves 300;
			// 300%100 = 0 and 300/100+1 = 4, so the branch below makes it 3 full soldiers. Damage
			// 100 leaves 340, giving 4 soldiers with the front at 40.
			bginfo.battleSingleHP = lefthp % bginfo.battleMaxHP;
			bginfo.mSoldierCount = lefthp / bginfo.battleMaxHP + 1;
			if (bginfo.battleSingleHP == 0) {				
				bginfo.battleSingleHP = bginfo.battleMaxHP;
				bginfo.mSoldierCount -= 1;
			}
		}

	}

	/**
	 * Length of one turn in counts: the attacker is chosen at offset 0 and damage lands at offset
	 * perTime-1.
	 */
	public static int perTime = 25;

	/**
	 * Target preference per attacker slot. Slots 0–2, 3–5 and 6–8 are the drawn rows, and slots 0,
	 * 3 and 6 form the column nearest the opponent, so an attacker tries the front group of its
	 * own row first. The same table serves both sides.
	 */
	public static int[][] fightingLine = new int[][] {

			{ 0, 3, 1, 6, 4, 2, 7, 5, 8 }, { 0, 3, 1, 6, 4, 2, 7, 5, 8 },
			{ 0, 3, 1, 6, 4, 2, 7, 5, 8 }, { 3, 0, 6, 4, 1, 7, 5, 2, 8 },
			{ 3, 0, 6, 4, 1, 7, 5, 2, 8 }, { 3, 0, 6, 4, 1, 7, 5, 2, 8 },
			{ 6, 3, 7, 0, 4, 8, 1, 5, 2 }, { 6, 3, 7, 0, 4, 8, 1, 5, 2 },
			{ 6, 3, 7, 0, 4, 8, 1, 5, 2 } };

	/**
	 * Turn order: a positive value n is allied group n-1 and a negative value is enemy group
	 * |n|-1. The sides alternate, front column first (groups 0, 3, 6), then middle, then back.
	 */
	public static int[] mAllQueue = new int[] { 1, -1, 4, -4, 7, -7, 2, -2, 5,
			-5, 8, -8, 3, -3, 6, -6, 9, -9 };

	/**
	 * Current position in mAllQueue; -1 before the first turn, so the first search starts at 0.
	 */
	int fightPosIndex = -1;

	Bitmap bitmapbg = null;

	int wuycount = 0;

	public void logic() {
		// 开战前先等待25帧
		if (counttime < 25) {
			counttime++;
			return;
		}

		int fightcount = counttime - 25;
		if (!threadbool)
			return;

		// Picks the attacker, then starts the attack and hit animations and sets the shown damage.
		// The real HP change waits for the end of the cycle, so the animations play before the
		// numbers drop.
		if (fightcount % perTime == 0) {
			fightPosIndex = getNextAttackGroup(fightPosIndex);
			
			if (fightPosIndex == -1) {
				threadbool = false;
				return;
			}
			int whoturn = mAllQueue[fightPosIndex];
			if (whoturn > 0) {
				// Positive queue entries are 1-based, hence the minus one.
				int allieIndex = Math.abs(whoturn) - 1;
				if (Def.mAllieGroups[allieIndex].mSoldierCount > 0) {
					Def.mAllieGroups[allieIndex].isMgicAnime  = true;
					Def.mAllieGroups[allieIndex].setSoidierFrameZero();
					int[] animeindexs = getSoldierModelAnimeIndex(Def.mAllieGroups[allieIndex]);
					Def.mAllieGroups[allieIndex].mBattleState = 1;// 攻击
					Def.mAllieGroups[allieIndex].stateAttackAnimeIndex = animeindexs[0];

					int beatenIndex = getBeBeatGroup(true, allieIndex);
					SoldierManager.startSFX(mcontext,
							Def.mAllieGroups[allieIndex].mSoldierType);

					if (beatenIndex == -1) {
						threadbool = false;
					} else {
						Def.mEnemyGroups[beatenIndex].mBattleState = 2;// 受击
						Def.mEnemyGroups[beatenIndex].setSoidierFrameZero();
						Def.mEnemyGroups[beatenIndex].stateBeatenAnimeIndex = animeindexs[1];
					}

					int[] demages = getAttackDemage(
							Def.mAllieGroups[allieIndex],
							Def.mEnemyGroups[beatenIndex]);

					Log.v("TOG", "allieIndex:" + allieIndex);
					Def.mAllieGroups[allieIndex].mDisplayDemage = demages[0];
					Def.mEnemyGroups[beatenIndex].mDisplayDemage = demages[1];
				}
			} else {
				int emenyIndex = Math.abs(whoturn) - 1;
				if (Def.mEnemyGroups[emenyIndex].mSoldierCount > 0) {
					Def.mEnemyGroups[emenyIndex].isMgicAnime  = true;
					Def.mEnemyGroups[emenyIndex].setSoidierFrameZero();
					int[] animeindexs = getSoldierModelAnimeIndex(Def.mEnemyGroups[emenyIndex]);
					Def.mEnemyGroups[emenyIndex].mBattleState = 1;// 攻击
					Def.mEnemyGroups[emenyIndex].stateAttackAnimeIndex = animeindexs[0];

					int beatenIndex = getBeBeatGroup(false, emenyIndex);
					SoldierManager.startSFX(mcontext,
							Def.mEnemyGroups[emenyIndex].mSoldierType);

					if (beatenIndex == -1) {
						threadbool = false;
					} else {
						Def.mAllieGroups[beatenIndex].mBattleState = 2;// 受击
						Def.mAllieGroups[beatenIndex].setSoidierFrameZero();
						Def.mAllieGroups[beatenIndex].stateBeatenAnimeIndex = animeindexs[1];
					}

					int[] demages = getAttackDemage(
							Def.mEnemyGroups[emenyIndex],
							Def.mAllieGroups[beatenIndex]);
					Def.mEnemyGroups[emenyIndex].mDisplayDemage = demages[0];
					Def.mAllieGroups[beatenIndex].mDisplayDemage = demages[1];
				}
			}
		}

		// Damage is recomputed here rather than reused from the start of the turn, so it reflects
		// the soldier counts at the moment it lands.
		if (fightcount % perTime == perTime - 1) {
			int whoturn = mAllQueue[fightPosIndex];
			if (whoturn > 0) {
				int allieIndex = Math.abs(whoturn) - 1;
				if (Def.mAllieGroups[allieIndex].mSoldierCount > 0) {
					int beatenIndex = getBeBeatGroup(true, allieIndex);
					if (beatenIndex == -1) {
						threadbool = false;
					} else {
						int[] demages = getAttackDemage(
								Def.mAllieGroups[allieIndex],
								Def.mEnemyGroups[beatenIndex]);
						updateGroupDemage(Def.mAllieGroups[allieIndex],
								demages[0]);
						updateGroupDemage(Def.mEnemyGroups[beatenIndex],
								demages[1]);
					}
				}
			} else {
				int emenyIndex = Math.abs(whoturn) - 1;
				if (Def.mEnemyGroups[emenyIndex].mSoldierCount > 0) {
					int beatenIndex = getBeBeatGroup(false, emenyIndex);
					if (beatenIndex == -1) {
						threadbool = false;
					} else {
						int[] demages = getAttackDemage(
								Def.mEnemyGroups[emenyIndex],
								Def.mAllieGroups[beatenIndex]);
						updateGroupDemage(Def.mEnemyGroups[emenyIndex],
								demages[0]);
						updateGroupDemage(Def.mAllieGroups[beatenIndex],
								demages[1]);
					}
				}
			}
		}
		counttime++;
	}

	public int[] getSoldierModelAnimeIndex(BattleGroupInfo bginfo) {
		// Fallback pair used when the model lookup fails: index 0 is the attacker's animation and
		// index 1 the animation played on the target.
		int[] box = { 1, 8 };
		try {
			SoldierModelInfo sminfo = Def.mSoldierModelList
					.elementAt(bginfo.mSoldierType);
			box[0] = sminfo.txatk;
			box[1] = sminfo.txdef;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return box;
	}

	public int getNextAttackGroup(int index) {
		int i = index + 1;
		int whoturn = 0;
		// Scans exactly one full lap of the queue, starting just after index and wrapping with
		// modulo. Example: index 5 gives j from 6 to 23, covering positions 6..17 and then 0..5,
		// with the current position checked last.
		int count = Math.max(mAllQueue.length + i, mAllQueue.length);
		for (int j = i; j < count; j++) {
			if (i < 0)
				continue;
			int intindex = j % mAllQueue.length;
			whoturn = mAllQueue[intindex];
			if (whoturn > 0) {
				if (Def.mAllieGroups[Math.abs(whoturn) - 1].mSoldierCount > 0)
					return intindex;

			} else {
				if (Def.mEnemyGroups[Math.abs(whoturn) - 1].mSoldierCount > 0)
					return intindex;
			}
		}

		// Reached only when no group on either side has soldiers left.
		return -1;

	}

	public int getBeBeatGroup(boolean isAllie, int index) {
		int benIndex;
		if (isAllie) {
			// Returns the first living opposing group in the attacker's preference row, or -1 if
			// that side is wiped out.
			for (int i = 0; i < fightingLine[index].length; i++) {
				benIndex = fightingLine[index][i];
				if (Def.mEnemyGroups[benIndex].mSoldierCount > 0)
					return benIndex;
			}
		} else {
			for (int i = 0; i < fightingLine[index].length; i++) {
				benIndex = fightingLine[index][i];
				if (Def.mAllieGroups[benIndex].mSoldierCount > 0)
					return benIndex;
			}
		}

		return -1;
	}

	@Override
	public void onUpdateDraw(Canvas mCanvas) {
		counttime++;
		if (mCanvas != null)
			mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

		try {
			logic();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Bitmap setchangjing_bitmap = Def.setchangjing_bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Each side gets half the width less a 60-pixel margin, split into 3 columns, and a third
		// of the height split into 3 rows. Example: 800×480 gives 740/2/3 = 123 by 160/3 = 53.
		mBoxWidth = (mWidth - 60) / 2 / boxWidthCount;
		mBoxHeight = mHeight / 3 / boxHeightCount;

		mStartPosX = 10;
		mStartPosY = mHeight / 2;
		mPeopleStartPosX = mStartPosX + mBoxWidth / 2;
		mPeopleStartPosY = mStartPosY + mBoxHeight / 2;

		mEmenyStartPosX = mWidth - 10;
		mEmenyPeopleStartPosX = mEmenyStartPosX - mBoxWidth / 2;

		// Catching OutOfMemoryError lets a failed bitmap load skip this frame without ending the
		// draw loop.
		try {
			drawbg(mCanvas);
			drawSolders(mCanvas);
			drawEnemys(mCanvas);
			drawMagics(mCanvas);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void drawbg(Canvas mCanvas) {

		// Loads and scales the scene image to the screen once and caches it in bitmapbg; loading
		// runs again only when either copy is null.
		if (SoldierManager.changjinicon[Def.setchangjing] == null
				|| bitmapbg == null) {
			SoldierManager.loadchangjinicon(mcontext, Def.setchangjing);
			bitmapbg = BitmapUtils.scale(
					SoldierManager.changjinicon[Def.setchangjing],
					Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT);
		}
		mCanvas.drawBitmap(bitmapbg, 0, 0, paint);

	}

	boolean isShowMagic = false;
	int mMagicFrame = 0;
	int mMagicMaxFrame = 10;
	int mMagicIndex = 0;

	public void drawMagics(Canvas mCanvas) {
		if (isShowMagic) {

			// The spell is drawn at a fixed spot over the enemy side, one and a half boxes in from
			// the right edge at mid-height.
			drawMagic(mCanvas, mWidth - mBoxWidth / 2 * 3, (mHeight) / 2  , mMagicIndex);
			mMagicFrame++;
			// mMagicMaxFrame is reset by drawMagic before this check, so the effect lasts twice
			// the sprite's frame count.
			if (mMagicFrame >= mMagicMaxFrame) {
				isShowMagic = false;
				mMagicFrame = 0;
			}
		}
	}

	/**
	 * 绘制法术
	 */
	public void drawMagic(Canvas mCanvas, int mX, int mY, int magicindex) {
		try {
			if (MagicManager.gsprite[magicindex] == null) {
				MagicManager.loadMagicData(magicindex);
			}
			GSprite gsprite = MagicManager.gsprite[magicindex];
			if (gsprite != null) {
				// Each sprite frame is shown for two draws, because act_frame follows mMagicFrame
				// directly while the length is doubled.
				mMagicMaxFrame = gsprite.getActFrameCount() * 2;

				gsprite.ActSecletNumber = 0;// 执行第几个动画指令
				gsprite.x = mX;// x坐标
				gsprite.y = mY;// y坐标
				gsprite.act_frame = mMagicFrame;
				gsprite.isFaceRight = true;
				gsprite.frameScale = 1.0f;// 缩放比例
				gsprite.paint(mCanvas);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showMagic(boolean isSide, int magicindex, int demage) {
		// Starts the spell effect and damages every enemy group at once with the same amount,
		// using the fixed hit animation 9. Empty groups are left unchanged by updateGroupDemage.
		mMagicFrame = 0;
		mMagicIndex = magicindex;
		isShowMagic = true;
		mMagicMaxFrame = 1;
		for (int i = 0; i < Def.mEnemyGroups.length; i++) {
			Def.mEnemyGroups[i].mBattleState = 2;// 受击
			Def.mEnemyGroups[i].setSoidierFrameZero();
			// 释放法术受击，
			Def.mEnemyGroups[i].stateBeatenAnimeIndex = 9;

			Def.mEnemyGroups[i].mDisplayDemage = demage;
			updateGroupDemage(Def.mEnemyGroups[i], demage);
		}
	}

	public void drawSolders(Canvas mCanvas) {

		// These locals shadow the fields and place the grid three quarters of a box lower. Group 0
		// is drawn in the rightmost column, facing the enemy.
		int mStartPosX = 10;
		int mStartPosY = mHeight / 2;
		int mPeopleStartPosX = mStartPosX + mBoxWidth / 2;
		int mPeopleStartPosY = mStartPosY + mBoxHeight * 3 / 4;

		Def.mAllieGroups[0].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY,
						Def.mAllieGroups[0], true, 0);
		
		Def.mAllieGroups[1].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY,
				Def.mAllieGroups[1], true, 0);
		
		Def.mAllieGroups[2].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY,
				Def.mAllieGroups[2], true, 0);
		
		Def.mAllieGroups[3].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY + mBoxHeight,
				Def.mAllieGroups[3], true, 0);
		
		Def.mAllieGroups[4].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY+ mBoxHeight,
				Def.mAllieGroups[4], true, 0);
		
		Def.mAllieGroups[5].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY+ mBoxHeight,
				Def.mAllieGroups[5], true, 0);
		
		Def.mAllieGroups[6].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 2, mPeopleStartPosY + mBoxHeight * 2,
				Def.mAllieGroups[6], true, 0);
		
		Def.mAllieGroups[7].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 1, mPeopleStartPosY+ mBoxHeight * 2,
				Def.mAllieGroups[7], true, 0);
		
		Def.mAllieGroups[8].drawGroup(mcontext, mCanvas, mPeopleStartPosX + mBoxWidth * 0, mPeopleStartPosY+ mBoxHeight * 2,
				Def.mAllieGroups[8], true, 0);
	
	}

	public void drawEnemys(Canvas mCanvas) {
		// Mirrors drawSolders from the right edge, so enemy group 0 sits in the column nearest the
		// allies, 2 pixels higher than the allied rows.
		int mStartPosX = mWidth;
		int mStartPosY = mHeight / 2;
		int mPeopleStartPosX = mStartPosX - mBoxWidth / 2;
		int mPeopleStartPosY = mStartPosY + mBoxHeight * 3 / 4 - 2;

		Def.mEnemyGroups[0].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 2,mPeopleStartPosY,Def.mEnemyGroups[0],false,0);			  
		Def.mEnemyGroups[1].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 1,mPeopleStartPosY,Def.mEnemyGroups[1],false,0);
		Def.mEnemyGroups[2].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 0,mPeopleStartPosY,Def.mEnemyGroups[2],false,0);
		
		Def.mEnemyGroups[3].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 2,mPeopleStartPosY + mBoxHeight,Def.mEnemyGroups[3],false,0);
		Def.mEnemyGroups[4].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 1,mPeopleStartPosY + mBoxHeight,Def.mEnemyGroups[4],false,0);
		Def.mEnemyGroups[5].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 0,mPeopleStartPosY + mBoxHeight,Def.mEnemyGroups[5],false,0);
		
		Def.mEnemyGroups[6].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 2,mPeopleStartPosY+ mBoxHeight * 2,Def.mEnemyGroups[6],false,0);
		Def.mEnemyGroups[7].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 1,mPeopleStartPosY+ mBoxHeight * 2,Def.mEnemyGroups[7],false,0);
		Def.mEnemyGroups[8].drawGroup(mcontext, mCanvas, mPeopleStartPosX-mBoxWidth * 0,mPeopleStartPosY+ mBoxHeight * 2,Def.mEnemyGroups[8],false,0);
		
 
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder cHolder) {

	}
	
	public void spleedtime(int time) {
		// Sets the inherited waitingTime field that the base surface view holds.
		waitingTime = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		mTouchstate = event.getAction();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) event.getX();
			mMoveY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mUpX = (int) event.getX();
			mUpY = (int) event.getY();
			break;
		default:
			break;
		}
		// Always consuming the event keeps this view receiving the move and up events of the
		// gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断按下的是否为回退键
		boolean isDo = false;
		// Only the back key is reported as handled; every other key returns false and is passed
		// on.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isDo = true;
			break;
		default:
			break;
		}
		return isDo;
	}

}
