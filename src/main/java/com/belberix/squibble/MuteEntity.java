/*
 * A mute toggle drawn in screen space at the bottom-left corner, ignoring the camera. Its
 * animation track is "off" when the environment is muted and "on" otherwise. toggle flips the
 * environment's mute flag, and onMutedChanged refreshes the icon after outside changes.
 */
package com.belberix.squibble;

import android.graphics.Canvas;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.physics.Vector2;
import com.belberix.common.resource.AnimationState;

public class MuteEntity extends Entity {
    public static final String TAG = "MuteButtonEntity";

    public static final String TRACK_ON = "on";
    public static final String TRACK_OFF = "off";

    /**
     * Bottom-left corner of the button on screen: x = 0, y = screen height.
     */
    protected final Vector2 mScreenAnchor = new Vector2();

    protected boolean mMute;
    protected AnimationState mAnimState;

    @Override
    public void init() {
        Environment env = Environment.sInstance;

        mAnimState = new AnimationState(env.mLevel.mAnims.get(env.mLevel.mAnims
                .load("misc/mute/anim.def")));

        mScreenAnchor.set(0.0f, env.mScreenHeight);

        mAnimState.setTrack(env.isMuted() ? TRACK_OFF : TRACK_ON);

    }

    @Override
    public void draw(Canvas c) {
        c.save();

        // Resets the canvas to the identity matrix so the camera transform does not apply; restore
        // puts it back afterwards.
        c.setMatrix(null);
        c.drawBitmap(mAnimState.mCurrent, mScreenAnchor.x, mScreenAnchor.y - mHeight, null);

        c.restore();
    }

    public boolean checkTap(float x, float y) {
        // Inclusive hit box in screen coordinates. On a 320-pixel-high screen with a 48x48 button,
        // x runs from 0 to 48 and y from 272 to 320.
        return (x >= mScreenAnchor.x && x <= mScreenAnchor.x + mWidth && y >= mScreenAnchor.y
                - mHeight && y <= mScreenAnchor.y);
    }

    public void onMutedChanged(boolean muted) {
        // The argument is not used; the track follows the environment's current state.
        mAnimState.setTrack(Environment.sInstance.isMuted() ? TRACK_OFF : TRACK_ON);
    }

    public void toggle() {
        Environment env = Environment.sInstance;

        env.setMuted(!env.isMuted());

        mAnimState.setTrack(env.isMuted() ? TRACK_OFF : TRACK_ON);
    }
}
