package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.belberix.common.Deque;
import com.belberix.common.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapTest {
	// game time a screen may take to load: frames, and so game time, run fast while the loader works
	static final float LOAD = 60;
	GameHost mHost;

	@After
	public void tearDown() throws Exception {
		if (mHost != null)
			mHost.finish();
	}

	/** Writes profile_N with this name and "key",score pairs as completed levels. */
	static void profile(int slot, String name, Object... levels) throws Exception {
		StringBuilder js = new StringBuilder("{\"name\":\"" + name + "\",\"levels\":[");
		for (int i = 0; i < levels.length; i += 2)
			js.append(i > 0 ? "," : "").append("{\"key\":\"" + levels[i] + "\",\"score\":" + levels[i + 1] + "}");
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("profile_" + slot, Context.MODE_PRIVATE)) {
			out.write(js.append("]}").toString().getBytes());
		}
	}

	/** Starts the free game restored onto the world map with this slot, the player at node (or lab_1 for null). */
	WorldMapScreen openMap(int slot, String node) {
		Bundle state = new Bundle();
		state.putInt("game_current_screen", Game.SCREEN_WORLD_MAP);
		state.putInt("profile_manager_current_profile", slot);
		state.putString("screen_shared_args", node);
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class, state);
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		return (WorldMapScreen) GameHost.screen();
	}

	static WorldMapScreen map() {
		return (WorldMapScreen) GameHost.screen();
	}

	static WorldMapNode node(String id) {
		return (WorldMapNode) map().mLevel.mEntityIds.get(id);
	}

	/** Where the centre of this node is on the screen now. */
	static float[] onScreen(String id) {
		WorldMapNode n = node(id);
		float[] p = { n.mPos.x + n.mWidth / 2, n.mPos.y + n.mHeight / 2 };
		Environment.sInstance.mCamera.mView.mapPoints(p);
		return p;
	}

	void tapNode(String id) {
		float[] p = onScreen(id);
		mHost.tap(p[0], p[1]);
	}

	/** The node the map player stands at once it has stopped. */
	String playerNode() {
		mHost.runUntil(() -> map().mPlayer.isStationary(), 15);
		assertEquals(1, map().mPlayer.mPath.getSize());
		return map().mPlayer.mPath.get(0).mProps.id;
	}

	static void assertColour(String what, int expected, int actual) {
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(what + ": " + Integer.toHexString(actual), d < 40);
	}

	/** On the menu: Play, the slot, then Start (positions from menu.svg). */
	void startSlot(int slot) {
		mHost.waitForScreen(MenuScreen.class, LOAD);
		mHost.tap(675, 182);
		mHost.runUntil(() -> ((MenuScreen) GameHost.screen()).mPlayerSelectPanel.isReady(), 2);
		mHost.tap(657, new int[] { 37, 100, 162 }[slot]);
		mHost.tap(747, 245);
	}

	@Test
	public void startPlaysTheIntroForANewPlayerOnly() throws Exception {
		profile(0, "Ann");
		profile(1, "Bo", "lab_1", 1);
		mHost = GameHost.start(com.belberix.squibble.free.MainActivity.class);
		startSlot(0);
		mHost.waitForScreen(StoryScreen.class, LOAD);
		assertEquals(Game.SCREEN_STORY, GameHost.game().mCurrentScreen);
		// frames 1, 2, 3 are red, green and blue; a tap skips to the next one
		int[] colours = { 0xffd03030, 0xff30a040, 0xff3050d0 };
		for (int i = 0; i < 3; i++) {
			assertColour("frame " + (i + 1), colours[i], mHost.pixel(400, 100));
			if (i < 2) {
				mHost.tap(400, 240);
				mHost.run(0.55f);
			}
		}
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		assertEquals("lab_1", playerNode());
		assertEquals(0, ProfileManager.instance().getCurrentProfile());

		// a player with progress goes straight to the map
		mHost.back();
		startSlot(1);
		assertEquals(Game.SCREEN_WORLD_MAP, GameHost.game().mTargetScreen);
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		assertEquals(1, ProfileManager.instance().getCurrentProfile());
		assertEquals("100%", map().mHud.mScore);
	}

	@Test
	public void walkTheMap() throws Exception {
		profile(0, "Ann", "lab_1", 1, "lab_2", 0.5);
		openMap(0, null);
		assertEquals("lab_1", playerNode());
		mHost.saveFrame(new File("target/map/walk-0.png"));

		tapNode("lab_3");
		assertTrue(map().mPlayer.mInMotion);
		assertEquals("lab_3", playerNode());
		mHost.saveFrame(new File("target/map/walk-1.png"));
		WorldMapNode at = node("lab_3");
		assertEquals(at.mPos.x + 24, map().mPlayer.mPos.x, 0.5f);
		assertEquals(at.mPos.y + 24, map().mPlayer.mPos.y, 0.5f);
		assertEquals("Lab 3", map().mHud.mTitle);
		assertEquals("0%", map().mHud.mScore);

		tapNode("lab_2");
		assertEquals("lab_2", playerNode());
		assertEquals("Lab 2", map().mHud.mTitle);
		assertEquals("50%", map().mHud.mScore);

		// lab_4 is locked: neither the player nor the HUD moves
		tapNode("lab_4");
		assertFalse(map().mPlayer.mInMotion);
		assertEquals("lab_2", playerNode());
		assertEquals("Lab 2", map().mHud.mTitle);

		// dragging leftwards pans the view to the right
		float[] before = onScreen("lab_2");
		mHost.drag(600, 400, 200, 400);
		mHost.run(0.5f);
		assertEquals(before[0] - 400, onScreen("lab_2")[0], 1f);
		mHost.saveFrame(new File("target/map/walk-2.png"));

		mHost.back();
		mHost.waitForScreen(MenuScreen.class, LOAD);
		assertEquals(Game.SCREEN_MENU, GameHost.game().mCurrentScreen);
	}

	@Test
	public void progressShowsOnTheMap() throws Exception {
		profile(1, "Bo", "lab_1", 1, "lab_2", 0.5, "lab_3", 0.25);
		openMap(1, null);
		mHost.run(0.2f);
		String[] ids = { "lab_1", "lab_2", "lab_3", "lab_4", "lab_5" };
		int[] states = { 2, 2, 2, 1, 0 };
		// complete green, unlocked yellow, locked grey (pixels just inside the node's top edge)
		int[] colours = { 0xff20b040, 0xff20b040, 0xff20b040, 0xffe8b020, 0xff707070 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], states[i], node(ids[i]).getState());
			float[] p = onScreen(ids[i]);
			assertColour(ids[i], colours[i], mHost.pixel((int) p[0], (int) p[1] - 18));
		}
		// paths out of completed nodes are enabled, the rest are not
		assertTrue(node("lab_3").mPaths[1].mPath.mEnabled);
		assertFalse(node("lab_4").mPaths[1].mPath.mEnabled);
	}

	@Test
	public void upsellOpensOutsideTheFreeLevelsAndLeadsBack() throws Exception {
		profile(2, "Cy", "lab_1", 1, "lab_2", 1, "lab_3", 1, "lab_4", 1, "lab_5", 1, "forest_1", 0.75);
		openMap(2, "forest_1");
		assertEquals("forest_1", playerNode());
		// forest_2 is unlocked but shows the pay track in the free build
		assertEquals(1, node("forest_2").getState());
		float[] p = onScreen("forest_2");
		assertColour("forest_2", 0xffa030c0, mHost.pixel((int) p[0] - 12, (int) p[1] - 12));

		Runnable buy = () -> mHost.tap(400, 365), back = () -> mHost.tap(65, 445), key = () -> mHost.back();
		for (Runnable leave : new Runnable[] { buy, back, key }) {
			tapNode("forest_2");
			mHost.waitForScreen(UpsellScreen.class, LOAD);
			assertEquals(Game.SCREEN_UPSELL, GameHost.game().mCurrentScreen);
			if (leave == buy)
				mHost.saveFrame(new File("target/map/upsell.png"));
			leave.run();
			mHost.waitForScreen(WorldMapScreen.class, LOAD);
			assertEquals("forest_1", playerNode());
			assertEquals("Forest 1", map().mHud.mTitle);
			assertEquals("75%", map().mHud.mScore);
		}
	}

	@Test
	public void playFromTheHudPushesTheLevel() throws Exception {
		profile(0, "Ann", "lab_1", 1);
		for (String level : new String[] { "lab_2", "lab_1" }) {
			openMap(0, level);
			mHost.tap(755, 38);
			Game game = GameHost.game();
			assertEquals(Game.STATE_TRANSITION_OUT, game.mState);
			assertEquals(level, Screen.sSharedArgs);
			if (level.equals("lab_1")) {
				// the how-to screen first, the level after it
				assertEquals(Game.SCREEN_HOW_TO, game.mTargetScreen);
				assertEquals(Game.SCREEN_GAME, game.mScreenStack.get(game.mScreenStack.size() - 1).mScreenType);
			} else {
				assertEquals(Game.SCREEN_GAME, game.mTargetScreen);
			}
			mHost.finish();
		}
	}

	@Test
	public void recreatedActivityComesBackToTheMap() throws Exception {
		profile(1, "Bo", "lab_1", 1, "lab_2", 0.87);
		openMap(1, "lab_2");
		Game before = GameHost.game();
		mHost.recreate();
		mHost.waitForScreen(WorldMapScreen.class, LOAD);
		assertNotEquals(before, GameHost.game());
		assertEquals(Game.SCREEN_WORLD_MAP, GameHost.game().mCurrentScreen);
		assertEquals(1, ProfileManager.instance().getCurrentProfile());
		assertEquals("lab_2", playerNode());
		assertEquals("87%", map().mHud.mScore);
	}

	static String path(String from, String to) {
		Deque<WorldMapNode> nodes = new Deque<WorldMapNode>(20);
		if (!map().mGraph.findPath(node(from), node(to), nodes))
			return null;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < nodes.getSize(); i++)
			s.append(i > 0 ? " " : "").append(nodes.get(i).mProps.id);
		return s.toString();
	}

	@Test
	public void pathsRunThroughCompletedNodesAndIntoOrOutOfUnlockedOnes() throws Exception {
		// complete: lab_1, lab_2, lab_4; unlocked: lab_3, lab_5; locked: forest_1 on
		profile(0, "Ann", "lab_1", 1, "lab_2", 1, "lab_4", 1);
		openMap(0, null);
		assertEquals("lab_1 lab_2 lab_3", path("lab_1", "lab_3"));
		assertEquals("lab_3 lab_2 lab_1", path("lab_3", "lab_1"));
		assertEquals("lab_2", path("lab_2", "lab_2"));
		assertEquals("lab_4 lab_5", path("lab_4", "lab_5"));
		assertEquals("lab_5 lab_4", path("lab_5", "lab_4"));
		// an unlocked node is left only backwards and entered only forwards
		assertEquals(null, path("lab_3", "lab_4"));
		assertEquals(null, path("lab_5", "lab_3"));
		// locked nodes are never reached
		assertEquals(null, path("lab_5", "forest_1"));
		assertEquals(null, path("lab_1", "forest_2"));
	}

	@Test
	public void completingANodeUnlocksOnlyItsForwardNeighbour() throws Exception {
		profile(0, "Ann", "lab_3", 1);
		openMap(0, null);
		assertEquals(WorldMapNode.STATE_UNLOCKED, node("lab_1").getState());
		assertEquals(WorldMapNode.STATE_LOCKED, node("lab_2").getState());
		assertEquals(WorldMapNode.STATE_COMPLETE, node("lab_3").getState());
		assertEquals(WorldMapNode.STATE_UNLOCKED, node("lab_4").getState());
		assertEquals(WorldMapNode.STATE_LOCKED, node("lab_5").getState());
		assertFalse(((WorldMapPath) map().mLevel.mEntityIds.get("p2")).mEnabled);
		assertTrue(((WorldMapPath) map().mLevel.mEntityIds.get("p3")).mEnabled);
	}
}
