/*
 * Runs the game on one worker thread and connects it to Android lifecycle, surface and input
 * callbacks through a single shared instance. Callbacks from other threads set raw state (surface
 * ready, focused, paused, initialized) while holding a semaphore and recompute the flags that
 * decide what the loop may do. The worker thread waits until a surface exists, initializes the
 * game, then repeats frames: measure time, deliver or drop queued input, update game logic and
 * physics, draw, and sleep to fill a 16 ms frame. Touch and key events are copied into pooled
 * objects on the caller's thread and handed to the game on the worker thread.
 */
package com.belberix.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.belberix.common.physics.Physics;
import com.belberix.squibble.Game;
import com.belberix.squibble.ProfileManager;
import com.belberix.squibble.Screen;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import junit.framework.Assert;

public class Environment implements Runnable {

	public static final String TAG = "Environment";
	/**
	 * Message code sent to the handler by showDialog, with the dialog id as the first integer
	 * argument.
	 */
	public static final int MESSAGE_SHOW_DIALOG = 1;
	
	public static final float GRAVITY = 1200;	
	/**
	 * Bounds both the event pool and the queue; events that arrive while the pool is empty are
	 * dropped.
	 */
	public static final int INPUT_QUEUE_SIZE = 256;
	
	/**
	 * Set by create and cleared by destroy; Camera and other code reach the environment through
	 * it.
	 */
	public static Environment sInstance;
	
	protected final InputEventPool mInputEventPool = new InputEventPool(INPUT_QUEUE_SIZE);
	protected final ArrayList<InputEvent> mInputQueue = new ArrayList<InputEvent>(INPUT_QUEUE_SIZE);
	
	/**
	 * Guards the state flags and the surface holder; the loop holds it for the whole frame, so a
	 * callback waits until the current frame ends.
	 */
	protected Semaphore mThreadLock = new Semaphore(1, true);
	protected boolean mRunning;
	protected Thread mRunner;	

	/**
	 * Derived flags, written only by updateThreadCondition while the lock is held.
	 */
	protected boolean mCanInit;
	protected boolean mCanDraw;
	protected boolean mCanUpdatePhysics;
	protected boolean mCanUpdateLogic;
	protected boolean mCanTakeInput;
	
	public boolean mDrawPhysics = false;
	protected boolean mMuted = false;
	
	//
	// Components shared by all games
	//
	public final Paint mDebugPaint = new Paint();
	public final Paint mPaint = new Paint();
	public final Clock mClock = new Clock();
	public final Camera mCamera = new Camera();
	public final Physics mPhysics = new Physics();
	/**
	 * The first two characters are overwritten with the frame-rate digits on each debug draw.
	 */
	protected final char[] mFpsBuffer = new char[] { '0', '0', ' ', 'F', 'p', 's' };
	
	//
	// Mutable components set in startup
	//
	public Level mLevel;
	public Game mGame;	
	public Bundle mBundle;
	
	protected IMutedChangedListener mMutedChangedListener = null;
	
	//
	// Platform specific components
	//
	public Activity mActivity;
	public Context mContext;
	public Handler mHandler;
	public Resources mRes;	
	public Screen mScreen;	
	public PaintFlagsDrawFilter mDrawFilter;	
	public float mScreenWidth;
	public float mScreenHeight;
	public SurfaceHolder mSurfaceHolder;
	
	/**
	 * Raw state set by callbacks and init; the flags above are computed from these.
	 */
	protected boolean mInitialized = false;
	protected boolean mSurfaceReady = false;
	protected boolean mFocused = false;
	protected boolean mArtificiallyPaused = false;

	/**
	 * Later calls keep the existing instance and ignore their arguments.
	 */
	public static void create(EnvironmentArgs args) {
		Log.d(TAG, "Environment.create()");
		Log.d(TAG, String.format("DEBUG=%s, PAID=%s", Globals.DEBUG_BUILD, Globals.PAID_BUILD));
		if (sInstance == null) {
			Log.d(TAG, "Environment instance created");
			sInstance = new Environment(args);
		} else {
			Log.d(TAG, "Environment instance already exists");
		}
	}
	
