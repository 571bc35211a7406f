/*
 * Draws an entity as the current frame of its animation and advances that animation by the frame
 * time before passing updates to its children.
 */
package com.belberix.common.entity;

import android.graphics.Canvas;

import com.belberix.common.Environment;
import com.belberix.common.resource.AnimationState;

public class AnimatedEntity extends Entity
{
    public static final String TAG = "AnimatedEntity";

    public AnimationState mAnimState;

    @Override
    public void init()
    {
        Environment env = Environment.sInstance;
        // load's result is the key handed to get, and the stored animation is wrapped in a new
        // playback state owned by this entity.
        mAnimState = new AnimationState(env.mLevel.mAnims.get(env.mLevel.mAnims.load(mProps.animationFile)));
        initChildren();
    }
    @Override
    public void draw(Canvas c)
    {
        c.save();
            c.concat(mMatrix);
            c.drawBitmap(mAnimState.mCurrent, 0.0f, 0.0f, null);
        c.restore();
        drawChildren(c);
    }
    @Override
    public void update(float dt)
    {
        mAnimState.update(dt);
        updateChildren(dt);
    }

}
