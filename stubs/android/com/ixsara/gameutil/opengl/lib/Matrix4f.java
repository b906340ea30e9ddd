/*
 * Stand-in for the maker's 4x4 matrix (com.ixsara.gameutil.opengl.lib): 16 floats in OpenGL's
 * column-major order, over android.opengl.Matrix.
 */
package com.ixsara.gameutil.opengl.lib;

import android.opengl.Matrix;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Matrix4f {
	public final float[] m = new float[16];
	private FloatBuffer buffer;

	public Matrix4f() {
		setIdentity();
	}

	public void setIdentity() {
		Matrix.setIdentityM(m, 0);
	}

	public void set(Matrix4f other) {
		System.arraycopy(other.m, 0, m, 0, 16);
	}

	/** The whole matrix becomes a rotation of angle radians about the Y axis. */
	public void rotY(float angle) {
		Matrix.setRotateM(m, 0, (float) Math.toDegrees(angle), 0, 1, 0);
	}

	/** Replaces only the translation, keeping the rotation. */
	public void setTranslation(float x, float y, float z) {
		m[12] = x;
		m[13] = y;
		m[14] = z;
	}

	public FloatBuffer asFloatBuffer() {
		if (buffer == null)
			buffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.clear();
		buffer.put(m).position(0);
		return buffer;
	}
}