	protected Environment(EnvironmentArgs args) {
		mDebugPaint.setStyle(Paint.Style.STROKE);
		mDebugPaint.setColor(Color.RED);
		
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

		mGame = args.game;
		mActivity = args.activity;
		mContext = args.context;
		mHandler = args.handler;
		mRes = args.res;
		mBundle = args.bundle;
		// Negative sizes mark that no surface has been seen, so the first surfaceReady skips the
		// resolution check.
		mScreenWidth = mScreenHeight = -1.0f;

		// Computes the flags before the thread starts; all inputs are still false, so every flag
		// starts false.
		lockAndUpdateThreadCondition();
		
		startThread();		
	}
	
	protected void lockAndUpdateThreadCondition() {
		Log.d(TAG, "Locking thread prior to condition update");
		mThreadLock.acquireUninterruptibly();
		updateThreadCondition();
		Log.d(TAG, "Thread condition updated, releasing lock");
		mThreadLock.release();
	}
	
	/**
	 * Callers must hold the lock. Drawing also needs focus, and updates also stop when
	 * artificially paused, while input only needs initialization, so events still reach the game
	 * while it is paused or unfocused.
	 */
	protected void updateThreadCondition() {
		Log.d(TAG, "Updating thread condition variables");

		mCanInit = mSurfaceReady;
		mCanDraw = mInitialized && mSurfaceReady && mFocused;
		mCanUpdatePhysics = mInitialized && mFocused && !mArtificiallyPaused;
		mCanUpdateLogic = mInitialized && mFocused && !mArtificiallyPaused;
		mCanTakeInput = mInitialized;
		
		Log.d(TAG, String.format("THREAD CONDITION: mCanInit=%s, mCanDraw=%s, mCanUpdatePhysics=%s, mCanUpdateLogic=%s, mCanTakeInput=%s",
				mCanInit, mCanDraw, mCanUpdatePhysics, mCanUpdateLogic, mCanTakeInput));
	}


	public void surfaceReady(SurfaceHolder sh, float width, float height) {
		Log.d(TAG, "Environment.surfaceReady()");
		Log.d(TAG, String.format("Old screen dimensions: %f x %f", mScreenWidth, mScreenHeight));
		Log.d(TAG, String.format("New screen dimensions: %f x %f", width, height));
		// Compares areas, so a rotation from 800x480 to 480x800 passes while any change in pixel
		// count fails the assertion.
		if (mScreenWidth >= 0.0f && width*height != mScreenWidth*mScreenHeight) {
			Assert.assertTrue("Screen changed resolution!", false);
		}
		mScreenWidth = width;
		mScreenHeight = height;
		
		Log.d(TAG, "ScreenWidth: " + mScreenWidth);
		Log.d(TAG, "ScreenHeight: " + mScreenHeight);
		
		mThreadLock.acquireUninterruptibly();
		mSurfaceHolder = sh;
		mSurfaceReady = true;
		updateThreadCondition();
		mThreadLock.release();
	}

	public void surfaceDestroyed() {
		Log.d(TAG, "Environment.surfaceDestroyed()");
		
		mThreadLock.acquireUninterruptibly();
		mSurfaceHolder = null;
		mSurfaceReady = false;
		updateThreadCondition();
		mThreadLock.release();		
	}

	/**
	 * The profile key written here is read back in init when the activity is recreated with this
	 * bundle.
	 */
	public void saveState(Bundle out) {
		if (mGame != null) {
			out.putInt("profile_manager_current_profile", ProfileManager.instance().getCurrentProfile());
			mCamera.saveState(out);
			mGame.saveState(out);
		}
	}

	public void quit() {
		mActivity.finish();
	}

	public void destroy() {
		// Joins the worker before clearing the game, so the loop is no longer using it when it is
		// cleared.
		stopThread();
		
		mGame = null;
		
		ProfileManager.destroy();
		sInstance = null;
	}
	

