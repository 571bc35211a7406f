/*
 * An NPC entity that shows an animation or a static bitmap and builds a circle or box collision
 * particle. The particle goes into one of the level's hurty, grappleable or neutral geometry
 * groups. When a path is set, a Tween drives a 0-to-1 progress value each update, and the path
 * curve is evaluated at that value to move the entity and snap its particle into place. When the
 * tween completes, it restarts for looping curves and reverses otherwise. When shadows are used,
 * each update casts a ray downward to place a shadow that draw renders beneath the sprite in local
 * space. saveState and restoreState both key on and advance sEntityIndex, so entities must be
 * visited in the same order in both.
 */
package com.belberix.squibble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.belberix.common.Environment;
import com.belberix.common.entity.Entity;
import com.belberix.common.entity.PathEntity;
import com.belberix.common.physics.CircleParticle;
import com.belberix.common.physics.CollisionGroup;
import com.belberix.common.physics.ConvexHull;
import com.belberix.common.physics.Particle;
import com.belberix.common.physics.Physics;
import com.belberix.common.physics.Vector2;
import com.belberix.common.resource.AnimationState;
import com.belberix.common.tween.ITweenCompleteListener;
import com.belberix.common.tween.Tween;

import junit.framework.Assert;

public class NPC extends Entity implements ITweenCompleteListener {
    protected float mSpeed;
    protected boolean mAutoFlip;
    protected float mProgress;
    protected Tween mProgressTween;
    protected PathEntity mPath;
    public Particle mParticle;
    protected Bitmap mCurrent;
    protected AnimationState mAnimState;

    /**
     * Either +1 or -1, multiplied into mOriginalScaleX to mirror the sprite horizontally.
     */
    protected float mFlip;
    protected float mOriginalScaleX;

    protected Bitmap mShadowImage;
    protected boolean mShadowEnabled;
    protected boolean mUsesShadow;
    protected final Physics.RayCastResult mRayCastResult = new Physics.RayCastResult();
    /**
     * Groups searched by the shadow ray; init fills them with boundary and collision geometry, so
     * neutral and hurty NPC geometry never catches the shadow.
     */
    protected final CollisionGroup[] mRayCastCollisionGroups = new CollisionGroup[2];
    protected final Vector2 mShadowPos = new Vector2();
    /**
     * Diameter of the circle or width of the box, used to size the shadow.
     */
    protected float mShadowCastWidth;

    public static final String TAG = "NPC";
    protected static final String ANIM_IDLE = "idle";
    protected static final float DEFAULT_SPEED = 100.0f;

    @Override
    public void init() {
        final Environment env = Environment.sInstance;
        if (mProps.animationFile != null) {
            mAnimState = new AnimationState(env.mLevel.mAnims.get(env.mLevel.mAnims.load(mProps.animationFile)));
            mAnimState.setTrack(ANIM_IDLE);
            mCurrent = mAnimState.mCurrent;
        } else if (mProps.href != null) {
            mCurrent = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load(mProps.href));
        }
        mFlip = 1;
        // Both autoFlip and shadow default to true when the property is absent.
        mAutoFlip = (mProps.autoFlip != null) ? mProps.autoFlip : true;
        // Captured before any flipping so update can reapply the sign each frame without
        // compounding it.
        mOriginalScaleX = mScaleX;
        mShadowImage = env.mLevel.mBitmaps.get(env.mLevel.mBitmaps.load("common/shadow.png"));
        mShadowEnabled = false;
        mUsesShadow = (mProps.shadow != null) ? mProps.shadow : true;

        // collision shape is a circle if a radius is given, otherwise a box
        if (mProps.collisionRadius != null) {
            mParticle = new CircleParticle(env.mPhysics, Vector2.ZERO, mProps.collisionRadius, 1.0f, true, 0.0f);
            mShadowCastWidth = mProps.collisionRadius * 2;
        } else if (mProps.collisionWidth != null) {
            // The box is centred on the origin; width 40 and height 20 give corners at (±20, ±10).
            // collisionHeight must be set whenever collisionWidth is, since it is unboxed here.
            float hw = mProps.collisionWidth / 2.0f;
            float hh = mProps.collisionHeight / 2.0f;
            Vector2[] vectors = new Vector2[4];
            vectors[0] = new Vector2(-hw, -hh);
            vectors[1] = new Vector2(-hw, hh);
            vectors[2] = new Vector2(hw, hh);
            vectors[3] = new Vector2(hw, -hh);
            mParticle = new ConvexHull(env.mPhysics, true, vectors);
            mShadowCastWidth = mProps.collisionWidth;
        }
        // With neither a radius nor a width, mParticle stays null and the NPC has no collision
        // shape.
        if (mParticle != null) {
            mParticle.mFriction = 0;
        }
        if (mParticle != null) {
            // Hurty NPCs go to hurty geometry, grappleable ones into the shared collision geometry
            // (which also stops shadow rays), and all others into neutral geometry.
            if ( mProps.hurty != null && mProps.hurty ) {
                if ( mProps.grapple != null && mProps.grapple ) {
                    // grappling hurty NPCs isn't supported
                    Assert.assertTrue("Currently, npcs that can be grappled AND that are hurty are not supported.", false);
                }
                else {
                    env.mLevel.mHurtyNPCGeom.add(mParticle);
                }
            }
            else {
                if ( mProps.grapple != null && mProps.grapple ) {
                    env.mLevel.mCollisionGeom.add(mParticle);
                }
                else {
                    env.mLevel.mNeutralNPCGeom.add(mParticle);
                }
            }
        }
        mSpeed = (mProps.speed != null) ? mProps.speed : DEFAULT_SPEED;
        if (mProps.path != null) {
            mProgressTween = new Tween(this, null);
            mPath = (PathEntity)env.mLevel.mEntityIds.get(mProps.path);
            // The full 0-to-1 sweep lasts path length divided by speed; a 500-long path at the
            // default speed of 100 gives a duration of 5.
            mProgressTween.init(0, 1, mPath.mCurve.mLength / mSpeed);
            // Places the entity and its particle at the path start at once, instead of at the
            // authored position.
            mPath.mCurve.evaluate(0, mPos);
            calcMatrix();
            if ( mParticle != null ) {
                mParticle.mPos.set(mPos);
            }
        }

