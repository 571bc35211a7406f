package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import com.belberix.common.Environment;
import com.belberix.common.resource.Animation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

/** The menu's jobs, driven by taps at the button positions of menu.svg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHost.DialogShadow.class)
public class MenuTest {
	// screen positions: mute at the bottom-left; main panel at x 555, player panel at x 540
	static final int MUTE_X = 20, MUTE_Y = 448;
	static final int PLAY_X = 675, PLAY_Y = 182, QUIT_Y = 272;
	static final int SLOT_X = 657;
	static final int[] SLOT_Y = {37, 100, 162};
	static final int BACK_X = 583, DELETE_X = 665, BUTTONS_Y = 245;

	GameHost mHost;
	MenuScreen mMenu;

	@After
	public void tearDown() throws Exception {
		mHost.finish();
	}

	void startMenu() {
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class);
		mHost.waitForScreen(MenuScreen.class, 30);
		mMenu = (MenuScreen) GameHost.screen();
	}

	void openPlayerPanel() {
		mHost.tap(PLAY_X, PLAY_Y);
		mHost.runUntil(() -> mMenu.mPlayerSelectPanel.isReady(), 2);
	}

	String profileFile(int slot) throws Exception {
		return new String(Files.readAllBytes(new File(mHost.mActivity.getFilesDir(), "profile_" + slot).toPath()));
	}

	String emptySlot() {
		return mHost.mActivity.getString(R.string.empty_slot);
	}

	boolean showsMuted() {
		Animation anim = mMenu.mMute.mAnimState.mAnim;
		return mMenu.mMute.mAnimState.mCurrent == anim.mTracks[anim.mIndices.get("off")].mBitmaps[0];
	}

	@Test
	public void muteTapTogglesSoundAndIsKeptForTheNextStart() throws Exception {
		startMenu();
		assertFalse(Environment.sInstance.isMuted());
		mHost.tap(MUTE_X, MUTE_Y);
		assertTrue(Environment.sInstance.isMuted());
		assertTrue(showsMuted());
		mHost.run(0.1f);
		int px = mHost.pixel(5, MUTE_Y);
		assertTrue(Color.red(px) > Color.green(px));
		assertTrue(mHost.mActivity.getSharedPreferences("squibble", Context.MODE_PRIVATE).getBoolean("muted", false));

		mHost.finish();
		startMenu();
		assertTrue(Environment.sInstance.isMuted());
		assertTrue(showsMuted());
	}

	@Test
	public void emptySlotAsksForANameAndSavesIt() throws Exception {
		startMenu();
		openPlayerPanel();
		PlayerSelectPanel panel = mMenu.mPlayerSelectPanel;
		assertEquals(emptySlot(), panel.mSlotLabels[0]);

		mHost.tap(SLOT_X, SLOT_Y[0]);
		AlertDialog dialog = (AlertDialog) mHost.dialog();
		assertTrue(dialog.isShowing());
		Button ok = dialog.getButton(BUTTON_POSITIVE);
		assertFalse(ok.isEnabled());
		((EditText) dialog.findViewById(1)).setText("Ann");
		assertTrue(ok.isEnabled());
		mHost.clickDialog(BUTTON_POSITIVE);
		assertTrue(profileFile(0).contains("\"name\":\"Ann\""));
		assertEquals("Ann", panel.mSlotLabels[0]);

		// Cancel on another empty slot leaves it empty and unselected
		mHost.tap(SLOT_X, SLOT_Y[1]);
		assertTrue(mHost.dialog().isShowing());
		mHost.clickDialog(BUTTON_NEGATIVE);
		assertEquals(emptySlot(), panel.mSlotLabels[1]);
		assertEquals(-1, panel.mSelectedSlotIndex);
		assertFalse(panel.mHighlights[1].mVisible);
		assertFalse(new File(mHost.mActivity.getFilesDir(), "profile_1").exists());
	}

	@Test
	public void namedSlotSelectsAndDeletesAfterConfirmation() throws Exception {
		WorldMapTest.profile(2, "Bob");
		startMenu();
		openPlayerPanel();
		PlayerSelectPanel panel = mMenu.mPlayerSelectPanel;
		assertEquals("Bob", panel.mSlotLabels[2]);
		assertFalse(panel.mStart.getEnabled());

		mHost.tap(SLOT_X, SLOT_Y[2]);
		assertTrue(panel.mHighlights[2].mVisible);
		assertTrue(panel.mStart.getEnabled());
		assertTrue(panel.mDelete.getEnabled());

		mHost.tap(DELETE_X, BUTTONS_Y);
		assertTrue(mHost.dialog().isShowing());
		mHost.clickDialog(BUTTON_NEGATIVE);
		assertTrue(profileFile(2).contains("Bob"));
		assertEquals("Bob", panel.mSlotLabels[2]);

		mHost.tap(DELETE_X, BUTTONS_Y);
		mHost.clickDialog(BUTTON_POSITIVE);
		assertFalse(profileFile(2).contains("Bob"));
		assertEquals(emptySlot(), panel.mSlotLabels[2]);
		assertFalse(panel.mStart.getEnabled());
		assertFalse(panel.mDelete.getEnabled());

		mHost.tap(BACK_X, BUTTONS_Y);
		mHost.runUntil(() -> mMenu.mMainButtonPanel.isReady(), 2);
		assertFalse(panel.isReady());
	}

	@Test
	public void quitButtonAndBackKeyFinish() throws Exception {
		startMenu();
		mHost.tap(PLAY_X, QUIT_Y);
		assertTrue(mHost.mActivity.isFinishing());
		mHost.finish();

		startMenu();
		assertFalse(mHost.mActivity.isFinishing());
		mHost.back();
		assertTrue(mHost.mActivity.isFinishing());
	}
}
