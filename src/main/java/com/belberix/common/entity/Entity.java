/*
 * Base node of an entity tree that passes init, draw, update, saveState and restoreState to every
 * child in array order. Subclasses that override draw, init or update call the matching children
 * helper themselves, so children are handled after the entity's own work. calcMatrix rebuilds the
 * draw matrix that subclasses concatenate onto the canvas.
 */
package com.belberix.common.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;

import com.belberix.common.physics.Vector2;

public class Entity
{
    public final Matrix        mMatrix             = new Matrix();
    public final Matrix        mObjectToWorld      = new Matrix();
    public EntityProperties    mProps;
    public final Vector2       mPos                = new Vector2();
    public float               mRadians;
    public float               mScaleX;
    public float               mScaleY;
    public float               mWidth;
    public float               mHeight;
    public int                 mUid;
    /**
     * Must be non-null before any tree walk runs, since each loop reads its length; an empty array
     * makes every walk a no-op.
     */
    public Entity[]            mChildren;

    public static int          sEntityIndex;
    public static float[]      sDebugOrigin    = new float[]{0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f};

    protected void initChildren()
    {
        for (int i = 0, len = mChildren.length; i < len; ++i)
        {
            mChildren[i].init();
        }
    }
    protected void drawChildren(Canvas canvas)
    {
        for (int i = 0, len = mChildren.length; i < len; ++i)
        {
            mChildren[i].draw(canvas);
        }
    }
    protected void updateChildren(float dt)
    {
        for (int i = 0, len = mChildren.length; i < len; ++i)
        {
            mChildren[i].update(dt);
        }
    }

    public void init()
    {
        initChildren();
    }

    /**
     * Only translation goes in, and mRadians and the scale fields are not applied here: for
     * position (3, 4) the matrix maps (0, 0) to (3, 4).
     */
    public void calcMatrix()
    {
        mMatrix.reset();
        mMatrix.postTranslate(mPos.x, mPos.y);
    }

    public void draw(Canvas canvas)
    {
        drawChildren(canvas);
    }

    public void update(float dt)
    {
        updateChildren(dt);
    }

    public void saveState(Bundle state)
    {
        for (int i = 0, len = mChildren.length; i < len; ++i)
        {
            mChildren[i].saveState(state);
        }
    }
    public void restoreState(Bundle state)
    {
        for (int i = 0, len = mChildren.length; i < len; ++i)
        {
            mChildren[i].restoreState(state);
        }
    }

}
