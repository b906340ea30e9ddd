/*
 * Keeps a background tick and all game audio alive outside any screen. A worker thread wakes every
 * LISTENER_TIME ms and advances timers held in the shared Def state. It ends building work in
 * Def.mCity and turns finished training events into soldiers added to Def.mSoldieList. A broadcast
 * receiver registered in onCreate maps music and effect ids to raw resources, and a call-state
 * listener registered in onStart silences everything when the phone rings. onDestroy undoes each
 * of these registrations.
 */
package com.ixsara.risingcity.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.Building3DInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.IKALog;

public class RisingCityService extends Service {

	private static final String TAG = "RisingCityService";
	/**
	 * Static, so it outlives a single service instance; onCreate replaces it and the receiver
	 * recreates it only when it is null.
	 */
	private static WeekThread weekthread = null;
	private BroadcastReceiver broadcastReceiver = null;
	private IntentFilter intentFilter = null;
	public final static String ACTION_OK = "risingcityaction_ok";
	public final static String ACTION_CANCEL = "risingcityaction_nodata";
	public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Resource id of the latest playMusic request. It is set before the player is created, so it
	 * changes even if creation fails.
	 */
	public int lastmusic = -1;

	public final static String ACTION_MUSIC_START = "risingcityaction_music_start";
	public final static String ACTION_MUSIC_STOP = "risingcityaction_music_stop";
	public final static String MUSIC_TYPE = "music_id";

	public final static int MUSIC_CITY = 0;
	public final static int MUSIC_BATTLE = 1;
	public final static int MUSIC_MISSION = 2;
	public final static int MUSIC_MASTERBOOK = 3;
	public final static int MUSIC_MAINMENU = 4;
	public final static int MUSIC_VS = 5;

	public final static int SFX_SHOP = 101;
	public final static int SFX_BUILDING = 102;
	public final static int SFX_TRANING = 103;
	public final static int SFX_CHONGZHI = 104;
	public final static int SFX_DRESSUP = 105;
	public final static int SFX_LVUP = 106;

	public final static int SFX2_SWORD1 = 200;
	public final static int SFX2_SWORD2 = 201;
	public final static int SFX2_SWORD3 = 202;
	public final static int SFX2_GONGJIAN = 203;
	public final static int SFX2_BOOM = 204;
	public final static int SFX2_MAGIC1 = 205;
	public final static int SFX2_MAGIC2 = 206;
	public final static int SFX2_WANJUAN = 207;

	private Context mcontext = null;

	MediaPlayer mediaPlayer = null;
	MediaPlayer sfxPlayer = null;
	MediaPlayer sfx2Player = null;
	/**
	 * Tick period of the worker thread in milliseconds, so the Def timers are checked about every
	 * 2 s.
	 */
	public static final int LISTENER_TIME = 2000;
	/**
	 * 3 * 60 * 1000 = 180000 ms, or three minutes.
	 */
	public static final int LISTENER_TIME_MAIL = 3 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IKALog.v(TAG, "RisingCityService onCreate");