        mRayCastCollisionGroups[0] = env.mLevel.mBoundaryGeom;
        mRayCastCollisionGroups[1] = env.mLevel.mCollisionGeom;

        initChildren();
    }

   @Override
    public void calcMatrix() {
        // Pre-multiplication applies in reverse order: points are rotated, then scaled, then
        // translated to mPos.
        mMatrix.reset();
        mMatrix.preTranslate(mPos.x, mPos.y);
        mMatrix.preScale(mScaleX, mScaleY);
        mMatrix.preRotate(mRadians * 180 / (float)Math.PI);
    }

    @Override
    public void saveState(Bundle out) {
        if ( mProgressTween != null ) {
            // The key includes sEntityIndex, so restoreState must see entities in the same order.
            out.putFloat(String.format("entity_%d_tween_elapsed", sEntityIndex), mProgressTween.mElapsed);
        }

        // Advanced even without a tween so the indices stay aligned with restoreState.
        sEntityIndex++;
    }

    @Override
    public void restoreState(Bundle in) {
        if ( mProgressTween != null ) {
            mProgressTween.mElapsed = in.getFloat(String.format("entity_%d_tween_elapsed", sEntityIndex));
            mPath.mCurve.evaluate(mProgressTween.mValue, mPos);
            calcMatrix();
            if ( mParticle != null ) {
                mParticle.mPos.set(mPos);
            }
        }

        sEntityIndex++;
    }

    @Override
    public void update(float dt) {
        final Environment env = Environment.sInstance;
        if ( mProgressTween != null ) {
            mProgressTween.update(dt);
            float x = mPos.x;
            mPath.mCurve.evaluate(mProgressTween.mValue, mPos);
            if ( mAutoFlip ) {
                // v is the old x minus the new x. Moving right by at least 0.001 sets the flip to
                // -1, and moving left by that much sets it back to +1; the threshold keeps tiny
                // jitter from toggling it.
                float v = (x - mPos.x);
                if ( mFlip > 0 ) {
                    if ( v <= -0.001f ) {
                        mFlip = -1;
                    }
                }
                else {
                    if ( v >= 0.001f ) {
                        mFlip = 1;
                    }
                }
            }
            mScaleX = mOriginalScaleX * mFlip;
            calcMatrix();
            if ( mParticle != null ) {
                mParticle.mPos.set(mPos);
                // The particle follows the path by direct placement, and its velocity is cleared
                // every frame.
                mParticle.setVelocity(0, 0);
            }
        }

        if ( mUsesShadow ) {
            mRayCastResult.reset();
            // The ray starts at the NPC position and points along DOWN; on a hit, param scales
            // DOWN to the offset of the hit.
            env.mPhysics.rayCastQuery(mRayCastCollisionGroups, mPos.x, mPos.y, Vector2.DOWN.x, Vector2.DOWN.y, mRayCastResult);
            if (!mRayCastResult.collision) {
                mShadowEnabled = false;
            } else {
                mShadowEnabled = true;
                // Stored as an offset from the NPC rather than a world position, because draw
                // applies it after concatenating mMatrix.
                mShadowPos.set(Vector2.DOWN);
                mShadowPos.multiply(mRayCastResult.param);
            }
        }

        if ( mAnimState != null ) {
            mAnimState.update(dt);
            mCurrent = mAnimState.mCurrent;
        }

        updateChildren(dt);
    }

    @Override
    public void draw(Canvas c) {
        final Environment env = Environment.sInstance;
        c.save();
        c.concat(mMatrix);

        if ( mShadowEnabled ) {
            c.save();

            c.translate(mShadowPos.x, mShadowPos.y);
            // When the gap equals the shadow width, the distance factor is 1, and each further 250
            // units divides it by e; the width ratio then fits the image to the NPC. Vertical
            // scale is half the horizontal one, capped at 0.1.
            float scale = (float)Math.exp(-(mShadowPos.length() - mShadowCastWidth) / 250.0f);
            scale *= mShadowCastWidth / mShadowImage.getWidth();
            // scale the shadow both based on distance and based on the width of the NPC
            c.scale(scale, Math.min(0.1f, scale / 2.0f));
            // Centres the image on the hit point, nudged 2 units down.
            c.translate(-mShadowImage.getWidth() / 2.0f, -mShadowImage.getHeight() / 2.0f + 2);
            c.drawBitmap(mShadowImage, 0, 0, env.mPaint);

            c.restore();
        }

        if ( mCurrent != null ) {
            // Centred on the entity origin using mWidth and mHeight.
            c.drawBitmap(mCurrent, -mWidth / 2.f, -mHeight / 2.f, env.mPaint);
        }
        drawChildren(c);
        c.restore();
    }

    @Override
    public void tweenComplete(Object tween) {
        // Looping curves restart from 0, while other curves swap source and destination so the NPC
        // goes back and forth along the path.
        if ( mPath.mCurve.mLoop ) {
            mProgressTween.init(0, 1, mPath.mCurve.mLength / mSpeed);
        } else {
            mProgressTween.init(mProgressTween.mDst, mProgressTween.mSrc, mPath.mCurve.mLength / mSpeed);
        }
    }
}
