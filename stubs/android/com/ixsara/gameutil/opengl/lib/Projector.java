/*
 * Stand-in for the maker's projector (com.ixsara.gameutil.opengl.lib): gluProject as
 * android.opengl.GLU does it (window y counts from the bottom).
 */
package com.ixsara.gameutil.opengl.lib;

import android.opengl.GLU;

public class Projector {
	public Projector() {
	}

	public int gluProject(float objX, float objY, float objZ, float[] model, int modelOffset, float[] project,
			int projectOffset, int[] view, int viewOffset, float[] win, int winOffset) {
		return GLU.gluProject(objX, objY, objZ, model, modelOffset, project, projectOffset, view, viewOffset, win,
				winOffset);
	}
}