		mcontext = this;
		weekthread = new WeekThread();
		intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_OK);
		intentFilter.addAction(ACTION_CANCEL);
		intentFilter.addAction(ACTION_MUSIC_START);
		intentFilter.addAction(ACTION_MUSIC_STOP);
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// A single receiver handles every action in intentFilter. It is created before startThread
		// and registerReceiver, so broadcasts arriving right after registration find it ready.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String strcommand = intent.getAction();

				if (strcommand.equals(ACTION_OK)) {

				} else if (strcommand.equals(CONNECTIVITY_CHANGE_ACTION)) {
					// The field may be null here after onDestroy has run on another instance.
					if (weekthread == null) {
						weekthread = new WeekThread();
					}
					startThread();
				}

				if (strcommand.equals(ACTION_MUSIC_STOP)) {
					stopMusic();
				}

				if (strcommand.equals(ACTION_MUSIC_START)) {
					// A missing extra falls back to MUSIC_CITY, and an id with no case is ignored.
					int music_id = intent.getIntExtra(MUSIC_TYPE, MUSIC_CITY);
					switch (music_id) {
					case MUSIC_CITY:
						playMusic(R.raw.music_city);
						break;
					case MUSIC_BATTLE:
						playMusic(R.raw.music_battle);
						break;

					case MUSIC_MISSION:
						playMusic(R.raw.music_adv);
						break;
					case MUSIC_MASTERBOOK:
						playMusic(R.raw.music_masterbook);
						break;
					case MUSIC_MAINMENU:
						playMusic(R.raw.music_menu);
						break;
					case MUSIC_VS:
						playMusic(R.raw.muisc_vs);
						break;

					case SFX_SHOP:
						playSFX(R.raw.sfx_shop);
						break;
					case SFX_BUILDING:
						playSFX(R.raw.sfx_building);
						break;
					case SFX_TRANING:
						playSFX(R.raw.sfx_training);
						break;
					case SFX_CHONGZHI:
						playSFX(R.raw.sfx_chongzhi);
						break;
					case SFX_DRESSUP:
						playSFX(R.raw.sfx_dressup);
						break;
					case SFX_LVUP:
						playSFX(R.raw.sfx_lvup);
						break;

					// The SFX2 ids go through playSFX as well, so they share sfxPlayer: starting a
					// sword sound cuts off a shop or level-up effect still playing.
					case SFX2_SWORD1:
						playSFX(R.raw.sfx2_sword1);
						break;
					case SFX2_SWORD2:
						playSFX(R.raw.sfx2_sword2);
						break;
					case SFX2_SWORD3:
						playSFX(R.raw.sfx2_sword3);
						break;
					case SFX2_GONGJIAN:
						playSFX(R.raw.sfx2_gongjian);
						break;
					case SFX2_BOOM:
						playSFX(R.raw.sfx2_boom);
						break;
					case SFX2_MAGIC1:
						playSFX(R.raw.sfx2_magic1);
						break;
					case SFX2_MAGIC2:
						playSFX(R.raw.sfx2_magic2);
						break;
					case SFX2_WANJUAN:
						playSFX(R.raw.sfx2_wanjian);
						break;

					default:
						break;
					}
				}
			}
		};

		startThread();

		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Called on every start request, so listen is repeated; the same listener object replaces
		// its own registration.
		TelephonyManager mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mManager.listen(phonyListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	PhoneStateListener phonyListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Only ringing is handled; music is not resumed when the call ends.
			case TelephonyManager.CALL_STATE_RINGING:
				stopMusic();
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Stops and releases the current looping track first, so only one music player exists at a
	 * time. Failures are printed and swallowed, which can leave mediaPlayer null.
	 */
	public void playMusic(int resid) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			lastmusic = resid;
			mediaPlayer = MediaPlayer.create(this, resid);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same replace-then-play pattern as playMusic but not looping, using its own slot, so an
	 * effect does not interrupt the music.
	 */
	public void playSFX(int resid) {
		try {
			if (sfxPlayer != null) {
				sfxPlayer.stop();
				sfxPlayer.release();
				sfxPlayer = null;
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			sfxPlayer = MediaPlayer.create(this, resid);
			sfxPlayer.setLooping(false);
			sfxPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void playSFX2(int resid) {
		try {
			if (sfx2Player != null) {
				sfx2Player.stop();
				sfx2Player.release();
				sfx2Player = null;
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			sfx2Player = MediaPlayer.create(this, resid);

			sfx2Player.setLooping(false);
			sfx2Player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Releases all three slots. They share one try, so an exception on one player skips the
	 * players after it.
	 */
	public void stopMusic() {

		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				System.gc();
			}

			if (sfx2Player != null) {
				sfx2Player.stop();
				sfx2Player.release();
				sfx2Player = null;
				System.gc();
			}

			if (sfxPlayer != null) {
				sfxPlayer.stop();
				sfxPlayer.release();
				sfxPlayer = null;
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only starts the thread when it is not already running, so repeated connectivity broadcasts
	 * do not start it twice.
	 */
	private void startThread() {
		if (!weekthread.isAlive()) {
			weekthread.start();
		}
	}

	public class WeekThread extends Thread {

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// Runs until interrupted. Each step is caught on its own, so one failed tick does not
			// stop later ticks, and an interrupt ends the loop.
			while (true) {

				try {
					Def.printMemory();
					updateRes();
					updateSoldier();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					sleep(LISTENER_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}

		}

	}

	public void updateRes() {
		try {
			// The whole loop is inside one try, so an exception on one building ends this tick's
			// scan; the next tick starts over from index 0.
			if (Def.mCity != null && Def.mCity.building3dlist != null) {
				for (int i = 0; i < Def.mCity.building3dlist.size(); i++) {
					Building3DInfo b3d = Def.mCity.building3dlist.elementAt(i);
					// b3d.type is used as an index into Def.mBuildingList, and mlv as an index
					// into its spendtime array.
					BuildingInfo bi = Def.mBuildingList.elementAt(b3d.type);
					long thistime = System.currentTimeMillis();

					if (b3d.isBuilding) {
						// On the first tick the clock starts rather than being compared. Example:
						// spendtime[mlv] = 30 gives 30000 ms, so building ends on the first tick
						// after 30 s once buildmsgcode is 0.
						if (b3d.startTime == 0) {
							b3d.startTime = System.currentTimeMillis();
						} else {
							long buidingtime = thistime - b3d.startTime;
							if (buidingtime > bi.spendtime[b3d.mlv] * 1000 && b3d.buildmsgcode == 0) {
								b3d.isBuilding = false;
							}
						}
					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateSoldier() {
		try {
			if (Def.mtrainingevent != null && Def.mtrainingevent.trainingevent != null) {
				for (int i = 0; i < Def.mtrainingevent.trainingevent.size(); i++) {
					TrainingEvent train = Def.mtrainingevent.trainingevent.elementAt(i);
					if (train.isbuilding) {
						// A zero starttime marks an event not yet timed; this tick stamps it, and
						// later ticks measure from it.
						if (train.starttime == 0) {
							train.starttime = System.currentTimeMillis();
						} else {
							long produce_starttime = System.currentTimeMillis() - train.starttime;
							// count_time is in seconds. Example: 60 finishes on the first tick
							// more than 60000 ms after starttime. Setting it to 0 makes the test
							// pass at once on later ticks while msgCode is still nonzero.
							if (produce_starttime > train.count_time * 1000) {
								train.count_time = 0;
								if (train.msgCode == 0) {
									if (train.building_type == 0) {
										// Type 0 turns each of soldier_num entries in soldiertype
										// into a soldier with no position (-1, -1), sized from the
										// model list indexed by its type.
										for (int j = 0; j < train.soldier_num; j++) {
											SoldierInfo soldier = new SoldierInfo();
											soldier.mX = -1;
											soldier.mY = -1;
											soldier.mType = train.soldiertype.get(j);
											soldier.isTraning = false;
											SoldierModelInfo smi = Def.mSoldierModelList.elementAt(soldier.mType);
											soldier.soldierwidth = smi.soldierwidth;
											soldier.soldierheight = smi.soldierheight;
											Def.mSoldieList.add(soldier);
										}
									} else if (train.building_type != 2 && train.building_type != 3
											&& train.building_type != 1) {
										// 异常情况
										return;
									}

									train.isbuilding = false;
								}
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends ACTION_OK with update=UI through the stored context; this service's own receiver is
	 * registered for that action too.
	 */
	public void sendResBroadcast() {
		Intent notiintent = new Intent(RisingCityService.ACTION_OK);
		notiintent.putExtra("update", "UI");
		mcontext.sendBroadcast(notiintent);
	}

	@Override
	public void onDestroy() {
		IKALog.v(TAG, "RisingCityService onDestroy");
		super.onDestroy();

		// Unregisters the receiver, stops the call listener, interrupts the tick thread and
		// releases every player, undoing onCreate and onStart.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		TelephonyManager mManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mManager.listen(phonyListener, PhoneStateListener.LISTEN_NONE);
		if (weekthread != null) {
			weekthread.interrupt();
		}
		stopMusic();

	}

}
