/*
 * Each test restores profile 0 onto a screen from a bundle, then steers the player with taps and
 * drags at world points mapped to the screen through the camera's view matrix. Assertions read
 * live state from Environment, the GameScreen and its Player, HUD pixels and the saved profile_0
 * file. The tests cover grappling and launching, droplet pickup, pit damage and restart, winning
 * and scores, the back-key dialog, recreation mid-level, the how-to path and animation tracks.
 * tearDown finishes the host after every test, so no loading thread or activity carries into the
 * next one.
 */
package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import com.belberix.common.Environment;
import com.belberix.common.InputEvent;
import com.belberix.common.physics.Particle;
import com.belberix.common.physics.Vector2;
import com.belberix.common.resource.AnimationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** Plays lab_1 (and the how-to demo) through the running activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	/**
	 * Created by start in each test and finished in tearDown.
	 */
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		mHost.finish();
	}

	/**
	 * At 16 ms a frame, 60 s of game time is a budget of 3750 frames.
	 */
	static final float LOAD = 60;	// game time for a screen load: frames run fast while one loads

	/** Starts the game for profile 0 restored onto this screen (world map or game) at lab_1. */
	void start(int screen, Object... levels) throws Exception {
		// The varargs seed the profile's level records: betterScoreReplacesWorseOneNotTheReverse
		// passes ("lab_1", 0.5f) and then expects lab_1 to hold 0.5.
		WorldMapTest.profile(0, "ann", levels);
		// The bundle holds the screen to restore, the level name handed to that screen and profile
		// 0 as the current slot.
		Bundle b = new Bundle();
		b.putInt("game_current_screen", screen);
		b.putString("screen_shared_args", "lab_1");
		b.putInt("profile_manager_current_profile", 0);
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class, b);
	}

	/**
	 * Opens lab_1 through Game.init's restore path. That bundle holds no entity state, so the
	 * level is then started again the way the game (re)starts a level.
	 */
	void startLab1(Object... levels) throws Exception {
		start(Game.SCREEN_GAME, levels);
		mHost.waitForScreen(GameScreen.class, LOAD);
		// The restored screen is kept so the wait below can tell it apart from the fresh
		// GameScreen, which has the same class.
		GameScreen restored = (GameScreen) GameHost.screen();
		// Changing to the screen already shown builds a new GameScreen, so lab_1 starts from the
		// level file.
		GameHost.game().changeScreen(Game.SCREEN_GAME);
		// Waiting on identity as well as STATE_RUNNING skips the frames where the old screen is
		// still current.
		mHost.runUntil(() -> GameHost.screen() != restored && GameHost.game().mState == Game.STATE_RUNNING, LOAD);
	}

	static Player player() {
		// The cast throws unless a GameScreen is current, so callers must have waited for one.
		return ((GameScreen) GameHost.screen()).mPlayer;
	}

	static Profile profile() {
		return (Profile) ProfileManager.instance().getProfile();
	}

	/** Drags from the player's body to where the world point (x, y) is shown. */
	void dragBodyTo(float x, float y) {
		// This is the body's position in world units, the same space as the target point.
		Vector2 body = player().mParticle.mPos;
		float[] p = { body.x, body.y, x, y };
		// mapPoints converts the array as (x, y) pairs, so body and target reach screen pixels in
		// one call.
		Environment.sInstance.mCamera.mView.mapPoints(p);
		mHost.drag(p[0], p[1], p[2], p[3]);
	}

	/** lab_1's score as written in the file profile_0. */
	static double storedScore() throws Exception {
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("profile_0")) {
			// The file is JSON whose "levels" array must hold exactly one entry, lab_1, so a
			// duplicate or stray level record fails here.
			JSONArray levels = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("levels");
			assertEquals(1, levels.length());
			assertEquals("lab_1", levels.getJSONObject(0).getString("key"));
			return levels.getJSONObject(0).getDouble("score");
		}
	}

	String hudPercent() {
		GameScreen s = (GameScreen) GameHost.screen();
		// Only the text up to and including '%' is kept, because the buffer can carry more
		// characters after it. For "33%" plus leftovers this gives "33%"; with no '%' indexOf is
		// -1 and the result is "".
		String text = new String(s.mItemPercentage);
		return text.substring(0, text.indexOf('%') + 1);
	}

	/** Two hands on the block over the start, then a drag down-left launches across the pit. */
	void grappleBothAndLaunch() {
		// The taps at world x 220 and 300 land inside the block's reach; the pauses let each hand
		// take hold before the drag.
		mHost.tapWorld(220, 175);
		mHost.run(0.6f);
		mHost.tapWorld(300, 175);
		mHost.run(1);
		dragBodyTo(100, 280);
	}

	@Test
	public void tapsGrappleReleaseAndDragLaunches() throws Exception {
		startLab1();
		Player p = player();
		mHost.tapWorld(400, 175);	// the block's far end is more than 300 units away
		assertFalse(p.mHands[0].isActive() || p.mHands[1].isActive());

		mHost.tapWorld(220, 175);
		// The first grapple goes to hand 0 and leaves hand 1 free.
		assertTrue(p.mHands[0].isActive());
		assertFalse(p.mHands[1].isActive());
		mHost.run(0.6f);
		mHost.tapWorld(300, 175);
		assertTrue(p.mHands[1].isActive());
		mHost.run(1);

		// A hand's hold point is its target's position plus its offset, and tapping that point
		// lets go of that hand only.
		Vector2 anchor = new Vector2();
		anchor.set(p.mHands[0].mTarget.mPos);
		anchor.add(p.mHands[0].mRelativeOffset);
		mHost.tapWorld(anchor.x, anchor.y);
		assertFalse(p.mHands[0].isActive());
		assertTrue(p.mHands[1].isActive());
		mHost.tapWorld(220, 175);
		assertTrue(p.mHands[0].isActive());
		mHost.run(1);

		// x is read before the drag, because the drag itself moves the body.
		float x = p.mParticle.mPos.x;
		dragBodyTo(100, 280);
		// The drag down-left lets go of both hands.
		assertFalse(p.mHands[0].isActive() || p.mHands[1].isActive());
		mHost.run(0.4f);
		// The body then flies the other way, more than 150 units to the right within 0.4 s.
		assertTrue(p.mParticle.mPos.x > x + 150);
	}

	@Test
	public void touchingADropletPopsItAndRaisesTheHud() throws Exception {
		startLab1();
		assertEquals("0%", hudPercent());
		mHost.tapWorld(220, 175);	// the hand pulls the body up through the first droplet
		mHost.run(1);
		assertEquals(1, Environment.sInstance.mLevel.mItemsCollected);
		// lab_1 has 3 droplets, and 1 of 3 shows as 33%.
		assertEquals("33%", hudPercent());
	}

	@Test
	public void hurtyPitCostsHealthAndThirdHitRestartsLevel() throws Exception {
		startLab1();
		GameScreen first = (GameScreen) GameHost.screen();
		Player p = player();
		// (65, 15) falls on the HUD's rightmost health icon and (40, 15) on one to its left; the
		// first hit changes only the rightmost.
		int fullIcon = mHost.pixel(65, 15);
		// Tapping the same point a second time lets go of the hand the first tap attached.
		mHost.tapWorld(300, 175);	// swing out over the pit on one hand, then let go
		mHost.run(0.6f);
		mHost.tapWorld(300, 175);
		assertFalse(p.mHands[0].isActive());

		mHost.runUntil(() -> p.mHealth == 2, 3);
		// The extra 0.1 s lets a frame draw the hurt state into the HUD before its pixels are
		// read.
		mHost.run(0.1f);
		assertEquals(Player.STATE_HURT, p.getState());
		assertTrue(mHost.pixel(65, 15) != fullIcon);
		assertEquals(fullIcon, mHost.pixel(40, 15));
		mHost.runUntil(() -> p.mHealth == 1, 3);
		mHost.runUntil(() -> p.getState() == Player.STATE_DEAD, 3);
		assertEquals(0, p.mHealth);
		// Game time moves only by the host's 16 ms per frame, so this stamp measures frames since
		// death.
		long dead = SystemClock.uptimeMillis();

		mHost.runUntil(() -> GameHost.screen() != first && GameHost.game().mState == Game.STATE_RUNNING, LOAD);
		// The restart waits at least 2 s of game time after death.
		assertTrue(SystemClock.uptimeMillis() - dead >= 2000);
		assertEquals("lab_1", Environment.sInstance.mLevel.mName);
		assertEquals(Player.MAX_HEALTH, player().mHealth);
		// The new player's full health brings back the rightmost icon.
		assertEquals(fullIcon, mHost.pixel(65, 15));
	}

	@Test
	public void exitRecordsScoreAndUnlocksTheNextNode() throws Exception {
		startLab1();
		grappleBothAndLaunch();
		// at is the particle's own position vector, not a copy, so the failure message shows its
		// values when the wait gives up.
		Vector2 at = player().mParticle.mPos;
		try {
			mHost.runUntil(() -> GameHost.game().mTargetScreen == Game.SCREEN_WORLD_MAP, 8);
		} catch (AssertionError e) {
			throw new AssertionError("no win; player at " + at.x + "," + at.y, e);
		}
		// share is collected over total, for example 2 of 3 gives about 0.667; the profile in
		// memory and the file must both hold it.
		float share = (float) Environment.sInstance.mLevel.mItemsCollected / Environment.sInstance.mLevel.mTotalItems;
		assertTrue(share > 0);
		assertEquals(share, profile().mLevels.get("lab_1").mScore, 1e-6);
		assertEquals(share, storedScore(), 1e-6);
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		WorldMapScreen map = (WorldMapScreen) GameHost.screen();
		// Winning marks lab_1 complete on the map and unlocks lab_2.
		assertEquals(WorldMapNode.STATE_COMPLETE, ((WorldMapNode) map.mLevel.mEntityIds.get("lab_1")).getState());
		assertEquals(WorldMapNode.STATE_UNLOCKED, ((WorldMapNode) map.mLevel.mEntityIds.get("lab_2")).getState());
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		startLab1();
		mHost.back();
		assertTrue(mHost.dialog().isShowing());
		mHost.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		mHost.run(0.5f);
		// The negative button leaves the target screen as the game and the game running.
		assertEquals(Game.SCREEN_GAME, GameHost.game().mTargetScreen);
		assertEquals(Game.STATE_RUNNING, GameHost.game().mState);

		mHost.back();
		mHost.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The positive button sets the world map as the target without waiting for it to load.
		assertEquals(Game.SCREEN_WORLD_MAP, GameHost.game().mTargetScreen);
	}

	@Test
	public void recreatingMidLevelResumesIt() throws Exception {
		startLab1();
		mHost.tapWorld(300, 175);	// swing through a droplet, drop into the pit, get hurt, grapple out
		mHost.run(0.6f);
		mHost.tapWorld(300, 175);
		mHost.runUntil(() -> player().mHealth == 2, 3);
		mHost.tapWorld(300, 175);
		mHost.run(1.5f);
		mHost.tapWorld(220, 175);
		mHost.run(2.5f);
		Player p = player();
		// Both hands are attached before the save, so the restore has to rebuild both constraints.
		assertTrue(p.mHands[0].isActive() && p.mHands[1].isActive());
		int items = Environment.sInstance.mLevel.mItemsCollected;
		assertTrue(items > 0);
		// Values are copied here because the old player's vectors are compared after the new
		// player replaces it.
		Vector2 pos = new Vector2(p.mParticle.mPos.x, p.mParticle.mPos.y);
		Vector2 anchor0 = new Vector2(p.mHands[0].mConstraint.mP2.mPos.x, p.mHands[0].mConstraint.mP2.mPos.y);
		Vector2 anchor1 = new Vector2(p.mHands[1].mConstraint.mP2.mPos.x, p.mHands[1].mConstraint.mP2.mPos.y);

		mHost.recreate();
		// GameScreen.init drops the bundle once it has restored the level from it
		mHost.runUntil(() -> GameHost.screen() instanceof GameScreen && Environment.sInstance.mBundle == null, LOAD);
		Player q = player();
		// Frames pass while saving and restoring, so the position may drift up to 15 units (225
		// squared).
		assertTrue(Vector2.distanceSq(pos, q.mParticle.mPos) < 15 * 15);
		assertNotSame(p, q);
		assertEquals("lab_1", Environment.sInstance.mLevel.mName);
		assertEquals(2, q.mHealth);
		assertEquals(items, Environment.sInstance.mLevel.mItemsCollected);
		assertTrue(q.mHands[0].isActive() && q.mHands[1].isActive());
		// Each restored anchor must lie within 2 units (4 squared) of where it was saved.
		assertTrue(Vector2.distanceSq(anchor0, q.mHands[0].mConstraint.mP2.mPos) < 4);
		assertTrue(Vector2.distanceSq(anchor1, q.mHands[1].mConstraint.mP2.mPos) < 4);
		mHost.waitForScreen(GameScreen.class, LOAD);
		// The hands still hold once the fade-in has finished.
		assertTrue(q.mHands[0].isActive() && q.mHands[1].isActive());
	}

	@Test
	public void playingLab1FromTheHudShowsTheHowToFirst() throws Exception {
		start(Game.SCREEN_WORLD_MAP);
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		mHost.tap(755, 38);	// the HUD's play button (world_map.svg)
		mHost.waitForScreen(HowToScreen.class, LOAD);
		HowToScreen howTo = (HowToScreen) GameHost.screen();
		boolean[] seen = new boolean[3];
		// The checks latch moments that pass quickly: step 17 with both hands on, any drag, and
		// step 19 with hand 0 released and a rightward speed above 300.
		mHost.runUntil(() -> {
			Player p = howTo.mPlayer;
			seen[0] |= p.mHands[0].isActive() && p.mHands[1].isActive() && howTo.mStep == 17;
			seen[1] |= p.mDragging;
			seen[2] |= howTo.mStep == 19 && !p.mHands[0].isActive() && p.mParticle.velX() > 300;
			return GameHost.screen() instanceof GameScreen && GameHost.game().mState == Game.STATE_RUNNING;
		}, 30 + LOAD);
		assertTrue(howTo.mStep > 19);
		assertTrue("six taps put both hands on", seen[0]);
		assertTrue("the drag took the body", seen[1]);
		assertTrue("the release launched it", seen[2]);
		assertEquals("lab_1", Environment.sInstance.mLevel.mName);
	}

	@Test
	public void damageRules() throws Exception {
		startLab1();
		Player p = player();
		// The first member particles of the hurty and exit geometry let onCollide be called
		// directly, without steering the player into them.
		Particle spikes = Environment.sInstance.mLevel.mHurtyGeom.mMembers.get(0);
		Particle exit = Environment.sInstance.mLevel.mExitGeom.mMembers.get(0);
		mHost.tapWorld(220, 175);
		// The second tap comes with no frames between, and both hands still take hold.
		mHost.tapWorld(300, 175);
		p.onCollide(spikes, null, null, null, 0, 0);
		assertEquals(2, p.mHealth);
		// The first hit started the hurt state.
		p.onCollide(spikes, null, null, null, 0, 0);	// no harm while the hurt track plays
		assertEquals(2, p.mHealth);
		assertTrue(p.mHands[0].isActive() && p.mHands[1].isActive());
		// Once the hurt track ends and the player is idle, a hit costs health again.
		mHost.runUntil(() -> p.getState() == Player.STATE_IDLE, 1);
		p.onCollide(spikes, null, null, null, 0, 0);
		mHost.runUntil(() -> p.getState() == Player.STATE_IDLE, 1);
		assertEquals(1, p.mHealth);
		p.onCollide(spikes, null, null, null, 0, 0);	// the last one kills and lets go of both hands
		assertEquals(0, p.mHealth);
		assertEquals(Player.STATE_DEAD, p.getState());
		assertFalse(p.mHands[0].isActive() || p.mHands[1].isActive());
		assertEquals(Game.SCREEN_GAME, GameHost.game().mTargetScreen);
		// Death asks for the game screen again and holds it in the transition delay, which gives
		// the restart seen in hurtyPitCostsHealthAndThirdHitRestartsLevel.
		assertEquals(Game.STATE_TRANSITION_DELAY, GameHost.game().mState);
		// dead: input is refused and the exit does not win
		InputEvent tap = new InputEvent(null);
		tap.mAction = 3;
		// While dead, this input event is refused and leaves hand 0 free.
		assertFalse(p.onInputEvent(220, 175, tap));
		assertFalse(p.mHands[0].isActive());
		p.onCollide(exit, null, null, null, 0, 0);
		// An exit touched while dead records no level in the profile.
		assertTrue(profile().mLevels.isEmpty());
	}

	@Test
	public void betterScoreReplacesWorseOneNotTheReverse() throws Exception {
		startLab1("lab_1", 0.5f);
		GameScreen s = (GameScreen) GameHost.screen();
		s.mLevel.mItemsCollected = 1;	// 1 of 3 is worse than 0.5
		// playerWon keeps the stored 0.5 because 1/3 is lower.
		s.playerWon();
		assertEquals(0.5f, profile().mLevels.get("lab_1").mScore, 1e-6);
		s.mLevel.mItemsCollected = 2;
		s.playerWon();
		// 2/3 is higher than 0.5, so it replaces the score in the profile and in the file.
		assertEquals(2f / 3, profile().mLevels.get("lab_1").mScore, 1e-6);
		assertEquals(2f / 3, storedScore(), 1e-6);
	}

	@Test
	public void onlyNonLoopingTracksReportDone() throws Exception {
		startLab1();
		com.belberix.common.Level level = Environment.sInstance.mLevel;
		// A separate AnimationState built on the level's loaded definition is driven by hand and
		// is not bound to the player.
		AnimationState a = new AnimationState(level.mAnims.get(level.mAnims.load("common/squibble/anim.def")));
		a.setTrack("hurt");	// loop false, 4 x 150 ms
		mHost.run(0.3f);
		// update gets a zero step, so progress comes from the game time the host let pass: 300 ms
		// is short of the track's 600 ms.
		a.update(0);
		assertFalse(a.isTrackDone());
		mHost.run(0.5f);
		a.update(0);
		// After 800 ms in total the 600 ms track reports done.
		assertTrue(a.isTrackDone());
		a.setTrack("idle");	// loop true
		assertFalse(a.isTrackDone());
		mHost.run(2);
		a.update(0);
		// A looping track is not done even after 2 s.
		assertFalse(a.isTrackDone());
	}
}