	public boolean isMuted() {
		return mMuted;
	}

	public void setMuted(boolean muted) {
		mMuted = muted;
		Log.d(TAG, "Muted = " + muted);
		mMutedChangedListener.mutedChanged(muted);
	}

	public void setMutedChangedListener(IMutedChangedListener listener) {
		mMutedChangedListener = listener;
	}
	
	public void setFocused(boolean focused) {
		Log.d(TAG, "Environment.setFocused, " + focused);
		mFocused = focused; 
		lockAndUpdateThreadCondition();
	}
	
	public void setArtificiallyPaused(boolean pause) {
		mArtificiallyPaused = pause;
		lockAndUpdateThreadCondition();
	}
	
	public boolean getArtificiallyPaused() {
		return mArtificiallyPaused;
	}
	
	public void showDialog(int id) {
		// The message is handled on the handler's thread, not on the worker thread that may call
		// this.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_DIALOG, id, 0));
	}
	
	public Dialog onCreateDialog(int id) {
		return mGame.onCreateDialog(id);
	}
	
	public void onPrepareDialog(int id, Dialog dialog) {
		mGame.onPrepareDialog(id, dialog);		
	}

	//
	// Main loop
	//
	
	public void startThread() {
		Log.d(TAG, "startThread");
		if (mRunning == false) {
			mRunner = new Thread(this, "EnvironmentThread");
			mRunning = true;
			mRunner.start();
		}
	}
	
	public void stopThread() {
		Log.d(TAG, "stopThread");
		if (mRunning) {
			// The loop sees the cleared flag at its next check; the join is retried after each
			// interrupt until the thread has ended.
			mRunning = false;
			boolean retry = true;
			while (retry) {
				try {
					mRunner.join();
					retry = false;
				} catch (InterruptedException e) {

				}
			}
		}
	}	

	public void enqueueTouchEvent(MotionEvent e) {
		synchronized (mInputQueue) {
			// Events that arrive while the pool is empty are dropped rather than queued.
			if (mInputEventPool.getAvailable() > 0) {
				InputEvent event = mInputEventPool.allocate();
				event.setEvent(e);
				mInputQueue.add(event);
			}
		}
	}
	
	
	public void enqueueKeyEvent(KeyEvent e) {
		synchronized (mInputQueue) {
			if (mInputEventPool.getAvailable() > 0) {
				InputEvent event = mInputEventPool.allocate();
				event.setEvent(e);
				mInputQueue.add(event);
			}
		}		
	}	
	
	/**
	 * Runs with the thread lock held. Each event goes back to the pool even when the game handler
	 * throws, and the exception is logged so later events are still delivered.
	 */
	protected void dispatchEvents() {
		synchronized (mInputQueue) {
			int size = mInputQueue.size();
			for (int i = 0; i < size; ++i) {
				
				InputEvent event = mInputQueue.get(i);
				try {
					mGame.onInputEvent(event);
				} catch (Exception e) {
					Log.e(TAG, "Exception thrown during game event handler");
					e.printStackTrace();
				}	
				event.release();				
			}
			mInputQueue.clear();
		}
	}
	
	/**
	 * Returns queued events to the pool without delivering them, so input from before
	 * initialization never reaches the game.
	 */
	protected void purgeEvents() {
		synchronized (mInputQueue) {
			int size = mInputQueue.size();
			for (int i = 0; i < size; ++i) {	
				mInputQueue.get(i).release();
			}
			mInputQueue.clear();			
		}	
	}

	@Override
	public void run() {

		// Wait for the signal to init
		Log.d("EnvironmentThread", "Waiting for signal to init");
		boolean wait = true;
		// Polls every 16 ms, taking the lock only long enough to read the init flag.
		while (wait && mRunning) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mThreadLock.acquireUninterruptibly();
			if (mCanInit) {
				wait = false;
			}
			mThreadLock.release();
		}
		// Stopped before any surface was ready: end without initializing.
		if (!mRunning) {
			return;
		}
		Log.d("EnvironmentThread", "Got signal, initializing");
		
