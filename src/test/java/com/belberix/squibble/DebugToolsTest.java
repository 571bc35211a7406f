/*
 * Starts the free activity as a debug build through GameHost and checks three things. Startup must
 * fill the third profile slot with every level. The debug options menu must toggle physics drawing
 * and the artificial pause, each click flipping the state. Its Warp dialog must list the twenty
 * levels and open the picked one under slot 3.
 */
package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.belberix.common.Environment;
import com.belberix.common.Globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** A debug build: the flag is set once the activity class (whose static block clears it) has loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHost.DialogShadow.class)
public class DebugToolsTest {
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		mHost.finish();
	}

	@Test
	public void debugMenuUnlocksSlot3AndWarpsToAPickedLevel() throws Exception {
		// Loading the class here runs its static block now, so that when start loads the activity
		// later the block cannot reset the flag set on the next line.
		Class.forName(com.belberix.squibble.free.MainActivity.class.getName());
		Globals.DEBUG_BUILD = true;
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class);
		mHost.waitForScreen(MenuScreen.class, LevelTest.LOAD);
		// Index 2 is the third slot; a debug start leaves it named "Unlocked!" and holding all 20
		// levels.
		Profile unlocked = (Profile) ProfileManager.instance().mProfiles[2];
		assertEquals("Unlocked!", unlocked.mName);
		assertEquals(20, unlocked.mLevels.size());

		RoboMenu menu = new RoboMenu(mHost.mActivity);
		assertTrue(mHost.mActivity.onCreateOptionsMenu(menu));
		Environment env = Environment.sInstance;
		menu.findMenuItem("Draw Physics On/Off").click();
		// Pausing goes through unparked because the click waits for the game's frame lock, which
		// the game thread cannot give up while it is parked in the host's gate.
		mHost.unparked(() -> menu.findMenuItem("Toggle Paused").click());
		assertTrue(env.mDrawPhysics && env.getArtificiallyPaused());
		// Dump Maps is only run here while the game is paused; nothing about its output is
		// asserted.
		menu.findMenuItem("Dump Maps").click();
		mHost.unparked(() -> menu.findMenuItem("Toggle Paused").click());
		menu.findMenuItem("Draw Physics On/Off").click();
		// The second click on each item turns it off again, which shows that each item toggles
		// rather than sets.
		assertFalse(env.mDrawPhysics || env.getArtificiallyPaused());

		// another slot is current; the warp plays with slot 3 (profile 2)
		ProfileManager.instance().setCurrentProfile(0);
		menu.findMenuItem("Warp").click();
		ShadowAlertDialog warp = shadowOf((AlertDialog) mHost.dialog());
		List<CharSequence> levels = Arrays.asList(warp.getItems());
		for (String theme : new String[] { "lab", "forest", "beach", "dock" })
			for (int i = 1; i <= 5; i++)
				assertTrue(levels.contains(theme + "_" + i));
		// The dialog's items keep the order of the list built from them, so the position of
		// "beach_3" there is the index to click.
		warp.clickOnItem(levels.indexOf("beach_3"));
		mHost.waitForScreen(GameScreen.class, LevelTest.LOAD);
		assertEquals("beach_3", ((GameScreen) GameHost.screen()).mLevel.mName);
		// Index 2 is current even though index 0 was set just before the warp.
		assertEquals(2, ProfileManager.instance().getCurrentProfile());
	}
}
