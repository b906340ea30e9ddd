/*
 * Loads the five magic effect animations on demand into AnimeEngine's shared sprite pool at slots
 * 80 to 84. A GSprite for each effect is kept in a static array indexed by effect id.
 * loadMagicData reuses a pool entry that is already present but always replaces the GSprite.
 * setMagicNull frees those pool slots and clears the array.
 */
package com.ixsara.risingcity.database;

import com.ixsara.gameutil.anime.AnimeEngine;
import com.ixsara.gameutil.anime.AnimeSprite;
import com.ixsara.gameutil.anime.GSprite;

public class MagicManager {
	public static GSprite gsprite[] = new GSprite[5];
	
	public static void loadMagicData(int id){
		// Ids of 5 or more fail this check and negative ids match no case, so both do nothing.
		if(id < gsprite.length){
			
			switch(id){
			case 0:{
				// The pool slot is 80 plus id, so id 3 uses slot 83; the loop in setMagicNull
				// covers the same range.
				if (AnimeEngine.getInstance().imgSprite_pool[80+id] == null)
				{
					AnimeEngine.getInstance().imgSprite_pool[80+id] = new AnimeSprite("magic_huodao.ika","magic_huodao_res.bin");
				}
				gsprite[id] = new GSprite(0, 0, 80+id, 0, true);
			}
			break;
			case 1:{
				if (AnimeEngine.getInstance().imgSprite_pool[80+id] == null)
				{
					AnimeEngine.getInstance().imgSprite_pool[80+id] = new AnimeSprite("magic_huoyu.ika","magic_huoyu_res.bin");
				}
				gsprite[id] = new GSprite(0, 0, 80+id, 0, true);
			}
			break;
			case 2:{
				if (AnimeEngine.getInstance().imgSprite_pool[80+id] == null)
				{
					AnimeEngine.getInstance().imgSprite_pool[80+id] = new AnimeSprite("magic_longxue.ika","magic_longxue_res.bin");
				}
				gsprite[id] = new GSprite(0, 0, 80+id, 0, true);
			}
			break;
			case 3:{
				if (AnimeEngine.getInstance().imgSprite_pool[80+id] == null)
				{
					AnimeEngine.getInstance().imgSprite_pool[80+id] = new AnimeSprite("magic_nuhou.ika","magic_nuhou_res.bin");
				}
				gsprite[id] = new GSprite(0, 0, 80+id, 0, true);
			}
			break;
			case 4:{
				if (AnimeEngine.getInstance().imgSprite_pool[80+id] == null)
				{
					AnimeEngine.getInstance().imgSprite_pool[80+id] = new AnimeSprite("magic_shandian.ika","magic_shandian_res.bin");
				}
				gsprite[id] = new GSprite(0, 0, 80+id, 0, true);
			}
			break;
			}
		}
	}
	
	
	
	public static void setMagicNull(){
		
		for (int i = 80; i < gsprite.length+80; i++) {
			// Each slot has its own try, so an exception on one slot does not stop the others from
			// being released.
			try {
				if (AnimeEngine.getInstance().imgSprite_pool[i] != null) {
					AnimeEngine.getInstance().imgSprite_pool[i].setNull();
					AnimeEngine.getInstance().imgSprite_pool[i] = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < gsprite.length; i++) {
			gsprite[i] = null;
		}
		
		
		
	}
	
	
}
