/*
 * Stand-in for the maker's 3D settings holder (com.ixsara.gameutil.opengl): the viewport and
 * matrices of the last frame and the last tap, shared by the view, the scene and its overlay.
 */
package com.ixsara.gameutil.opengl;

public class IKA3DConfig {
	/** Last tap in view pixels, y from the top. */
	public static float gScreenX;
	public static float gScreenY;
	/** {x, y, width, height}; set by IKA3DGLView once it has a size. */
	public static int[] gpViewport;
	/** Column-major camera matrix (set by IKA3DUtil.setCamera) and projection matrix. */
	public static float[] gpMatrixViewArray;
	public static float[] gpMatrixProjectArray;

	public static void setTouchPosition(float x, float y) {
		gScreenX = x;
		gScreenY = y;
	}
}
