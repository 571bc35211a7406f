package com.belberix.common;

import android.os.SystemClock;
import android.util.Log;

import junit.framework.Assert;

public class Clock {
	public static final String TAG = "Clock";

	// Exponential moving average factor for calculating average FPS
	protected static final float FPS_MOVING_AVERAGE_ALPHA = 0.05f;

	// All times are in milliseconds, in the reference frame used by
	// android.os.SystemClock.uptimeMillis
	protected long mLastTickTime;
	protected long mStartTime;
	protected long mTotal;
	protected long mLeftoverDt;
	protected long mCurrent;
	
	protected float mFps;
	protected boolean mRunning;

	// Returns the time elapsed between the current time and the last tick time, and updates
	// the last tick time to the current time (in seconds)
	//
	public float dt() {
		
		Assert.assertTrue("Clock is not running!", mRunning);
		
		long now = SystemClock.uptimeMillis();
		// Total running time: time since the last start() plus everything accumulated before
		// earlier stop() calls.
		mCurrent = now - mStartTime + mTotal;		
		// mLeftoverDt carries the part of a frame that was under way at stop(), so the first dt()
		// after restarting still counts it. It is then zeroed so it is counted only once.
		float result = (now - mLastTickTime + mLeftoverDt)/1000.0f;
		mLastTickTime = now;
		mLeftoverDt = 0;

		// Two calls in the same millisecond give 0; this skips the division by zero.
		if (result > 0) {
			float fps = 1.0f / result;
			// Example: average 60, a 50 ms frame (20 fps) gives 0.05*20 + 0.95*60 = 58.
			mFps = (fps * FPS_MOVING_AVERAGE_ALPHA) + (mFps * (1.0f-FPS_MOVING_AVERAGE_ALPHA));
		}
		
		return result;		
	}

	// Returns the time elapsed between the current time and the last tick time (in ms)
	public long msSinceDt() {
		return SystemClock.uptimeMillis() - mLastTickTime;
	}	

	// Returns the exponential moving average of frames per second
	public float fps() {
		return mFps;
	}

	// Resets the clock to its initial conditions
	public void reset() {
		long now = SystemClock.uptimeMillis();
		mStartTime = now;
		mLastTickTime = now;
		mCurrent = mTotal = mLeftoverDt = 0;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void start() {
		Log.d(TAG, "start()");
		if (mRunning == false) {
			// mTotal is kept, so a restart continues the running total; only reset() zeroes it.
			mLastTickTime = mStartTime = SystemClock.uptimeMillis();
			mRunning = true;
		}
	}

	public void stop() {
		Log.d(TAG, "stop()");
		if (mRunning) {
			long now = SystemClock.uptimeMillis();
			mTotal = mCurrent = now - mStartTime + mTotal;
			mLeftoverDt = now - mLastTickTime;
			mRunning = false;
		}
	}
	
	public class Time {
		public final int hours;
		public final int minutes;
		public final int seconds;

		protected Time(long current) {
			// Example: 3725000 ms is 3725 s, which gives 1 h 2 min 5 s. Hours are not wrapped at
			// 24.
			int seconds = (int)(current / 1000);
			this.seconds = seconds % 60;
			seconds /= 60;
			this.minutes = seconds % 60;
			seconds /= 60;
			this.hours = seconds;
		}
	}

	public Time getTime() {
		return new Time(mCurrent);
	}

	public long getTimeRaw() {
		return mCurrent;
	}
	
}
