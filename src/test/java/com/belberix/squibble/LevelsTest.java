package com.belberix.squibble;

import static com.belberix.squibble.LevelTest.LOAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.belberix.common.Environment;
import com.belberix.common.Level;
import com.belberix.common.LevelLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsTest {
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		mHost.finish();
	}

	@Test
	public void everyLevelHasWhatTheGameNeeds() {
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class);
		mHost.waitForScreen(SplashScreen.class, 30);
		// the game stands still between the host's frames while the levels are loaded beside it
		Environment env = Environment.sInstance;
		Level shown = env.mLevel;
		for (String theme : new String[] { "lab", "forest", "beach", "dock" })
			for (int i = 1; i <= 5; i++) {
				String id = theme + "_" + i;
				Level level = new Level(id);
				env.mLevel = level;
				new LevelLoader(level, new EntityFactory()).load(id + ".svg");
				assertTrue(id, level.mLoaded);
				level.init();
				assertTrue(id, level.mEntityIds.get("player") instanceof Player);
				assertTrue(id, level.mEntityIds.get("camera") != null);
				assertTrue(id, level.mTotalItems >= 3);
				assertTrue(id, level.mExitGeom.size() > 0 && level.mCollisionGeom.size() > 0);
				assertTrue(id, level.mWidth >= GameHost.WIDTH && level.mHeight >= GameHost.HEIGHT);
			}
		env.mLevel = shown;
	}

	/** Counts the pixels of about this colour in a box of the frame. */
	int count(int colour, int x1, int y1, int x2, int y2) {
		Bitmap f = mHost.frame();
		int n = 0;
		for (int y = y1; y < y2; y += 2)
			for (int x = x1; x < x2; x += 2)
				if (Math.abs(Color.red(f.getPixel(x, y)) - Color.red(colour)) + Math.abs(Color.green(f.getPixel(x, y)) - Color.green(colour))
						+ Math.abs(Color.blue(f.getPixel(x, y)) - Color.blue(colour)) < 60)
					n++;
		return n;
	}

	@Test
	public void winningDock5ShowsTheCreditsThenTheMenu() {
		Bundle state = new Bundle();
		state.putInt("game_current_screen", Game.SCREEN_GAME);
		state.putString("screen_shared_args", "dock_5");
		state.putInt("profile_manager_current_profile", 0);
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class, state);
		mHost.waitForScreen(GameScreen.class, LOAD);
		// the bundle holds no entity state, so start the level afresh, as a retry after a death does
		Screen restored = GameHost.screen();
		GameHost.game().changeScreen(Game.SCREEN_GAME);
		mHost.runUntil(() -> GameHost.screen() != restored && GameHost.game().mState == Game.STATE_RUNNING, LOAD);
		// grapple from block to block over the water to the exit
		float[][] taps = { { 300, 186 }, { 392, 186 }, { 558, 176 }, { 672, 176 }, { 830, 196 }, { 952, 196 },
				{ 1105, 216 }, { 1160, 216 } };
		for (float[] t : taps) {
			if (!(GameHost.screen() instanceof GameScreen))
				break;
			mHost.tapWorld(t[0], t[1]);
			mHost.run(1.2f);
		}
		mHost.waitForScreen(CreditsScreen.class, LOAD);
		assertEquals(Game.SCREEN_CREDITS, GameHost.game().mCurrentScreen);
		// the white title first, then the green headings of the lists scroll up
		assertTrue(count(0xffffffff, 250, 200, 550, 260) > 100);
		mHost.run(6);
		assertTrue(count(CreditsScreen.SQUIBBLE_GREEN, 250, 0, 550, 480) > 50);
		mHost.waitForScreen(MenuScreen.class, LOAD);
		assertEquals(Game.SCREEN_MENU, GameHost.game().mCurrentScreen);
	}
}
