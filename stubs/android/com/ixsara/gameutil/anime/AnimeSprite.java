/*
 * Stand-in for the maker's sprite engine: one animation. The engine's .ika and _res.bin files are
 * not read; every action has FRAMES frames, drawn by GSprite as a solid shape in this sprite's colour.
 */
package com.ixsara.gameutil.anime;

public class AnimeSprite {
	static final int FRAMES = 8;
	int frames = FRAMES;
	final int color;

	public AnimeSprite(String animeFile, String resFile) {
		color = 0xFF000000 | (String.valueOf(animeFile).hashCode() * 0x9E3779B1 >>> 8);
	}

	/** Frees the sprite: it has no frames left and draws nothing. */
	public void setNull() {
		frames = 0;
	}
}
