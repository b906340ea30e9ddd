/*
 * Renders a rotating 3D city view with OpenGL and turns touches into camera control, building
 * picking and grid-snapped building moves. onSceneCreated loads the environment, sky and marker
 * models, choosing full or "_s" textures by the heap limit. onSceneDrawFrame then places the
 * camera for the current SELECTTYPE and draws the environment, the sky and every building in
 * Def.mCity.building3dlist, loading each building model the first time it is needed. Each
 * drawBuilding call stores the building's model matrix and screen position, which
 * onSceneTouchEvent later reuses for ray picking. framecount, far and peoplewalk are shared
 * between drawing and touch handling and drive the orbit and the animations.
 */
package com.ixsara.risingcity.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixsara.gameutil.opengl.IKA3DConfig;
import com.ixsara.gameutil.opengl.IKA3DScene;
import com.ixsara.gameutil.opengl.IKA3DUtil;
import com.ixsara.gameutil.opengl.lib.Matrix4f;
import com.ixsara.gameutil.opengl.lib.Projector;
import com.ixsara.gameutil.opengl.lib.Vector3f;
import com.ixsara.gameutil.opengl.ms3d.IMS3DModel;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.BitmapUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class City3DScene extends IKA3DScene {
	/**
	 * Per-frame scale for the selected building, indexed by peoplewalk modulo 15: it shrinks from
	 * 3.0 to 2.6 and back over nine frames, then holds 3.0 for six, giving a periodic pulse.
	 */
	private static float[] animescale = new float[] { 3.0f, 2.9f, 2.8f, 2.7f,
			2.6f, 2.7f, 2.8f, 2.9f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f };

	/**
	 * Model resources indexed by Building3DInfo.type; the two texture arrays below must keep the
	 * same length and order, and mBuilding is sized from this array.
	 */
	public static int[] m3d_buildingsID = new int[] { R.raw.m3d0_chengbao,
			R.raw.m3d1_minfang, R.raw.m3d2_mukuang, R.raw.m3d3_shikuang,
			R.raw.m3d4_bubingying, R.raw.m3d5_bachang, R.raw.m3d6_majiu,
			R.raw.m3d7_shenmiao, R.raw.m3d8_binggongchang, };
	
	public static int[] m3d_buildingsResID = new int[] { R.raw.uv0_chengbao,
			R.raw.uv1_minfang, R.raw.uv2_mukuang, R.raw.uv3_shikuang,
			R.raw.uv4_bubingying, R.raw.uv5_bachang, R.raw.uv6_majiu,
			R.raw.uv7_shenmiao, R.raw.uv8_binggongchang, };
	
	/**
	 * Reduced textures, used instead of m3d_buildingsResID when the heap limit is at or below the
	 * 51000000-byte threshold.
	 */
	public static int[] m3d_buildingsResID_s = new int[] { R.raw.uv0_chengbao_s,
			R.raw.uv1_minfang_s, R.raw.uv2_mukuang_s, R.raw.uv3_shikuang_s,
			R.raw.uv4_bubingying_s, R.raw.uv5_bachang_s, R.raw.uv6_majiu_s,
			R.raw.uv7_shenmiao_s, R.raw.uv8_binggongchang_s, };

	private IMS3DModel mEnv;
	private IMS3DModel mSky;

	/**
	 * Three walker kinds, each with a first-leg and a return-leg model, loaded on the first
	 * drawMovePeoples call.
	 */
	private IMS3DModel[][] mPeoples;
	private IMS3DModel mBoxer;
	/**
	 * Building models cached by type, filled lazily in drawBuilding.
	 */
	private IMS3DModel[] mBuilding;

	/**
	 * Orbit angle counter: the map camera's angle in radians is framecount / 94.2, and it grows by
	 * one per frame while isRotion is set.
	 */
	private int framecount = 691;

	public static final int SELECTTYPE_MAP = 0;
	public static final int SELECTTYPE_CASLE = 1;
	/**
	 * Chooses between the orbiting map camera and the top-down placement camera; drawing and touch
	 * handling both branch on it.
	 */
	public int SELECTTYPE = SELECTTYPE_MAP;
	Activity acti = null;
	/**
	 * Building being placed; it is drawn with the pulsing scale and moved by drags in
	 * SELECTTYPE_CASLE mode.
	 */
	public Building3DInfo currentCastleInfo = null;
	
	private Vector3f mvEye = new Vector3f();
	private Vector3f mvCenter = new Vector3f();
	private Vector3f mvUp = new Vector3f(0, 1, 0);
	/**
	 * Frame counter that advances every frame and drives walker positions and the pulse index.
	 */
	private int peoplewalk = 0;

	/**
	 * Orbit radius, kept in 300..650 by touch handling; far_last holds the value committed at the
	 * last touch release, so a new drag adds to it.
	 */
	public int far = 577;
	public int far_last = 577;

	/**
	 * defalutCasleEyeY feeds world X and the negated defalutCasleEyeX feeds world Z of the
	 * placement camera.
	 */
	public static float defalutCasleEyeX = -165;
	public static float defalutCasleEyeY = -65;

	private static Projector gProjector = new Projector();
	public static float mLookZ = 0;
	public static final int ROTTYPE_NORMAL = 0;
	public static final int ROTTYPE_LEFT = 1;
	public static final int ROTTYPE_RIGHT = 2;
	public static int mBoxsize = 64;

	public City3DScene(Activity ele) {
		acti = ele;
	}

	@Override
	public void onSceneCreated(GL10 gl, EGLConfig config) {
		// 内存较大时加载高清贴图
		if (Runtime.getRuntime().maxMemory() > 51000000L) {
			// The heap limit selects the texture set: above 51000000 bytes the full textures,
			// otherwise the "_s" ones; the same test is repeated wherever a model is loaded
			// lazily.
			mEnv = IKA3DUtil.loadModel(acti, gl, R.raw.env, new int[] {
					R.raw.dimian, R.raw.hai, R.raw.shanmai, R.raw.tree });
			mSky = IKA3DUtil
					.loadModel(acti, gl, R.raw.m3d_sky, new int[] { R.raw.sky });

			mBoxer = IKA3DUtil.loadModel(acti, gl, R.raw.b3d_boxer,
					new int[] { R.raw.boxer });
		} else {
			mEnv = IKA3DUtil.loadModel(acti, gl, R.raw.env, new int[] {
					R.raw.dimian_s, R.raw.hai_s, R.raw.shanmai_s, R.raw.tree_s });
			mSky = IKA3DUtil.loadModel(acti, gl, R.raw.m3d_sky,
					new int[] { R.raw.sky_s });

			mBoxer = IKA3DUtil.loadModel(acti, gl, R.raw.b3d_boxer,
					new int[] { R.raw.boxer_s });
		}

		// Only the array is created here; each entry stays null until drawBuilding first meets
		// that type.
		mBuilding = new IMS3DModel[m3d_buildingsID.length];
	}

	@Override
	public void onSceneDrawFrame(GL10 gl) {
		peoplewalk++;
		if (isRotion)
			framecount++;
		if (SELECTTYPE == SELECTTYPE_MAP) {
			// The map camera orbits the origin on a circle of radius far; for example, far 577
			// puts the eye at height 350 - (600 - 577) = 327, so zooming out also raises the eye.
			double dis_angle = (double) framecount / 94.19999999999999;
			mvEye.x = (float) (-far * Math.sin(dis_angle));
			mvEye.y = 350 - (600 - far);
			mvEye.z = (float) (-far * Math.cos(dis_angle));

			mvCenter.x = 0;
			mvCenter.y = 0;
			mvCenter.z = 0;

			mvUp.x = 0;
			mvUp.y = 1;
			mvUp.z = 0;

			IKA3DUtil.setCamera(gl, mvEye, mvCenter, mvUp);
		} else if (SELECTTYPE == SELECTTYPE_CASLE) {
			// Placement camera: with the defaults the eye sits at (-310, 700, 165) looking
			// straight down at (-65, 0, 165), with +X as up, so the screen is oriented along the
			// world X axis.
			mvEye.x = (-350 + 105) + defalutCasleEyeY;
			mvEye.y = 700;
			mvEye.z = 0 - defalutCasleEyeX;

			mvCenter.x = defalutCasleEyeY;
			mvCenter.y = 0;
			mvCenter.z = -defalutCasleEyeX;

			mvUp.x = 1;
			mvUp.y = 0;
			mvUp.z = 0;

			IKA3DUtil.setCamera(gl, mvEye, mvCenter, mvUp);
		}

		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		// 局部坐标 场景渲染
		gl.glPushMatrix();
		IKA3DUtil.drawModel(gl, mEnv, 2.0f);

		// The sky is drawn with an identity model matrix inside its own push/pop, so later draws
		// keep the environment's matrix.
		gl.glPushMatrix();
		matTrans.setIdentity();
		gSeyModel.set(matTrans);
		gl.glMultMatrixf(gSeyModel.asFloatBuffer());
		IKA3DUtil.drawModel(gl, mSky, 1.6f);
		gl.glPopMatrix();

		// The marker model appears only in placement mode.
		if (SELECTTYPE == SELECTTYPE_CASLE) {
			IKA3DUtil.drawModel(gl, mBoxer, 2.0f);
		}

		for (int i = 0; i < Def.mCity.building3dlist.size(); i++) 
		{
			Building3DInfo ci = Def.mCity.building3dlist.elementAt(i);
			drawBuilding(gl, ci, 3.0f);
		}
		
		// The selected building is drawn a second time with the pulsing scale; while it is under
		// construction, isBuilding is cleared for that draw so its finished model shows, then
		// restored so the stored state stays the same.
		if (currentCastleInfo != null) {
			if(currentCastleInfo.isBuilding){
				currentCastleInfo.isBuilding = false;
				drawBuilding(gl,currentCastleInfo,animescale[peoplewalk%animescale.length]);
				currentCastleInfo.isBuilding = true;
			}else{
				drawBuilding(gl,currentCastleInfo,animescale[peoplewalk%animescale.length]);
			}
			
		}

		gl.glPopMatrix();
		
		// 屏幕快照保存
		checkScreenShot(gl);
	}
	
	/**
	 * Draws three walkers on fixed back-and-forth routes, turned by the camera's angle; their
	 * models are loaded on the first call, so this needs the live GL10 passed in by the draw loop.
	 */
	public void drawMovePeoples(GL10 gl) {

		if (mPeoples == null) {
			mPeoples = new IMS3DModel[3][2];
			mPeoples[0][0] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people0_left });
			mPeoples[0][1] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people0_right });
			mPeoples[1][0] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people1_left });
			mPeoples[1][1] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people1_right });
			mPeoples[2][0] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people2_left });
			mPeoples[2][1] = IKA3DUtil.loadModel(acti, gl,
					R.raw.m3d_countrypeople,
					new int[] { R.raw.uv_people2_right });
		}

		// Yaw derived from the eye position; atan returns -π/2..π/2, so eye positions in opposite
		// quadrants give the same angle.
		float ros = (float) Math.atan(mvEye.z / mvEye.x);

		// 开启背面剔除
		gl.glEnable(GL10.GL_CULL_FACE);
		// Back faces are culled only while the walkers are drawn, and culling is switched off
		// again at the end.
		gl.glCullFace(GL10.GL_BACK);

		drawPeopleMove(gl, mPeoples[0], ros, 0, 0, 400, 200, 0);
		drawPeopleMove(gl, mPeoples[1], ros, -200, -400, 700, 350, 1);
		drawPeopleMove(gl, mPeoples[2], ros, -400, -100, 900, 450, 2);
		gl.glDisable(GL10.GL_CULL_FACE);
	}

	public Matrix4f gpeopleModel = new Matrix4f();
	public Matrix4f gSeyModel = new Matrix4f();

	/**
	 * Moves one walker along a two-leg route: within each period of posDistanse frames, while
	 * peoplewalk % posDistanse is below posMove the first leg and things[0] are used, otherwise
	 * the return leg and things[1]. Example for moveType 2 with offX -400, posMove 450 and
	 * posDistanse 900: peoplewalk 100 gives x = -300, and peoplewalk 500 is on the return leg and
	 * gives x = -400 + 450 - 50 = 0.
	 */
	public void drawPeopleMove(GL10 gl, IMS3DModel[] things, float ros,
			int offX, int offY, int posDistanse, int posMove, int moveType) {
		gl.glPushMatrix();
		matTrans.setIdentity();
		matTrans.rotY(-ros);
		// moveType 0 moves diagonally in X and Z, 1 only in Z, and 2 only in X.
		switch (moveType) {
		case 0:
			if (peoplewalk % posDistanse < posMove)
				matTrans.setTranslation(peoplewalk % posMove + offX, 0,
						offY + posDistanse - peoplewalk % posMove);
			else
				matTrans.setTranslation(offX + posMove - peoplewalk % posMove,
						0, offY + posMove + peoplewalk % posMove);
			break;
		case 1:
			if (peoplewalk % posDistanse < posMove)
				matTrans.setTranslation(offX, 0, offY + posDistanse
						- peoplewalk % posMove);
			else
				matTrans.setTranslation(offX, 0, offY + posMove + peoplewalk
						% posMove);
			break;
		case 2:
			if (peoplewalk % posDistanse < posMove)
				matTrans.setTranslation(peoplewalk % posMove + offX, 0, offY);
			else
				matTrans.setTranslation(offX + posMove - peoplewalk % posMove,
						0, offY);
			break;
		}

		// 保存模型的世界坐标变换矩阵
		gpeopleModel.set(matTrans);
		gl.glMultMatrixf(gpeopleModel.asFloatBuffer());
		if (peoplewalk % posDistanse < posMove)
			IKA3DUtil.drawModel(gl, things[0], 5.0f);
		else
			IKA3DUtil.drawModel(gl, things[1], 5.0f);
		gl.glPopMatrix();
	}


	/**
	 * Shared construction-site model, loaded on first need and drawn for any building whose
	 * isBuilding flag is set.
	 */
	IMS3DModel m3DisBuiding = null;
	/**
	 * Scratch matrix reused by drawBuilding, drawPeopleMove and the sky draw; it is overwritten on
	 * each use.
	 */
	Matrix4f matTrans = new Matrix4f();

	/**
	 * Draws one building at its grid position with the given scale and records where it is:
	 * ci.gMatModel keeps its model matrix for later picking, and ci.mScreenPos receives its
	 * projected screen coordinates. Negative types skip drawing and picking but are still
	 * projected.
	 */
	private void drawBuilding(GL10 gl, Building3DInfo ci, float scale) {
		gl.glPushMatrix();

		matTrans.setIdentity();
		// Map coordinates become world coordinates as (-mY, 0, mX), the same mapping used for the
		// screen projection below.
		matTrans.setTranslation(-ci.mY,0, ci.mX);
		ci.gMatModel.set(matTrans);
		gl.glMultMatrixf(ci.gMatModel.asFloatBuffer());

		// 渲染建筑
		if (ci.type >= 0) {
			if (mBuilding[ci.type] == null) {
				Log.v("City3DScene", ci.type + "_loading");
				if (Runtime.getRuntime().maxMemory() > 51000000L)
				{
					mBuilding[ci.type] = IKA3DUtil.loadModel(acti, gl,
							m3d_buildingsID[ci.type], new int[] { m3d_buildingsResID[ci.type] });
				}
				else
				{
					mBuilding[ci.type] = IKA3DUtil.loadModel(acti, gl,
							m3d_buildingsID[ci.type], new int[] { m3d_buildingsResID_s[ci.type] });
				}
			}

			// A building under construction shows the shared construction model instead of its
			// own, but picking still tests its own model.
			if (ci.isBuilding) {
				if (m3DisBuiding == null) {
					if (Runtime.getRuntime().maxMemory() > 51000000L)
					{
						m3DisBuiding = IKA3DUtil.loadModel(acti, gl,
								R.raw.m3d_building,
								new int[] { R.raw.uv_building });
					}else{
						m3DisBuiding = IKA3DUtil.loadModel(acti, gl,
								R.raw.m3d_building,
								new int[] { R.raw.uv_building_s });
					}
				}
				IKA3DUtil.drawModel(gl, m3DisBuiding, scale);
			} else {
				IKA3DUtil.drawModel(gl, mBuilding[ci.type], scale);
			}

		}

		// 检测射线与建筑物的相交
		if (ci.type >= 0)
			IKA3DUtil.updatePick(IKA3DConfig.gScreenX, IKA3DConfig.gScreenY,
					mBuilding[ci.type], ci.gMatModel, false);
		// Projects the building's origin into ci.mScreenPos, using the view, projection and
		// viewport arrays held in IKA3DConfig.
		gProjector.gluProject(-ci.mY, 0, ci.mX, IKA3DConfig.gpMatrixViewArray,
				0, IKA3DConfig.gpMatrixProjectArray, 0,
				IKA3DConfig.gpViewport, 0, ci.mScreenPos, 0);

		gl.glPopMatrix();
	}


	// //////////////////////////////////////////////////////////////////////////
	// 触摸事件
	// //////////////////////////////////////////////////////////////////////////

	public float mLookX = 0;
	public float mLookY = 0;
	public float mMapX = 0;
	public float mMapY = 0;
	public float mMapZ = 0;
	public float mMapRotX = 0;
	public int mMapRotTypeX = 0;
	public int mLookType = 0;

	float mX_down = 0, mY_down = 0, mX_move = 0, mY_move = 0, mX_up = 0,
			mY_up = 0;
	float buf_mX = 0, buf_mY = 0;
	int buf_framecount = 0;

	/**
	 * In map mode a drag orbits and zooms and a tap picks a building; in placement mode a drag
	 * moves currentCastleInfo on the grid. It returns true, consuming every event.
	 */
	@Override
	public boolean onSceneTouchEvent(MotionEvent e) {
		if (SELECTTYPE == SELECTTYPE_MAP) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mX_down = e.getX();
				mY_down = e.getY();
				// Keeps the angle at touch start, so a drag is measured from it instead of
				// accumulating.
				buf_framecount = framecount;
				break;
			case MotionEvent.ACTION_UP:
				// Commits the zoom reached during the drag as the base for the next drag.
				far_last = far;
				if (far_last < 300) {
					far_last = 300;
				} else if (far_last > 650) {
					far_last = 650;
				}
				mX_up = e.getX();
				mY_up = e.getY();

				// A release within 20 pixels of the press on both axes counts as a tap; longer
				// drags only change the camera.
				if (Math.abs(mX_down - mX_up) < 20
						&& Math.abs(mY_down - mY_up) < 20) {
					IKA3DConfig.setTouchPosition(mX_up, mY_up);

					// 射线与建筑物相关性判断
					if (Def.mCity != null && Def.mCity.building3dlist != null) {

						// Buildings are tested in list order, each with the gMatModel from the
						// last drawn frame; the first hit is selected and the search stops. A
						// building whose model has not yet loaded cannot be picked.
						for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
							Building3DInfo ci = Def.mCity.building3dlist
									.elementAt(i);
							if (ci.type >= 0 && mBuilding[ci.type] != null) {
								boolean ispick = false;
								try {
									ispick = IKA3DUtil.updatePick(
											IKA3DConfig.gScreenX,
											IKA3DConfig.gScreenY,
											mBuilding[ci.type], ci.gMatModel,
											false);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								if (ispick) {
									selectBuilding(i);
									break;
								}
							}
						}
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				mX_move = e.getX();
				mY_move = e.getY();
				// Example: a 100-pixel drag to the right sets framecount to the start value minus
				// 50, turning the camera by 50 / 94.2 ≈ 0.53 radians; dragging down 100 pixels
				// from far_last 400 zooms out to 500.
				mLookX = mX_move - mX_down;
				mLookY = mY_move - mY_down;

				far = far_last + (int) mLookY;
				if (far < 300) {
					far = 300;
				} else if (far > 650) {
					far = 650;
				}

				// Dragging stops the automatic rotation, and nothing in this handler turns it back
				// on.
				isRotion = false;
				framecount = (int) (buf_framecount - mLookX/2);

				break;
			}
		}

		if (SELECTTYPE == SELECTTYPE_CASLE) {
			if (currentCastleInfo != null) {
				Log.v("City3DScene", "MOVE_BUILDING=" + currentCastleInfo.mX + ","
						+ currentCastleInfo.mY + ",action=" + e.getAction()
						+ "(" + e.getX() + "," + e.getY() + ")");
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mX_down = e.getX();
					mY_down = e.getY();
					buf_mX = currentCastleInfo.mX;
					buf_mY = currentCastleInfo.mY;
					break;
				case MotionEvent.ACTION_UP:
					mX_up = e.getX();
					mY_up = e.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					mX_move = e.getX();
					mY_move = e.getY();
					// The new grid position is the position at touch-down plus the finger offset,
					// snapped by getBoxerVale; screen X feeds mX and screen Y feeds mY, each with
					// its own limits.
					currentCastleInfo.mX = getBoxerVale(buf_mX + mX_move
							- mX_down, mBoxsize, 0);
					currentCastleInfo.mY = getBoxerVale(buf_mY + mY_move
							- mY_down, mBoxsize, 1);
					break;
				}
			}
		}

		return true;
    }

    public void selectBuilding(int layout_array_index) 
    {
    }

	public void click3DBuilding(int select) 
	{
		Toast.makeText(acti, "选中建筑物" + select, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Snaps a coordinate to a multiple of boxersize. The int cast truncates toward zero, and the
	 * cell index is clamped to -1..7 for type 0 or -3..5 for type 1, while other types are left
	 * unclamped. Example with size 64: 200 gives cell 3 and returns 192, -40 gives cell 0 and
	 * returns 0, and 600 gives cell 9, clamped to 7, returning 448.
	 */
	public static float getBoxerVale(float value, int boxersize, int type) {
		int boxvalue = (int) (value / boxersize);
		Log.v("getBoxerVale", "boxvalue=" + boxvalue);
		if (type == 0) {
			if (boxvalue < -1)
				boxvalue = -1;
			if (boxvalue > 7)
				boxvalue = 7;
		}
		if (type == 1) {
			if (boxvalue < -3)
				boxvalue = -3;
			if (boxvalue > 5)
				boxvalue = 5;
		}
		return boxvalue * boxersize;
	}

	/**
	 * Returns {cell of mX, cell of mY}, using the same truncation and clamping as getBoxerVale but
	 * without multiplying back by boxersize.
	 */
	public static int[] getBox(Building3DInfo info,int boxersize) {
		int[] boxvalue = new int[] { getBoxPos(info.mX, boxersize,0), getBoxPos(info.mY, boxersize,1) };
		return boxvalue;
	}
	private static  int getBoxPos(float value, int boxersize, int type) {
		int boxvalue = (int) (value / boxersize);
		Log.v("getBoxerVale", "boxvalue=" + boxvalue);
		if (type == 0) {
			if (boxvalue < -1)
				boxvalue = -1;
			if (boxvalue > 7)
				boxvalue = 7;
		}
		if (type == 1) {
			if (boxvalue < -3)
				boxvalue = -3;
			if (boxvalue > 5)
				boxvalue = 5;
		}
		return boxvalue;
	}
	
	
	
	public boolean isRotion = true;
	
	// //////////////////////////////////////////////////////////////////////////
	// 屏幕截屏
	// //////////////////////////////////////////////////////////////////////////
	
	public boolean isScreenShot = false;
	
	/**
	 * One-shot capture: when isScreenShot is set, the frame just drawn is saved, and the flag is
	 * cleared even if saving fails, so one request gives at most one attempt.
	 */
	public void checkScreenShot(GL10 gl)
	{
		if(isScreenShot) 
		{
			try 
			{
				saveScreenShot(gl);
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			isScreenShot = false;
		}
	}
	
	public void saveScreenShot(GL10 gl) 
	{
		// Reads a Def.SCREEN_WIDTH by Def.SCREEN_HEIGHT block of the current framebuffer from the
		// origin; the bitmap is passed on only when the activity is a CityActivity.
		Bitmap bitmap = BitmapUtils.SaveOpenGLPixels(0, 0, Def.SCREEN_WIDTH, Def.SCREEN_HEIGHT, gl);	
        if(acti instanceof CityActivity)
        	((CityActivity)acti).shareGame(bitmap);  
	}
}
