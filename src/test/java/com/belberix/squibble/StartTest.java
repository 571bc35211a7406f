package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.belberix.common.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		if (mHost != null)
			mHost.finish();
	}

	@Test
	public void freeStartShowsSplashThenMenu() {
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class);
		mHost.runUntil(() -> GameHost.screen() instanceof SplashScreen && GameHost.game().mState == Game.STATE_RUNNING, 5);
		// the splash image sits in the middle of the black screen
		assertEquals(Color.BLACK, mHost.pixel(5, 5));
		assertTrue(Color.green(mHost.pixel(210, 170)) > Color.red(mHost.pixel(210, 170)));
		assertEquals(Environment.sInstance.mScreen, GameHost.screen());

		// the splash stays for two seconds, then the menu follows
		mHost.run(1.5f);
		assertTrue(GameHost.screen() instanceof SplashScreen);
		// the menu loads and fades in, with the green Play button on the right
		mHost.waitForScreen(MenuScreen.class, 30);
		mHost.run(0.1f);
		assertTrue(Color.green(mHost.pixel(600, 160)) > Color.red(mHost.pixel(600, 160)) + 80);
	}

	@Test
	public void closingBeforeTheSurfaceIsReadyEndsTheGameThread() throws Exception {
		Robolectric.buildActivity(com.belberix.squibble.free.MainActivity.class).setup();
		// no surface was ever created; destroying the environment must not wait forever
		Thread closing = new Thread(Environment.sInstance::destroy);
		closing.setDaemon(true);
		closing.start();
		closing.join(5000);
		assertFalse(closing.isAlive());
	}
}
