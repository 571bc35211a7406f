package com.belberix.squibble;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the game and lets it run: mvn test -Dtest=Play [-Dplay.activity=CLASS] [-Dplay.seconds=N].
 * Writes one screenshot a second to target/play/ and prints the screen the game is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	@SuppressWarnings("unchecked")
	public void play() throws Exception {
		String name = System.getProperty("play.activity", "com.belberix.squibble.free.MainActivity");
		int seconds = Integer.parseInt(System.getProperty("play.seconds", "10"));
		GameHost host = GameHost.start((Class<? extends Activity>) Class.forName(name));
		try {
			for (int i = 1; i <= seconds; i++) {
				host.run(1);
				File shot = new File(String.format("target/play/%03d.png", i));
				host.saveFrame(shot);
				System.out.println("play " + i + " s: " + GameHost.screen().getClass().getSimpleName() + " -> " + shot);
			}
		} finally {
			host.finish();
		}
	}
}
