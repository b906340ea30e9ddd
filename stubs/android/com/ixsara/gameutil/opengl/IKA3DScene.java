/*
 * Stand-in for the maker's 3D scene base (com.ixsara.gameutil.opengl): the callbacks that
 * IKA3DGLView calls.
 */
package com.ixsara.gameutil.opengl;

import android.view.MotionEvent;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class IKA3DScene {
	public abstract void onSceneCreated(GL10 gl, EGLConfig config);

	public abstract void onSceneDrawFrame(GL10 gl);

	public abstract boolean onSceneTouchEvent(MotionEvent e);
}
