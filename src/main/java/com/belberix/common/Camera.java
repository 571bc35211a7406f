/*
 * Keeps a 2D view position that follows a target point and turns it into a view matrix and its
 * inverse for drawing. Positions are the top-left corner of the screen in level coordinates, so
 * both move and setTarget subtract half the screen size from the point they are given. update
 * eases the position toward the target, keeps it inside the level bounds and rebuilds the
 * matrices. It reads screen size and level size from the shared Environment instance, so that
 * instance and its level must exist before these methods run.
 */
package com.belberix.common;

import android.graphics.Matrix;
import android.os.Bundle;

import com.belberix.common.physics.Vector2;
import com.belberix.common.tween.VectorTween;

import junit.framework.Assert;

public class Camera {
	public static final String TAG = "Camera";
	public static final float TWEEN_TIME = 0.1f;

	/**
	 * Current top-left corner of the view; it is the value saved, restored and turned into the
	 * matrices.
	 */
	protected Vector2 mPos = new Vector2();
	/**
	 * Top-left corner the view eases toward on each update; move does not change it.
	 */
	protected Vector2 mTarget = new Vector2();
	protected VectorTween mTween = new VectorTween(null, null);
	
	public Matrix mView = new Matrix();
	public Matrix mViewInv = new Matrix();	

	public void saveState(Bundle out) {
		out.putFloat("camera_pos_x", mPos.x);
		out.putFloat("camera_pos_y", mPos.y);
		out.putFloat("camera_target_x", mTarget.x);
		out.putFloat("camera_target_y", mTarget.y);
	}

	public void restoreState(Bundle in) {
		mPos.set(in.getFloat("camera_pos_x", 0.0f), in.getFloat("camera_pos_y", 0.0f));
		mTarget.set(in.getFloat("camera_target_x", 0.0f), in.getFloat("camera_target_y", 0.0f));
		calculateMatrices();
	}

	// Jumps instantly to the given location
	public void move(float x, float y) {
		Environment env = Environment.sInstance;
		// Centers the given point: with an 800-wide screen, move(1000, y) puts the left edge at
		// 600.
		mPos.set(x - env.mScreenWidth/2.0f, y - env.mScreenHeight/2.0f);

		// Keeps the view inside the level horizontally, so move(100, y) on an 800-wide screen
		// gives 100 - 400 = -300, clamped to 0. The matrices are only rebuilt on the next update
		// or restore.
		mPos.x = Util.clamp(mPos.x, 0.0f, env.mLevel.mWidth - env.mScreenWidth);
		mPos.y = Util.clamp(mPos.y, 0.0f, env.mLevel.mHeight - env.mScreenHeight);
	}

	public void move(Vector2 pos) {
		move(pos.x, pos.y);
	}	

	public void setTarget(float x, float y) {
		Environment env = Environment.sInstance;
		mTarget.set(x - env.mScreenWidth/2.0f, y - env.mScreenHeight/2.0f);
	}

	public void setTarget(Vector2 pos) {
		setTarget(pos.x, pos.y);
	}
	
	public void calculateMatrices() {
		// Shifts world coordinates by the negated position so the view corner lands at the screen
		// origin; the inverse maps screen points such as touches back into the level.
		mView.setTranslate(-mPos.x, -mPos.y);
		boolean success = mView.invert(mViewInv);
		Assert.assertTrue("failed to invert view matrix", success);		
	}

	public void update(float dt) {
		Environment env = Environment.sInstance;
		
		// Do the tween for smooth following
		mTween.init(mPos, mTarget, TWEEN_TIME);
		// The tween is started again from the current position on every frame, so each frame
		// covers part of the remaining distance and the motion slows near the target.
		mTween.update(dt);
		mPos.set(mTween.mValue);
		
		mPos.x = Util.clamp(mPos.x, 0.0f, env.mLevel.mWidth - env.mScreenWidth);
		mPos.y = Util.clamp(mPos.y, 0.0f, env.mLevel.mHeight - env.mScreenHeight);

		calculateMatrices();
	}
	
	
}
