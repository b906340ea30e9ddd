package com.ixsara.risingcity.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixsara.risingcity.AlphaSplashActivity;
import com.ixsara.risingcity.MainMenuActivity;
import com.ixsara.risingcity.application.CmgameApplication;
import com.ixsara.risingcity.host.GameHost;

import rcserver.GameServer;

/** Jobs: the start (J1). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	GameHost host;

	@After
	public void down() {
		host.close();
		GameServer.startOnce();
	}

	@Test
	public void splashChecksVersionAndHandsOnToMainMenu() {
		host = new GameHost(null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		host.start(AlphaSplashActivity.class, null);
		assertNotNull(host.waitFor(MainMenuActivity.class, 10000));
	}

	@Test
	public void splashWithoutServerShowsNetworkErrorAndStays() {
		host = new GameHost(null);
		GameServer.stop();
		host.start(AlphaSplashActivity.class, null);
		assertTrue(host.toast("网络异常", 10000));
		host.run(500);
		assertTrue(host.current() instanceof AlphaSplashActivity);
	}
}
