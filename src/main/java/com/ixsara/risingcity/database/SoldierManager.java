/*
 * Caches battle artwork in static arrays and the shared AnimeEngine sprite pool, decoding each
 * slot from resources or asset files only on its first request. setNull recycles most of these
 * caches in one pass, so bitmaps and sprites must be loaded again before they are drawn. The
 * battle helpers work on a Vector of SoldierInfo and an array of BattleGroupInfo. sortMaopao
 * orders units for drawing. sortAllSoldierToGroup counts units into a three-column grid of groups.
 * sortDeadSoldier compares those group counts with the unit list to work out and strip losses.
 * startSFX turns a unit type into a sound broadcast.
 */
package com.ixsara.risingcity.database;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.ixsara.gameutil.anime.AnimeEngine;
import com.ixsara.gameutil.anime.AnimeSprite;
import com.ixsara.gameutil.anime.GSprite;
import com.ixsara.risingcity.datainfo.BattleGroupInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.IKALog;

import java.util.Vector;

/**
 * Holds only static state and static methods, so every caller shares one set of caches and no
 * instance is needed.
 */
public class SoldierManager {
	/**战斗背景图*/
	public static Bitmap battlemap = null;
	/**兵种头像*/
	public static Bitmap mFaceList[] = new Bitmap[40];
	/**英雄头像*/
	public static Bitmap mfaceHeroList[] = new Bitmap[3];
	/**基地图标*/
	public static Bitmap mCityIconList[] = new Bitmap[9];
	/**
	 * Filled by loadHarvestResould from the matching Def table and released by setNull.
	 */
	public static Bitmap mHarvestResould[] = new Bitmap[5];
	/**
	 * Filled by loadresoulticon; setNull does not touch this array, so an entry stays cached once
	 * it is decoded.
	 */
	public static Bitmap mresoulticon[] = new Bitmap[4];
	/**
	 * Filled by loadfightingimageicon from Def.fightingimagetexiao; setNull does not release it.
	 */
	public static Bitmap fightingimageicon[] = new Bitmap[3];
	/**
	 * Filled by loadbigmapicon; setNull does not release it.
	 */
	public static Bitmap bigmapicon[] = new Bitmap[9];
	/**
	 * Filled by loadchangjinicon from Def.changjingicon; setNull does not release it.
	 */
	public static Bitmap changjinicon[] = new Bitmap[5];
	/**
	 * Filled by loadfloatmticon; setNull does not release it.
	 */
	public static Bitmap floatmticon[] = new Bitmap[5];
	/**
	 * Filled by loadplanicon from Def.plainicon; setNull does not release it.
	 */
	public static Bitmap planicon[] = new Bitmap[3];
	/**
	 * Static image per unit type, filled by loadSimpleData, so slot n matches the type number used
	 * by loadAnieData.
	 */
	public static Bitmap gsBitmap[] = new Bitmap[40];
	/**
	 * Animated sprite per unit type; slot n refers to AnimeEngine's imgSprite_pool[n], which
	 * loadAnieData fills and setNull clears over this array's 40 slots.
	 */
	public static GSprite gsprite[] = new GSprite[40];
	
	/**
	 * Like each load method below, it decodes only when the slot is null, so repeated calls are
	 * cheap. indexmap must be a valid index into both the cache array and the Def resource table,
	 * or an ArrayIndexOutOfBoundsException escapes. If BitmapFactory returns null because decoding
	 * fails, the slot stays null and the next call tries again.
	 */
	public static void loadplanicon(Context mcontext,int indexmap){
		if(planicon[indexmap] == null){
			planicon[indexmap] = BitmapFactory.decodeResource(mcontext.getResources(), Def.plainicon[indexmap]);
		}
	}
	
	public static void loadfloatmticon(Context mcontext,int indexmap){
		if(floatmticon[indexmap] == null){
			floatmticon[indexmap] = BitmapFactory.decodeResource(mcontext.getResources(), Def.floatmticon[indexmap]);
		}
	}
	
	public static void loadchangjinicon(Context mcontext,int indexmap){
		if(changjinicon[indexmap] == null){
			changjinicon[indexmap] = BitmapFactory.decodeResource(mcontext.getResources(), Def.changjingicon[indexmap]);
		}
	}
	
	public static void loadbigmapicon(Context mcontext,int indexmap){
		if(bigmapicon[indexmap] == null){
			bigmapicon[indexmap] = BitmapFactory.decodeResource(mcontext.getResources(), Def.bigmapicon[indexmap]);
		}
	}
	
	
	public static void loadfightingimageicon(Context mcontext,int indexmap){
		if(fightingimageicon[indexmap] == null){
			fightingimageicon[indexmap] = BitmapFactory.decodeResource(mcontext.getResources(), Def.fightingimagetexiao[indexmap]);
		}
	}
	