		init();
		
		//
		// Main game loop
		//
		mClock.start();

		Log.d("EnvironmentThread", "Entering loop");
		while (mRunning) {

			// Cap delta at 50 ms, so it won't fly off in some crazy way if one step takes too long
			float delta = mClock.dt();
			if (delta > 0.05f) {
				delta = 0.05f;
			}
			
			// Input, logic, physics and drawing all run under one lock, so the flags and the
			// surface holder cannot change partway through a frame.
			mThreadLock.acquireUninterruptibly();
			
			if (mCanTakeInput) {
				dispatchEvents();
			} else { 
				purgeEvents();
			}
			
			// Update logic
			if (mCanUpdateLogic) {
				mGame.update(delta);
			}

			// Update physics world; a zero step (two ticks in one ms) is skipped, as springs divide by dt
			if (mCanUpdatePhysics && delta > 0.0f) {
				mPhysics.update(delta);
			}

			// Render
			if (mCanDraw) {
				Canvas c = null;
				// Locks the holder while its canvas is locked and posted, and the canvas is posted
				// even if drawing throws.
				synchronized (mSurfaceHolder) {
					try {
						c = mSurfaceHolder.lockCanvas(null);
						draw(c);
					} finally {
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}			
			}
			
			mThreadLock.release();

			// Sleep for whatever remains of the 16 ms frame
			long ms = 16 - mClock.msSinceDt();
			// A frame that took 10 ms sleeps 6 ms; one that took 16 ms or more goes straight on.
			if (ms > 0) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Stopping the clock keeps the elapsed play time for a later start.
		mClock.stop();
	}
	
	//
	// Threaded initialization and drawing.  These are always executed on the environment thread
	//
	protected void init() {
		Log.d(TAG, "threaded init");

		ProfileManager.create(mContext);		
		// Gravity is along positive y, which points down on an Android canvas.
		Physics.mGlobalAcceleration.set(0.0f, Environment.GRAVITY);

		if (mBundle != null) {
			Log.d(TAG, "Got a bundle, environment resuming...");
			// Restores the saved profile and camera before the game initializes, so the game
			// starts with them.
			ProfileManager.instance().setCurrentProfile(mBundle.getInt("profile_manager_current_profile"));
			mCamera.restoreState(mBundle);
		} 
		
		Log.d(TAG, "Starting Game.init");
		mGame.init();
		Log.d(TAG, "Game.init complete");
		
		Log.d(TAG, "Environment.init complete");
		// Recomputing the flags here lets the loop begin updating, drawing and delivering input on
		// its next frame.
		mInitialized = true;
		lockAndUpdateThreadCondition();
	}	


	protected void draw(Canvas c) {
		int saveCount = c.save();
		// A null matrix resets the canvas to identity, so the game draws in screen coordinates.
		c.setMatrix(null);
		mGame.draw(c);

		// Render debug info such as the FPS
		if (Globals.DEBUG_BUILD) {
			c.setMatrix(null);
			mDebugPaint.setColor(Color.WHITE);
			mDebugPaint.setStyle(Paint.Style.STROKE);
			int fps = (int) mClock.fps();
			// Writes two ASCII digits into the buffer without allocating; 57 fps gives '5' and
			// '7'.
			mFpsBuffer[0] = (char) (Math.min(fps/10, 9) + '0');
			mFpsBuffer[1] = (char) (fps % 10 + '0');				
			c.drawText(mFpsBuffer, 0, 6, mScreenWidth - 50.0f, 20.0f, mDebugPaint);		
		}

		c.restore();		
		// Fails if the game left extra saves on the canvas that the one restore did not undo.
		Assert.assertTrue("save/restore inbalance", saveCount == c.getSaveCount());
	}
	
	
	public interface IMutedChangedListener {
		public void mutedChanged(boolean muted);	
	}	
}
