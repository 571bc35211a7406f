package com.belberix.squibble;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;

import com.belberix.common.Environment;
import com.belberix.common.Globals;
import com.belberix.common.License;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The paid start: the licence check runs, is refused, and the game goes on in free mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidTest {
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		mHost.finish();
	}

	Dialog waitForLicenceError() {
		mHost.waitForScreen(CheckingLicenseScreen.class, 30);
		mHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5);
		Dialog d = mHost.dialog();
		assertTrue(d.isShowing());
		assertEquals(License.STATUS_DISALLOWED, License.instance().getStatus());
		return d;
	}

	@Test
	public void licenceRefusedThenPlayGoesOnFreeAndExitFinishes() throws Exception {
		mHost = GameHost.start(com.belberix.squibble.paid.MainActivity.class);
		assertTrue(Globals.PAID_BUILD);
		waitForLicenceError();

		mHost.clickDialog(BUTTON_POSITIVE);
		mHost.waitForScreen(MenuScreen.class, 30);
		assertFalse(Globals.paidMode());
		assertFalse(Globals.isLevelIncluded("forest_2"));
		assertTrue(((HidableEntity) Environment.sInstance.mLevel.mEntityIds.get("lite")).mVisible);
		mHost.finish();

		ShadowDialog.reset();
		mHost = GameHost.start(com.belberix.squibble.paid.MainActivity.class);
		waitForLicenceError();
		mHost.clickDialog(BUTTON_NEGATIVE);
		assertTrue(mHost.mActivity.isFinishing());
	}

	@Test
	public void recreatedOnTheMapChecksTheLicenceAgainThenReturnsToTheMap() throws Exception {
		WorldMapTest.profile(1, "Bo", "lab_1", 1, "lab_2", 1, "lab_3", 1, "lab_4", 1, "lab_5", 1, "forest_1", 1);
		Bundle state = new Bundle();
		state.putInt("game_current_screen", Game.SCREEN_WORLD_MAP);
		state.putInt("profile_manager_current_profile", 1);
		state.putString("screen_shared_args", "forest_1");
		mHost = GameHost.start(com.belberix.squibble.paid.MainActivity.class, state);
		waitForLicenceError();
		mHost.clickDialog(BUTTON_POSITIVE);
		mHost.waitForScreen(WorldMapScreen.class, 60);

		ShadowDialog.reset();
		mHost.recreate();
		waitForLicenceError();
		mHost.clickDialog(BUTTON_POSITIVE);
		mHost.waitForScreen(WorldMapScreen.class, 60);
		assertEquals(1, ProfileManager.instance().getCurrentProfile());
		assertFalse(Globals.paidMode());

		// still the free behaviour: a level outside the free set leads to the upsell
		WorldMapNode node = (WorldMapNode) Environment.sInstance.mLevel.mEntityIds.get("forest_2");
		float[] p = { node.mPos.x + node.mWidth / 2, node.mPos.y + node.mHeight / 2 };
		Environment.sInstance.mCamera.mView.mapPoints(p);
		mHost.tap(p[0], p[1]);
		mHost.waitForScreen(UpsellScreen.class, 60);
	}
}
