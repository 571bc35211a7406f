package com.belberix.squibble;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
}
