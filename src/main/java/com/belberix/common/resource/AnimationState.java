package com.belberix.common.resource;

import android.graphics.Bitmap;

import com.belberix.common.Environment;

/**
 * Playback position within one Animation. Frame durations use the same units as the clock's
 * getTimeRaw.
 */
public class AnimationState {
	public static final String TAG = "AnimationState";

	public static final int PLAYHEAD_START = 0;
	public static final int PLAYHEAD_END = 1;

	public Bitmap mCurrent;
	public Animation mAnim;

	protected int mIndex;
	protected int mTrack;
	protected long mTime;
	protected boolean mPlaying;
	protected boolean mTrackDone;

	public AnimationState(Animation anim) {
		mTrack = mIndex = 0;
		mPlaying = true;

		mAnim = anim;
		// Starts on the first frame of track 0, so the animation needs at least one track with one
		// frame.
		mCurrent = anim.mTracks[mTrack].mBitmaps[mIndex];
		mTime = Environment.sInstance.mClock.getTimeRaw();

		mTrackDone = false;
	}

	/**
	 * Set the currently active track.
	 * 
	 * @param name
	 */
	public void setTrack(String name) {
		// The name must be given lowercase, as the loader stores it; an unknown name throws when
		// the null Integer is unboxed.
		mTrack = mAnim.mIndices.get(name);

		mIndex = 0;
		mCurrent = mAnim.mTracks[mTrack].mBitmaps[mIndex];
		mTrackDone = false;
	}

	/**
	 * Get the duration of the current track
	 * 
	 * @return (int) duration of the animation track
	 */
	public int getTrackDuration() {
		return mAnim.mTracks[mTrack].mDuration;
	}

	/**
	 * return true if the track is done.
	 * 
	 * @return (boolean) true if the track is done (and not looped), false
	 *         otherwise.
	 */
	public boolean isTrackDone() {
		return mTrackDone;
	}

	/**
	 * Set the animation to play.
	 */
	public void play() {
		mPlaying = true;
	}

	/**
	 * Set the animation to stop.
	 */
	public void stop() {
		mPlaying = false;
	}

	/**
	 * Set the playhead location to either the start or end of the animation.
	 * 
	 * @param whereToStandInTime
	 *            0 for start, 1 for end
	 */
	public void setPlayhead(int whereToStandInTime) {
		if (whereToStandInTime == PLAYHEAD_START) {
			mIndex = 0;
		} else if (whereToStandInTime == PLAYHEAD_END) {
			// Index of the last frame; mDurations and mBitmaps always have the same length.
			mIndex = mAnim.mTracks[mTrack].mDurations.length - 1;
		}
		mCurrent = mAnim.mTracks[mTrack].mBitmaps[mIndex];
	}

	/**
	 * Convenience - Set the playhead location to the start of the animation,
	 * then plays it.
	 */
	public void rewindAndPlay() {
		setPlayhead(PLAYHEAD_START);
		play();
	}

	/**
	 * Convenience - Set the playhead location to the end of the animation, then
	 * pauses it.
	 */
	public void rewindAndStop() {
		setPlayhead(PLAYHEAD_END);
		stop();
	}

	/**
	 * Update the local state of the animation
	 * 
	 * @param dt
	 *            fixed delta
	 */
	public void update(float dt) {
		long now = Environment.sInstance.mClock.getTimeRaw();
		long delta;

		if (mPlaying) {
			delta = now - mTime;
			// Steps one frame for each full duration elapsed, so a long gap can skip several
			// frames in one call. The loop ends because the loader rejects durations of zero or
			// less.
			while (delta > mAnim.mTracks[mTrack].mDurations[mIndex]) {
				delta = delta - mAnim.mTracks[mTrack].mDurations[mIndex];
				// mTrackDone is cleared on each step and set again only while a non-looping track
				// holds its last frame.
				mTrackDone = false;

				if (mIndex < (mAnim.mTracks[mTrack].mBitmaps.length - 1)) {
					mIndex++;
				} else {
					if (mAnim.mTracks[mTrack].mLoop)
						mIndex = 0;
					else
						mTrackDone = true;
				}

				mTime = now;
			}
		} else {
			// While stopped, the reference time follows the clock, so playback resumes without
			// jumping ahead.
			mTime = now;
		}

		mCurrent = mAnim.mTracks[mTrack].mBitmaps[mIndex];
	}

}