	/**
	 * Same lazy pattern; here index 0..4 fits the cache array, and the Def table must have at
	 * least as many entries.
	 */
	public static void loadHarvestResould(Context mcontext,int index){
		if(mHarvestResould[index] == null){
			mHarvestResould[index] = BitmapFactory.decodeResource(mcontext.getResources(), Def.mHarvestResould[index]);
		}
	}
	
	public static void loadresoulticon(Context mcontext,int index){
		if(mresoulticon[index] == null){
			mresoulticon[index] = BitmapFactory.decodeResource(mcontext.getResources(), Def.mreasoulticon[index]);
		}
	}
	
	/**
	 * Up to 40 unit face slots; the Def.soldiersFaceList entry at the same index supplies the
	 * resource id.
	 */
	public static void loadFaceList(Context mcontext,int index){
		if(mFaceList[index] == null){
			mFaceList[index] = BitmapFactory.decodeResource(mcontext.getResources(), Def.soldiersFaceList[index]);
		}
	}
	
	public static void loadCityIconList(Context mcontext,int index){
		if(mCityIconList[index] == null){
			mCityIconList[index] = BitmapFactory.decodeResource(mcontext.getResources(), Def.mCityIconList[index]);
		}
	}
	
	
	/**
	 * Only three hero face slots, so an index of 3 or more throws before any decode happens.
	 */
	public static void loadFaceHeroList(Context mcontext,int index){
		if(mfaceHeroList[index] == null){
			mfaceHeroList[index] = BitmapFactory.decodeResource(mcontext.getResources(), Def.soldiersHeroFaceList[index]);
		}
	}
	
