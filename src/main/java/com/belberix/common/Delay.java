/*
 * Counts elapsed seconds up to a set duration and then calls an optional listener once. Callers
 * drive it through update, which needs one call to reach the duration and a later call to fire the
 * listener. Its state can be stored in and read back from a Bundle under a caller-chosen key
 * prefix.
 */
package com.belberix.common;

import android.os.Bundle;

import junit.framework.Assert;

public class Delay {
	
	protected boolean mDone;
	protected boolean mMadeCallback;
	protected float mDuration;
	protected float mElapsed;
	protected IDelayCompleteListener mCallback;
	
	//
	// Callback mechanism
	//
	public interface IDelayCompleteListener {
		void delayComplete(Delay delay);
	}
	
	public Delay() {
		this(null);
	}
	
	public Delay(IDelayCompleteListener callback) {
		mCallback = callback;
		// Starting as done with the callback already made means isDone is true and update does
		// nothing until start is called.
		mDone = true;
		mMadeCallback = true;
	}
	
	public void start(float duration) {
		mMadeCallback = false;
		mDone = false;
		mElapsed = 0.0f;
		mDuration = duration;
		Assert.assertTrue("duration must be > 0", duration > 0.0f);
	}	
	
	/**
	 * The tag prefixes every key, so one Bundle can hold several delays under different tags.
	 */
	public void saveState(String tag, Bundle out) {
		out.putFloat(tag + "duration", mDuration);
		out.putFloat(tag + "elapsed", mElapsed);
		out.putBoolean(tag + "done", mDone);
		out.putBoolean(tag + "made_callback", mMadeCallback);
	}

	public void restoreState(String tag, Bundle in) {
		mDuration = in.getFloat(tag + "duration", 0.0f);
		mElapsed = in.getFloat(tag + "elapsed", 0.0f);
		mDone = in.getBoolean(tag + "done", true);
		mMadeCallback = in.getBoolean(tag + "made_callback", true);
	}	
	
	/**
	 * With duration 0.5 and dt 0.3, the second call reaches 0.6 and marks done; the listener fires
	 * on the third call, not in the same call.
	 */
	public void update(float dt) {
		
		if (mDone == false) {
			mElapsed += dt;	
			if (mElapsed >= mDuration) {
				mDone = true;	
			}
		} else if (mMadeCallback == false) {
			mMadeCallback = true;
			if (mCallback != null) {
				mCallback.delayComplete(this);
			}
		}
	}
	
	public boolean isDone() {
		// Stays false for the frame between reaching the duration and making the callback.
		return mDone && mMadeCallback;
	}
	
	
}
