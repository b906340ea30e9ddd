/*
 * Stand-in for the maker's 3D helpers (com.ixsara.gameutil.opengl): no OpenGL is drawn. A model's
 * raw file is our own plain format, one text line "minX minY minZ maxX maxY maxZ": its bounding box
 * in model units, which picking tests placed by the model matrix (the scene passes no scale).
 * Texture ids are not read.
 */
package com.ixsara.gameutil.opengl;

import android.content.Context;
import android.opengl.Matrix;
import com.ixsara.gameutil.opengl.lib.Matrix4f;
import com.ixsara.gameutil.opengl.lib.Vector3f;
import com.ixsara.gameutil.opengl.ms3d.IMS3DModel;
import java.util.Locale;
import java.util.Scanner;
import javax.microedition.khronos.opengles.GL10;

public class IKA3DUtil {
	public static IMS3DModel loadModel(Context context, GL10 gl, int modelResId, int[] textureResIds) {
		IMS3DModel model = new IMS3DModel();
		Scanner in = new Scanner(context.getResources().openRawResource(modelResId)).useLocale(Locale.US);
		for (int i = 0; i < 6; i++)
			(i < 3 ? model.min : model.max)[i % 3] = in.nextFloat();
		in.close();
		return model;
	}

	public static void drawModel(GL10 gl, IMS3DModel model, float scale) {
	}

	public static void setCamera(GL10 gl, Vector3f eye, Vector3f center, Vector3f up) {
		float[] view = new float[16];
		Matrix.setLookAtM(view, 0, eye.x, eye.y, eye.z, center.x, center.y, center.z, up.x, up.y, up.z);
		IKA3DConfig.gpMatrixViewArray = view;
	}

	/** Whether the ray through view pixel (x, y from the top) hits the model's box placed by modelMatrix. */
	public static boolean updatePick(float screenX, float screenY, IMS3DModel model, Matrix4f modelMatrix,
			boolean flag) {
		int[] vp = IKA3DConfig.gpViewport;
		float[] view = IKA3DConfig.gpMatrixViewArray, proj = IKA3DConfig.gpMatrixProjectArray;
		if (model == null || vp == null || view == null || proj == null)
			return false;
		// window -> model space: inverse of projection * view * model
		float[] mvp = new float[16], pv = new float[16], inv = new float[16];
		Matrix.multiplyMM(pv, 0, proj, 0, view, 0);
		Matrix.multiplyMM(mvp, 0, pv, 0, modelMatrix.m, 0);
		if (!Matrix.invertM(inv, 0, mvp, 0))
			return false;
		float nx = (screenX - vp[0]) * 2 / vp[2] - 1, ny = (vp[3] - screenY - vp[1]) * 2 / vp[3] - 1;
		float[] near = new float[4], far = new float[4];
		Matrix.multiplyMV(near, 0, inv, 0, new float[] { nx, ny, -1, 1 }, 0);
		Matrix.multiplyMV(far, 0, inv, 0, new float[] { nx, ny, 1, 1 }, 0);
		// slab test of the segment near..far against the box
		float t0 = 0, t1 = 1;
		for (int i = 0; i < 3; i++) {
			float a = near[i] / near[3], d = far[i] / far[3] - a;
			if (Math.abs(d) < 1e-6f) {
				if (a < model.min[i] || a > model.max[i])
					return false;
				continue;
			}
			float ta = (model.min[i] - a) / d, tb = (model.max[i] - a) / d;
			t0 = Math.max(t0, Math.min(ta, tb));
			t1 = Math.min(t1, Math.max(ta, tb));
			if (t0 > t1)
				return false;
		}
		return true;
	}
}