	/**加载动画数据 */
	public static void loadAnieData(int type){
		// Only the upper bound is checked. A negative type passes this test and then throws on the
		// pool lookup.
		if(type < gsprite.length){
			Log.v("TOG","AnimeEngine.getInstance().imgSprite_pool.leng():"+AnimeEngine.getInstance().imgSprite_pool.length);
			switch(type){
				case 0:{
					// The AnimeSprite in the shared pool is built once per type and reused. The
					// GSprite below is replaced on every call, so each call resets that type's
					// sprite handle at position 0,0.
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_huibubing.ika",
								"ani_huibubing_res.bin"
								);
					}
					// The third argument is the pool index, which ties this GSprite to the
					// AnimeSprite just ensured for the same type.
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 1:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_lanbubing.ika",
								"ani_lanbubing_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 2:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_lanqishi.ika",
								"ani_lanqishi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 3:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_hongqishi.ika",
								"ani_hongqishi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 4:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_lugongshou.ika",
								"ani_lugongshou_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 5:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_anyinggong.ika",
								"ani_anyinggong_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 6:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_xiaofashi.ika",
								"ani_xiaofashi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 7:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_laofashi.ika",
								"ani_laofashi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 8:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_jixieren.ika",
								"ani_jixieren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 9:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_toushiche.ika",
								"ani_toushiche_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 10:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"anime_hero_jianshi.ika",
								"anime_hero_jianshi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 11:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"anime_hero_kuangzhanshi.ika",
								"anime_hero_kuangzhanshi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 12:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"anime_hero_fashi.ika",
								"anime_hero_fashi_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 13:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_waren.ika",
								"ani_emeny_waren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 14:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_eyuren.ika",
								"ani_emeny_eyuren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 15:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_yuren.ika",
								"ani_emeny_yuren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 16:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_shuiguai.ika",
								"ani_emeny_shuiguai_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 17:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_dijing.ika",
								"ani_emeny_dijing_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				// Types 17 and 18 load the same asset pair, but into separate pool slots, so the
				// data is held twice when both are used.
				case 18:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_dijing.ika",
								"ani_emeny_dijing_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 19:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_feidao.ika",
								"ani_emeny_feidao_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 20:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_shanzei.ika",
								"ani_emeny_shanzei_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 21:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_shouling.ika",
								"ani_emeny_shouling_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 22:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_anyejingling.ika",
								"ani_emeny_anyejingling_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 23:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_langren.ika",
								"ani_emeny_langren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				case 24:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_emeny_juren.ika",
								"ani_emeny_juren_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				// Type 25 uses a different file naming pattern from the unit animations above.
				case 25:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"levelup.ika","levelup.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
				// Types 26 to 39 reuse the type 9 asset files, each in its own pool slot under its
				// own index.
				default:{
					if (AnimeEngine.getInstance().imgSprite_pool[type] == null) {
						AnimeEngine.getInstance().imgSprite_pool[type] = new AnimeSprite(
								"ani_toushiche.ika",
								"ani_toushiche_res.bin"
								);
					}
					gsprite[type] = new GSprite(0,0,type,0,true);
				}
				break;
			}
		}
	}
	
	/**加载静态图片 */
	public static void loadSimpleData(Context mcontext,int type){
		// Same bounds rule as loadAnieData. A type below 40 is accepted and a negative type throws
		// on the array access.
		if(type < gsBitmap.length){
			switch(type){
				case 0:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.huibubing);
					}
				}
				break;
				case 1:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.lanbubing);
					}
				}
				break;
				case 2:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.lanqibing);
					}
				}
				break;
				case 3:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.hongqishi);
					}
				}
				break;
				case 4:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.lvgongshou);
					}
				}
				break;
				case 5:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.angongshou);
					}
				}
				break;
				case 6:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.xiaofashi);
					}
				}
				break;
				case 7:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.laofashi);
					}
				}
				break;
				case 8:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.jixieren);
					}
				}
				break;
				case 9:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.toushiche);
					}
				}
				break;
				case 10:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.jianshi_s);
					}
				}
				break;
				case 11:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.kuangjianshi_s);
					}
				}
				break;
				case 12:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.fashi_s);
					}
				}
				break;
				case 13:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.waren);
					}
				}
				break;
				case 14:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.eyuren);
					}
				}
				break;
				case 15:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.yuren);
					}
				}
				break;
				case 16:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.shuiguai);
					}
				}
				break;
				case 17:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.dijing);
					}
				}
				break;
				// Type 18 decodes the same drawable as type 17 into its own slot.
				case 18:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.dijing);
					}
				}
				break;
				case 19:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.feibing);
					}
				}
				break;
				case 20:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.shanzei);
					}
				}
				break;
				case 21:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.shouling);
					}
				}
				break;
				case 22:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.anyejingling);
					}
				}
				break;
				case 23:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.langren);
					}
				}
				break;
				case 24:{
					if (gsBitmap[type] == null) {
						gsBitmap[type] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.juren);
					}
				}
				break;
				// For types 25 to 39 the fallback image is stored in slot 9, not in slot type, so
				// gsBitmap[type] stays null for them and only slot 9 holds the shared picture.
				default:{
					if (gsBitmap[9] == null) {
						gsBitmap[9] = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.toushiche);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 战斗单位排序
	 */
	public static void sortMaopao(Vector<SoldierInfo> mlist){
		// A null or empty list returns at once; a single element skips both passes because the
		// loops start at x = 1.
		if(mlist == null || mlist.size() == 0){
			return;
		}
		// Two bubble-sort passes, first on mX, then on mY. Each compares neighbours from the end
		// toward index x and swaps only on a strict greater-than, so equal keys keep their order.
		// The second pass therefore leaves the list ordered by mY, with mX order kept among equal
		// mY. Example: (x2,y1),(x1,y1),(x0,y0) becomes (x0,y0),(x1,y1),(x2,y1) after the first
		// pass and stays so after the second.
		int x = 1;
		SoldierInfo s;
	    for(x = 1; x < mlist.size(); x++){
	        for(int y = mlist.size()-1; y>= x;y--){   //从后往前依次两两比较
	            try{
	            	SoldierInfo s1 = mlist.elementAt(y-1);
	            	SoldierInfo s2 = mlist.elementAt(y);
		            if(s1.mX > s2.mX){
		            	 // Swaps neighbours in place. Removing at y-1 shifts the right-hand
		            	 // element down to y-1, and re-inserting at y puts the removed one after
		            	 // it.
		            	 s = mlist.remove(y-1);
						mlist.add(y,s);
		            }
	            }catch(Exception ex){
		        	ex.printStackTrace();
		        }
	        }
	    }
	    
	    for(x = 1; x < mlist.size(); x++){
	        for(int y = mlist.size()-1; y>= x;y--){   //从后往前依次两两比较
	            try{
		            SoldierInfo s1 = mlist.elementAt(y-1);
		            SoldierInfo s2 = mlist.elementAt(y);
		            if(s1.mY > s2.mY){
						s = mlist.remove(y-1);
						mlist.add(y,s);
		            }
	            }catch(Exception ex){
		        	ex.printStackTrace();
		        }
	        }
	    }
	}
	
	/**获取背景图*/
	public static Bitmap getMaxMap(Context mContext,int allwidth,int allheight){
		// Returns null if anything fails, for example when the decode yields null and getWidth
		// then throws.
		Bitmap rbitmap = null;
		try{
			Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), Def.setchangjing);
			// Separate x and y factors stretch the picture to exactly allwidth by allheight
			// without keeping its aspect ratio. Example: a 480x320 source with 960x480 requested
			// gives 2.0 and 1.5.
			float scaleWidth = ((float) allwidth) / mBitmap.getWidth();
			float scaleHeight = ((float) allheight) / mBitmap.getHeight();
			Matrix mMatrix = new Matrix();
			mMatrix.setScale(scaleWidth, scaleHeight);
			rbitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), mMatrix, true);
			// The decoded source is recycled straight away unless createBitmap returned it as is.
			if (rbitmap != mBitmap) {
				mBitmap.recycle();
			}
			// Only a hint to the runtime after the large source bitmap has been recycled.
			System.gc();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rbitmap;
	}
	
	/**获取战斗后士兵排序*/
	public static void sortAllSoldierToGroup(Vector<SoldierInfo> mList,BattleGroupInfo groups[]){
		try{
			// Every group is reset first, so groups with no units end with count 0 and type 0.
			for (int i = 0; i < groups.length; i++) {
				groups[i].mSoldierCount = 0;
				groups[i].mSoldierType = 0;
			}
			
			// Assumes every element of groups is non-null, or the reset throws and no counting
			// happens.
			for(int i = 0;i < mList.size();i++){
				SoldierInfo sinfo = mList.elementAt(i);
				// Units with a negative mX or mY are off the grid and are not counted.
				if(sinfo.mX >= 0 && sinfo.mY >= 0){
					// Cells are numbered row by row, three per row. Example: mX 2, mY 1 gives
					// 1*3+2 = 5. mX is expected to be 0..2, since mX 3, mY 0 also gives 3, the
					// same as mX 0, mY 1.
					int index = sinfo.mY * 3 + sinfo.mX;
					// A cell keeps the type of the last unit counted into it, so it records one
					// type even if units of different types share it.
					groups[index].mSoldierType = sinfo.mType;
					groups[index].mSoldierCount++;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 获取死亡士兵
	 */
	public static Vector<BattleGroupInfo> sortDeadSoldier(Vector<SoldierInfo> mList,BattleGroupInfo groups[]){
		// The result holds one entry per unit type with a positive loss, and mList is changed in
		// place. Example: five on-grid type-3 units in mList and groups holding three of type 3
		// give an entry of type 3 with count 2, and two type-3 units are removed from mList.
		Vector<BattleGroupInfo> deadlist = new Vector<BattleGroupInfo>();
		try{
			// First step: total the on-grid units in mList by type. Each type gets exactly one
			// entry, found by a linear search over deadlist.
			for(int i = 0;i < mList.size();i++){
				SoldierInfo sinfo = mList.elementAt(i);
				if(sinfo.mX >= 0 && sinfo.mY >= 0){
					boolean isSame = false;
					for(int j = 0;j < deadlist.size();j++){
						BattleGroupInfo bginfo = deadlist.elementAt(j);
						if(bginfo.mSoldierType == sinfo.mType){
							bginfo.mSoldierCount++;
							isSame = true;
							break;
						}
					}
					
					if(!isSame){
						BattleGroupInfo bginfo = new BattleGroupInfo();
						bginfo.mSoldierType = sinfo.mType;
						bginfo.mSoldierCount = 1;
						deadlist.add(bginfo);
					}
				}
			}
			
			IKALog.v("BattleGroupInfo","mList="+mList.size()+",groups="+groups.length);
			
			for(int i = 0;i < deadlist.size();i++){
				BattleGroupInfo info = deadlist.elementAt(i);
			}
			
			// Second step: subtract each non-empty group's count from the entry of its type. These
			// are the count and type fields that sortAllSoldierToGroup fills.
			for(int i = 0;i < groups.length;i++){
				if(groups[i].mSoldierCount > 0){
					for(int j = 0;j < deadlist.size();j++){
						BattleGroupInfo bginfo = deadlist.elementAt(j);
						if(bginfo.mSoldierType == groups[i].mSoldierType){
							bginfo.mSoldierCount-=groups[i].mSoldierCount;
						}
					}
				}
			}
			
			// Types whose units all appear in groups, or that were over-subtracted, are dropped.
			// The i-- makes the loop revisit the index that the next element has moved into.
			for(int i = 0;i < deadlist.size();i++){
				BattleGroupInfo bginfo = deadlist.elementAt(i);
				if(bginfo.mSoldierCount <= 0){
					bginfo.mSoldierCount = 0;
					deadlist.remove(bginfo);
					i--;
				}
			}
			
			// battleSingleHP is used here as a countdown of how many units of that type are still
			// to remove from mList.
			for(int i = 0;i < deadlist.size();i++){
				BattleGroupInfo bginfo = deadlist.elementAt(i);
				bginfo.battleSingleHP = bginfo.mSoldierCount;
			}
			
			// Third step: remove on-grid units from mList in list order until each type's
			// countdown reaches zero, so the earliest matching units are the ones taken out.
			for(int i = 0;i < mList.size();i++){
				SoldierInfo sinfo = mList.elementAt(i);
				if(sinfo.mX >= 0 && sinfo.mY >= 0){
					for(int j = 0;j < deadlist.size();j++){
						BattleGroupInfo bginfo = deadlist.elementAt(j);
						if(bginfo.mSoldierType == sinfo.mType){
							if(bginfo.battleSingleHP > 0){
								bginfo.battleSingleHP-=1;
								mList.remove(sinfo);
								// Steps back after the removal so the element that moved into slot
								// i is not skipped. Type entries are unique, so at most one entry
								// matches per unit.
								i--;
							}
						}
					}
					
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return deadlist;
	}
	
	/**
	 * 攻击声音开始
	 */
	public static void startSFX(Context mcontext,int soldiertype){
		try{
			// soldiertype indexes the model list directly, and an out-of-range type is caught and
			// printed, so no sound is sent.
			SoldierModelInfo sminfo = Def.mSoldierModelList.elementAt(soldiertype);
			// For a non-negative soundatk this gives 0..7, so the id sent is 200..207. Example:
			// soundatk 11 gives 3, so 203 is sent. Java's remainder keeps the sign, so a negative
			// soundatk gives an id below 200.
			int sfxid = sminfo.soundatk % 8;
			// When the sound switch is off, the model is still looked up but nothing is broadcast.
			if(Def.switchonswf){
				Intent notiintent = new Intent("risingcityaction_music_start");
				notiintent.putExtra("music_id", (sfxid+200));
				mcontext.sendBroadcast(notiintent);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Bitmaps are recycled before their references are cleared, so any code still holding an old
	 * reference must not draw it afterwards. The whole release runs in one try block, so an
	 * exception partway leaves the later caches untouched.
	 */
	public static void setNull(){
		try{
			if(battlemap != null){
				battlemap.recycle();
				battlemap = null;
			}
			
			if(mFaceList != null){
				for(int i = 0;i < mFaceList.length;i++){
					if(mFaceList[i] != null){
						mFaceList[i].recycle();
						mFaceList[i] = null;
					}
				}
			}
			
			if(mfaceHeroList != null){
				for(int i = 0;i < mfaceHeroList.length;i++){
					if(mfaceHeroList[i] != null){
						mfaceHeroList[i].recycle();
						mfaceHeroList[i] = null;
					}
				}
			}
			
			if(mCityIconList != null){
				for(int i = 0;i < mCityIconList.length;i++){
					if(mCityIconList[i] != null){
						mCityIconList[i].recycle();
						mCityIconList[i] = null;
					}
				}
			}
			
			if(mHarvestResould != null){
				for(int i = 0;i < mHarvestResould.length;i++){
					if(mHarvestResould[i] != null){
						mHarvestResould[i].recycle();
						mHarvestResould[i] = null;
					}
				}
			}
			
			if(gsBitmap != null){
				for(int i = 0;i < gsBitmap.length;i++){
					if(gsBitmap[i] != null){
						gsBitmap[i].recycle();
						gsBitmap[i] = null;
					}
				}
			}
			
			// Goes over gsprite.length, which is 40, so the engine pool must have at least 40
			// slots. Clearing both the pool slot and the GSprite slot makes the next loadAnieData
			// build the AnimeSprite again from its files.
			for(int i = 0;i < gsprite.length;i++){
				if(AnimeEngine.getInstance().imgSprite_pool[i] != null){
					AnimeEngine.getInstance().imgSprite_pool[i].setNull();
				}
				AnimeEngine.getInstance().imgSprite_pool[i] = null;
				gsprite[i] = null;
			}
			
			// Also releases the scene bitmap kept in Def, which is not one of this class's own
			// caches.
			if(Def.setchangjing_bitmap != null){
				Def.setchangjing_bitmap.recycle();
				Def.setchangjing_bitmap = null;
			}
			System.gc();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
