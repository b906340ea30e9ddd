package com.ixsara.risingcity.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.CityActivity;
import com.ixsara.risingcity.IntroActivity;
import com.ixsara.risingcity.LeadingActivity;
import com.ixsara.risingcity.WriteInfo;
import com.ixsara.risingcity.uc.R;

import rcserver.GameServer;

/**
 * The test host: Robolectric stands in for the phone. It starts the game-server stand-in, gives the phone a SIM
 * and a sign-in account, starts an Activity from an Intent, hands on each Activity and service the app starts and each
 * result back as Android would, runs the main looper and the app's background work, and gives SurfaceViews a surface.
 */
public class GameHost {
	/** The sign-in account the billing SDK's stand-in answers with. */
	public static final String ACCOUNT = "cmgame.account";
	static final long STEP = 20;
	/** How much longer than on this machine a wait may take before it counts as failed. */
	static final long SLOW = 3;

	public static class Screen {
		public final ActivityController<? extends Activity> controller;
		public final Activity activity;
		final Intent intent;
		final Screen caller;
		/** Started by the host (start), not by its caller: it hands no result back. */
		boolean fromHost;

		Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller) {
			this.controller = controller;
			this.activity = controller.get();
			this.intent = intent;
			this.caller = caller;
		}
	}

	public final List<Screen> screens = new ArrayList<Screen>();
	/** Intents that name no screen of the game (chooser, share, ...), in the order they were started. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** The services the app has started and not stopped, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;
	public final Application app = RuntimeEnvironment.getApplication();
	/** Told of each screen as soon as it has been created and shown. */
	public Consumer<Activity> onScreen;

	public GameHost(String account) {
		GameServer.startOnce();
		if (account == null)
			System.clearProperty(ACCOUNT);
		else
			System.setProperty(ACCOUNT, account);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
		shadowOf(app).checkActivities(true);
		// The phone's own share chooser: a share Intent starts (and lands in outside).
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
		// The phone can play every track the app has, and has its storage at /sdcard where the machine lets it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		new File("/sdcard").mkdirs();
	}

	/** Starts a screen from its Intent, as the launcher or another app would. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(app, cls);
		intent.setClass(app, cls);
		Activity a = launch(cls, intent, top());
		screens.get(screens.size() - 1).fromHost = true;
		step();
		return cls.cast(a);
	}

	public Screen top() {
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).activity.isFinishing())
				return screens.get(i);
		return null;
	}

	public Activity current() {
		Screen s = top();
		return s == null ? null : s.activity;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Activity launch(Class<? extends Activity> cls, Intent intent, Screen caller) {
		if (caller != null)
			caller.controller.pause();
		ActivityController controller = Robolectric.buildActivity((Class) cls, intent);
		Screen s = new Screen(controller, intent, caller);
		screens.add(s);
		controller.setup();
		handOnServices();
		if (onScreen != null)
			onScreen.accept(s.activity);
		if (caller != null && !caller.activity.isFinishing())
			caller.controller.stop();
		return s.activity;
	}

	/** One turn: services are handed on, the main looper and the app's threads run for STEP ms, then services and screens are handed on. */
	public void step() {
		handOnServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		handOnServices();
		handOn();
		surfaces();
	}

	/** As Android does: a started service is created once and given each start; a stopped one is destroyed. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void handOnServices() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			try {
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService((Class) Class.forName(name), i).create());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			services.get(name).withIntent(i).startCommand(0, ++startId);
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null)
			if (services.containsKey(i.getComponent().getClassName()))
				services.remove(i.getComponent().getClassName()).destroy();
	}

	private void handOn() {
		Screen top = top();
		if (top != null || !screens.isEmpty()) {
			ShadowActivity sa = shadowOf((top != null ? top : screens.get(0)).activity);
			ShadowActivity.IntentForResult next;
			while ((next = sa.getNextStartedActivityForResult()) != null) {
				sa.getNextStartedActivity();
				Intent i = next.intent;
				Class<? extends Activity> cls = screenClass(i);
				if (cls == null)
					outside.add(i);
				else
					launch(cls, i, top());
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		for (Screen s : new ArrayList<Screen>(screens)) {
			if (!s.activity.isFinishing())
				continue;
			screens.remove(s);
			setSurfaces(s.activity.getWindow().getDecorView(), false);
			Screen c = s.caller;
			if (c != null && screens.contains(c) && !c.activity.isFinishing() && c == top()) {
				c.controller.restart();
				ShadowActivity sc = shadowOf(c.activity);
				if (!s.fromHost)
					sc.receiveResult(s.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
				c.controller.resume();
			}
			s.controller.pause().stop().destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> screenClass(Intent i) {
		if (i.getComponent() == null)
			return null;
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Only the top screen's shown SurfaceViews have a surface, as on a phone. */
	private void surfaces() {
		Screen top = top();
		for (Screen s : screens)
			setSurfaces(s.activity.getWindow().getDecorView(), s == top);
	}

	private void setSurfaces(View v, boolean shown) {
		if (v instanceof SurfaceView && !(v instanceof GLSurfaceView)) {
			SurfaceView sv = (SurfaceView) v;
			HostSurfaceView.HostHolder h = (HostSurfaceView.HostHolder) sv.getHolder();
			boolean want = shown && sv.isShown() && sv.getWidth() > 0 && sv.getHeight() > 0;
			if (want && !h.created) {
				h.size(sv.getWidth(), sv.getHeight());
				h.created = true;
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
					cb.surfaceCreated(h);
					cb.surfaceChanged(h, PixelFormat.RGBA_8888, sv.getWidth(), sv.getHeight());
				}
			} else if (!want && h.created) {
				h.created = false;
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
					cb.surfaceDestroyed(h);
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				setSurfaces(((ViewGroup) v).getChildAt(i), shown);
	}

	/** Runs the app until the condition holds; false after ms (times SLOW, for a slower machine). */
	public boolean until(Callable<Boolean> condition, long ms) {
		long end = System.currentTimeMillis() + ms * SLOW;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					return false;
				step();
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the app until a screen of that class is on top. */
	public <T extends Activity> T waitFor(final Class<T> cls, long ms) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return cls.isInstance(current());
			}
		}, ms);
		return cls.isInstance(current()) ? cls.cast(current()) : null;
	}

	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			step();
	}

	/** A view of the top screen by id. */
	@SuppressWarnings("unchecked")
	public <V extends View> V view(int id) {
		return (V) current().findViewById(id);
	}

	/**
	 * As a new player would: from the launcher through sign-in, registration, the intro, hero creation (the
	 * swordsman, a rolled name) and the tour, into the city.
	 */
	public CityActivity newPlayerCity() {
		start(AlphaSplashActivity.class, null);
		waitFor(IntroActivity.class, 20000);
		tap(view(R.id.intro));
		waitFor(WriteInfo.class, 5000);
		tap(view(R.id.jianshi));
		tap(view(R.id.sure));
		waitFor(LeadingActivity.class, 10000);
		tap(view(R.id.pass));
		return waitFor(CityActivity.class, 20000);
	}

	/** Runs the app until a toast with this text shows (or the latest toast begins with it). */
	public boolean toast(final String text, long ms) {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				String latest = ShadowToast.getTextOfLatestToast();
				return ShadowToast.showedToast(text) || latest != null && latest.startsWith(text);
			}
		}, ms);
	}

	/** Taps a view of the top screen (or of a shown dialog) as a player would. */
	public void tap(View v) {
		v.performClick();
		step();
	}

	/** A picture of the top screen, its surfaces drawn in, as PNG. */
	public void picture(Activity a, File file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		drawSurfaces(root, c);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void drawSurfaces(View v, Canvas c) {
		if (v instanceof SurfaceView && v.isShown() && ((SurfaceView) v).getHolder() instanceof HostSurfaceView.HostHolder) {
			Bitmap f = ((HostSurfaceView.HostHolder) ((SurfaceView) v).getHolder()).frame;
			int[] at = new int[2];
			v.getLocationInWindow(at);
			if (f != null)
				c.drawBitmap(f, at[0], at[1], null);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				drawSurfaces(((ViewGroup) v).getChildAt(i), c);
	}

	/** Ends every screen, so that their surfaces and draw threads stop, and every service. */
	public void close() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen s = screens.get(i);
			setSurfaces(s.activity.getWindow().getDecorView(), false);
			s.activity.finish();
			s.controller.pause().stop().destroy();
		}
		screens.clear();
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
	}
}
