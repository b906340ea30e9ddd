/*
 * Stand-in for the maker's MilkShape-3D model (com.ixsara.gameutil.opengl.ms3d): only the bounding
 * box that IKA3DUtil.loadModel reads from a model's raw file, in model units.
 */
package com.ixsara.gameutil.opengl.ms3d;

public class IMS3DModel {
	public final float[] min = new float[3];
	public final float[] max = new float[3];
}
