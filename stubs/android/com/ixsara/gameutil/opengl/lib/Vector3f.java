/*
 * Stand-in for the maker's 3D vector (com.ixsara.gameutil.opengl.lib): three public floats.
 */
package com.ixsara.gameutil.opengl.lib;

public class Vector3f {
	public float x, y, z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
