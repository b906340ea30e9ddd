/*
 * Stand-in for the maker's 3D view (com.ixsara.gameutil.opengl): a GLSurfaceView that starts no GL
 * thread (the host has no GL). Once attached with a size it calls the scene itself on a thread of
 * its own: onSceneCreated, then fills IKA3DConfig's viewport and perspective, then onSceneDrawFrame
 * every FRAME_MS with a GL10 that draws nothing. Touches go to the scene on the UI thread.
 */
package com.ixsara.gameutil.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

public class IKA3DGLView extends GLSurfaceView {
	static final int FRAME_MS = 40;
	/** Every call answers 0, false or null. */
	private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> t = method.getReturnType();
					if (t == boolean.class)
						return method.getName().equals("equals") && proxy == args[0];
					if (t == int.class)
						return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
					return t == float.class ? (Object) 0f : t == long.class ? (Object) 0L : null;
				}
			});
	private IKA3DScene mScene;
	private volatile Thread mThread;

	public IKA3DGLView(Context context) {
		super(context);
	}

	public IKA3DGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIKA3DGLRender(IKA3DScene scene) {
		mScene = scene;
		start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		Thread t = mThread;
		mThread = null;
		if (t != null)
			t.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mScene != null ? mScene.onSceneTouchEvent(event) : super.onTouchEvent(event);
	}

	// No GL thread exists: the surface callbacks have nothing to hand on.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private synchronized void start() {
		if (mScene == null || mThread != null || !isAttachedToWindow() || getWidth() == 0 || getHeight() == 0)
			return;
		final IKA3DScene scene = mScene;
		mThread = new Thread("IKA3DGLView") {
			public void run() {
				scene.onSceneCreated(NO_GL, null);
				int w = 0, h = 0;
				while (mThread == this) {
					if (w != getWidth() || h != getHeight()) {
						w = getWidth();
						h = getHeight();
						float[] proj = new float[16];
						Matrix.perspectiveM(proj, 0, 45, (float) w / h, 10, 5000);
						IKA3DConfig.gpMatrixProjectArray = proj;
						IKA3DConfig.gpViewport = new int[] { 0, 0, w, h };
					}
					scene.onSceneDrawFrame(NO_GL);
					try {
						Thread.sleep(FRAME_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		mThread.setDaemon(true);
		mThread.start();
	}
}
