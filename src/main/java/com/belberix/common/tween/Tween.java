package com.belberix.common.tween;

import junit.framework.Assert;

/**
 * Tween implements a simple linear interpolation tween from source to
 * destination values. Tweens are reset using the init() method, and update
 * through the update() method.
 * 
 * 
 */
public class Tween {
	protected boolean mMadeCallback;
	protected boolean mDone;

	protected ITweenCompleteListener mCallback;
	protected Ease.EaseBase mEase;

	public float mSrc;
	public float mDst;
	public float mValue;
	public float mElapsed;
	public float mDuration;

	public Tween(ITweenCompleteListener callback, Ease.EaseBase ease) {
		// Starts idle: update does nothing and isDone is true until init is called.
		mMadeCallback = true;
		mDone = true;
		mCallback = callback;
		mEase = ease;
	}

	public void init(float src, float dst, float duration) {
		mMadeCallback = false;
		mDone = false;
		mSrc = src;
		mDst = dst;
		mDuration = duration;

		// start at the source value
		mValue = mSrc;
		mElapsed = 0.0f;

		// A duration of zero or less fails here because update divides by it.
		Assert.assertTrue(mDuration > 0.0f);
	}

	public void update(float dt) {
		if (!mDone) {
			mElapsed = mElapsed + dt;
			float currT = mElapsed / mDuration;

			// Clamps so the value lands exactly on mDst once the elapsed time passes the duration.
			if (currT >= 1.0f) {
				currT = 1.0f;
				mDone = true;
			}

			if (mEase != null)
				currT = mEase.ease(currT);
			mValue = mSrc + (mDst - mSrc) * currT;

		} else if (!mMadeCallback) {
			mMadeCallback = true;
			if (mCallback != null)
				mCallback.tweenComplete(this);
		}
	}

	/**
	 * Turns true one update after the value reaches mDst.
	 */
	public boolean isDone() {
		return mMadeCallback;
	}
}
