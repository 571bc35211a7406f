package com.belberix.squibble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
		mHost.waitForScreen(WorldMapScreen.class, 5);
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
		mHost.waitForScreen(MenuScreen.class, 5);
		assertEquals(Game.SCREEN_MENU, GameHost.game().mCurrentScreen);
	}
}
