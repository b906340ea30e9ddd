package com.ixsara.risingcity.host;

import android.app.Activity;

import java.io.File;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.ixsara.risingcity.AlphaSplashActivity;

/**
 * The start (README): the server stand-in, then the game from its launcher on the test host, handing on each
 * screen the game opens until one waits for the player; prints each screen's name and saves its picture
 * under target/screens. Run alone: it is not named as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	int n;

	@Test
	public void start() throws Exception {
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		final GameHost host = new GameHost(System.getProperty("start.account", "10086001"));
		host.onScreen = new Consumer<Activity>() {
			public void accept(Activity a) {
				String name = a.getClass().getSimpleName();
				System.out.println("screen " + (++n) + ": " + name);
				try {
					host.picture(a, new File("target/screens/" + n + "-" + name + ".png"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		host.start(AlphaSplashActivity.class, null);
		Activity last = null;
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 15000) {
			host.step();
			if (host.current() != last) {
				last = host.current();
				quiet = System.currentTimeMillis();
			}
		}
		host.picture(last, new File("target/screens/" + (++n) + "-" + last.getClass().getSimpleName() + "-waiting.png"));
		System.out.println("waiting for the player on " + last.getClass().getSimpleName());
		System.out.println("services running: " + host.services.keySet());
		host.close();
	}
}
