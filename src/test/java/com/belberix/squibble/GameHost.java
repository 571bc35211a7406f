package com.belberix.squibble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belberix.common.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the game under Robolectric: builds an activity, hands its MainView an
 * 800x480 bitmap surface and the window focus, lets game time pass, sends taps, drags and keys,
 * clicks dialogs and saves frames.
 *
 * Robolectric freezes SystemClock, so each frame the game posts moves it on by FRAME_MS, as a
 * device's frame would. After posting a frame the game thread waits until the host grants it more
 * frames (run, runUntil), so input sent between the host's calls reaches the game at a known frame
 * and every run plays the same.
 */
public class GameHost {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	public static final int FRAME_MS = 16;

	public ActivityController<? extends Activity> mController;
	public Activity mActivity;
	public MainView mView;

	protected final Bitmap mDrawBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	protected Bitmap mScreen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	protected final Object mGate = new Object();
	protected int mBudget;			// frames the game may still post before it waits
	protected boolean mParked;		// the game thread waits in the gate
	protected boolean mOpen;		// the gate lets the game run freely

	protected final SurfaceHolder mHolder = new SurfaceHolder() {
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas() { return new Canvas(mDrawBitmap); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
		public Surface getSurface() { return null; }

		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (GameHost.this) {
				mScreen = mDrawBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
			synchronized (mGate) {
				if (mBudget > 0)
					mBudget--;
				mParked = true;
				mGate.notifyAll();
				while (mBudget == 0 && !mOpen) {
					try {
						mGate.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				mParked = false;
			}
		}
	};

	public static GameHost start(Class<? extends Activity> activityClass) {
		return start(activityClass, null);
	}

	public static GameHost start(Class<? extends Activity> activityClass, Bundle savedState) {
		GameHost host = new GameHost();
		host.mController = Robolectric.buildActivity(activityClass);
		if (savedState == null)
			host.mController.setup();
		else
			host.mController.setup(savedState);
		host.attach();
		return host;
	}

	protected void attach() {
		mActivity = mController.get();
		mView = (MainView) mActivity.findViewById(R.id.main_view);
		mView.surfaceChanged(mHolder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		mController.windowFocusChanged(true);
	}

	/** Saves the instance state, destroys the activity and creates it anew from that state. */
	public void recreate() throws InterruptedException {
		Bundle state = new Bundle();
		mController.saveInstanceState(state);
		finish();
		mController = Robolectric.buildActivity(mActivity.getClass());
		mController.setup(state);
		attach();
	}

	/** Runs the action with the game running freely, for calls that wait for the game's frame lock. */
	public void unparked(Runnable action) {
		setOpen(true);
		action.run();
		setOpen(false);
	}

	protected void setOpen(boolean open) {
		synchronized (mGate) {
			mOpen = open;
			mBudget = 0;
			mGate.notifyAll();
		}
	}

	/** Destroys the activity once a screen still loading has finished, so no test leaks into the next. */
	public void finish() throws InterruptedException {
		Thread loading = Environment.sInstance != null ? game().mLoadingThread : null;
		if (loading != null)
			loading.join(20000);
		if (!mActivity.isDestroyed()) {
			setOpen(true);
			mController.pause().stop().destroy();
			setOpen(false);
		}
	}

	public static Game game() {
		return Environment.sInstance.mGame;
	}

	public static Screen screen() {
		return Environment.sInstance.mGame.mScreen;
	}

	/** Lets this many seconds of game time pass. */
	public void run(float seconds) {
		frames(Math.round(seconds * 1000 / FRAME_MS));
	}

	/** Lets the game post n more frames and waits until it has, running the main looper meanwhile. */
	public void frames(int n) {
		synchronized (mGate) {
			mBudget += n;
			mGate.notifyAll();
		}
		final long realUntil = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (mGate) {
				if (mParked && mBudget == 0)
					break;
				try {
					mGate.wait(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			if (System.currentTimeMillis() > realUntil)
				throw new AssertionError("the game drew no frame for 30 s");
			idle();
		}
		idle();
	}

	/** Lets game time pass frame by frame until the condition holds; fails after maxSeconds of game time. */
	public void runUntil(BooleanSupplier condition, float maxSeconds) {
		for (int i = Math.round(maxSeconds * 1000 / FRAME_MS); !condition.getAsBoolean(); i--) {
			if (i <= 0)
				throw new AssertionError("timed out after " + maxSeconds + " s of game time");
			frames(1);
		}
	}

	/** Runs what the main looper has due. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs until the game shows a screen of this class and has finished fading it in. */
	public void waitForScreen(Class<? extends Screen> screenClass, float maxSeconds) {
		runUntil(() -> Environment.sInstance != null && screenClass.isInstance(screen())
				&& game().mState == Game.STATE_RUNNING, maxSeconds);
	}

	public void touch(int action, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		mView.onTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.05f);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.1f);
	}

	/** Taps the screen where the camera shows the world point (x, y). */
	public void tapWorld(float x, float y) {
		float[] p = { x, y };
		Environment.sInstance.mCamera.mView.mapPoints(p);
		tap(p[0], p[1]);
	}

	/** Presses at one point, moves to the other in steps and lets go there. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(0.05f);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			run(0.03f);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.1f);
	}

	public void key(int keyCode) {
		final long now = SystemClock.uptimeMillis();
		mView.onKeyDown(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		run(0.05f);
		mView.onKeyUp(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		run(0.1f);
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** The dialog shown last, once the main looper has run. */
	public Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last and lets it act. */
	public void clickDialog(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		run(0.1f);
	}

	public synchronized Bitmap frame() {
		return mScreen;
	}

	public int pixel(int x, int y) {
		return frame().getPixel(x, y);
	}

	public void saveFrame(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Use with @Config(shadows = GameHost.DialogShadow.class) where a screen's onPrepareDialog reads
	 * the dialog's buttons: Robolectric's showDialog calls onPrepareDialog before the dialog's
	 * onCreate, which Android's Activity.showDialog runs first (it makes the AlertDialog buttons).
	 */
	@Implements(Activity.class)
	public static class DialogShadow extends ShadowActivity {
		private final java.util.Map<Integer, Dialog> mDialogs = new java.util.HashMap<>();

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			MainActivity activity = (MainActivity) realActivity;
			Dialog d = mDialogs.get(id);
			if (d == null) {
				d = activity.onCreateDialog(id);
				if (d == null)
					return false;
				d.create();
				mDialogs.put(id, d);
			}
			activity.onPrepareDialog(id, d);
			d.show();
			return true;
		}
	}
}
