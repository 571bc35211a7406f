package com.belberix.common.tween;

import com.belberix.common.physics.Vector2;

/**
 * VectorTween manages a pair of Tweens implementing a simple linear
 * interpolation tween between two vector2's. Tweens are reset using the init()
 * method, and update through the update() method.
 * 
 * 
 */
public class VectorTween {
	protected Tween mTweenX;
	protected Tween mTweenY;
	protected boolean mMadeCallback;
	protected boolean mDone;

	protected ITweenCompleteListener mCallback;

	public Vector2 mValue;

	public VectorTween(ITweenCompleteListener callback, Ease.EaseBase ease) {
		mValue = new Vector2();
		mCallback = callback;
		// The inner tweens get no callback; this object reports completion only once both axes
		// finish.
		mTweenX = new Tween(null, ease);
		mTweenY = new Tween(null, ease);
		mMadeCallback = true;
		mDone = true;
	}

	public void init(Vector2 src, Vector2 dst, float duration) {
		init(src.x, src.y, dst.x, dst.y, duration);
	}

	public void init(float srcX, float srcY, float dstX, float dstY, float duration) {
		mDone = false;
		mMadeCallback = false;
		mTweenX.init(srcX, dstX, duration);
		mTweenY.init(srcY, dstY, duration);
		mValue.set(mTweenX.mValue, mTweenY.mValue);
	}

	public void update(float dt) {
		if (!mDone) {
			mTweenX.update(dt);
			mTweenY.update(dt);
			mValue.set(mTweenX.mValue, mTweenY.mValue);

			// Each inner isDone turns true one update after its axis reaches its target, and this
			// callback follows on the next update.
			if (mTweenX.isDone() && mTweenY.isDone())
				mDone = true;
		} else if (!mMadeCallback) {
			mMadeCallback = true;
			if (mCallback != null)
				mCallback.tweenComplete(this);
		}
	}

	/**
	 * Turns true only after the completion step has run.
	 */
	public boolean isDone() {
		return mMadeCallback;
	}
}
