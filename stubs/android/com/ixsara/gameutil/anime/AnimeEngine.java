/*
 * Stand-in for the maker's sprite engine (com.ixsara.gameutil.anime): a plain shared slot table.
 * It reads no animation file; AnimeSprite and GSprite draw solid shapes instead.
 */
package com.ixsara.gameutil.anime;

import android.content.Context;

public class AnimeEngine {
	private static AnimeEngine instance;
	/** Slots 0..39 soldiers, 17 congratulation, 75 level-up, 80..84 magic: callers fill and clear them. */
	public AnimeSprite[] imgSprite_pool = new AnimeSprite[85];

	public static AnimeEngine getInstance(Context context) {
		return getInstance();
	}

	public static synchronized AnimeEngine getInstance() {
		if (instance == null) {
			instance = new AnimeEngine();
		}
		return instance;
	}
}
